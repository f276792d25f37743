/*
 * Receives a single item shared from another app, forwards it, and finishes on every path.
 * handleShareIntent accepts only ACTION_SEND with a clip-data URI and turns the URI into a file
 * path by one of three routes. Files with a supported extension go to ShareUtils, and images are
 * first compressed into the image directory. A missing intent, action, URI, path or extension ends
 * the activity with nothing shared.
 */
package com.neusoft.snap;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.FileUtils2;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.ShareUtils;

public class SystemShareActivity extends NmafFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleShareIntent(getIntent());
    }

    private void handleShareIntent(Intent intent) {
        if(intent==null) {
            finish(); return;
        }

        String action = intent.getAction();
        String type = intent.getType();

        if(action == null)
        {
            finish(); return;
        }

        if(Intent.ACTION_SEND.equals(action)) {
            Uri uri = null;
            // Only the first clip-data item is used; a send carrying no clip data ends here.
            if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
                uri = getIntent().getClipData().getItemAt(0).getUri();
            }
            if (uri == null) {
                finish(); return;
            }
            String filePath = "";
            // Image MIME types resolve through ShareUtils. Other types use the content-resolver
            // lookup below on Android N and later, and FileUtils2 before N.
            if(type.contains("image/")) {
                filePath = ShareUtils.getFilePathFromUri(uri);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filePath = getFilePathFromUri(SnapApplication.context, uri);
            } else {
                filePath = FileUtils2.getPathFromUri(uri);
            }

            if(filePath==null || filePath.equals("")) {
                finish(); return;
            }

            // The extension follows the last dot, so a dot in a folder name ("/x/a.b/c.jpg") is
            // not taken for it.
            int index = filePath.lastIndexOf(".");
            // A path with no dot at all has no extension and is dropped.
            if(index>=0 == false){
                finish(); return;
            }
            String extentionName = filePath.substring(index+1 ,filePath.length());
            // Unsupported extensions fall through to finish without sharing. For images, the
            // compressed copy's path replaces the original before sharing.
            if(ShareUtils.isSupportedFileExt(extentionName)) {
                if(ShareUtils.isImageExt(extentionName)) {
                    filePath =  ImageUtils.compressImage(filePath, StoragePaths.getImageDir().getAbsolutePath());
                    ShareUtils.shareImage(this.getActivity(), filePath, extentionName);
                }else {
                    ShareUtils.shareCloudFile(this.getActivity(), filePath, extentionName);
                }
            }
        }

        finish();
    }

    /**
     * Resolves a content URI by querying its _data column and a file URI by its path. Any other
     * scheme, an empty cursor or a failed query yields null.
     */
    public static String getFilePathFromUri(Context ctx, Uri uri) {
        String filePath = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;

            try {
                cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {

            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return filePath;
    }
}
