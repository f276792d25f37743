package com.neusoft.snap.storage;

import android.os.Environment;

import java.io.File;

/**
 * App的本地存储目录，都在外部存储的 snap_im 下。
 * File 类型的目录在返回前创建；String 类型的目录以分隔符结尾，调用方直接拼接子目录或文件名。
 */
public class StoragePaths {

    private static final String ROOT_DIR = "snap_im";

    private static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ROOT_DIR);
    }

    private static File getDir(String name) {
        File dir = new File(getRootDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getDirPath(String name) {
        return getDir(name).getAbsolutePath() + File.separator;
    }

    /**
     * 语音文件目录，按聊天对象再分子目录，如 voice/<targetId>/<fileId>.amr
     */
    public static String getVoiceDir() {
        return getDirPath("voice");
    }

    /**
     * 录音保存目录，与语音下载目录相同，发送方可直接按原文件名找到自己录的语音
     */
    public static String getVoicePath() {
        return getVoiceDir();
    }

    /**
     * 小视频目录
     */
    public static String getVideoDir() {
        return getDirPath("video");
    }

    /**
     * 聊天文件缓存目录
     */
    public static String getFileCacheDir() {
        return getDirPath("file");
    }

    /**
     * 下载目录
     */
    public static String getDownloadDir() {
        return getDirPath("download");
    }

    /**
     * 图片目录
     */
    public static File getImageDir() {
        return getDir("images");
    }

    /**
     * 压缩后待发送图片的目录
     */
    public static File getCompressedImageDir() {
        return getDir("images/compress");
    }

    /**
     * 拍照目录
     */
    public static File getCameraImageDir() {
        return getDir("camera");
    }

    public static File getCameraDir() {
        return getCameraImageDir();
    }

    public static File getPhotoDir() {
        return getCameraImageDir();
    }

    /**
     * 保存到本地的图片（二维码、大图等）
     */
    public static File getSaveDir() {
        return getDir("save");
    }

    public static File getPictureDir() {
        return getSaveDir();
    }

    /**
     * 日志目录
     */
    public static File getLogDir() {
        return getDir("log");
    }

    public static File getLogDirectory() {
        return getLogDir();
    }
}
