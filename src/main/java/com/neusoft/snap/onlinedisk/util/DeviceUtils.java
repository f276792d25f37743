/*
 * Static helpers that report, through the application context, whether any network is connected,
 * and how many bytes are free on external storage.
 */
package com.neusoft.snap.onlinedisk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.neusoft.snap.SnapApplication;

public class DeviceUtils {
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) SnapApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // True as soon as any listed network is CONNECTED; a null or empty list gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static long getAvailableStorageSize() {
        /** 剩余外部存储空间大小 */
        StatFs internalFreeStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Holding the block size as a long makes the product a long. For example, 2,000,000
        // available blocks × 4096 bytes is 8,192,000,000, which is past the int range.
        long blockSize = internalFreeStatFs.getBlockSize();
        return internalFreeStatFs.getAvailableBlocks() * blockSize;
    }
}
