/*
 * Base FragmentActivity for the app's screens: it owns a shared loading dialog and several
 * reusable alert and confirm dialogs, registers itself for UI events when its class has handlers,
 * and forwards lifecycle, finish and activity-result calls to a ForegroundMonitor. Background
 * detection in onStop and screen-off detection in onPause set mFromBackground, which the next
 * onResume consumes in showUnlockScreen to show a fingerprint or screen-lock dialog. Handlers for
 * forced offline, screenshot and conference events act only when this activity is at the top of
 * ActivityCollector. onSaveInstanceState and onCreate compare denied-permission counts across
 * recreation.
 */
package com.neusoft.nmaf.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.AlertDialog;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.common.ForegroundMonitor;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.FileUtils2;
import com.neusoft.nmaf.contact.UpdateManager;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.security.screenlock.fingerprint.FingerprintUnlockDialog;
import com.neusoft.snap.security.screenlock.fingerprint.FingerprintUtil;
import com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog;
import com.neusoft.snap.security.screenlock.view.ScreenLockDialog;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.storage.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The Class NMafFragmentActivity.
 *   NMaf标准的FragmentActivity类。 各App继承本类。
 */
public class NmafFragmentActivity extends FragmentActivity {
    protected LoadingDialog dlgLoading = null;
    /**
     * Created on the first conference event and reused afterwards; its button listeners and
     * content are replaced on each event.
     */
    private ConfirmDialog conferenceDialog = null;

    /**
     * Shared by showTipDialog and showGroupChangeInfoDialog, so whichever ran last decides its
     * content, cancel flags and OK listener.
     */
    private AlertDialog dlgAlert = null;
    private AlertDialog offlineDialog = null;
    /**
     * Set to true by onStop when the whole app leaves the foreground and by dealScreenOff when the
     * screen is off; showUnlockScreen clears it on the next resume.
     */
    protected boolean mFromBackground;
    /** UI事件收发器 */
    protected UIEventDispatcher uiEventDispatcher = null;
    /**
     * Receives onCreate, onResume, onStop, onDestroy, finish and activity-start and
     * activity-result calls from this activity in the same order they occur.
     */
    private ForegroundMonitor mIMActivityListener = null;
    private ConfirmDialog mPermissionDeniedDlg = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, the current number of denied permissions is compared with the number
        // saved by onSaveInstanceState (0 if the key is missing). Example: saved 1 and now 2 means
        // a permission was revoked while the activity was gone, so onPermissionRevoked runs.
        if (savedInstanceState != null) {
            int deniedCount = PermissionUtils.getDeniedPermissionCount(getActivity());
            int savePermissionNum = savedInstanceState.getInt("deniedPermissionNum", 0);

            if (deniedCount > savePermissionNum) {
                QrCardUtils.onPermissionRevoked(getActivity());
            }
        }

        //注册UI事件接收者
        if (UIEventManager.getInstance().canHandleUIEvent(this.getClass())) {
            uiEventDispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(uiEventDispatcher.getEventTypes(), uiEventDispatcher);
        }

        dlgLoading = new LoadingDialog(getActivity());

        // The monitor is created once per instance and must exist before onResume, onStop and
        // onActivityResult, which call it without a null check.
        if (null == mIMActivityListener) {
            mIMActivityListener = new ForegroundMonitor(this);
        }
        mIMActivityListener.onCreate(savedInstanceState);
    }

    protected void setStatusBar() {
        // Called after every setContentView(int), passing the color top_bar_normal_bg and 0 along
        // with this activity.
        com.c.a.b.a(this, ContextCompat.getColor(this, R.color.top_bar_normal_bg), 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    /**
     * onBackPressed routes here, so the back key always goes through the finish override and never
     * through the default back handling.
     */
    public final void back() {
        finish();
    }


    @Override
    public void finish() {
        // The monitor is told before the real finish; the null check covers calls made after
        // onDestroy has cleared it.
        if (null != mIMActivityListener) {
            mIMActivityListener.finish();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {

        // Dialogs are dismissed and the dispatcher unregistered before super.onDestroy, so no
        // further UI events reach this destroyed activity; the monitor reference is dropped
        // afterwards.
        if (dlgLoading != null) {
            dlgLoading.dismiss();
            dlgLoading = null;
        }
        if (uiEventDispatcher != null) {
            UIEventManager.getInstance().unregister(uiEventDispatcher);
            uiEventDispatcher = null;
        }
        mIMActivityListener.onDestroy();
        mIMActivityListener = null;
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        mIMActivityListener.onStop();
        // Only when no foreground process of this package remains is the activity marked as coming
        // from background, and any fingerprint listening in a visible unlock dialog is cancelled.
        if (!isAppOnForeground()) {
            mFromBackground = true;
            if (FingerprintUnlockDialog.getInstance() != null) {
                if (FingerprintUnlockDialog.getInstance().isShowing()) {
                    FingerprintUtil.cancel();
                }
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unlock check runs first in onResume, so a lock dialog is up before notifications are
        // cleared and analytics is recorded.
        showUnlockScreen();

        mIMActivityListener.onResume();

        //取消所有消息通知
        AppUtils.cancelAllNotifications();
        AnalyticsUtil.onResume(this);
    }


    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        // The null check covers starts made before onCreate assigns the monitor or after onDestroy
        // clears it.
        if (null != mIMActivityListener) {
            mIMActivityListener.startActivityForResult(intent, requestCode,
                    options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIMActivityListener.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1017 with RESULT_OK makes UpdateManager install the APK; every other
        // request code only goes to the monitor and super.
        switch(requestCode) {
            case 1017:
                if (resultCode == Activity.RESULT_OK) {
                    new UpdateManager(getActivity()).installApk();
                }
                break;

            default:
                break;
        }
    }


    // 显示系统提供的Loading
    public void showLoading() {
        if (dlgLoading != null) {
            dlgLoading.show();
        }
    }

    // 显示系统提供的Loading
    public void showLoadingCanNotCelable() {
        if (dlgLoading != null) {
            dlgLoading.setCancelable(false);
            dlgLoading.setCanceledOnTouchOutside(false);
            dlgLoading.show();
        }
    }

    // 关闭系统提供的Loading
    public void hideLoading() {
        if (dlgLoading != null) {
            dlgLoading.dismiss();
        }
    }

    /**
     * 隐藏底部虚拟按键
     */
    protected void hideBottomUIMenu(){
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 显示系统提供的Alert画面
     *
     * @param msg the msg
     */
    protected void showTipDialog(String msg) {
        // When this activity is not on top, it finishes at once and shows nothing.
        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            finish();
            return;
        }
        if (null == dlgAlert) {
            dlgAlert = new AlertDialog(getActivity());
        }
        dlgAlert.setContent(msg);
        dlgAlert.setCancelable(true);
        dlgAlert.setCanceledOnTouchOutside(true);

        // The OK listener is replaced on every call and finishes the activity; the dialog can also
        // be cancelled by back or an outside touch.
        dlgAlert.setOnOkClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        if (!dlgAlert.isShowing()) {
            dlgAlert.show();
        }
    }

    /**
     * Uses the same shared dlgAlert as showTipDialog but makes it non-cancelable, so the user has
     * to press OK, which dismisses the dialog and then finishes.
     */
    protected void showGroupChangeInfoDialog(String msg) {
        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            finish();
            return;
        }
        if (null == dlgAlert) {
            dlgAlert = new AlertDialog(getActivity());
        }
        dlgAlert.setContent(msg);
        dlgAlert.setCancelable(false);
        dlgAlert.setCanceledOnTouchOutside(false);

        dlgAlert.setOnOkClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlgAlert.dismiss();
                finish();
            }
        });

        if (!dlgAlert.isShowing()) {
            dlgAlert.show();
        }
    }


    /**
     * Returns this activity so code in this class can pass it where an Activity is needed.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Reports destruction from the support FragmentManager's state.
     */
    public boolean isDestoryedActivity() {
        return getSupportFragmentManager().isDestroyed();
    }

    /*============= 消息退出处理===========*/
    @UIEventHandler(UIEventType.OfflineMsg)
    public void handleOfflineMsg(UIEvent e) {
        //查找或创建文件名为offline_log+日期+时分秒+.txt
        File dirFile = StoragePaths.getLogDir();
        // The log file is written before the foreground check, so every activity that receives the
        // event writes its own file, named offline_log plus the current time in
        // yyyy_MM_dd-HH_mm_ss plus .txt.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        FileUtils2.writeString(new File(dirFile, "offline_log" + DateUtils.formatNow("yyyy_MM_dd-HH_mm_ss") + ".txt"), "OfflineMsg");//写入txt

        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            // 如果在后台, 则不处理
            return;
        }
        // Nothing more happens unless an IM login is active; after that the login state, login
        // key, database, fingerprint and screen-lock settings are reset before the dialog is
        // shown.
        if (!ImHelper.isImLogined2()) {
            return;
        }
        ImLoginManager.getInstance().clearLoginState();
        ImHelper.setLoginKey(false);
        //关闭数据库
        SnapDBManager.getInstance(SnapApplication.getInstance()).close();

        FingerprintUtil.setFingerprintEnabled(false);
        FingerprintUtil.setScreenLockEnabled(false);
        FingerprintUtil.setFingerprintAsked(true);

        if (null == offlineDialog) {
            offlineDialog = new AlertDialog(getActivity());
        }
        offlineDialog.setCancelable(false);
        offlineDialog.setCanceledOnTouchOutside(false);
        // The offline_msg string is formatted with the current time in yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        String strNowTime = String.format(getResources().getString(R.string.offline_msg), date);
        offlineDialog.setContent(strNowTime);

        // The non-cancelable dialog leaves only this path: open the login screen, exit the app
        // through ActivityCollector, then finish this activity.
        offlineDialog.setOnOkClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                offlineDialog.dismiss();
                if (getActivity() != null) {
                    ContactUtils.openLogin(getActivity());
                    ActivityCollector.getInstance().exitApp(getActivity(), true);
                    finish();
                }
            }
        });

        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }

    }

    /*============= 截屏事件处理===========*/
    @UIEventHandler(UIEventType.SrceenShotMsg)
    public void handleSrceenShotMsg(UIEvent e) {
        String val = e.getString("message");

        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            // 如果在后台, 则不处理
            return;
        }

        // A new dialog is built for each event, so repeated events can stack dialogs; pressing OK
        // sends the notification-confirm request, and its handlers only call the default
        // behaviour.
        AlertDialog showTipDlg = new AlertDialog(getActivity());
        showTipDlg.setContent(val);
        showTipDlg.setCancelable(true);
        showTipDlg.setCanceledOnTouchOutside(true);

        showTipDlg.setOnOkClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ImHelper.getHttpClient().sendRequest(UrlBuilder.getNotificationConfirmUrl(), new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject data) {
                        super.onSuccess(statusCode, data);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                    }
                });
            }
        });

        if (!showTipDlg.isShowing()) {
            showTipDlg.show();
        }

    }

    /*============= 电话会议消息事件处理===========*/
    @UIEventHandler(UIEventType.ConferenceMsg)
    public void handleConferenceMsg(UIEvent e) {
        // 会议号为conferenceId去掉末尾6位
        String strConferenceId = e.getString("conferenceId");
        // Ids shorter than 6 characters are ignored. Otherwise the last 6 characters are removed
        // to get the displayed number, e.g. "1001123456" gives "1001"; an id of exactly 6
        // characters gives an empty number.
        if (null == strConferenceId || strConferenceId.length() < 6) {
            return;
        }
        final String conferenceNo = strConferenceId.substring(0, strConferenceId.length() - 6);
        final String strConferenceType = e.getString("conferenceType");

        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            // 如果在后台, 则不处理
            return;
        }
        if (null == strConferenceId || strConferenceId.equals("")) {
            return;
        }

        if (null == conferenceDialog) {
            conferenceDialog = new ConfirmDialog(getActivity());

            conferenceDialog.setConfirmText(getString(R.string.confrence_accept));
            conferenceDialog.setCancelText(getString(R.string.confrence_ignore));

        }
        conferenceDialog.setCancelable(true);
        conferenceDialog.setCanceledOnTouchOutside(true);

        // Content is set only for the types "voice" and "video".
        if (strConferenceType.equals("voice")){
            conferenceDialog.setContent(conferenceNo + "邀请您加入电话会议");
        } else if (strConferenceType.equals("video")) {
            conferenceDialog.setContent(conferenceNo + "邀请您加入视频会议");
        }


        conferenceDialog.setOnConfirmClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                conferenceDialog.dismiss();
                // Accepting and ignoring both send the same conference-cancel request before
                // anything else.
                ImHelper.getHttpClient().sendRequest(UrlBuilder.getConferenceCancelUrl(), new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject data) {
                        super.onSuccess(statusCode, data);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                    }
                });

                //加入会议其他操作
                final Intent intent = new Intent(getActivity(), ChannelActivity.class);
                // Voice maps to calling type 257 and video to 256; the channel id is the full
                // conferenceId, not the shortened number.
                if (strConferenceType.equals("voice")){
                    intent.putExtra("EXTRA_CALLING_TYPE", 257);
                } else if (strConferenceType.equals("video")) {
                    intent.putExtra("EXTRA_CALLING_TYPE", 256);
                }

                intent.putExtra("EXTRA_VENDOR_KEY", "YOUR_VENDOR_KEY");
                intent.putExtra("EXTRA_CHANNEL_ID", strConferenceId);
                //如果是本身
                if (ActivityCollector.getInstance().getTopActivity().getClass().equals(ChannelActivity.class)){
                    //延迟两秒
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(intent);
                        }
                    }, 2000);

                } else {
                    startActivity(intent);
                }

            }
        });

        conferenceDialog.setOnCancelClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                conferenceDialog.dismiss();

                ImHelper.getHttpClient().sendRequest(UrlBuilder.getConferenceCancelUrl(), new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject data) {
                        super.onSuccess(statusCode, data);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                    }
                });
            }
        });

        if (!conferenceDialog.isShowing()) {
            conferenceDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause caused by the screen turning off counts as leaving the app, so the lock is shown
        // on the next resume.
        dealScreenOff();
        AnalyticsUtil.onPause(this);
    }

    protected void dealScreenOff() {
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();

        // With the screen off, mFromBackground is set and any fingerprint listening in a visible
        // unlock dialog is cancelled, as in onStop.
        if (!isScreenOn) {
            mFromBackground = true;
            if (FingerprintUnlockDialog.getInstance() != null) {
                if (FingerprintUnlockDialog.getInstance().isShowing()) {
                    FingerprintUtil.cancel();
                }
            }
        }
    }

    protected void showUnlockScreen() {
        // The flag is consumed once: it is cleared first, so a later resume without a new stop or
        // screen-off shows no lock.
        if (!mFromBackground) {
            return;
        } else {
            mFromBackground = false;
            boolean fingerprintEnabled = FingerprintUtil.isFingerprintEnabled();
            boolean screenLockEnabled = FingerprintUtil.isScreenLockEnabled();

            // Fingerprint unlock takes precedence; the screen-lock dialog is considered only when
            // fingerprint unlock is disabled. A new dialog is created only when none is currently
            // showing.
            if (fingerprintEnabled) {
                if ((FingerprintUnlockDialog.getInstance() == null) || (FingerprintUnlockDialog.getInstance().isShowing() == false)) {
                    FingerprintUnlockDialog fingerprintDialog = new FingerprintUnlockDialog(getActivity());
                    fingerprintDialog.show();
                }
                // Runs even if a dialog was already showing, so listening restarts or the
                // no-fingerprint prompt appears each time.
                judgeFingerPrintExists();
                return;
            }

            if (screenLockEnabled) {
                if ((ScreenLockDialog.getInstance() == null) || (ScreenLockDialog.getInstance().isShowing() == false)) {
                    ScreenLockDialog screenLockDialog = new ScreenLockDialog(getActivity());
                    screenLockDialog.show();
                }
                return;
            }
        }

    }

    /*
     * app是否在前台
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // Returns a list of application processes that are running on the
        // device
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as background. Only a process whose name equals the package
        // name and whose importance is IMPORTANCE_FOREGROUND counts as foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void dismissScreenLockDialog() {

        if ((ScreenLockDialog.getInstance() != null) && (ScreenLockDialog.getInstance().isShowing())) {
            ScreenLockDialog.getInstance().dismiss();
        }

        if ((CreateScreenLockDialog.getInstance() != null) && (CreateScreenLockDialog.getInstance().isShowing())) {
            CreateScreenLockDialog.getInstance().dismiss();
        }

        if ((FingerprintUnlockDialog.getInstance() != null) && (FingerprintUnlockDialog.getInstance().isShowing())) {
            FingerprintUtil.cancel();
            FingerprintUnlockDialog.getInstance().dismiss();
        }
    }

    protected void judgeFingerPrintExists() {
        if (FingerprintUnlockDialog.getInstance() != null) {
            if (FingerprintUnlockDialog.getInstance().isShowing()) {
                // With no fingerprints enrolled, the dialog switches to its no-fingerprint prompt
                // instead of listening for a finger.
                if (!FingerprintUtil.hasEnrolledFingerprints2()) {
                    FingerprintUnlockDialog.getInstance().showNoFingerDialog();
                } else {
                    FingerprintUnlockDialog.getInstance().startListening();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so onCreate can compare it with the count after recreation.
        outState.putInt("deniedPermissionNum", PermissionUtils.getDeniedPermissionCount(getActivity()));
        super.onSaveInstanceState(outState);
    }

    protected void showPermissionDeniedDlg(String permissionName) {
        // Defaults to leaving the activity open after the dialog closes.
        showPermissionDeniedDlg(permissionName, false);
    }

    /**
     * @param finishAfter 是否结束此页面
     */
    public void showPermissionDeniedDlg(String permissionName, boolean finishAfter) {
        // Nothing is shown unless this activity is on top of ActivityCollector.
        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            return;
        }
        // The dialog is built once with fixed button texts and non-cancelable flags; only its
        // content and listeners are refreshed on each call.
        if (null == mPermissionDeniedDlg) {
            mPermissionDeniedDlg = new ConfirmDialog(getActivity());
            mPermissionDeniedDlg.setConfirmText(getString(R.string.permission_request_dlg_action));
            mPermissionDeniedDlg.setCancelText(getString(R.string.common_cancel));
            mPermissionDeniedDlg.setCancelable(false);
            mPermissionDeniedDlg.setCanceledOnTouchOutside(false);
        }
        // The content is filled with the app name and the given permission name.
        mPermissionDeniedDlg.setContent(String.format(getString(R.string.permission_request_dlg_content), getString(R.string.app_name), permissionName));

        // The listeners are replaced on each call so they use this call's finishAfter; confirming
        // opens the permission settings and cancelling does not, and both finish only when
        // finishAfter is true.
        mPermissionDeniedDlg.setOnConfirmClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPermissionDeniedDlg.dismiss();
                QrCardUtils.openPermissionSettings(getActivity());
                if (finishAfter) {
                    finish();
                }
            }
        });

        mPermissionDeniedDlg.setOnCancelClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPermissionDeniedDlg.dismiss();
                if (finishAfter) {
                    finish();
                }
            }
        });

        if (!mPermissionDeniedDlg.isShowing()) {
            mPermissionDeniedDlg.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework's handling, the same request code, permissions and grant results are
        // passed on unchanged together with this activity.
        com.e.a.a.b.a(getActivity(), requestCode, permissions, grantResults);
    }

}
