/*
 * Hands files to the main screen for sharing. shareImage and shareCloudFile wrap a file's details
 * in a ReceivedMessageFileBean and nest it in the message base and body beans. They pass the body
 * as the serializable "shareDataBean" extra to MainTabActivity via openMainTabWithBundle.
 * getFilePathFromUri turns a file or content Uri into a filesystem path, and the extension helpers
 * decide which files are accepted and which count as images.
 */
package com.neusoft.snap.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;

import java.io.File;
import java.util.HashSet;
import java.util.UUID;

public class ShareUtils {
    /**
     * 支持分享的文件扩展名
     */
    public static final HashSet<String> fileExtensions = new HashSet<String>();

    static {
        fileExtensions.add("doc");
        fileExtensions.add("docx");
        fileExtensions.add("ppt");
        fileExtensions.add("pptx");
        fileExtensions.add("xls");
        fileExtensions.add("xlsx");
        fileExtensions.add("rar");
        fileExtensions.add("zip");
        fileExtensions.add("pdf");
        fileExtensions.add("txt");
        fileExtensions.add("PNG");
        fileExtensions.add("JPG");
        fileExtensions.add("png");
        fileExtensions.add("jpg");
    }

    public static boolean isSupportedFileExt(String fileExt) {
        // Case-sensitive lookup; null is not found and returns false.
        if (fileExtensions.contains(fileExt)) {
            return true;
        }
        return false;
    }

    /**
     * 判断文件扩展名是否为图片
     */
    public static boolean isImageExt(String ext) {
        // Unlike isSupportedFileExt, this ignores case, so "Png" counts as an image here.
        return "png".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext);
    }

    public static void shareImage(Context context, String filePath, String ext) {
        ReceivedMessageBodyBean receivedMessageBodyBean = new ReceivedMessageBodyBean();
        ReceivedMessageBaseBean receivedMessageBaseBean = new ReceivedMessageBaseBean();
        ReceivedMessageFileBean receivedMessageFileBean = new ReceivedMessageFileBean();
        // File.length() returns 0 when the file does not exist, so a missing path is shared with
        // size 0.
        File file = new File(filePath);

        receivedMessageFileBean.setRealPath(filePath);
        // Each share gets a fresh random UUID as its mark id.
        receivedMessageFileBean.setMarkId(UUID.randomUUID().toString());
        // Keeps the text after the last "/", e.g. "/sdcard/pics/a.jpg" gives "a.jpg"; a path
        // without "/" is kept whole, since lastIndexOf returns -1.
        receivedMessageFileBean.setName(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
        receivedMessageFileBean.setFrom("image");
        receivedMessageFileBean.setExt(ext);
        receivedMessageFileBean.setSize(file.length());
        receivedMessageFileBean.setSelfFlag(true);
        receivedMessageFileBean.setHaveOriginal(0);

        receivedMessageBaseBean.setFmfb(receivedMessageFileBean);
        receivedMessageBodyBean.setMessage(receivedMessageBaseBean);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareDataBean", receivedMessageBodyBean);
        openMainTabWithBundle(context, bundle);
    }
    public static void shareCloudFile(Context context, String filePatch, String ext){
        ReceivedMessageBodyBean receivedMessageBodyBean = new ReceivedMessageBodyBean();
        ReceivedMessageBaseBean receivedMessageBaseBean = new ReceivedMessageBaseBean();
        ReceivedMessageFileBean receivedMessageFileBean = new ReceivedMessageFileBean();
        File file = new File(filePatch);

        receivedMessageFileBean.setMarkId(UUID.randomUUID().toString());
        receivedMessageFileBean.setName(file.getName());
        receivedMessageFileBean.setFrom("CloudFile");
        receivedMessageFileBean.setExt(ext);
        receivedMessageFileBean.setSize(file.length());
        // Cloud shares carry the path in pathId, with id "UPLOAD" and an empty uId, and unlike
        // shareImage they set no real path.
        receivedMessageFileBean.setId("UPLOAD");
        receivedMessageFileBean.setuId("");
        receivedMessageFileBean.setPathId(filePatch);

        receivedMessageBaseBean.setFmfb(receivedMessageFileBean);
        receivedMessageBodyBean.setMessage(receivedMessageBaseBean);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareDataBean", receivedMessageBodyBean);
        openMainTabWithBundle(context, bundle);

    }


    /**
     * 从Uri中获取文件的物理路径。
     *
     * @param uri Uri (file:///, content:// 或者 "")
     * @return 物理路径(如果存在) 否则，null.
     */
    public static String getFilePathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String filePath = null;
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain file path.
        if (scheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are resolved by querying the MediaStore DATA column through the
            // application context; any other scheme, such as http, returns null.
            Cursor cursor = SnapApplication.context.getContentResolver()
                    .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A provider without a DATA column gives index -1 and leaves the path null.
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }

        return filePath;
    }


    /**
     * 打开直拍main activity
     */
    public static void openMainTabWithBundle(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // 唤醒主界面的标记
        intent.putExtra("wake_up_main_activity",true);
        intent.setClass(context, MainTabActivity.class);

        context.startActivity(intent);
    }
}
