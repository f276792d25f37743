/*
 * Starts navigation in one of two external map apps through ACTION_VIEW intents, and converts a
 * coordinate pair with a fixed formula. openBaiduNavi first asks isAppInstalled, which queries the
 * package manager through the static SnapApplication.context. openAmapNavi instead binds its
 * intent to one package and catches the failure.
 */
package com.neusoft.snap.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.neusoft.snap.SnapApplication;

public class MapNavigationUtils {

    /**
     * 打开高德地图应用导航
     */
    public static void openAmapNavi(Context context, String sourceApplication, String poiname, double latitude, double longitude, String dev, String style) {
        StringBuffer address = new StringBuffer("androidamap://navi?sourceApplication=");
        address.append(sourceApplication);
        // The poiname parameter is left out entirely when poiname is null or empty.
        if (!TextUtils.isEmpty(poiname)) {
            address.append("&poiname=").append(poiname);
        }
        address.append("&lat=").append(latitude);
        address.append("&lon=").append(longitude);
        address.append("&dev=").append(dev);
        address.append("&style=").append(style);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address.toString()));
        // The intent is limited to this package, so startActivity throws if that app is missing;
        // that exception is printed and swallowed.
        intent.setPackage("com.autonavi.minimap");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开百度地图应用导航
     */
    public static void openBaiduNavi(Context context, String sourceApplication, String poiname, double latitude, double longitude, String dev, String style) {
        Intent intent;
        // The intent starts only when the install check passes; any exception is printed and
        // swallowed.
        try {
            if (isAppInstalled("com.baidu.BaiduMap")) {
                intent = new Intent();
                // %f writes six decimal places, so latitude 39.9 becomes 39.900000 in the URI.
                intent.setData(Uri.parse(String.format("baidumap://map/navi?location=%f,%f", latitude, longitude)));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过包管理器判断应用是否安装
     */
    public static boolean isAppInstalled(String packagename) {
        try {
            // Requires SnapApplication.context to be set; getPackageInfo throws
            // NameNotFoundException for an uninstalled package, which maps to false.
            SnapApplication.context.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 百度坐标转火星坐标，返回{纬度, 经度}
     */
    public static double[] transformCoordinate(double latitude, double longitude) {
        // Shifts the point, moves to polar form with small corrections to radius z and angle
        // theta, then back; e.g. latitude 0.006, longitude 0.0065 gives x = y = 0, z = 0, so both
        // outputs are 0.
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
