/*
 * Fetches the count detail list for a group with an HTTP GET and reports the outcome through
 * CountDetailCallback. It checks the network first, then picks the URL by type and sends groupId
 * as a query parameter. JSON handler events are then mapped onto the callback: start, finish, an
 * error message, or the parsed item list. A response counts as success only when "code" is 0 and
 * the "count" array parses into items.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议次数明细Requester实现
 */
public class CountDetailRequesterImpl implements CountDetailRequester {
    @Override
    public RequestHandle requestCountDetail(String type, String groupId, final CountDetailCallback callback) {
        // With no network, onError fires synchronously and null is returned, so onStart and
        // onFinish are not called and callers must accept a null handle.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return null;
        }
        String url = "";
        // Only type "meeting" selects a URL here.
        if (TextUtils.equals("meeting", type)) {
            url = UrlBuilder.getPartyConferenceCountUrl();
        }
        RequestHandle mHandler = null;
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        mHandler = HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing or non-integer "code" defaults to -1 and lands in the server-error
                // branch. For example, {"code":0,"count":[...]} yields a list, while
                // {"code":3,"msg":"m"} yields onError("m").
                int result = JsonUtils.getInt(response, "code", -1);
                if (result == 0) {
                    List<MeetingCountDetailItemInfo> countList = null;
                    try {
                        // The array is re-serialized to a string and parsed into item objects. A
                        // missing "count" key throws JSONException, which leaves countList null.
                        countList = JsonUtils.fromJsonArray(response.getJSONArray("count").toString(), MeetingCountDetailItemInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A null list means parsing failed, so the generic request_error text is shown
                    // instead of any server message.
                    if (countList != null) {
                        // 解析成功
                        callback.onDataLoaded(countList);
                    } else {
                        // 解析失败
                        callback.onError(ResourceStringUtils.getString(R.string.request_error));
                    }
                } else {
                    // 服务器错误
                    String error = JsonUtils.getString(response, "msg");
                    callback.onError(error);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Transport failures report the generic request_error text, and errorResponse is
                // ignored.
                callback.onError(ResourceStringUtils.getString(R.string.request_error));
            }
        });
        return mHandler;
    }
}
