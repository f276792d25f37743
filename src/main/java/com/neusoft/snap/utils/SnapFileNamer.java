/*
 * Names image-loader disk-cache files with HashUtils.hash of the image URI, so the same URI always
 * maps to the same file.
 */
package com.neusoft.snap.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 图片磁盘缓存的文件名：图片地址的MD5，同一地址总是对应同一个缓存文件
 */
public class SnapFileNamer implements FileNameGenerator {

    public SnapFileNamer(Context context) {
    }

    @Override
    public String generate(String imageUri) {
        return HashUtils.hash(imageUri);
    }
}
