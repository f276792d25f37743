/*
 * Shows one chat image full-screen with pinch and zoom, loading it through Universal Image Loader
 * from the URL passed to newInstance. For a received message whose original is still unfetched, a
 * button reloads the picture from its original-image URL and records the new state in the
 * database. A long press opens a dialog to save, share or follow a QR code, but only after a load
 * has succeeded, because those actions need mBitmap and imagePath, which onLoadingComplete sets.
 * setMessage must be called before onCreateView runs, because that method reads the message to
 * decide the button and the URL to load.
 */
package com.neusoft.snap.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.zxing.Result;
import com.neusoft.androidlib.file.FileUtils;
import com.neusoft.libuicustom.photoview.PhotoAttacher;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.MessageVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class ImageDetailFragment extends BaseFragment {

    /**
     * URL passed in the arguments. It becomes the original-image URL when the message's record
     * state is already 1.
     */
    private String imageUrl;

    /**
     * Set in onLoadingComplete and read by shareImage. It is null until a load succeeds.
     */
    private String imagePath;

    /**
     * Static, so every instance shares it, and the last onCreateView to run sets it for all of
     * them.
     */
    private static int originalFlag;

    private static boolean isSend;

    private static boolean isSecurity;

    /**
     * @param imageUrl 图片的url地址
     * @param isSecurity 是否是保密聊天
     * @return 一个ImageDetailFragment
     */
    public static ImageDetailFragment newInstance(String imageUrl, int origin, boolean isSend, boolean isSecurity) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putInt("haveOriginl", origin);
        args.putBoolean("isSend", isSend);
        args.putBoolean("isSecurity", isSecurity);
        f.setArguments(args);

        return f;
    }

    /**
     * Bitmap from the last successful load, used by saveImage and the QR decode and recycled in
     * onDestroy.
     */
    private Bitmap mBitmap = null;

    /**
     * Set to true on load completion and never reset. It gates the long-press dialog.
     */
    private boolean imageLoaded = false;

    private MessageVO message;

    /**
     * Must be called before onCreateView. With no message, the original-image button stays hidden
     * and the URL is never rewritten.
     */
    public void setMessage(MessageVO message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        final ImageView mImageView = (ImageView) v.findViewById(R.id.image);
        final PhotoAttacher attacher = new PhotoAttacher(mImageView);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading);
        final TextView originBtn = (TextView) v.findViewById(R.id.large_img_original);
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.black)
                .showImageForEmptyUri(R.drawable.msg_image_default)
                .showImageOnFail(R.drawable.msg_image_default)
                // Each page decodes its own bitmap: onDestroy recycles it, so it must not be the
                // memory cache's copy that another page of the same picture shows.
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        isSecurity = getArguments().getBoolean("isSecurity");
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
        originalFlag = getArguments() != null ? getArguments().getInt("haveOriginl") : 0;
        // With no arguments, isSend defaults to true, so the original-image button logic is
        // skipped.
        isSend = getArguments() == null || getArguments().getBoolean("isSend");
        if (!isSend) {// 是接收的消息，显示查看原图按钮（需要再次下载）
            // The button shows only for a received message with the original flag set to 1 and
            // record state 0, meaning the original has not been fetched yet.
            originBtn.setVisibility(originalFlag == 1 && message != null && message.getRecordState() == 0 ? View.VISIBLE : View.GONE);
        }
        // The flag is set on the host activity's window, so it covers the whole activity. Clearing
        // it for non-secure pages stops an earlier secure page's flag from staying in force.
        if (isSecurity) {
            // 禁止截屏
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // A tap on the photo closes the hosting activity. Taps outside the photo do nothing.
        attacher.setOnPhotoTapListener(new PhotoAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }

            @Override
            public void onOutsidePhotoTap() {
            }
        });
        // Secure chats get no long-press menu. The listener returns false and opens the dialog
        // only once a load has completed.
        if (!getArguments().getBoolean("isSecurity")) {
            attacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getActivity() == null) {
                        return false;
                    }
                    if (imageLoaded) {
                        showOperateDialog();
                    }
                    return false;
                }
            });
        }
        // Hides the button, loads the original, and stores record state 1 in memory and in the
        // database, so the next open loads the original directly.
        originBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originBtn.setVisibility(View.GONE);
                loadImage(extractFileName(imageUrl), mImageView, progressBar, attacher, options);
                // 更新数据库中的状态
                if (message != null) {
                    message.setRecordState(1);
                    SnapDBManager.getInstance(getActivity()).updateRecordState(message.getBothId(), message.getMid());
                }
            }
        });
        // Record state 1 means the original was fetched before, so the original URL is used from
        // the start.
        if (message != null && message.getRecordState() == 1) {
            imageUrl = extractFileName(imageUrl);
        }
        loadImage(imageUrl, mImageView, progressBar, attacher, options);

        return v;
    }

    @Override
    public void onDestroy() {

        // Only this fragment's own decode is recycled, since memory caching is off in the options.
        // The isRecycled check avoids recycling twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();

        super.onDestroy();
    }

    /**
     * 长按显示图片操作对话框
     */
    public void showOperateDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.long_click_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_operate);
        final TextView save = (TextView) dialog.findViewById(R.id.image_operate_save);
        final TextView share = (TextView) dialog.findViewById(R.id.image_operate_share);
        final TextView forward = (TextView) dialog.findViewById(R.id.image_operate_forward);
        final TextView qrcode = (TextView) dialog.findViewById(R.id.image_operate_qrcode);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveImage();
            }
        });
        forward.setVisibility(View.GONE);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        try {
            final Result result = ImageUtils.decodeQrCode(mBitmap);
            if (result != null) {
                qrcode.setVisibility(View.VISIBLE);
                qrcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        QrCardUtils.handleQrResult(getActivity(), result.toString());
                    }
                });
            } else {
                qrcode.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // Does nothing when no bitmap is loaded. The toasts use the application context, so they
        // do not depend on this fragment still being attached, and the analytics event is logged
        // as soon as the save starts, whatever its result.
        if (mBitmap != null) {
            ImageUtils.saveBitmapToGallery(getActivity(), mBitmap, new ImResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    final String path = StoragePaths.getSaveDir().getAbsolutePath();
                    ToastUtils.showToastOnUiThread(SnapApplication.context, "图片已保存至" + path + "文件夹");
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    ToastUtils.showToastOnUiThread(SnapApplication.context, "图片保存na失败");
                }
            });
            AnalyticsUtil.eventCustom("DOWNLOAD_FILE");
        }
    }

    /**
     * 分享图片，需要先将图片复制到保存目录
     */
    private void shareImage() {
        // Copies the loaded file into the save directory as "temp.<ext>", where ext comes from
        // ImageUtils.getImageType, first deleting any earlier copy. It then offers the copy
        // through an ACTION_SEND chooser using a FileUtils URI. Any exception is only printed, so
        // nothing is shared.
        try {
            File tempF = new File(StoragePaths.getSaveDir().getAbsolutePath());
            if (!tempF.exists()) {
                tempF.mkdirs();
            }
            File file = new File(imagePath);
            String ext = ImageUtils.getImageType(file.getAbsolutePath());
            String newName = "temp." + ext;
            FileUtils.deleteFile(tempF.getAbsolutePath() + newName);
            boolean copySuccess = FileUtils.copyFile(file, tempF.getAbsolutePath(), newName);
            if (copySuccess) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(context, new File(tempF.getAbsolutePath(), newName)));
                share.setType("image/*");
                startActivity(Intent.createChooser(share, getResources().getText(R.string.image_operate_share)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The progress bar shows while loading and hides on both failure and completion.
     * attacher.update() runs after each image change so the zoom state matches the new drawable.
     */
    private void loadImage(final String imageUrl, final ImageView mImageView, final ProgressBar progressBar,
                           final PhotoAttacher attacher, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);// 显示加载动画
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Each FailReason type maps to a toast text. An unlisted type leaves message null.
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                    default:
                        break;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                // The default drawable replaces whatever the loader showed on failure.
                mImageView.setImageResource(R.drawable.msg_image_default);
                attacher.update();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // 加载成功
                imageLoaded = true;
                progressBar.setVisibility(View.GONE);
                mBitmap = loadedImage;
                // The share copies the loaded file: a download's disk-cache copy, else the local file.
                File cached = ImageLoader.getInstance().getDiskCache().get(imageUri);
                imagePath = cached != null ? cached.getAbsolutePath() : Uri.parse(imageUri).getPath();
                attacher.update();
            }
        });
    }

    /**
     * 取 url 最后一段的文件名（去掉参数），转换为原图地址
     */
    private String extractFileName(String url) {
        // Takes the last path segment and drops any query, then builds the original URL from it.
        // For example, "a/b/abc.jpg?w=200" gives "abc.jpg", which is passed to
        // UrlBuilder.getOriginalImageUrl.
        String[] s = url.split("/");

        return UrlBuilder.getOriginalImageUrl(s[s.length - 1].split("\\?")[0]);
    }
}
