/*
 * Gets an access token for paged HTTP requests from the app token URL and reports the outcome
 * through TokenCallback. getToken reuses the token saved in AppPreferences while the stored time
 * is still in the future. Otherwise it calls requestNetToken, which posts the user's id, name,
 * email and a hashed sign, and on code 0 stores the token and the current time. fetchUserToken is
 * a separate variant that signs with the stored micro-info id and key and does not save its
 * result. The static tokenRequest holds the pending requestNetToken call so cancelTokenRequest can
 * cancel it.
 */
package com.neusoft.snap.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.HttpRequestHandle;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 获取http请求分页授权使用的token
 */

public class TokenUtils {

    public static HttpRequestHandle tokenRequest;

    public interface TokenCallback {
        void onGetTokenFailed(String errorMessage);
        void onGetTokenSuccess(String token);
        void onStart();
    }

    /**
     * Read once when the class loads, so every failure callback gets the same text.
     */
    private static final String tokenFailedMessage = ResourceStringUtils.getString(R.string.token_get_token_failed);

    /**
     * 获取服务器token
     *
     * @param callback
     */
    public static void fetchUserToken(final TokenCallback callback) {

        RequestParams params = new RequestParams();

        String userId = "";
        String userName = "";
        String sign = "";

        // If reading the profile or hashing throws, the callback is told, and any value not yet
        // read stays as its empty default.
        try {
            userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
            userName = UserProfileManager.getInstance().getCurrentUser()
                    .getUserName();
            String id = AppPreferences.getInstance().getMicroInfoId();
            String key = AppPreferences.getInstance().getMicroInfoKey();
            // The sign is the hash of userId, micro-info id and key joined in that order.
            sign = HashUtils.hash(userId + id + key);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onGetTokenFailed(tokenFailedMessage);
            }
        }

        try {
            // The user name is URL-encoded as UTF-8 before it goes into the params.
            userName = URLEncoder.encode(userName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onGetTokenFailed(tokenFailedMessage);
            }
        }

        params.put("userId", userId);
        params.put("userName", userName);
        params.put("groupId", AppPreferences.getInstance().getMicroInfoId());
        params.put("sign", sign);
        params.put("thirdHeaderUrl", UrlBuilder.getUserMobileSmallAvatarUrl(userId));

        HttpRequestUtils.postAbsolute(UrlBuilder.getAppTokenUrl(), params, new JsonResponseHandler() {
            @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
            @Override
            public void onSuccess(int statusCode, JSONObject obj) {
                try {
                    // Only code 0 with a "token" field succeeds; any other code, or a missing
                    // field, reports failure.
                    int code = obj.getInt("code");
                    if (code == 0) {
                        String token = obj.getString("token");
                        if (callback != null) {
                            callback.onGetTokenSuccess(token);
                        }
                    } else {
                        if (callback != null) {
                            callback.onGetTokenFailed(tokenFailedMessage);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onGetTokenFailed(tokenFailedMessage);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String responseMessage) {
                super.onFailure(e, responseMessage);
                if (callback != null) {
                    callback.onGetTokenFailed(tokenFailedMessage);
                }
            }
        });
    }


    public static boolean isTokenExpired() {
        // A stored time at or before now counts as expired: stored 1000 and now 1000 is expired.
        return AppPreferences.getInstance().getTokenLastTime() <= System.currentTimeMillis();
    }

    public static void getToken(TokenCallback callback) {
        if (isTokenExpired()) {
            if (!NetworkUtils.isNetworkAvailable()) {
                // With no network the call fails without a request. Unlike fetchUserToken, this
                // path calls callback without a null check.
                callback.onGetTokenFailed(tokenFailedMessage);
            } else {
                Log.d("TokenUtils", "get net token");
                requestNetToken(callback);
            }
        } else {
            String token = AppPreferences.getInstance().getAppToken();
            // A valid time with an empty stored token still falls back to the network.
            if (TextUtils.isEmpty(token)) {
                requestNetToken(callback);
                Log.d("TokenUtils", "get local token failed");
            } else {
                Log.d("TokenUtils", "get local token success");
                callback.onGetTokenSuccess(token);
            }
        }
    }

    public static void requestNetToken(final TokenCallback callback) {
        RequestParams params = new RequestParams();

        String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
        String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
        // Here the sign is the hash of userId followed by a fixed suffix, not the micro-info key
        // used in fetchUserToken.
        String sign = HashUtils.hash(userId + "YOUR_TOKEN_SIGN_SALT");
        String email = UserProfileManager.getInstance().getCurrentUser().getEmail();


        params.put("userId", userId);
        params.put("userName", userName);
        params.put("groupId", "group.example");
        params.put("sign", sign);
        params.put("email", email);

        // The handle is replaced for each new request and cleared again on success or failure.
        tokenRequest = null;
        tokenRequest = HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getAppTokenUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject obj) {
                try {
                    tokenRequest = null;
                    int code = obj.getInt("code");
                    if (code == 0) {
                        String token = obj.getString("token");
                        if (callback != null) {
                            Log.d("TokenUtils", "get net token success");
                            // Time and token are saved before the callback runs, so code reached
                            // from it can read the new token from AppPreferences.
                            AppPreferences.getInstance().setTokenLastTime(System.currentTimeMillis());
                            AppPreferences.getInstance().setAppToken(token);
                            callback.onGetTokenSuccess(token);
                        }
                    } else {
                        callback.onGetTokenFailed(tokenFailedMessage);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onGetTokenFailed(tokenFailedMessage);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String responseMessage) {
                super.onFailure(e, responseMessage);
                tokenRequest = null;
                if (callback != null) {
                    callback.onGetTokenFailed(tokenFailedMessage);
                }
            }
        });
    }

    public static void cancelTokenRequest() {
        if (tokenRequest != null) {
            // The handle is cleared after cancelling, so a second call does nothing.
            tokenRequest.cancel(true);
            tokenRequest = null;
        }
    }
}
