/*
 * Holds the camera output path and the callback type for picked image paths.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.storage.StoragePaths;

import java.io.File;

/**
 * 选图/拍照。拍照的照片先写到cameraImagePath，选取结果通过ImagePickListener返回。
 */
public class ImagePicker {

    /**
     * 拍照时照片的保存路径，拍照返回后从这里读取
     */
    public static String cameraImagePath = new File(StoragePaths.getCameraImageDir(), "camera_image.jpg").getAbsolutePath();

    /**
     * 选到图片后回调图片的本地路径。AvatarPickDialog调用onImagePicked，
     * 实现方可重写其中任一方法，未重写的依次转给下一个。
     */
    public interface ImagePickListener {

        /**
         * Each default passes the path one step toward onPhotoPicked. The earliest method an
         * implementer overrides receives it, and later ones run only if that override calls them.
         */
        default void onImagePicked(String path) {
            onImageSelected(path);
        }

        default void onImageSelected(String path) {
            onImagePathSelected(path);
        }

        default void onImagePathSelected(String path) {
            onPhotoPicked(path);
        }

        default void onPhotoPicked(String path) {
        }
    }
}
