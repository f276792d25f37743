/*
 * Static helpers shared across the app for date and size formatting, device and process queries,
 * keyboard control, image caching and push notification display. A push payload arrives as a
 * PushMessage. showNotification turns it into a system notification with a PendingIntent, applies
 * a badge and, on most devices, calls playNotificationSound. The static counter notificationId
 * supplies request codes and notification ids until cancelAllNotifications resets it to 341.
 * playNotificationFeedback and playNotificationSound share lastVibrateTime, so a sound asked for
 * within one second of the previous feedback is dropped.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.neusoft.androidlib.utils.Patterns;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.utils.badge.BadgeManager;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalteto.cflac.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class AppUtils {

    /**
     * 时间格式化
     *
     * @param date
     * @return
     */
    public static String formatDate(Long date) {
        // Builds a new formatter on each call, giving minute precision in the device's default
        // time zone; a null argument throws when the Long is unboxed for the Date.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sf.format(new Date(date));
    }

    // 上次点击时间
    private static long lastClickTime;

    /**
     * 判断是否快速点击
     */
    public static boolean isFastClick() {
        // Calls less than 800 ms after the last accepted click count as fast. The time is recorded
        // only for accepted clicks, so a burst is measured from its first click. Because
        // lastClickTime starts at 0, the first call is never fast, and a clock that moves backward
        // gives a non-positive gap, which is also accepted. Example: clicks at 1000, 1500 and 1900
        // ms return false, true, false, since 1900 − 1000 = 900.
        long curClickTime = System.currentTimeMillis();

        long tmpTime = curClickTime - lastClickTime;
        if (0 < tmpTime && tmpTime < 800) {
            return true;
        }

        // 记录上次按键时间；
        lastClickTime = curClickTime;

        return false;
    }

    /**
     * 取进程名
     *
     * @param context
     * @param pid     进程ID
     * @return 进程名
     */
    public static String getProcessName(Context context, int pid) {
        // Scans every running app process for the one whose pid matches the argument.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        PackageManager pm = context.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (i.next());
            try {
                if (info.pid == pid) {
                    // getApplicationInfo throws when the process name is not an installed package
                    // name, and the catch then moves on, so a matching pid whose name does not
                    // resolve as a package ends with null.
                    pm.getApplicationLabel(
                            pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
            }
        }
        // Reached when no process has the pid or its name failed the package lookup.
        return null;
    }

    /**
     * Mutable holder for one push payload. badge defaults to 0. conferenceId and conferenceType
     * have setters only and are read directly as fields by showNotification in its conference
     * branch.
     */
    public static class PushMessage {

        private int badge = 0;
        private String content;
        private String type;
        private String url;
        private String sender;
        private String conferenceId;
        private String conferenceType;

        public int getBadge() {
            return badge;
        }

        public void setBadge(int badge) {
            this.badge = badge;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setConferenceId(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        public void setConferenceType(String conferenceType) {
            this.conferenceType = conferenceType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * 取应用版本号
     *
     * @return 应用版本号
     */
    public static String getAppVersion(Context context) {
        // Returned unchanged if the package lookup throws, so a failure gives the empty string
        // rather than an exception.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 取设备型号&操作系统版本
     *
     * @return
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return "android";
    }

    /**
     * 根据给定的Url删除缓存中的图片文件
     *
     * @param uri 图片Url
     */
    public static void clearImageCache(String uri) {
        // 清除图片文件缓存
        DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
        // 清除图片内容内存缓存
        MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
    }

    /**
     * 隐藏键盘
     *
     * @param activity
     * @param view
     */
    public static void hideSoftInput(Activity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * 显示输入法
     */
    public static void showSoftInput3(Activity activity, View view) {

        // The whole softInputMode is compared, so a mode that combines STATE_HIDDEN with any
        // adjust flag fails the check and no keyboard is shown.
        @SuppressWarnings("deprecation")
        int mode = activity.getWindow().getAttributes().softInputMode;
        if (mode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // Some view in the activity must hold focus, although the keyboard is requested for
            // the view passed in.
            if (activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }
    }

    /**
     * Picks a unit by thresholds: above 1 MiB gives MB, from 1024 bytes up to exactly 1 MiB gives
     * KB, and smaller sizes print whole bytes. The #.00 pattern keeps two decimals, and the
     * separator follows the default locale. Example: 1572864 gives 1.50MB, while 1048576 stays in
     * the KB branch and gives 1024.00KB.
     */
    public static String formatFileSize(long size) {
        String fileSize = "";
        if (size > (1024 * 1024)) {
            float temp = (float) (size / (1024 * 1024f));
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            fileSize = decimalFormat.format(temp);
            fileSize += "MB";
        } else if (size >= 1024) {
            // size / 1024 is long division done before the float conversion, so KB values are
            // whole numbers: 1536 gives 1.00KB.
            float temp = (size / 1024);
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            fileSize = decimalFormat.format(temp);
            fileSize += "KB";
        } else {
            // Negative sizes also land here, so -5 prints -5B.
            fileSize = size + "B";
        }
        return fileSize;
    }

    /**
     * 判断url是否有效
     *
     * @param url
     * @return true：有效, false：无效
     */
    public static boolean isValidUrl(String url) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(url)) {
            // matches() requires the entire string to be a URL, unlike isRichText, which accepts a
            // URL anywhere in the text; null and empty strings are invalid.
            Matcher matcher = Patterns.WEB_URL.matcher(url);
            isValid = matcher.matches();
        }
        return isValid;
    }

    /**
     * 检查版本更新时的本地apk文件存储路径
     *
     * @return
     */
    public static File getApkDir() {
        // Creates the directory on first use; the mkdirs result is not checked, so the returned
        // File may not exist if creation fails.
        File apkDir = new File(Environment.getExternalStorageDirectory() + "/snap_im/apk");
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        return apkDir;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am =
                (ActivityManager) context.getApplicationContext().getSystemService("activity");
        // 获取当前包名
        String packageName = context.getApplicationContext().getPackageName();
        // A null process list is treated as not in the foreground.
        List runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        } else {
            Iterator iterator = runningAppProcesses.iterator();
            while (iterator.hasNext()) {
                // Only the process named exactly like the package counts, so sub-processes with
                // other names are ignored. NORM_PRIORITY is 5, so the product is 5 × 20 = 100, the
                // value of RunningAppProcessInfo.IMPORTANCE_FOREGROUND.
                ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) iterator.next();
                // 100 即前台进程的重要级别
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == Thread.NORM_PRIORITY * 20) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getDeviceToken(Context context) {
        return SacaCloudPush.getUdid(context);
    }

    /**
     * Next id for notifications and PendingIntent request codes. It grows as notifications are
     * built and is reset to 341 by cancelAllNotifications.
     */
    protected static int notificationId = 341;

    /**
     * 显示通知Notification
     *
     * @param pushMsg
     * @param hiddenPushText
     */
    public static void showNotification(PushMessage pushMsg, boolean hiddenPushText) {
        // Uses the application context, so it needs no activity and can run from push handling
        // code.
        Context context = SnapApplication.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        PackageManager pm = context.getPackageManager();
        String appName = (String) pm.getApplicationLabel(context.getApplicationInfo());// 应用名称
        String packageName = context.getApplicationInfo().packageName;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)// 通知的图标
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        PendingIntent mainPendingIntent;
        // Conference pushes open MainTabActivity with the conference extras and use the current
        // notificationId as the request code. The notify call below then posts with that same
        // value before incrementing it.
        if (TextUtils.equals(pushMsg.getType(), "conference")) { // 會議通知
            Intent mainIntent = new Intent(context, MainTabActivity.class);
            mainIntent.putExtra("conferenceId", pushMsg.conferenceId);
            mainIntent.putExtra("conferenceType", pushMsg.conferenceType);
            mainPendingIntent = PendingIntent.getActivity(context, notificationId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // 如果是自己发送的消息通知，默认不显示
            if (ContactUtils.isSelf(pushMsg.getSender())) {
                Log.e("snap_im_push", "收到了自己发送的消息通各知！");
                // Returning here also skips the badge update and both counter increments.
                return;
            }
            // Other pushes relaunch the app's launcher activity. setFlags replaces any flags
            // already on the launch intent with SINGLE_TOP, and the push URL is stored under both
            // H5_URL and wlurl.
            Intent xintnet = context.getPackageManager().getLaunchIntentForPackage(packageName);
            xintnet.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            xintnet.putExtra("H5_URL", pushMsg.getUrl());//获取到h5链接
            xintnet.putExtra("wlurl", pushMsg.getUrl());
            // Post-increment trace: with notificationId at 341, the request code is 341, the
            // notification below gets 342 and the counter is left at 343. Each push therefore has
            // its own PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite another push's
            // extras.
            mainPendingIntent = PendingIntent.getActivity(context, notificationId++, xintnet, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // When push text is hidden, a fixed string resource replaces the content in both the
        // ticker and the body.
        String message = hiddenPushText ? context.getString(R.string.setting_msg_notify) : pushMsg.getContent();
        mBuilder.setContentTitle(appName);
        mBuilder.setTicker(message);
        mBuilder.setContentText(message);
        mBuilder.setContentIntent(mainPendingIntent);
        Notification noti = mBuilder.build();
        // The badge count is applied to the built notification before it is posted.
        BadgeManager.tryApplyBadge(context, noti, pushMsg.getBadge());
        // For HUAWEI or Xiaomi, this method posts nothing, plays no sound and does not advance the
        // counter.
        if (TextUtils.equals(android.os.Build.MANUFACTURER, "HUAWEI") ||
                TextUtils.equals(android.os.Build.MANUFACTURER, "Xiaomi")) { // 华为和小米手机特殊处理

        } else {
            nm.notify(notificationId++, noti);
            playNotificationSound(); // 播放提示音
        }
    }

    /**
     * Time of the last feedback attempt, written by both feedback methods; playNotificationSound
     * returns early while less than one second has passed since it.
     */
    private static long lastVibrateTime;

    /**
     * Reads the vibrate and sound preferences, then vibrates and plays the primary or secondary
     * SoundPlayer tone. Any exception, such as a null settings object, is printed and swallowed.
     */
    public static void playNotificationFeedback(boolean secondary) {
        try {
            PersonalSettingVO setting = UserProfileManager.getInstance().getPersonalSetting();
            boolean needVibrate = setting.isAcceptNewMsgVibrate();
            boolean needTone = setting.isAcceptNewMsgSound();
            Context context = SnapApplication.getInstance();
            // Stamped before the silent-mode check, so even a silenced call suppresses
            // playNotificationSound for the next second.
            lastVibrateTime = System.currentTimeMillis();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) { // 静音模式下
                return;
            }
            // 震动
            if (needVibrate) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Starts at once, vibrates 180 ms, pauses 80 ms and vibrates 120 ms; repeat index
                // -1 plays the pattern once.
                long[] pattern = new long[]{0, 180, 80, 120};
                vibrator.vibrate(pattern, -1);
            }
            // 声音
            if (needTone) {
                if (secondary) {
                    try {
                        // 基础语音通知 提示音
                        SoundPlayer.playSecondaryTone();
                    } catch (Exception e) {
                        // Any failure from the SoundPool tone falls back to the system default
                        // notification sound.
                        playDefaultRingtone();
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // 基础语音通知 提示音
                        SoundPlayer.playPrimaryTone();
                    } catch (Exception e) {
                        playDefaultRingtone();
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the default notification sound only when a Ringtone was obtained and is not already
     * playing.
     */
    public static void playDefaultRingtone() {
        // 播放默认的系统提示音
        final Ringtone r = RingtoneManager.getRingtone(SnapApplication.getInstance(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (r != null && !r.isPlaying()) {
            final String MANUFACTURER = android.os.Build.MANUFACTURER;
            r.play();
            // On devices whose manufacturer contains samsung, a background thread stops the
            // ringtone after 3 seconds if it is still playing; errors in that thread are ignored.
            if (MANUFACTURER != null && MANUFACTURER.toLowerCase().contains("samsung")) {
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            if (r.isPlaying()) {
                                r.stop();
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        }
    }

    public static void playNotificationSound() {
        // Example: if feedback was stamped at 10000 ms, a call at 10600 ms returns here, while a
        // call at 11000 ms goes on because the gap is not below 1000.
        if (System.currentTimeMillis() - lastVibrateTime < 1000) {
            return;
        }
        try {

            PersonalSettingVO setting = UserProfileManager.getInstance().getPersonalSetting();
            boolean needVibrate = setting.isAcceptNewMsgVibrate();
            boolean needTone = setting.isAcceptNewMsgSound();

            Context context = SnapApplication.getInstance();
            // Restamped before the silent check, so the one-second window restarts even when
            // nothing ends up playing.
            lastVibrateTime = System.currentTimeMillis();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) { // 静音模式下
                return;
            }
            // 震动
            if (needVibrate) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = new long[]{0, 180, 80, 120};
                vibrator.vibrate(pattern, -1);
            }
            // 声音
            if (needTone) {
                // Unlike playNotificationFeedback, the tone here is always the system default
                // notification sound, with the same three-second stop on Samsung devices.
                final Ringtone r = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (r != null && !r.isPlaying()) {
                    final String MANUFACTURER = android.os.Build.MANUFACTURER;
                    r.play();
                    if (MANUFACTURER != null && MANUFACTURER.toLowerCase().contains("samsung")) {
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (r.isPlaying()) {
                                        r.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the counter so ids start again at 341 once this app's notifications are cleared; a
     * null NotificationManager skips only the cancel, not the reset.
     */
    public static void cancelAllNotifications() {
        // 初始化通知索引号
        notificationId = 341;
        NotificationManager nManager = (NotificationManager) SnapApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) {
            nManager.cancelAll();
        }
    }

    /**
     * 加载图片（无关联控件监听器）
     *
     * @param url
     * @param networkImageView
     */

    public static void loadImage(String url, ImageView networkImageView) {
        // 取消ImageView上的加载任务
        ImageLoader.getInstance().cancelDisplayTask(networkImageView);
        // 加载图片到ImageView
        ImageLoader.getInstance().displayImage(url, networkImageView, null, new SimpleImageLoadingListener() {
            // Each override only calls the base class, so loading behaves as with a plain
            // SimpleImageLoadingListener; the null options argument makes the loader use its
            // defaults.
            @Override
            public void onLoadingStarted(String str, View view) {
                super.onLoadingStarted(str, view);
            }

            @Override
            public void onLoadingFailed(String str, View view, FailReason failReason) {
                super.onLoadingFailed(str, view, failReason);
            }

            @Override
            public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                super.onLoadingComplete(str, view, bitmap);
            }
        });
    }

    /**
     * Fixed limit of 20; it does not depend on any input or setting.
     */
    public static int getMaxCount() {
        return 20;
    }

    /**
     * 文本中含网址时按富文本消息发送，接收方可点击链接
     */
    public static boolean isRichText(String text) {
        // find() accepts a URL anywhere in the text, so a sentence that contains a web address
        // returns true, and null or empty text returns false. This uses the platform Patterns
        // class, not the library one used by isValidUrl.
        return !TextUtils.isEmpty(text) && android.util.Patterns.WEB_URL.matcher(text).find();
    }


}
