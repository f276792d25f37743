/*
 * Base activity that connects each screen to app-wide services. When UIEventManager accepts the
 * class, it registers a UI event dispatcher. It forwards lifecycle and activity-result calls to a
 * ForegroundMonitor and owns a loading dialog. onStop and onPause set mFromBackground when the app
 * leaves the foreground or the screen is off, and the next onResume reads that flag to show a
 * fingerprint or gesture unlock dialog. The annotated handlers react to forced-offline, screenshot
 * and conference events, and each acts only when this activity is on top of ActivityCollector's
 * stack.
 */
package com.neusoft.snap.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.BaseActivity;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.common.ForegroundMonitor;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.FileUtils2;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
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
import com.neusoft.snap.security.screenlock.view.ScreenLockDialog;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.DateUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity基类
 *
 */

public abstract class SnapBaseActivity extends BaseActivity {

    /**
     * Set by onStop or dealScreenOff and cleared by showUnlockScreen, so each return to the app
     * shows the unlock dialog at most once.
     */
    protected boolean mFromBackground;

    /**
     * Created in onCreate and dismissed and nulled in onDestroy, so showLoading and hideLoading do
     * nothing after destruction.
     */
    protected LoadingDialog dlgLoading = null;
    /**
     * Created on the first conference event and reused afterwards, so later events update one
     * dialog instead of stacking new ones.
     */
    private ConfirmDialog conferenceDialog = null;
    private MessageDialog dlgAlert = null;
    /**
     * Reused across offline events; the isShowing check in handleOfflineMsg keeps a repeated event
     * from showing it twice.
     */
    private MessageDialog offlineDialog = null;
    /**
     * Non-null only when UIEventManager accepts this class; onDestroy unregisters it so events
     * stop reaching a destroyed activity.
     */
    protected UIEventDispatcher uiEventDispatcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dispatcher is built from this activity and registered for exactly the event types it
        // reports.
        if (UIEventManager.getInstance().canHandleUIEvent(getClass())) {
            uiEventDispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(uiEventDispatcher.getEventTypes(), uiEventDispatcher);
        }
        //创建加载提示框对象
        dlgLoading = new LoadingDialog(getActivity());
        // An existing monitor is kept, otherwise one bound to this activity is created. It then
        // receives the same saved state as the activity, and the lifecycle overrides below call it
        // without a null check, so they rely on onCreate having run.
        if (mIMActivityListener == null) {
            mIMActivityListener = new ForegroundMonitor(this);
        }
        mIMActivityListener.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * 返回
     */
    public final void back() {
        finish();
    }

    @Override
    public void finish() {
        // The null check covers calls made after onDestroy has cleared the monitor.
        if (mIMActivityListener != null) {
            mIMActivityListener.finish();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through back and therefore finish, so the monitor is told before the
        // activity closes.
        back();
    }

    @Override
    protected void onDestroy() {
        if (dlgLoading != null) {
            dlgLoading.dismiss();
            dlgLoading = null;
        }
        if (uiEventDispatcher != null) {
            UIEventManager.getInstance().unregister(uiEventDispatcher);
            uiEventDispatcher = null;
        }
        // The monitor is nulled here; afterwards only finish and startActivityForResult check for
        // null before using it.
        mIMActivityListener.onDestroy();
        mIMActivityListener = null;
        super.onDestroy();
    };

    @Override
    protected void onStop() {
        mIMActivityListener.onStop();

        // When no process of this package has foreground importance, the stop means the app left
        // the screen, not that another of its own activities opened.
        if (!isAppOnForeground()) {
            // 应用退到后台
            mFromBackground = true;
            // A showing fingerprint dialog gets FingerprintUtil.cancel; on return,
            // judgeFingerPrintExists calls startListening on it again.
            if (FingerprintUnlockDialog.getInstance() != null && FingerprintUnlockDialog.getInstance().isShowing()) {
                FingerprintUtil.cancel();
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the monitor and analytics calls and consumes mFromBackground, so a return
        // from background or screen-off shows the lock first.
        showUnlockScreen();
        mIMActivityListener.onResume();
        // 清楚所有通知数据
        AppUtils.cancelAllNotifications();
        // 统计注册
        AnalyticsUtil.onResume(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The monitor sees each request before the framework starts the activity; after onDestroy
        // it is skipped.
        if (mIMActivityListener != null) {
            mIMActivityListener.startActivityForResult(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIMActivityListener.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Declared here but used from onCreate on: created there if absent and cleared in onDestroy.
     */
    private ForegroundMonitor mIMActivityListener = null;

    //显示正在加载提示框
    public void showLoading() {
        if (dlgLoading != null) {
            dlgLoading.show();
        }
    }

    //关闭正在加载提示框
    public void hideLoading() {
        if (dlgLoading != null) {
            dlgLoading.dismiss();
        }
    }

    /**
     * 被顶号了，账号异常
     */
    @UIEventHandler(UIEventType.OfflineMsg)
    public void handleOfflineMsg(UIEvent event) {
        // The log file is written before the top-activity check, so each registered activity that
        // receives the event writes one, named from the current time in the pattern
        // yyyy_MM_dd-HH_mm_ss.
        File logDir = StoragePaths.getLogDirectory();
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        FileUtils2.writeToFile(new File(logDir, "offline_log" + DateUtils.formatNow("yyyy_MM_dd-HH_mm_ss") + ".txt"), "OfflineMsg");
        // 栈顶activity不是当前activity，不进行处理（解决Presentation报错的问题）
        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            return;
        }

        // When ImHelper reports no IM login, the cleanup and dialog below are skipped entirely.
        if (!ImHelper.isImLogined2()) {
            return;
        }
        // Clears the login state, marks the login key false, closes the database and turns
        // fingerprint and screen lock off while marking fingerprint as already asked.
        ImLoginManager.getInstance().clearLoginState();
        ImHelper.setLoginKey(false);
        SnapDBManager.getInstance(SnapApplication.getInstance()).close();

        FingerprintUtil.setFingerprintEnabled(false);
        FingerprintUtil.setScreenLockEnabled(false);
        FingerprintUtil.setFingerprintAsked(true);
        if (offlineDialog == null) {
            offlineDialog = new MessageDialog(getActivity());
        }

        // Not cancelable by back or outside touch, so leaving goes only through the confirm
        // button.
        offlineDialog.setCancelable(false);
        offlineDialog.setCanceledOnTouchOutside(false);
        String offlineTip = getResources().getString(R.string.offline_msg);
        // The offline_msg string receives the current time, formatted as yyyy-MM-dd HH:mm:ss.
        String message = String.format(offlineTip, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        offlineDialog.setContent(message);

        offlineDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens the login screen, then asks ActivityCollector to exit the app with
                // this activity and true, then finishes this activity.
                offlineDialog.dismiss();
                if (getActivity() != null) {
                    //弹出登录窗口
                    ContactUtils.openLogin(getActivity());
                    ActivityCollector.getInstance().exitApp(getActivity() ,true );
                    finish();
                }
            }
        });
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    /**
     * 截屏提示消息
     */
    @UIEventHandler(UIEventType.SrceenShotMsg)
    public void handleSrceenShotMsg(UIEvent event) {
        String message = event.getString("message");

        // 栈顶activity不是当前activity，不进行处理（解决Presentation报错的问题）
        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            return;
        }

        // Unlike the offline and conference dialogs, a new dialog is built for each event, and it
        // can be dismissed by back or an outside touch.
        MessageDialog screenShotMsgDlg = new MessageDialog(getActivity());
        screenShotMsgDlg.setContent(message);
        screenShotMsgDlg.setCancelable(true);
        screenShotMsgDlg.setCanceledOnTouchOutside(true);

        screenShotMsgDlg.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends a request to the notification confirm URL; both handlers only call
                // super, so the result is not used here.
                String url = UrlBuilder.getNotificationConfirmUrl();
                ImHelper.getHttpClient().sendRequest(url, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String content) {
                        super.onFailure(throwable, content);
                    }

                });
            }
        });
        if (!screenShotMsgDlg.isShowing()) {
            screenShotMsgDlg.show();
        }
    }

    /**
     * 多方视频会议拉起
     */
    @UIEventHandler(UIEventType.ConferenceMsg)
    public void handleConferenceMsg(UIEvent event) {
        final String conferenceId = event.getString("conferenceId");
        final String conferenceType = event.getString("conferenceType");
        // 栈顶activity不是当前activity，不进行处理（解决Presentation报错的问题）
        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            return;
        }

        // A missing, empty or shorter than six characters id shows no dialog.
        if (conferenceId != null && !conferenceId.equals("") && conferenceId.length() >= 6) {
            // Drops the last six characters to get the number shown, e.g. "8001123456" gives "8001".
            String conferenceNumber = conferenceId.substring(0, conferenceId.length() - 6);
            // The dialog and its button texts are built once; later events only change the content
            // and listeners.
            if (conferenceDialog == null) {
                conferenceDialog = new ConfirmDialog(getActivity());
                conferenceDialog.setConfirmText(getString(R.string.confrence_accept));
                conferenceDialog.setCancelText(getString(R.string.confrence_ignore));
            }
            conferenceDialog.setCancelable(true);
            conferenceDialog.setCanceledOnTouchOutside(true);
            // Content is set only for "voice" or "video"; any other type leaves the text from an
            // earlier event.
            if (conferenceType.equals("voice")) {
                conferenceDialog.setContent(conferenceNumber + "邀请您加入电话会议");
            } else if (conferenceType.equals("video")) {
                conferenceDialog.setContent(conferenceNumber + "邀请您加入视频会议");
            }

            // Listeners are replaced on each event so that they capture this event's id and type.
            conferenceDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conferenceDialog.dismiss();
                    // Accepting sends the same conference cancel request as ignoring, then opens
                    // ChannelActivity.
                    String url = UrlBuilder.getConferenceCancelUrl();
                    ImHelper.getHttpClient().sendRequest(url, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                        }
                    });
                    final Intent intent = new Intent(getActivity(),
                            ChannelActivity.class);
                    // The calling-type extra is set only for voice or video; other types start
                    // ChannelActivity without it.
                    if (conferenceType.equals("voice")) {
                        intent.putExtra("EXTRA_CALLING_TYPE",
                                257);
                    } else if (conferenceType.equals("video")) {
                        intent.putExtra("EXTRA_CALLING_TYPE",
                                256);
                    }

                    intent.putExtra("EXTRA_VENDOR_KEY", "YOUR_VENDOR_KEY");

                    // The full conference id is passed, not the shortened number shown in the
                    // dialog.
                    intent.putExtra("EXTRA_CHANNEL_ID", conferenceId);
                    // 当前已在会议界面时，先关闭再延时拉起新的会议界面
                    if (ActivityCollector.getInstance().getTopActivity().getClass().equals(ChannelActivity.class)) {
                        finish();
                        new Handler().postDelayed(new Runnable() {
                            @Override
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
            // Ignoring dismisses the dialog and sends the cancel request without opening anything.
            conferenceDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conferenceDialog.dismiss();
                    String url = UrlBuilder.getConferenceCancelUrl();
                    ImHelper.getHttpClient().sendRequest(url, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                        }
                    });
                }
            });
            if (!conferenceDialog.isShowing()) {
                conferenceDialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 屏幕关闭时标记需要解锁
        dealScreenOff();
        // dealScreenOff runs before analytics, so a pause caused by the screen turning off already
        // marks the lock as needed for the next onResume.
        AnalyticsUtil.onPause(this);
    }

    protected void dealScreenOff() {
        // 屏幕为锁屏状态时置mFromBackground=true
        Activity activity = getActivity();
        getActivity();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // False from isScreenOn means the screen is off, which is treated like going to the
        // background.
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {//为false，锁屏
            mFromBackground = true;
            if (FingerprintUnlockDialog.getInstance() != null && FingerprintUnlockDialog.getInstance().isShowing()) {
                FingerprintUtil.cancel();
            }
        }
    }

    protected void showUnlockScreen() {
        if (mFromBackground) {
            // The flag is cleared first, so one resume shows at most one dialog. Fingerprint takes
            // precedence, and the gesture lock is used only when fingerprint is off.
            mFromBackground = false;
            boolean fingerprintEnabled = FingerprintUtil.isFingerprintEnabled();
            boolean screenLockEnabled = FingerprintUtil.isScreenLockEnabled();
            if (fingerprintEnabled) {// 如果需要指纹解锁
                if (FingerprintUnlockDialog.getInstance() == null || !FingerprintUnlockDialog.getInstance().isShowing()) {
                    new FingerprintUnlockDialog(getActivity()).show();
                }
                // Runs whether the dialog was just created or already showing, and acts on
                // whichever instance is showing.
                judgeFingerPrintExists();
            } else if (screenLockEnabled) {// 如果需要手势解锁
                if (ScreenLockDialog.getInstance() == null || !ScreenLockDialog.getInstance().isShowing()) {
                    new ScreenLockDialog(getActivity()).show();
                }
            }
        }
    }

    /**
     * 判断app进程是否处于前台
     */
    public boolean isAppOnForeground() {
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
        // A null process list counts as background, so onStop then sets mFromBackground.
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo rapi : list) {
            // Only the process whose name equals the package name counts, and only at
            // IMPORTANCE_FOREGROUND; other processes of the app are ignored.
            if (rapi.processName.equals(packageName) && rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断指纹识别图标和提示的显示状态
     */
    protected void judgeFingerPrintExists() {
        // Only acts on a showing dialog: with no enrolled fingerprints it shows the no-finger
        // prompt, otherwise it starts listening.
        if (FingerprintUnlockDialog.getInstance() != null && FingerprintUnlockDialog.getInstance().isShowing()) {
            if (!FingerprintUtil.hasEnrolledFingerprints2()) {// 判断是否有指纹录入
                FingerprintUnlockDialog.getInstance().showNoFingerDialog();
            } else {
                FingerprintUnlockDialog.getInstance().startListening();
            }
        }
    }


    /**
     * Returns this activity; the handlers and dialog constructors above obtain their context
     * through it.
     */
    public Activity getActivity() {
        return this;
    }
}
