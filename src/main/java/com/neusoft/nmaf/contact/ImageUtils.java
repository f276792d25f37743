/*
 * Static image helpers built on BitmapFactory, ExifInterface, MediaMetadataRetriever and ZXing,
 * plus an avatar upload through the app's HTTP helper. Reading happens in two passes: decodeBounds
 * reads only the header for size and type, then a full decode uses a power-of-two sample size.
 * compressAndSave chains sampling, EXIF rotation, exact scaling to MAX_SIDE and writeJpeg, and
 * compress wraps it with a fresh file name. Gallery saves and uploads report through callbacks
 * rather than return values.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 图片工具：压缩、旋转、二维码、视频帧、保存到相册、上传头像
 */
public class ImageUtils {

    /**
     * Lowercase entries; names are lowered with Locale.US before comparing.
     */
    private static final String[] IMAGE_EXTS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    /** 压缩后长边的最大像素 */
    private static final int MAX_SIDE = 1280;

    /**
     * 头像上传回调
     */
    public interface UploadCallback {
        /**
         * Not called when the image file cannot be attached. That case goes straight to onError,
         * without onStart or onFinish.
         */
        void onStart();

        void onSuccess(String avatarId);

        void onError(String message);

        void onFinish();
    }

    /**
     * 参数可以是扩展名或文件名
     */
    public static boolean isImageFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // With no dot, lastIndexOf gives -1, so the whole string is taken as the extension; "PNG"
        // and "photo.Png" both match.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (String imageExt : IMAGE_EXTS) {
            if (imageExt.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String ext) {
        return isImageFileName(ext);
    }

    /**
     * 文件能被解码出宽高才是有效图片
     */
    public static boolean isValidImageFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        BitmapFactory.Options options = decodeBounds(path);
        // Only bounds are decoded, so this check allocates no pixel memory.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * 按图片内容取类型（如png），解码不了时取扩展名
     */
    public static String getImageType(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        if (options.outMimeType != null && options.outMimeType.startsWith("image/")) {
            return options.outMimeType.substring("image/".length());
        }
        // Fallback for undecodable files; a path with no dot returns the whole path.
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = decodeBounds(path);
        int sampleSize = 1;
        // Doubles the sample while both halved sides still reach the request. For 4000x3000 with
        // 1000x750 it goes to 2, then 4, then stops, decoding 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按照EXIF中的方向旋转图片
     */
    public static Bitmap rotateBitmapByExif(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled. Mirrored orientations and read failures
            // leave the bitmap unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new rotated bitmap; the input is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩小到长边不超过MAX_SIDE、按EXIF转正后以quality存为JPEG，src和dest可以相同
     */
    public static void compressAndSave(String srcPath, String destPath, int quality) {
        BitmapFactory.Options bounds = decodeBounds(srcPath);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        // Coarse sampling keeps the decoded long side above MAX_SIDE where the source allows. At
        // 6000 pixels the sample goes to 2, then 4, and stops at 1500, which the exact scale below
        // brings to 1280.
        while (longSide / sampleSize > MAX_SIDE * 2) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // An unreadable source writes nothing, so destPath keeps whatever it already held.
        if (bitmap == null) {
            return;
        }
        // Rotation happens before scaling. src and dest can be the same path because the source is
        // fully decoded before writeJpeg opens dest.
        bitmap = rotateBitmapByExif(srcPath, bitmap);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The write result is ignored here; compress checks for the file instead.
        writeJpeg(bitmap, new File(destPath), quality);
    }

    /**
     * 压缩到dir目录下，返回新文件路径；压缩失败时返回原路径
     */
    public static String compress(String path, String dir) {
        File destDir = new File(dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File dest = new File(destDir, UUID.randomUUID().toString() + ".jpg");
        compressAndSave(path, dest.getAbsolutePath(), 80);
        // Falls back to the original path when no file was produced, for example when the source
        // cannot be decoded.
        return dest.exists() ? dest.getAbsolutePath() : path;
    }

    public static String compressImage(String path, String dir) {
        return compress(path, dir);
    }

    /**
     * Writes at quality 100 to dir/fileName, creating dir and overwriting any existing file. A
     * null bitmap writes nothing.
     */
    public static void saveJpegNamed(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return;
        }
        File destDir = new File(dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        writeJpeg(bitmap, new File(destDir, fileName), 100);
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Returns the compress result, so false covers both an encode failure and, through the
            // catch, a file that could not be opened.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 取视频第一帧并缩放到给定大小
     */
    public static Bitmap getVideoFrame(String videoPath, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            // Bad paths or unreadable videos throw RuntimeException here; it is logged, and the
            // method returns null.
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (frame == null) {
            return null;
        }
        // Scales and center-crops to width x height. OPTIONS_RECYCLE_INPUT recycles the full
        // frame, so only the thumbnail survives.
        return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap createQrCodeBitmap(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Quiet zone of one module around the symbol.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill at index y * width + x: opaque black for set modules, opaque
                    // white elsewhere.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any encoding failure yields null.
            return null;
        }
    }

    /**
     * 识别图片中的二维码，没有时返回null
     */
    public static Result decodeQrCode(Bitmap bitmap) {
        // bitmap must be non-null; it is read outside the try, so a null argument throws instead
        // of returning null.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // MultiFormatReader without hints tries every format it supports, so a barcode other
            // than QR can also be returned.
            return new MultiFormatReader().decode(binaryBitmap);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 存到StoragePaths.getSaveDir()并通知媒体库，回调结果为文件路径
     */
    public static void saveBitmapToGallery(Activity activity, Bitmap bitmap, ImResultCallback callback) {
        File file = new File(StoragePaths.getSaveDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        if (bitmap != null && writeJpeg(bitmap, file, 100)) {
            // The scan broadcast makes the media store index the new file so gallery apps show it.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            callback.onSuccess(file.getAbsolutePath());
        } else {
            // -1 is the error code for both a null bitmap and a failed write.
            callback.onError(-1, "保存失败");
        }
    }

    public static void uploadAvatarWithRandomId(File image, UploadCallback callback) {
        // The generated id is what onSuccess reports, so callers learn the new avatar id from the
        // callback.
        uploadAvatar(image, UUID.randomUUID().toString(), callback);
    }

    /**
     * 以avatarId为头像id上传图片，成功时回调该id
     */
    public static void uploadAvatar(File image, final String avatarId, final UploadCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", avatarId);
        params.put("avatarType", "user");
        params.put("name", "image");
        try {
            params.put("image", image);
        } catch (FileNotFoundException e) {
            callback.onError(e.getMessage());
            return;
        }
        HttpRequestUtils.getWithContext(SnapApplication.getInstance(), "mobile/avatar/upload", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Success requires the JSON code to be the string "0"; otherwise the server's msg
                // goes to onError.
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    callback.onSuccess(avatarId);
                } else {
                    callback.onError(JsonUtils.getString(response, "msg"));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(content);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }
}
