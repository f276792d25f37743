/*
 * Implements MeetingGroupApi with JSON POST requests to the create and recreate URLs from
 * UrlBuilder. Both methods handle replies the same way: start and finish pass straight through,
 * and a reply whose code is 0 is parsed whole into MeetingInfo. Any other code, or a missing one,
 * reports the server's msg. A transport failure reports a generic localized request-error string.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

import org.json.JSONObject;

/**
 * 会议讨论组网络接口实现类
 */
public class MeetingGroupApiImpl implements MeetingGroupApi {


    @Override
    public RequestHandle createMeeting(RequestParams params, final MeetingCallback callback) {
        RequestHandle mHttpClient = HttpRequestUtils.postAbsolute(UrlBuilder.getPartyConferenceCreateUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject retObj) {
                // A missing code reads as -1, so it counts as an error, not a success.
                int code = JsonUtils.getInt(retObj, "code", -1);
                if (code == 0) {
                    // The entire response object, not a nested field, is mapped onto MeetingInfo.
                    MeetingInfo info = JsonUtils.fromJson(retObj.toString(), MeetingInfo.class);
                    callback.onSuccess(info);
                } else {

                    String msg = JsonUtils.getString(retObj, "msg");
                    callback.onError(msg);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable arg0, String errString) {
                // The library's error text is not passed on; the user sees the localized generic
                // message.
                callback.onError(ResourceStringUtils.getString(R.string.request_error));
            }

        });

        return mHttpClient;
    }

    @Override
    public RequestHandle editMeeting(RequestParams params, final MeetingCallback callback) {
        // Same handling as createMeeting; only the endpoint differs.
        RequestHandle mHttpClient = HttpRequestUtils.postAbsolute(UrlBuilder.getPartyConferenceRecreateUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject retObj) {
                int code = JsonUtils.getInt(retObj, "code", -1);
                if (code == 0) {
                    MeetingInfo info = JsonUtils.fromJson(retObj.toString(), MeetingInfo.class);
                    callback.onSuccess(info);
                } else {

                    String msg = JsonUtils.getString(retObj, "msg");
                    callback.onError(msg);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable arg0, String errString) {
                callback.onError(ResourceStringUtils.getString(R.string.request_error));
            }

        });

        return mHttpClient;
    }
}
