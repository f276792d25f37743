/*
 * Implements FriendRequestApi by posting the friend id and description, as "friendId" and "msg",
 * to the friend-request URL. The callback may be null, and each outcome checks for that before
 * calling it. A response code of "0" calls onSuccess. Any other code calls onError with the
 * server's "msg". A transport failure calls onError with the localized send_friend_failed text.
 */
package com.neusoft.snap.friend;

import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

import org.json.JSONObject;

public class FriendRequestSender implements FriendRequestApi {

    @Override
    public void sendFriendRequest(String friendId, String desc,
                                  final FriendRequestCallback requestCallback) {
        // Resolved before the request is sent and kept final, so the anonymous handler's failure
        // path has a message to pass on.
        final String errorDesc = ResourceStringUtils.getString(R.string.send_friend_failed);

        RequestParams params = new RequestParams();
        params.put("friendId", friendId);
        params.put("msg", desc);
        HttpRequestUtils.sendAbsoluteRequest(
                UrlBuilder.getFriendRequestUrl(),
                params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        String code = JsonUtils.getString(response, "code");
                        String msg = JsonUtils.getString(response, "msg");
                        // Only the exact string "0" counts as success. A missing or different code
                        // goes to onError with whatever msg was read.
                        if (TextUtils.equals("0", code)) {
                            if (requestCallback != null) {
                                requestCallback.onSuccess();
                            }
                        } else {
                            if (requestCallback != null) {
                                requestCallback.onError(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (requestCallback != null) {
                            requestCallback.onError(errorDesc);
                        }
                    }
                }
        );
    }
}
