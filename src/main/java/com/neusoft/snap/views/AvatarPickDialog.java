/*
 * Shows a bottom-anchored, full-width dialog with a camera button and a gallery button, and turns
 * the chosen image into one file path handed to an ImagePicker.ImagePickListener. The setters
 * store options that are only read later, when a button is clicked or a result arrives, so they
 * should be set before the dialog is shown. A camera tap goes through openCamera, which can take a
 * photo into ImagePicker.cameraImagePath under request code 1101. onActivityResult then forwards
 * that path (optionally compressed), an outputPath extra for request 69, or the first entry of the
 * image selector's output list. The host activity captured in onAttach is used for every follow-up
 * screen and message.
 */
package com.neusoft.snap.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalteto.cflac.R;
import com.e.a.a.a;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.snap.utils.ImagePicker;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.yongchun.library.view.ImageCropActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

public class AvatarPickDialog extends DialogFragment implements View.OnClickListener {

    private Button cameraButton;
    private Button photoButton;

    /**
     * Receives the single resulting path; every result branch checks it for null and then forwards
     * nothing.
     */
    private ImagePicker.ImagePickListener callback;
    /**
     * Set in onAttach and used instead of getActivity() to start the camera, selector and crop
     * screens; each use checks it for null first.
     */
    private Activity mActivity;

    /**
     * Default crop size in pixels, replaced by setCropSize.
     */
    private int cropWidth = 200;
    private int cropHeight = 200;

    /**
     * When true the gallery is opened with mode 1 and the last flag forced to false; otherwise
     * with mode 2 and cropEnabled as that flag.
     */
    private boolean singleSelect;
    private int maxCount = 9;

    private boolean cropEnabled = true;
    private boolean compressEnabled = true;

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setCompressEnabled(boolean compressEnabled) {
        this.compressEnabled = compressEnabled;
    }

    public void setCallback(ImagePicker.ImagePickListener bitmapCallback) {
        this.callback = bitmapCallback;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    /**
     * Builds the dialog by hand instead of using a layout from onCreateView: no title, tap outside
     * cancels, and the window is moved to the bottom and stretched to full width.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除Window的默认标题栏

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.snap_select_img_layout, null);
        dialog.setContentView(root);

        dialog.setCanceledOnTouchOutside(true);// 点击对话框外部可关闭Dialog

        // The buttons must be found before listeners are attached, or bindListeners would hit null
        // fields.
        bindViews(root);
        bindListeners();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;//显示在底部
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        return dialog;
    }

    private void bindListeners() {
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        cameraButton = (Button) view.findViewById(R.id.sele_img_camera_btn);
        photoButton = (Button) view.findViewById(R.id.sele_img_photo_btn);
    }

    /**
     * Stores the size only; the result paths below do not read these fields.
     */
    public void setCropSize(int cropWidth, int cropHeight) {
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled; any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the low 16 bits of the request code are compared, so a code with extra high
            // bits still matches: 66637 % 65536 = 1101.
            if ((requestCode % 65536) == 1101) {
                if (cropEnabled) {
                    if (mActivity != null) {
                        // With cropping on, the photo path goes on to ImageCropActivity.b together
                        // with the activity, and the callback is not called here.
                        ImageCropActivity.b(mActivity, ImagePicker.cameraImagePath);
                    }
                } else {
                    if (callback != null) {
                        String selectedPath = ImagePicker.cameraImagePath;
                        // With cropping off, the camera file is compressed in place (same source
                        // and destination path) before the callback gets that path, unless
                        // compression is off too.
                        if (compressEnabled) {
                            ImageUtils.compressAndSave(selectedPath, selectedPath, 100);
                        }
                        callback.onImagePicked(selectedPath);
                    }
                }
            } else if (requestCode == 69) {
                // For request 69 the path comes only from the outputPath extra of the returned
                // intent.
                String outputPath = data.getStringExtra("outputPath");
                if (callback != null) {
                    callback.onImagePicked(outputPath);
                }
            } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                ArrayList<String> selectList = data.getStringArrayListExtra(ImageSelectorActivity.OUTPUT_LIST);
                // A null or empty list forwards nothing; with several selections only the first
                // path reaches the callback.
                if (selectList != null && !selectList.isEmpty()) {
                    String selectedPath = selectList.get(0);
                    if (callback != null) {
                        callback.onImagePicked(selectedPath);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled camera request shows the camera permission dialog, then dismisses this
            // dialog only while it is still attached to a fragment manager.
            if ((requestCode % 65536) == 1101) {
                if (mActivity != null) {
                    PermissionUtils.showCameraPermissionDialog(mActivity);
                    if (getFragmentManager() != null) {
                        dismissAllowingStateLoss();
                    }
                }
            }
        }
    }


    /**
     * Whichever button was tapped, the dialog is dismissed at the end, after the next screen has
     * been started.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.sele_img_camera_btn) {
            openCamera();
            PermissionUtils.lastPromptTime = System.currentTimeMillis();
        } else if (v.getId() == R.id.sele_img_photo_btn) {
            if (mActivity != null) {
                if (!singleSelect) {
                    // Multi-select passes mode 2 and lets cropEnabled through; the single-select
                    // call below uses mode 1 and a fixed false.
                    ImageSelectorActivity.a(mActivity, maxCount, 2, false,
                            false, true, cropEnabled);
                } else {
                    ImageSelectorActivity.a(mActivity, maxCount, 1, false,
                            false, true, false);
                }
            }
        }
        dismissAllowingStateLoss();
    }

    /**
     * The photo is only taken from inside the first callback below, so a tap whose callback never
     * reaches bA starts no camera.
     */
    private void openCamera() {
        PermissionUtils.lastPromptTime = System.currentTimeMillis();
        com.e.a.a.b.u(getActivity()).e(a.btF).a(new com.e.a.a.b.a() {
            @Override
            public void bA(int requestCode) {
                // bA writes the photo to ImagePicker.cameraImagePath with request code 1101, the
                // code that onActivityResult checks; bB only shows the camera permission text.
                File imageFile = new File(ImagePicker.cameraImagePath);
                QrCardUtils.takePhoto(mActivity, imageFile, 1101);
            }

            @Override
            public void bB(int requestCode) {
                if (mActivity != null) {
                    DisplayUtils.showMessage(mActivity, ResourceStringUtils.getString(R.string.permission_camera_des), false);
                }
            }
        });
    }
}
