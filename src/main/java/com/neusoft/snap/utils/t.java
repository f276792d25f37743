/*
 * Holds the launch helpers used by the permission dialogs. gotoAppSettings opens this app's system
 * details page. gotoCamera takes a photo into the image picker's camera path with request code
 * 101.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

/**
 * 权限提示框使用的跳转：应用设置页、相机。PermissionUtils按名字反射查找 gotoCamera（请求码101）。
 */
public class t {

    /**
     * 打开本应用的系统设置页，用户可在其中开启权限
     */
    public static void gotoAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with the app's own package name makes the settings screen show this
        // app's details.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 打开相机拍照，照片保存到ImagePicker.cameraImagePath，结果以请求码101返回
     */
    public static void gotoCamera(Activity activity) {
        if (activity == null) {
            return;
        }
        // Reuses QrCardUtils.takePhoto, which creates the parent directory, grants URI access and
        // shows a toast when no camera exists.
        QrCardUtils.takePhoto(activity, new File(ImagePicker.cameraImagePath), 101);
    }
}
