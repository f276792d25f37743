/*
 * Per-activity helper that an activity forwards its lifecycle calls to, so it can track when the
 * app goes to the background and react when it comes back. onCreate and onDestroy register the
 * activity with ActivityCollector; onResume and onStop act only when this activity is the
 * collector's top entry. onStop marks the app as backgrounded and disconnects IM when the app
 * leaves the foreground or the screen turns off. onResume reconnects IM, and on the first resume
 * after that it checks for updates and calls the session-continue endpoint. Login-flow screens and
 * pending activity results are kept out of that transition.
 */
package com.neusoft.nmaf.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.neusoft.nmaf.contact.UpdateManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.account.SetPwdActivity;
import com.neusoft.snap.activities.account.StartPageActivity;
import com.neusoft.snap.activities.account.VerifyCodeActivity;
import com.neusoft.snap.activities.account.WenLianRegisteActivity;
import com.neusoft.snap.utils.AppUtils;

import org.json.JSONObject;

public class ForegroundMonitor {
    /**
     * Set while a result is awaited and cleared in onActivityResult, so leaving to get a result is
     * not taken as going to the background.
     */
    boolean mWaitingResult = false;
    Activity activity;
    /**
     * Starts true, so a fresh activity runs no update check; it is per instance, so only this
     * activity's own onStop can clear it.
     */
    private boolean isForeground = true;

    public Activity getActivity() {
        return activity;
    }

    public ForegroundMonitor(Activity activity) {
        this.activity = activity;
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // -1 means no result is expected, matching the startActivityForResult convention, so it
        // leaves the flag alone.
        if (requestCode != -1) {
            mWaitingResult = true;
        }
    }

    public void finish() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mWaitingResult = false;
    }

    private boolean isExcludedActivity() {
        if (getActivity().getClass().equals(SplashActivity.class)
                || getActivity().getClass().equals(StartPageActivity.class)
                || getActivity().getClass().equals(LoginActivity.class)
                || getActivity().getClass().equals(WenLianRegisteActivity.class)
                || getActivity().getClass().equals(VerifyCodeActivity.class)
                || getActivity().getClass().equals(SetPwdActivity.class)
                || mWaitingResult) {
            Log.d("snap_im", "ExcludeActivity:" + getActivity().getClass());
            return true;
        }
        return false;
    }

    public void onDestroy() {
        ActivityCollector.getInstance().removeActivity(getActivity());
    }

    public void onCreate(Bundle savedInstanceState) {
        ActivityCollector.getInstance().addActivity(getActivity());
    }

    public void onResume() {
        // Only the top tracked activity handles the resume, so activities lower in the stack don't
        // each reconnect.
        if (ActivityCollector.getInstance().getTopActivity() == getActivity()) {
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                com.xiaomi.mipush.sdk.MiPushClient.clearNotification(activity);
            }

            PowerManager manager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // Reconnects only when the connection is down, an IM login exists, and the screen is
            // on.
            if (!ImHelper.isImConnected(false) && ImHelper.isImLogined2() && manager.isScreenOn()) {
                ImHelper.setOfflineFlag(false);
                ImHelper.setCanReconnect(true);
                ImHelper.connectImSync(true);
            }

            // For excluded activities isForeground stays false, so the update check and session
            // continuation wait for the next resume of a non-excluded activity.
            if (!isForeground) {
                if (!isExcludedActivity()) {
                    isForeground = true;
                    if (!UserProfileManager.getInstance().isUpdateLoading()) {
                        UpdateManager updateManager = new UpdateManager(getActivity());
                        updateManager.checkUpdate();
                    }
                    // 从后台回到前台需要执行的逻辑
                    continueSession();
                }
            }
        }
    }

    public void onStop() {
        if (ActivityCollector.getInstance().getTopActivity() == getActivity()) {
            PowerManager manager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // Backgrounded when the app has left the foreground and this activity isn't excluded,
            // or whenever the screen is off, excluded or not.
            if ((!AppUtils.isAppInForeground(getActivity())
                    && !isExcludedActivity())
                    || !manager.isScreenOn()) {
                isForeground = false;
                ImHelper.setCanReconnect(false);
                if (ImHelper.isImConnected(false)) {
                    ImHelper.disconnectIm();
                }
            }
        }
    }

    /**
     * Both callbacks only defer to the base handler, so the response is not acted on here.
     */
    public void continueSession() {
        String url = UrlBuilder.getApiUrl() + "mobile/session/continue";
        ImHelper.getHttpClient().request(url, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }
}
