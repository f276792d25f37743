/*
 * Reports whether the device has a connected active network by asking the system connectivity
 * service through the application-wide context. The two other public methods are aliases that
 * return exactly the same result.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.neusoft.snap.SnapApplication;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * 当前有可用的网络连接时返回true
     */
    public static boolean isNetworkAvailable() {
        // The context is a static field on the application class, so any call made before it is
        // assigned reports no network instead of failing.
        Context context = SnapApplication.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which also counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }
}
