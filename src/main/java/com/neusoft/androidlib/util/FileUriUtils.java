package com.neusoft.androidlib.util;

import android.app.Activity;
import android.net.Uri;

import com.neusoft.androidlib.file.FileUtils;

import java.io.File;

/**
 * 生成给外部应用（安装器、查看器）使用的文件Uri
 */
public class FileUriUtils {

    public static Uri getUriForFile(Activity activity, File file) {
        return FileUtils.getUriForFile(activity, file);
    }
}
