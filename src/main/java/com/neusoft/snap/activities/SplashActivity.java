/*
 * Runs the startup screen. It asks for runtime permissions, then after a one-second delay routes
 * to the welcome page on first launch or to the main tab otherwise. onCreate starts
 * requestPermissions, and every permission outcome ends in initData. initData loads configuration
 * and posts a delayed message to SplashHandler, which opens the next screen and finishes the
 * splash. Separately, onResume copies a "wlurl" launch URL from the intent into AppPreferences.
 */
package com.neusoft.snap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.permission.core.request.PermissionConstants;
import com.permission.core.request.PermissionRequest;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.activities.account.StartPageActivity;
import com.neusoft.snap.utils.AppPreferences;

import java.lang.ref.WeakReference;

/**
 * 启动页面。
 *
 */
public class SplashActivity extends NmafFragmentActivity {

    /**
     * Created together with the activity on the main thread, so it posts to that thread's looper.
     * It holds only a weak reference to this activity.
     */
    private SplashHandler handler = new SplashHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window's background drawable is cleared before super.onCreate and before the layout
        // is set.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        //请求权限
        requestPermissions();
    }


    /**
     * 请求权限，无论结果如何都继续初始化数据。
     */
    private void requestPermissions() {
        // Permissions are requested in sequence. READ_PHONE_STATE is asked for only after the
        // default set is granted, so denying the default set skips it. All three callback paths
        // call initData, so startup continues whatever the user chooses.
        PermissionRequest.with(getActivity()).permission(PermissionConstants.DEFAULT_PERMISSIONS).request(new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted(int i) {
                PermissionRequest.with(getActivity()).permission("android.permission.READ_PHONE_STATE").request(new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted(int i) {
                        initData();
                    }

                    @Override
                    public void onDenied(int i) {
                        initData();
                    }
                });
            }

            @Override
            public void onDenied(int i) {
                initData();
            }
        });
    }


    private void initData() {
        // Marks the main screen as not yet loaded before routing.
        AppPreferences.getInstance().setMainLoad(false);
        /**用户配置 */
        UserProfileManager.getInstance().loadSysConfig(null);
        // Message codes: 200 opens the welcome page, 300 is the auto-login path and 100 the plain
        // path. Codes 100 and 300 are handled the same way, and both open the main tab. Each
        // message is delivered after 1000 ms.
        if (isFirstLaunch()) {
            handler.sendEmptyMessageDelayed(200, 1000);
        } //非第一次启动应用
        else {
            //判断是否自动登录
            if (UserProfileManager.getInstance().getLoginSettings().isAutoLogin()) {
                // Only the auto-login path refreshes the user info. It passes a null callback, so
                // the main tab opens without waiting for the result.
                UserProfileManager.getInstance().refreshUserInfo(null);
                handler.sendEmptyMessageDelayed(300, 1000);
            }
            else {
                handler.sendEmptyMessageDelayed(100, 1000);
            }
        }

    }

    /**
     * 判断是否是第一次启动应用。
     *
     * @return true表示第一次启动，false非第一次启动
     */
    private boolean isFirstLaunch() {
        // Reads the "start" flag from the private "neusoft-start" preferences. The flag defaults
        // to true when it has never been stored, so a fresh install counts as a first launch.
        return getSharedPreferences("neusoft-start", MODE_PRIVATE)
                .getBoolean("start", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty "wlurl" extra is saved as the launch URL, and an empty string is ignored.
        // Because this is in onResume, it also runs each time the activity comes back to the
        // foreground.
        if (getIntent().getStringExtra("wlurl") != null) {
            String url = getIntent().getStringExtra("wlurl");
            if (!TextUtils.isEmpty(url)) {
                AppPreferences.getInstance().setLaunchUrl(url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setStatusBar() {
    }

    /**
     * Static, so it holds no implicit reference to the activity. The weak reference lets the
     * activity be collected if it is gone before a delayed message arrives.
     */
    static class SplashHandler extends Handler {
        WeakReference<Activity> activityRef;

        public SplashHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped and no screen is
            // opened.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    ContactUtils.openMainTab(activity);
                    activity.finish();
                    break;

                //欢迎
                case 200:
                    activity.startActivity(new Intent(activity, StartPageActivity.class));
                    activity.finish();
                    break;

                //自动登录
                case 300:
                    ContactUtils.openMainTab(activity);
                    activity.finish();
                    break;

                default:
                    break;
            }
        }
    }
}
