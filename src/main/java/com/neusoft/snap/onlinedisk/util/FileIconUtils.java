/*
 * Maps file extensions to icon drawables, creates the per-file local download folders, and wraps
 * PanHelper for the online disk pages' shared activity stack and refresh broadcasts. It also keeps
 * the current directory in one static field shared by every page in the process. The icon and
 * directory methods with different names all delegate to getFileIconResId and
 * getDownloadDirectory, so they always agree.
 */
package com.neusoft.snap.onlinedisk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.snap.storage.StoragePaths;

import java.io.File;
import java.util.Locale;

/**
 * 网盘文件的图标、本地下载目录，以及网盘页面间共享的状态（打开的页面、当前目录）
 */
public class FileIconUtils {

    /**
     * Static and unsynchronized: one value for the whole process, null until setCurrentPath is
     * first called, and the last write wins.
     */
    private static String currentPath;

    /**
     * 按扩展名（不带点，大小写不限）取文件图标，未知类型用通用文件图标
     */
    public static int getFileIconResId(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return R.drawable.pan_file_icon;
        }
        // Lowercasing with Locale.US keeps the result independent of the device language, and a
        // leading dot is dropped, so ".PDF" and "pdf" both give the PDF icon.
        String type = ext.toLowerCase(Locale.US);
        if (type.startsWith(".")) {
            type = type.substring(1);
        }
        switch (type) {
            case "doc":
            case "docx":
            case "wps":
                return R.drawable.file_icon_word;
            case "xls":
            case "xlsx":
            case "et":
                return R.drawable.file_icon_excel;
            case "ppt":
            case "pptx":
            case "dps":
                return R.drawable.file_icon_ppt;
            case "pdf":
                return R.drawable.file_icon_pdf;
            case "txt":
            case "log":
                return R.drawable.file_icon_txt;
            case "zip":
            case "rar":
            case "7z":
            case "tar":
            case "gz":
                return R.drawable.file_icon_zip;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.file_icon_image;
            case "mp3":
            case "amr":
            case "wav":
            case "aac":
            case "m4a":
                return R.drawable.file_icon_audio;
            case "mp4":
            case "3gp":
            case "avi":
            case "mov":
            case "mkv":
            case "rmvb":
                return R.drawable.file_icon_video;
            default:
                return R.drawable.pan_file_icon;
        }
    }

    public static int getFileIconRes(String ext) {
        return getFileIconResId(ext);
    }

    public static int getIconResId(String ext) {
        return getFileIconResId(ext);
    }

    public static int getIconResource(String ext) {
        return getFileIconResId(ext);
    }

    /**
     * 网盘文件的下载目录，每个文件一个子目录：snap_im/file/<fileId>
     */
    public static File getDownloadDirectory(String fileId) {
        // The folder is created on first use and reused afterwards, so repeated downloads of the
        // same file id share one folder.
        File dir = new File(StoragePaths.getFileCacheDir(), fileId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getDownloadDir(String fileId) {
        return getDownloadDirectory(fileId).getAbsolutePath();
    }

    public static String getFileDir(String fileId) {
        return getDownloadDir(fileId);
    }

    /**
     * 登记移动、多选等操作中打开的网盘页面，操作完成后一并关闭
     */
    public static void registerActivity(Activity activity) {
        PanHelper.addActivity(activity);
    }

    public static void unregisterActivity(Activity activity) {
        PanHelper.removeActivity(activity);
    }

    /**
     * 移动完成：关闭登记的页面，通知列表刷新
     */
    public static void refreshFileCache() {
        // Every page in PanHelper's stack is closed first, and the move-success broadcast that
        // tells list pages to refresh is sent after that.
        PanHelper.finishActivities(PanHelper.getActivityStack());
        PanHelper.broadcastPanMoveSuccess();
    }

    /**
     * 批量删除完成，通知列表刷新
     */
    public static void notifyFilesDeleted() {
        PanHelper.broadcastMultiDeleteFileSuccess();
    }

    public static String getCurrentPath() {
        return currentPath;
    }

    public static void setCurrentPath(String path) {
        currentPath = path;
    }
}
