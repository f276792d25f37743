// Stand-in for the image loader library (universal-image-loader): picks a cache
// folder on external storage when it can be written, else in the app's cache folder.
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    public static File getOwnCacheDirectory(Context context, String cacheDir) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
