/*
 * Loads paths of the most recent gallery images off the main thread and hands them to a Callback
 * on the UI thread. Each call to loadImages, show or setCallback starts a new background query and
 * a new delivery. None of them displays anything itself.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天页底部的最近照片：后台读取相册中最近的图片路径，在主线程回调
 */
public class ImageSelectDialog {

    /**
     * 最多列出的图片数
     */
    private static final int MAX_COUNT = 100;

    private final Activity activity;

    /**
     * 图片读取完成后回调，实现方重写其中任一方法
     */
    public interface Callback {

        /**
         * Each default forwards to the next, ending at onPicturesSelected, so the earliest
         * overridden method receives the list.
         */
        default void onImagesLoaded(ArrayList<String> imagePaths) {
            onImagesSelected(imagePaths);
        }

        default void onImagesSelected(ArrayList<String> imagePaths) {
            onPicturesSelected(imagePaths);
        }

        default void onPicturesSelected(ArrayList<String> imagePaths) {
        }
    }

    public ImageSelectDialog(Activity activity) {
        this.activity = activity;
    }

    public void loadImages(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = queryRecentImages();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery time on the UI thread, so a page that finished while
                        // the query ran gets no callback. A null callback still costs a full
                        // query.
                        if (callback != null && !activity.isFinishing()) {
                            callback.onImagesLoaded(paths);
                        }
                    }
                });
            }
        }).start();
    }

    public void show(Callback callback) {
        loadImages(callback);
    }

    public void setCallback(Callback callback) {
        loadImages(callback);
    }

    /**
     * 按添加时间从新到旧，跳过已不存在的文件
     */
    private ArrayList<String> queryRecentImages() {
        ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return paths;
            }
            // moveToNext runs before the size check, and missing files are skipped without being
            // counted. The result therefore holds at most MAX_COUNT paths, all of files that
            // existed when scanned.
            while (cursor.moveToNext() && paths.size() < MAX_COUNT) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }
}
