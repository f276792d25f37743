/*
 * Shows the details of one online-disk file, given as a FileVO in the launching Intent, and lets
 * the user download it, cancel the download, open it or save it through the presenter's
 * saveToPersonal. onCreate binds the views and wires the clicks, then reads the extras, fills the
 * text and asks FileDetailPresenter whether a complete local copy exists, which picks between the
 * download and open buttons. Clicks go to the presenter, and the presenter calls back through the
 * FileDetailView methods, which only toggle which layouts, icons and progress bar are visible. The
 * fileDetailMode extra decides whether saving is offered and is passed on to the download.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

public class FileDetailActivity extends SnapBaseMvpActivity implements View.OnClickListener,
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

    /**
     * Action rows. The download callbacks swap their visibility so that only the actions valid for
     * the current state show.
     */
    private View downloadLayout;
    private View cancelDownloadLayout;
    private View openLayout;
    private View savePersonalLayout;
    /**
     * 下载进度
     */
    private ProgressBar progressBar;

    /**
     * File shown on this screen, taken from the Intent. Download, open and save all act on this
     * object.
     */
    private FileVO fileVO;
    /**
     * Share id passed to downloadFile. loadIntentData overwrites this default with the extra, and
     * getStringExtra gives null if the extra was never put.
     */
    private String shareId = "";
    /**
     * 文件详情展示模式
     */
    private String fileDetailMode;

    /**
     * Opens this screen for fileVO and does nothing when context or fileVO is null. dc is stored
     * as the shareId extra, and fileDetailMode decides which actions appear.
     */
    public static void start(String fileDetailMode, Context context, FileVO fileVO, String dc) {

        if (null == context) {
            return;
        }
        if (null == fileVO) {
            return;
        }

        Intent intent = new Intent(context, FileDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", fileVO);
        bundle.putString("fileDetailMode", fileDetailMode);
        bundle.putString("shareId", dc);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Order matters: the views must be found before listeners are set on them and before
     * loadIntentData writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_file_detail_act);
        initView();
        initListener();
        loadIntentData(savedInstanceState);
    }

    /**
     * Reads the file, share id and mode extras. When the file is present, it fills the views and
     * has the presenter choose between the download and open buttons.
     */
    public void loadIntentData(Bundle savedInstanceState) {

        this.fileVO = (FileVO) getIntent().getSerializableExtra("file");
        this.shareId = getIntent().getStringExtra("shareId");
        this.fileDetailMode = getIntent().getStringExtra("fileDetailMode");
        if (null != fileVO) {
            showFileInfo(fileVO);
            ((FileDetailPresenter) presenter).checkDownloaded(fileVO);
            // Saving is offered only in shareMode and onlineDiskGroup. Any other mode, including
            // null, leaves the row as the layout declares it.
            if (TextUtils.equals("shareMode", fileDetailMode) || TextUtils.equals("onlineDiskGroup", fileDetailMode)) {
                savePersonalLayout.setVisibility(View.VISIBLE);
            }
        }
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

    /**
     * The title bar's left area closes the screen, and the four action rows share this activity's
     * onClick.
     */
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
     * Supplies the presenter. The casts elsewhere assume the presenter is a FileDetailPresenter,
     * which is what newPresenter returns.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public FileDetailPresenter newPresenter() {
        return new FileDetailPresenter();
    }

    /**
     * Only a non-cancelable request shows the blocking loading indicator, and FileDetailPresenter
     * passes false.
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
     * Does nothing. Of the presenter's calls, only loadFileDetail reaches this, and this screen
     * does not call loadFileDetail.
     */
    @Override
    public void onLoadFailed(String reason) {
    }

    /**
     * Fills the title, name, creator, size and upload time from fileVO. The creator line shows the
     * description field, and the size string is parsed to a long before it is formatted.
     */
    @Override
    public void showFileInfo(FileVO fileVO) {

        if (null == fileVO) {
            return;
        }
        titleBar.setTitle(fileVO.getName());
        fileNameView.setText(fileVO.getName());
        fileIconView.setBackgroundResource(FileIconUtils.getFileIconResId(this.fileVO.getType()));
        creatorView.setText("创建者：" + fileVO.getDescription());
        sizeView.setText("文件大小：" + CommonUtils.formatBytesLong(StringUtils2.toLong(fileVO.getSizeInBytes())));
        dateView.setText("最后修改时间：" + fileVO.getUploadTime());
    }

    /**
     * Enters the downloading state: the downloading drawable is loaded into the placeholder, which
     * replaces the file icon. The download and save rows are hidden, and the cancel row and
     * progress bar appear.
     */
    @Override
    public void showDownloading() {

        Glide.with(this).load(R.drawable.downloading).into(downloadingIconView);
        fileIconView.setVisibility(View.INVISIBLE);
        downloadingIconView.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The percentage is transferred bytes over the file's stated size, not the total argument. For
     * example, 512 bytes of a 2048-byte file gives 0.25 × 100 = 25.
     */
    @Override
    public void updateDownloadProgress(long transferred, long total) {
        int curProgress = (int) ((transferred * 1.0 / StringUtils2.toLong(fileVO.getSizeInBytes())) * 100);
        progressBar.setProgress(curProgress);
    }

    /**
     * A completed download restores the file icon, hides download, cancel and progress, and shows
     * the open row. The save row also shows in the two sharing modes.
     */
    @Override
    public void onDownloadSuccess(String filePath) {
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        ToastUtils.showToastOnUiThread(FileDetailActivity.this, "文件下载成功");
        downloadLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        if (TextUtils.equals("shareMode", fileDetailMode) || TextUtils.equals("onlineDiskGroup", fileDetailMode)) {
            savePersonalLayout.setVisibility(View.VISIBLE);
        }
        openLayout.setVisibility(View.VISIBLE);
    }


    /**
     * A failure restores the idle state so the user can retry: the download row comes back,
     * progress is reset to 0 and hidden, and the error message is toasted.
     */
    @Override
    public void onDownloadFailed(String errorMessage) {
        ToastUtils.showToastOnUiThread(FileDetailActivity.this, errorMessage);
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        if (TextUtils.equals("shareMode", fileDetailMode) || TextUtils.equals("onlineDiskGroup", fileDetailMode)) {
            savePersonalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same reset as a failure, with a fixed cancelled toast. It is reached when the
     * service reports onCancelled.
     */
    @Override
    public void onDownloadCancelled() {

        ToastUtils.showToastOnUiThread(FileDetailActivity.this, "已取消");
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        if (TextUtils.equals("shareMode", fileDetailMode) || TextUtils.equals("onlineDiskGroup", fileDetailMode)) {
            savePersonalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by checkDownloaded when a complete local copy exists.
     */
    @Override
    public void showOpenButton() {

        downloadLayout.setVisibility(View.INVISIBLE);
        openLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used by checkDownloaded when no local copy of the right size exists.
     */
    @Override
    public void showDownloadButton() {

        downloadLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reached on a download I/O error. It resets to the idle state like a failure, then shows the
     * storage permission dialog.
     */
    @Override
    public void onDownloadFinished() {

        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        if (TextUtils.equals("shareMode", fileDetailMode) || TextUtils.equals("onlineDiskGroup", fileDetailMode)) {
            savePersonalLayout.setVisibility(View.VISIBLE);
        }
        PermissionUtils.showStoragePermissionDialog(this);
    }

    @Override
    public void onSaveSuccess(String result) {
        ToastUtils.showToastOnUiThread(this, result);
    }

    @Override
    public void onSaveFailed(String errmsg) {
        ToastUtils.showToastOnUiThread(this, errmsg);
    }

    /**
     * Routes the four action rows to the presenter. Download passes the mode and shareId and also
     * records a DOWNLOAD_FILE analytics event.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.file_detail_download_layout == viewId) {
            ((FileDetailPresenter) presenter).downloadFile(fileDetailMode, fileVO, shareId);
            AnalyticsUtil.eventCustom("DOWNLOAD_FILE");
        } else if (R.id.file_detail_cancel_download_layout == viewId) {
            ((FileDetailPresenter) presenter).cancel();
        }else if (R.id.file_detail_open_layout == viewId) {
            ((FileDetailPresenter) presenter).openFile(fileVO, this);
        }else if (R.id.file_detail_save_personal_layout == viewId) {
            ((FileDetailPresenter) presenter).saveToPersonal(fileVO);
        }
    }

}
