/*
 * Server checks and screen routing for AI search results. checkVisibleState and checkAppEnabled
 * each send one request and turn the JSON reply into a boolean for a ResultCallback, while
 * navigate maps a result type string to the screen to open. A reply with a nonzero code is
 * reported as onResult(false), so onRequestFailed fires only when the request itself fails.
 */
package com.neusoft.snap.aisearch;

import android.content.Context;
import android.content.Intent;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.pingan.activity.ExpertActivity;
import com.neusoft.snap.pingan.activity.InviteCalenderActivity;
import com.neusoft.snap.pingan.activity.InviteListActivity;
import com.neusoft.snap.pingan.activity.PrefessionalBranchListActivity;
import com.neusoft.snap.pingan.activity.ProductListActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.neusoft.snap.pingan.mail.activities.MailMainActivity;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:AiSearchHelper</p>
 */

public class AiSearchHelper {

    /**
     * Receives the outcome of one check: onResult carries the server's answer, which is false also
     * for a nonzero code or a missing field, and onRequestFailed means the request failed before
     * any JSON reply was handled.
     */
    public interface ResultCallback {
        void onResult(boolean visible);

        void onRequestFailed();
    }

    /**
     * 判断userId对应的用户是否允许当前用户查看
     *
     * @param userId
     * @param callback
     */
    public static void checkVisibleState(String userId, final ResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        HttpRequestUtils.postApi("user/visiblestate/obtain", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing code defaults to -1, so only an explicit code of 0 counts as success;
                // anything else is reported as not visible rather than as a failure.
                int code = JsonUtils.getInt(response, "code", -1);
                if (code != 0) {
                    callback.onResult(false);
                    return;
                }
                // Starts false so a reply with code 0 but no boolean result field still yields
                // onResult(false) after the exception is logged.
                boolean result = false;
                try {
                    result = response.getBoolean("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onResult(result);
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                callback.onRequestFailed();
            }
        });
    }

    /**
     * 判断微应用是否开启
     *
     * @param appId
     * @param callback
     */
    public static void checkAppEnabled(String appId, final ResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("appId", appId);
        // Same flow as checkVisibleState but sent as a GET to the micro-app URL, and the flag is
        // read from the data field instead of result.
        HttpRequestUtils.sendGet(UrlBuilder.getMicroappVisibleStateUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = JsonUtils.getInt(response, "code", -1);
                if (code != 0) {
                    callback.onResult(false);
                    return;
                }
                boolean result = false;
                try {
                    result = response.getBoolean("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                callback.onRequestFailed();
            }
        });
    }

    /**
     * Opens the screen for a search result type. Fixed keywords launch activities directly, and
     * the pan case opens the online disk at its root, id "0", titled with the my_online_disk
     * string. The two conference types share TeleconfrenceActivity and are told apart by the type
     * extra voice or video. creategroup opens no activity here and hands off to
     * ContactUtils.createGroup. A null type throws NullPointerException at the first comparison,
     * because that check calls equals on type.
     */
    public static void navigate(Context context, final String type) {
        Intent intent = new Intent();
        if (type.equals("shequ")) {
            intent.setClass(context, CommunityActivity.class);
            context.startActivity(intent);
        } else if (type.equals("pan")) {
            intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
            intent.putExtra(PanHelper.CURRENT_PATH_NAME, context.getString(R.string.my_online_disk));
            intent.setClass(context, OnlineDiskActivity.class);

            context.startActivity(intent);
        } else if (type.equals("mail")) {
            intent.setClass(context, MailMainActivity.class);
            context.startActivity(intent);
        } else if (type.equals("audio-conference")) {
            intent.putExtra("type", "voice");
            intent.setClass(context, TeleconfrenceActivity.class);
            context.startActivity(intent);
        } else if (type.equals("video-conference")) {
            intent.putExtra("type", "video");
            intent.setClass(context, TeleconfrenceActivity.class);
            context.startActivity(intent);
        } else if (type.equals("creategroup")) {
            ContactUtils.createGroup(context, null, null);
        } else if (type.equals("feedback")) {
            intent.setClass(context, FeedbackActivity.class);
            context.startActivity(intent);
        } else if ("invite".equals(type)) {
            intent.setClass(context, InviteListActivity.class);
            context.startActivity(intent);
        } else if ("project".equals(type)) {
            intent.setClass(context, ProjectListActivity.class);
            context.startActivity(intent);
        } else if ("calendar".equals(type)) {
            intent.setClass(context, InviteCalenderActivity.class);
            context.startActivity(intent);
        } else if ("profession_team".equals(type)) {
            intent.setClass(context, PrefessionalBranchListActivity.class);
            context.startActivity(intent);
        } else if ("product".equals(type)) {
            intent.setClass(context, ProductListActivity.class);
            context.startActivity(intent);
        } else if ("quickQA".equals(type)) {
            intent.setClass(context, ExpertActivity.class);
            context.startActivity(intent);
        } else if (type.contains("http://www.hao123.com")) {
            ToastUtils.showToastOnUiThread(context, ResourceStringUtils.getString(R.string.task_under_development));
        } else {
            // Any other type is taken as a web app URL: a token is fetched and appended as
            // urlToken before H5AppActivity opens it. The append uses &, so the URL is expected to
            // carry a query already, e.g. .../app?id=7 with token abc becomes
            // .../app?id=7&urlToken=abc. If the token request fails, nothing opens and no message
            // is shown.
            TokenUtils.getToken(new TokenUtils.TokenCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onGetTokenSuccess(String token) {
                    String myUrl = type + "&urlToken=" + token;
                    H5AppActivity.gotoActivity(context, myUrl, "", true);
                }

                @Override
                public void onGetTokenFailed(String failedMsg) {

                }
            });
        }
    }
}
