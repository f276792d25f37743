/*
 * Fetches a discussion's details over HTTP GET and turns the JSON reply into a MeetingDetailInfo
 * that it passes to the callback. With no network it reports the network-error string at once and
 * returns null instead of a request handle, so callers must allow a null handle.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetailNetwork implements MeetingDetailModel {
    @Override
    public RequestHandle fetchDetail(String discussionId, final Callback callback) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("discussionId", discussionId);

        return HttpRequestUtils.sendGet(UrlBuilder.getDangjianDiscussionDetailUrl(), requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                // A missing "code" reads as -1 and so takes the error branch with the server's
                // "msg".
                int code = JsonUtils.getInt(json, "code", -1);

                if (code == 0) {
                    try {
                        JSONObject discussionJson = json.getJSONObject("discussion");
                        String discussionInfo = discussionJson.toString();
                        // The "discussion" object is reserialized and parsed into
                        // MeetingDetailInfo. If parsing yields null, or the object is absent and a
                        // JSONException is thrown, neither onSuccess nor onError is called from
                        // here.
                        MeetingDetailInfo meetingDetailInfo = JsonUtils.fromJson(discussionInfo, MeetingDetailInfo.class);
                        if (meetingDetailInfo != null) {
                            callback.onSuccess(meetingDetailInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                // Transport failures are reported as a generic request-error string, not the
                // response body.
                callback.onError(ResourceStringUtils.getString(R.string.request_error));
            }
        });
    }
}
