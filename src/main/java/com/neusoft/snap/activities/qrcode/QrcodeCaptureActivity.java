/*
 * Scans a QR code from the live camera preview or from a picked gallery image, and returns the
 * decoded text. The camera opens only when the surface exists and the activity is resumed.
 * onResume and surfaceCreated both try startCamera, which does nothing until the other condition
 * also holds, and onPause or surfaceDestroyed release it. Preview frames are requested one at a
 * time: each is decoded on a worker thread, and on a miss the next single frame is requested back
 * on the UI thread. Gallery images are downscaled before decoding.
 */
package com.neusoft.snap.activities.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 扫一扫：识别相机预览画面或相册图片中的二维码，以RESULT_OK返回，内容在"result"中
 */
public class QrcodeCaptureActivity extends NmafFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request codes that keep the gallery result and the permission result apart.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /** 相册图片解码后的最大边长 */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * surfaceHolder is non-null only between surfaceCreated and surfaceDestroyed; camera is
     * non-null only while a camera is open.
     */
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * The permission dialog is shown at most once per activity instance, so repeated onResume
     * calls after a denial do not prompt again.
     */
    private boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_capture);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.qrcode_capture_title_bar);
        titleBar.setTitle(getString(R.string.qrcode_capture_title));
        titleBar.setRightLayoutText(getString(R.string.qrcode_capture_album));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The picked image comes back in onActivityResult under REQUEST_PICK_IMAGE.
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        ((SurfaceView) findViewById(R.id.qrcode_capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stopCamera();
    }

    private void startCamera() {
        // Both onResume and surfaceCreated call this, so the guard prevents opening twice and
        // prevents opening before there is a surface to draw into.
        if (camera != null || surfaceHolder == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            // Returns without opening; onRequestPermissionsResult calls startCamera again once
            // permission is granted.
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees; the frame bytes passed to
            // onPreviewFrame are not rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // A one-shot registration delivers a single frame, and onPreviewFrame registers again
            // after a failed decode.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Any failure while opening releases what was acquired, so camera is null again and a
            // later startCamera can retry.
            stopCamera();
            ToastUtils.showToastOnUiThread(this, "无法打开相机，请从相册选择二维码图片");
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared, the preview stopped and the camera released before the
            // field is nulled, which lets startCamera open it again later.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array, which occurs when the request is interrupted, counts as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
            }
        }
    }

    /**
     * 取一帧在后台识别，识别不到时过一会儿再取下一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The preview size is read here, while the camera is known to be open, because the worker
        // thread needs it to interpret the raw bytes.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The raw bytes are read as NV21, the camera's default preview format, compressed
                // to JPEG at quality 80 and decoded back into a Bitmap for
                // ImageUtils.decodeQrCode.
                YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, out);
                byte[] jpeg = out.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                final Result result = bitmap == null ? null : ImageUtils.decodeQrCode(bitmap);
                // The result is handled on the UI thread. The next frame is requested only if
                // camera is still non-null, so a camera released by onPause in the meantime is not
                // touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            returnResult(result.getText());
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(QrcodeCaptureActivity.this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless this is the gallery request, the user actually picked something, and a
        // URI came back.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = loadImage(data.getData());
            // Unlike preview frames, a gallery image is decoded on the UI thread.
            Result result = bitmap == null ? null : ImageUtils.decodeQrCode(bitmap);
            if (result != null) {
                returnResult(result.getText());
            } else {
                ToastUtils.showToastOnUiThread(this, "未识别到二维码");
            }
        }
    }

    /**
     * 按MAX_IMAGE_SIZE缩小后读入图片
     */
    private Bitmap loadImage(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Example: a 4000x3000 image gives 4000, then 2000, then 1000, which is at most 1024,
            // so inSampleSize ends at 4 and the bitmap is about 1000x750. If the bounds could not
            // be read, both sizes are -1 and the sample size stays 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            // The stream is reopened because the first pass consumed it; decodeStream returns null
            // for data it cannot read, which the caller reports as no code found.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime error yields null, which the caller shows as no QR code found.
            e.printStackTrace();
            return null;
        }
    }

    private void returnResult(String text) {
        // The decoded text goes back in the "result" extra with RESULT_OK, and the screen closes.
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
