/*
 * Routes the text of a scanned QR code to the right screen and also offers shared launch helpers.
 * handleQrResult sorts codes by prefix: web-login codes, http/https links, personal or group
 * cards, and everything else. Cards go to handleQrCard, links go to openWebPage, and the rest open
 * a result page. The remaining helpers open local files, start the camera, open the app's settings
 * page or restart the app from its launcher activity. Non-Activity contexts all pass through the
 * private startActivity so that they get FLAG_ACTIVITY_NEW_TASK.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.neusoft.androidlib.file.FileUtils;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.common.UrlConfigHelper;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.qrcode.QrcodeResultActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.socialtask.TaskDetailActivity;
import com.neusoft.snap.storage.StoragePaths;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 二维码结果的处理，以及由此打开的页面：名片、群、网页、文件、相机、权限设置
 */
public class QrCardUtils {

    /**
     * 个人名片二维码内容："QRCard," + 用户id
     */
    public static final String PREFIX_USER_CARD = "QRCard,";

    /**
     * 群名片二维码内容："GroupQRCard," + {"groupId":..,"groupType":..}
     */
    public static final String PREFIX_GROUP_CARD = "GroupQRCard,";

    /**
     * 打开名片二维码对应的联系人详情或申请入群页面
     */
    public static void handleQrCard(Context context, String qrCode) {
        // Null input is ignored. So is a code that carries neither card prefix, because no branch
        // below matches it.
        if (context == null || qrCode == null) {
            return;
        }
        if (qrCode.startsWith(PREFIX_GROUP_CARD)) {
            // The text after the prefix must be a JSON object, otherwise the toast below is shown.
            // optString returns "" for missing keys. For example,
            // "GroupQRCard,{\"groupId\":\"g1\",\"groupType\":\"1\"}" opens the apply page with
            // groupId "g1", GROUP_TYPE "1" and an empty groupName.
            String content = qrCode.substring(PREFIX_GROUP_CARD.length());
            try {
                JSONObject json = new JSONObject(content);
                Intent intent = new Intent(context, ApplyGroupActivity.class);
                intent.putExtra("groupId", json.optString("groupId"));
                intent.putExtra("GROUP_TYPE", json.optString("groupType"));
                intent.putExtra("groupName", json.optString("groupName"));
                startActivity(context, intent);
            } catch (JSONException e) {
                Toast.makeText(context, "无法识别的群二维码", Toast.LENGTH_SHORT).show();
            }
        } else if (qrCode.startsWith(PREFIX_USER_CARD)) {
            // A code of just "QRCard," leaves an empty id, and the method returns without opening
            // anything.
            String userId = qrCode.substring(PREFIX_USER_CARD.length());
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            Intent intent = new Intent(context, ContactDetailInfoActivity.class);
            intent.putExtra("userId", userId);
            startActivity(context, intent);
        }
    }

    /**
     * 选人页面扫到的名片：打开名片对应的联系人或群
     */
    public static void handleScanResult(SelectMembersActivity activity, String qrCode) {
        // Uses the same card handling as a general scan. Codes that are not cards open nothing
        // here.
        handleQrCard(activity, qrCode);
    }

    /**
     * 识别图片中的二维码后的处理：网页登录、网址、名片，其他内容显示识别结果
     */
    public static void handleQrResult(Activity activity, String qrCode) {
        if (activity == null || qrCode == null) {
            return;
        }
        // The checks run in order and the first match wins. "WEBIM" and the card prefixes are
        // matched case-sensitively.
        if (qrCode.startsWith("WEBIM")) {
            activity.startActivity(new Intent(activity, QrcodeLoginResultActivity.class).putExtra("qrCodeStr", qrCode));
        } else if (qrCode.regionMatches(true, 0, "http://", 0, 7) || qrCode.regionMatches(true, 0, "https://", 0, 8)) {
            openWebPage(activity, qrCode);
        } else if (qrCode.startsWith(PREFIX_USER_CARD) || qrCode.startsWith(PREFIX_GROUP_CARD)) {
            handleQrCard(activity, qrCode);
        } else {
            // Any code that matches none of the prefixes is handed over as raw text for display.
            activity.startActivity(new Intent(activity, QrcodeResultActivity.class).putExtra("qrCodeStr", qrCode));
        }
    }

    /**
     * 在应用内网页中打开url
     */
    public static void openWebPage(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, H5AppActivity.class);
        intent.putExtra("H5_URL", url);
        // 任务等页面按登录用户给出（Cookie只写给其所属的主机）
        intent.putExtra("H5_COOKIECO_FLAG", true);
        activity.startActivity(intent);
    }

    /**
     * 群组的任务列表页
     */
    public static void showGroupTasks(Activity activity, String groupId) {
        // The URL is the configured task base URL, then the list path, then groupId appended
        // directly. It opens through openWebPage, so it carries the cookie flag.
        openWebPage(activity, UrlConfigHelper.getUrlConfig().getTaskUrl() + "task/group/list?groupId=" + groupId);
    }

    public static void openTaskDetail(Context context, String taskId) {
        TaskDetailActivity.start(context, taskId);
    }

    /**
     * 用能查看该类型文件的应用打开本地文件
     */
    public static void openFile(Context context, File file) {
        // A missing file is ignored silently, without showing a toast.
        if (context == null || file == null || !file.exists()) {
            return;
        }
        // A content URI with a read grant lets the receiving app read the file. The MIME type is
        // worked out from the file name alone.
        Uri uri = FileUtils.getUriForFile(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, DisplayUtils.getMIMEType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Goes through the private startActivity so a non-Activity context gets NEW_TASK. If
            // no app can handle the MIME type, a toast is shown.
            startActivity(context, intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拍照，照片写入photoFile，结果以requestCode返回
     */
    public static void takePhoto(Activity activity, File photoFile, int requestCode) {
        if (activity == null || photoFile == null) {
            return;
        }
        // The parent directory is created ahead of time so the camera app has somewhere to write.
        // The return value of mkdirs is not checked.
        File dir = photoFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(activity, photoFile));
        // The camera app needs write access to store the photo at the given URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拍照。photoFile为null时在拍照目录新建文件，路径记在AppPreferences.getCameraPicPath()，
     * 由页面在onActivityResult中读取
     */
    public static void startCamera(Activity activity, File photoFile, int requestCode) {
        if (activity == null) {
            return;
        }
        if (photoFile == null) {
            // The default name is the current time in milliseconds followed by ".jpg", placed in
            // the camera image directory.
            photoFile = new File(StoragePaths.getCameraImageDir(), System.currentTimeMillis() + ".jpg");
        }
        // The path is stored before the camera starts, so the page can read it back in
        // onActivityResult. It is stored even when no camera app is found.
        AppPreferences.getInstance().setCameraPicPath(photoFile.getAbsolutePath());
        takePhoto(activity, photoFile, requestCode);
    }

    /**
     * 打开本应用的系统设置页
     */
    public static void openPermissionSettings(Activity activity) {
        // Delegates to t.gotoAppSettings, which opens the application details settings screen.
        t.gotoAppSettings(activity);
    }

    /**
     * 用户在系统设置中收回权限后进程被重建，页面状态已失效：从启动页重新进入应用
     */
    public static void onPermissionRevoked(Activity activity) {
        if (activity == null) {
            return;
        }
        // If the package has no launcher intent, nothing happens and the current activity stays
        // open.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            return;
        }
        // CLEAR_TASK together with NEW_TASK removes the app's existing activities, so the launcher
        // activity starts in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires NEW_TASK. An Activity keeps
        // the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
