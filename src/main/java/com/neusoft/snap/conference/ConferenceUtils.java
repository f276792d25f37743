/*
 * Maps conference status and operation codes to URL prefixes and display text, formats start
 * times, and wraps the video SDK: authentication with a callback, leaving the current meeting on
 * the UI thread, and dialogs shown over whichever activity is on top of the stack. All methods are
 * static and keep no state of their own, and the SDK is reached through its shared instance on
 * each call. initVideoSdk reports back through AuthCallback, either from the SDK's action listener
 * or at once when no network is available. The dialog helpers and the meeting-leave helper print
 * any exception and swallow it, so callers get no failure signal.
 */
package com.neusoft.snap.conference;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.CommonDialog;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.common.ActivityStackManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import meeting.confcloud.cn.bizaudiosdk.ActionListener;
import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

/**
 * 会议工具类
 */

public class ConferenceUtils {

    /**
     * Receives the outcome of initVideoSdk: onAuthSuccess for a success action from the SDK,
     * onAuthError for any other action, or onAuthError with the network-error string when offline.
     */
    public interface AuthCallback {
        void onAuthSuccess();

        void onAuthError(String error);
    }

    /**
     * 获取会议类型对应的URL前缀
     */
    public static String getConfTypeLabel(String conferenceType) {
        // Only "2" and "3" pick the live and finished lists. Any other value, including "0", "9"
        // or null, falls through to the scheduled list.
        if (TextUtils.equals("2", conferenceType)) {
            // 召开中的会议
            return UrlBuilder.getLivingConfUrl();
        } else if (TextUtils.equals("3", conferenceType)) {
            // 已结束的会议
            return UrlBuilder.getFinishedConfListUrl();
        } else {
            // 预约中的会议
            return UrlBuilder.getScheduledConfListUrl();
        }
    }

    /**
     * 获取会议操作的URL前缀
     */
    public static String getConfAccessLabel(String operation) {
        // 根据conference操作的类型 拼装url前缀
        if (TextUtils.equals("2", operation)) {
            // 修改正在召开的会议
            return UrlBuilder.getOpeningConfModifyUrl();
        } else if (TextUtils.equals("0", operation)) {
            // 预约
            return UrlBuilder.getConfModifyUrl();
        } else {
            // Operations other than "2" and "0" yield an empty string rather than null.
            return "";
        }
    }

    /**
     * 转换成中文会议状态
     */
    public static String getConfStatusText(String status) {
        // Starts empty, so null or unknown codes such as "1" return the empty string. The
        // constant-first equals calls below never throw on a null status.
        String str = "";
        if ("2".equals(status)) {
            str = "正在召开";
        } else if ("3".equals(status)) {
            str = "已结束";
        } else if ("0".equals(status)) {
            str = "预约成功";
        } else if ("9".equals(status)) {
            str = "取消的会议";
        } else if ("8".equals(status)) {
            str = "已经过期";
        }
        return str;
    }

    /**
     * A new SimpleDateFormat is built on each call, so concurrent callers never share one, because
     * the class is not thread-safe. The device's default time zone applies, so epoch 0 prints as
     * 1970/01/01   00:00 only on a UTC device.
     */
    public static String formatDateTime(long timeMillis) {
        // 格式“yyyy/MM/dd   HH:mm”，格式中间有三个空格。
        return new SimpleDateFormat("yyyy/MM/dd   HH:mm").format(new Date(timeMillis));
    }

    public static void initVideoSdk(Context context, final AuthCallback callback) {
        // The network is checked first. Without a network the callback fails immediately and the
        // SDK is never touched.
        if (NetworkUtils.isNetworkAvailable()) {
            // 初始化鉴权
            BizVideoService videoService = BizVideoService.getInstance(context.getApplicationContext());
            // The listener is registered before authSdk is called, so it is in place when the
            // authentication result is reported.
            videoService.addActionListener(new ActionListener() {

                @Override
                public void onAction(int actionType, long netCode) {
                    // Action types 0 and 1007 both count as success. Any other type, for example
                    // 5, gives the error "视频SDK错误，错误码5". netCode is never read.
                    if (actionType == 0 || actionType == 1007) {
                        // 鉴权成功,可以正常调用其他接口
                        if (callback != null) {
                            callback.onAuthSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onAuthError("视频SDK错误，错误码" + actionType);
                        }
                    }
                }
            });
            // Starts authentication. The outcome arrives only through the listener above, not as a
            // return value.
            videoService.authSdk("YOUR_VIDEO_APP_ID", "YOUR_VIDEO_APP_KEY");
        } else {
            if (callback != null) {
                callback.onAuthError(ResourceStringUtils.getString(R.string.network_error));
            }
        }
    }

    public static void leaveCurrentMeeting2() {
        try {
            // The outer try covers only the posting of the task. The inner try catches SDK
            // failures raised later on the UI thread, where the caller's try could not reach them.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BizVideoService.getInstance(SnapApplication.getInstance()).leaveCurrentMeeting(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNoticeDialog(String title) {
        try {
            // The dialog is attached to the activity currently on top of the stack and cannot be
            // dismissed by back or by tapping outside.
            CommonDialog dialog = new CommonDialog(ActivityStackManager.getInstance().getTopActivity());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContent(title);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMeetingJoinDialog(String title, final String url) {
        try {
            Context applicationContext = SnapApplication.getInstance().getApplicationContext();
            BizVideoService bizVideoService = BizVideoService.getInstance(applicationContext);
            boolean meetingConnected = bizVideoService.isMeetingConnected(applicationContext);
            // The dialog appears only when the SDK reports a connected meeting. Otherwise the call
            // does nothing.
            if (meetingConnected) {
                ConfirmDialog dialog = new ConfirmDialog(ActivityStackManager.getInstance().getTopActivity());
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContent(title);
                dialog.setOkButtonText("打开");
                dialog.setCancelButtonText("关闭");
                dialog.setOkButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The top activity is looked up again at click time, because it may
                            // differ from the one that showed the dialog.
                            Intent intent2 = new Intent(ActivityStackManager.getInstance().getTopActivity(),
                                    H5AppActivity.class);
                            // Passes the URL, an empty title and the cookie flag set to true as
                            // extras for H5AppActivity.
                            intent2.putExtra("H5_URL", url);
                            intent2.putExtra("H5_TITLE", "");
                            intent2.putExtra("H5_COOKIECO_FLAG", true);
                            ActivityStackManager.getInstance().getTopActivity().startActivity(intent2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
