/*
 * Thin wrappers over the Universal Image Loader singleton, plus an avatar variant that shares one
 * lazily built set of display options.
 */
package com.neusoft.snap.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 通过ImageLoader显示网络或本地图片
 */
public class ImageLoaderUtils {

    private static DisplayImageOptions avatarOptions;

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 显示头像，加载中或失败时显示默认头像
     */
    public static void display(String url, CircleImageView avatarView) {
        // The options are built on the first avatar call and reused afterwards. Memory and disk
        // caching let repeated avatars skip the network, and power-of-two subsampling shrinks
        // large images cheaply. RGB_565 stores 2 bytes per pixel instead of the 4 used by
        // ARGB_8888.
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon_default_person_small)
                    .showImageOnFail(R.drawable.icon_default_person_small)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, avatarView, avatarOptions);
    }
}
