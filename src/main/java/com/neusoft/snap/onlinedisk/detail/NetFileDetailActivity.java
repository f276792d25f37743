/*
 * Shows an online-disk file's details when only its uid, id, size and name are known, and fetches
 * the rest from the server. onCreate binds the views and listeners. loadIntentData then builds a
 * minimal FileVO from the extras, shows the name, icon and size, asks FileDetailPresenter whether
 * a local copy exists and requests full details. When the details arrive, showFileInfo replaces
 * the FileVO, reveals creator and date, and checks the local copy again. The download, cancel,
 * progress and save callbacks mirror FileDetailActivity, except that the save row is always
 * offered again.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.bumptech.glide.Glide;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

public class NetFileDetailActivity extends SnapBaseMvpActivity implements View.OnClickListener,
        FileDetailContract.FileDetailView {

    private SnapTitleBar titleBar;

    /**
     * 文件图片
     */
    private ImageView fileIconView;

    /**
     * 正在下载图标
     */
    private ImageView downloadingIconView;
    /**
     * 文件名
     */
    private TextView fileNameView;


    private TextView creatorView;
    /**
     * 文件大小
     */
    private TextView sizeView;
    /**
     * 文件修改时间
     */
    private TextView dateView;

    private View downloadLayout;
    private View cancelDownloadLayout;
    private View openLayout;
    private View savePersonalLayout;
    /**
     * 下载进度
     */
    private ProgressBar progressBar;

    private FileVO fileVO;
    /**
     * Identifiers and size from the Intent. fileUid and the chat parameters go to loadFileDetail,
     * while id, size and name seed the local FileVO.
     */
    private String fileUid;
    private String fileId;
    private String fileSize;
    private String mFileName;
    private String chatType;
    private String currentUserId;
    private String targetUserId;

    /**
     * Opens this screen. Only a null context is rejected, and each value, possibly null, becomes a
     * plain string extra.
     */
    public static void start(Context context, String fileUid, String fileId, String fileSize, String fileName, String chatType, String currentUserId, String targetUserId) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, NetFileDetailActivity.class);
        intent.putExtra("fileUid", fileUid);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("fileId", fileId);
        intent.putExtra("fileName", fileName);
        intent.putExtra("chatType", chatType);
        intent.putExtra("currentUserId", currentUserId);
        intent.putExtra("targetUserId", targetUserId);
        context.startActivity(intent);
    }

    /**
     * Views must be found and wired before loadIntentData writes to them and before any presenter
     * callback can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_file_detail_act);
        initView();
        initListener();
        loadIntentData(savedInstanceState);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public FileDetailPresenter newPresenter() {
        return new FileDetailPresenter();
    }

    public void loadIntentData(Bundle savedInstanceState) {
        chatType = getIntent().getStringExtra("chatType");
        currentUserId = getIntent().getStringExtra("currentUserId");
        targetUserId = getIntent().getStringExtra("targetUserId");
        fileUid = getIntent().getStringExtra("fileUid");
        fileId = getIntent().getStringExtra("fileId");
        fileSize = getIntent().getStringExtra("fileSize");
        mFileName = getIntent().getStringExtra("fileName");
        // A minimal FileVO lets download, open and save work before the server details come back.
        fileVO = new FileVO();
        fileVO.setId(fileId);
        fileVO.setUid(fileUid);
        fileVO.setSizeInBytes(fileSize);
        fileVO.setName(mFileName);
        // Visibility is reset first, so the starting state does not depend on the layout's
        // defaults.
        resetViews();
        titleBar.setTitle(mFileName);
        fileNameView.setText(mFileName);
        // The icon type is the text after the last dot: "report.pdf" gives "pdf". With no dot,
        // lastIndexOf is -1 and the whole name is used. The fileName extra must not be null.
        String fileType = mFileName.substring(mFileName.lastIndexOf(".") + 1);
        fileIconView.setBackgroundResource(FileIconUtils.getFileIconResId(fileType));
        sizeView.setText("文件大小：" + CommonUtils.formatBytesLong(StringUtils2.toLong(fileSize)));

        // 判断文件是否已下载，控制下载按钮与打开按钮的显示
        ((FileDetailPresenter) presenter).checkDownloaded(fileVO);

        //获取文件详情
        ((FileDetailPresenter) presenter).loadFileDetail(fileUid, chatType, currentUserId, targetUserId);
    }

    /**
     * Sets the state before the details and the local check come in. Creator and date are GONE, so
     * they take no space until showFileInfo fills them. Download and open stay hidden until
     * checkDownloaded picks one, and save is shown.
     */
    public void resetViews() {
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        fileNameView.setVisibility(View.VISIBLE);
        sizeView.setVisibility(View.VISIBLE);
        creatorView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        openLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
    }

    public void initView() {

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        fileIconView = (ImageView) findViewById(R.id.file_detail_iv);
        downloadingIconView = (ImageView) findViewById(R.id.file_detail_downloading_iv);
        fileNameView = (TextView) findViewById(R.id.file_detail_name_tv);
        creatorView = (TextView) findViewById(R.id.file_detail_creator_tv);
        sizeView = (TextView) findViewById(R.id.file_detail_size_tv);
        dateView = (TextView) findViewById(R.id.file_detail_date_tv);
        progressBar = (ProgressBar) findViewById(R.id.file_detail_progressbar);
        downloadLayout = findViewById(R.id.file_detail_download_layout);
        cancelDownloadLayout = findViewById(R.id.file_detail_cancel_download_layout);
        openLayout = findViewById(R.id.file_detail_open_layout);
        savePersonalLayout = findViewById(R.id.file_detail_save_personal_layout);
    }

    public void initListener() {

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadLayout.setOnClickListener(this);
        cancelDownloadLayout.setOnClickListener(this);
        openLayout.setOnClickListener(this);
        savePersonalLayout.setOnClickListener(this);
    }


    /**
     * 文件详情加载成功后展示文件信息
     */
    @Override
    public void showFileInfo(FileVO fileVO) {
        // A null result is ignored, leaving the values built from the Intent.
        if (fileVO != null) {
            // The server's FileVO replaces the local one, so later download, open, save and
            // progress calls use its id, name and size.
            this.fileVO = fileVO;
            titleBar.setTitle(fileVO.getName());
            fileNameView.setText(fileVO.getName());
            fileIconView.setBackgroundResource(FileIconUtils.getFileIconResId(fileVO.getType()));
            creatorView.setText("创建者：" + fileVO.getDescription());
            sizeView.setText("文件大小：" + CommonUtils.formatBytesLong(StringUtils2.toLong(fileVO.getSizeInBytes())));
            dateView.setText("最后修改时间：" + fileVO.getUploadTime());
            // Creator and date become visible only now, reversing resetViews.
            creatorView.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            savePersonalLayout.setVisibility(View.VISIBLE);
            // 判断文件是否已下载，控制下载按钮与打开按钮的显示
            ((FileDetailPresenter) presenter).checkDownloaded(this.fileVO);
        }

    }

    /**
     * Switches to downloading: the downloading drawable replaces the file icon, the progress bar
     * and cancel row appear, and download and save are hidden.
     */
    @Override
    public void showDownloading() {
        Glide.with(this).load(R.drawable.downloading).into(downloadingIconView);
        fileIconView.setVisibility(View.INVISIBLE);
        downloadingIconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.VISIBLE);
        savePersonalLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The percentage uses the current FileVO's size, which after showFileInfo is the server's. For
     * example, 300 of 1200 bytes gives 25.
     */
    @Override
    public void updateDownloadProgress(long transferred, long total) {
        int curProgress = (int) ((transferred * 1.0 / StringUtils2.toLong(fileVO.getSizeInBytes())) * 100);
        progressBar.setProgress(curProgress);
    }

    /**
     * 文件下载成功
     *
     * @param filePath 文件下载路径
     */
    @Override
    public void onDownloadSuccess(String filePath) {
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        ToastUtils.showToastOnUiThread(NetFileDetailActivity.this, "文件下载成功");
        downloadLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        openLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 文件下载失败
     */
    @Override
    public void onDownloadFailed(String errorMessage) {
        ToastUtils.showToastOnUiThread(NetFileDetailActivity.this, errorMessage);
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 取消下载
     */
    @Override
    public void onDownloadCancelled() {
        ToastUtils.showToastOnUiThread(NetFileDetailActivity.this, "已取消");
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Chosen by checkDownloaded. That check can run twice, once for the Intent data and once after
     * the details load, and the last call wins.
     */
    @Override
    public void showOpenButton() {

        downloadLayout.setVisibility(View.INVISIBLE);
        openLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown instead when no full-size local copy exists.
     */
    @Override
    public void showDownloadButton() {

        downloadLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Only toasts. The name, icon and size from the Intent stay on screen, and creator and date
     * remain hidden.
     */
    @Override
    public void onLoadFailed(String errorMessage) {

        ToastUtils.showToastOnUiThread(NetFileDetailActivity.this, errorMessage);
    }

    /**
     * Reached on a download I/O error. It resets to idle, then shows the storage permission
     * dialog.
     */
    @Override
    public void onDownloadFinished() {

        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        PermissionUtils.showStoragePermissionDialog(this);
    }

    /**
     * Only non-cancelable requests drive the loading indicator, and the presenter's detail and
     * save calls pass false.
     */
    @Override
    public void showProgress(boolean cancelable) {
        if (!cancelable) {
            showLoading();
        }
    }

    @Override
    public void hideProgress(boolean cancelable) {
        if (!cancelable) {
            hideLoading();
        }
    }

    /**
     * Download always uses the onlineDiskGroup mode with an empty share id. The other rows go
     * straight to the presenter.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.file_detail_download_layout == viewId) {
            ((FileDetailPresenter) presenter).downloadFile("onlineDiskGroup", fileVO, "");
        } else if (R.id.file_detail_cancel_download_layout == viewId) {
            ((FileDetailPresenter) presenter).cancel();
        } else if (R.id.file_detail_open_layout == viewId) {
            ((FileDetailPresenter) presenter).openFile(fileVO, this);
        } else if (R.id.file_detail_save_personal_layout == viewId) {
            ((FileDetailPresenter) presenter).saveToPersonal(fileVO);
        }
    }

    /**
     * Toasts the presenter's message for either save outcome.
     */
    @Override
    public void onSaveSuccess(String result) {
        ToastUtils.showToastOnUiThread(this, result);
    }

    @Override
    public void onSaveFailed(String errmsg) {
        ToastUtils.showToastOnUiThread(this, errmsg);
    }

}
