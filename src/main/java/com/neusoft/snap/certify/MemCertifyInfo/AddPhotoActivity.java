/*
 * A screen for managing a list of uploaded photos, shown in a three-column grid. The list arrives
 * in the "ADD_PHOTO" extra and is returned under the same key with RESULT_OK on every exit: the
 * left title action, the right title action and the back key. The add button opens a pick dialog.
 * Each picked file is uploaded, and on success an ImageVO holding the server id and the local path
 * is appended. Deletions remove items by position. After every change the whole list is passed to
 * the adapter again.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.utils.ImagePicker;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AvatarPickDialog;
import com.neusoft.snap.vo.ImageVO;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片添加预览页面
 */
public class AddPhotoActivity extends SnapBaseActivity implements ImageAdapter.ImageActionListener, ImagePicker.ImagePickListener {

    private SnapTitleBar titleBar;
    private Button addButton;
    private RecyclerView mRecyclerView;
    private ImageAdapter photoAdapter;

    private AvatarPickDialog photoPickDialog;

    /**
     * Shared by the upload callback, the delete handler and the exit paths, and always non-null
     * once loadPhotos has run.
     */
    private ArrayList<ImageVO> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);

        initView();
        initListener();
        loadPhotos(savedInstanceState);
    }

    public void loadPhotos(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // An unchecked cast of the serializable extra. A missing or empty list is replaced with a
        // new empty list, so the later add and remove calls have something to work on.
        photos = (ArrayList<ImageVO>) intent.getSerializableExtra("ADD_PHOTO");

        if (photos != null && !photos.isEmpty()) {
            photoAdapter.setImages(photos);
        } else {
            photos = new ArrayList<>();
        }
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.add_photo_title_bar);
        addButton = (Button) findViewById(R.id.add_photo_btn);

        mRecyclerView = (RecyclerView) findViewById(R.id.add_photo_recycler);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new ImageAdapter(this);
        photoAdapter.setListener(this);
        mRecyclerView.setAdapter(photoAdapter);

        photoPickDialog = new AvatarPickDialog();
        // With crop and compress turned off, the picked file is uploaded as it is.
        photoPickDialog.setCropEnabled(false);
        photoPickDialog.setCompressEnabled(false);
        photoPickDialog.setCallback(this);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ADD_PHOTO", photos);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ADD_PHOTO", photos);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops repeated taps from adding the same dialog fragment twice.
                if (!photoPickDialog.isAdded()) {
                    photoPickDialog.show(getSupportFragmentManager(), "change_photo");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the pick dialog, and super is not called.
        photoPickDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImagePicked(final String imagePath) {
        // Dismissing with state loss allowed avoids an IllegalStateException if the activity has
        // already saved its state.
        photoPickDialog.dismissAllowingStateLoss();
        // Without a network the picked image is dropped after a toast, and nothing is uploaded.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        ImageUtils.uploadAvatarWithRandomId(new File(imagePath), new ImageUtils.UploadCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String imageId) {
                hideLoading();
                ImageVO imageVO = new ImageVO();
                imageVO.setImageId(imageId);
                // The URL field holds the local file path, so the grid can show the image without
                // downloading it.
                imageVO.setUrl(imagePath);
                photos.add(imageVO);
                photoAdapter.setImages(photos);
            }

            @Override
            public void onError(String error) {
                // A failed upload only clears the loading indicator. The list stays unchanged and
                // no message is shown.
                hideLoading();
            }
        });
    }

    @Override
    public void onDeleteClicked(int position) {
        // The position comes from the adapter and must lie within the list, or remove throws.
        photos.remove(position);
        photoAdapter.setImages(photos);
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK with the current list, so the caller sees additions and
        // deletions however the screen is left.
        Intent intent = new Intent();
        intent.putExtra("ADD_PHOTO", photos);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
