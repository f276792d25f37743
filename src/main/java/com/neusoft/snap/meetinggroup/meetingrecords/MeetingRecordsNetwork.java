/*
 * Requests a group's meeting records over HTTP GET and maps the whole JSON reply onto
 * MeetingRecordResponseInfo. Without network it reports the network-error string at once and
 * returns null instead of a request handle.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

import org.json.JSONObject;

public class MeetingRecordsNetwork implements MeetingRecordsModel {
    @Override
    public RequestHandle fetchRecords(String groupId, final Callback callback) {
        if (!NetworkUtils.isNetworkAvailable()){
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("groupId", groupId);

        return HttpRequestUtils.sendGet(UrlBuilder.getPartyConferenceRecordUrl(), requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                // Success needs a parsed object whose code equals the string "0". TextUtils.equals
                // also handles a null code, which goes to the error branch along with a reply that
                // fails to parse. That branch reports the reply's "msg" field.
                MeetingRecordResponseInfo meetingRecordResponseInfo = JsonUtils.fromJson(json.toString(), MeetingRecordResponseInfo.class);
                if (meetingRecordResponseInfo != null && TextUtils.equals(meetingRecordResponseInfo.code, "0")) {
                    callback.onSuccess(meetingRecordResponseInfo);
                } else {
                    String msg = JsonUtils.getString(json, "msg");
                    callback.onError(msg);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable e, String responseBody) {
                // Transport failures report the generic request-error string rather than any
                // server text.
                callback.onError(ResourceStringUtils.getString(R.string.request_error));
            }
        });
    }
}
