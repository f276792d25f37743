/*
 * Detail screen for one file passed in the intent as a FileVO. It shows the name, owner, size and
 * upload time, and offers download, open, page preview and, in share mode, saving the file to the
 * net disk. The local copy path comes from getLocalFile, which both decides whether Download or
 * Open is shown and serves as the download target. Downloading swaps the bottom tab for a progress
 * row until the request ends, and a finished download switches the tab to the Open button. Preview
 * goes through the base class flow with the personal file URL.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.util.FileUriUtils;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.FileDownloadHandler;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.FileSaveParamsVO;
import com.neusoft.snap.vo.FileVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FileDetailActivity extends BaseFileDetailActivity implements View.OnClickListener {
    private Context mContext;
    private TextView fileNameView;
    private TextView creatorText;
    private TextView sizeText;
    private TextView dateText;
    private TextView progressText;
    private TextView previewText;

    private LinearLayout bottomTab;
    private LinearLayout downloadLayout;
    private ProgressBar progressBar;

    private RelativeLayout headerLayout;
    private RelativeLayout previewLayout;
    private RelativeLayout saveContainer;

    private Button downloadButton;
    private Button openButton;
    private Button saveButton;

    private RequestParams downloadParams;
    private FileVO fileVO;

    private SnapTitleBar titleBar;

    /**
     * Action for the page-count request only; the page images use the inherited action field.
     */
    private String pagesAction = "obtainfilepages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail);
        // Fixed to personal pan so previewPages builds its URLs from the personal file base URL.
        sourceType = PanHelper.PERSONAL_PAN;
        // Callers must pass a fileVO extra: its fields are read below with no null check.
        fileVO = (FileVO) getIntent().getSerializableExtra("fileVO");
        fileId = fileVO.getId();
        fileName = fileVO.getName();
        userId = fileVO.getUid();
        fileSize = fileVO.getSizeInBytes();
        ownerName = getIntent().getStringExtra("ownerName");
        uploadTime = fileVO.getUploadTime();
        fileType = fileVO.getType();
        mContext = this;

        // share_mode defaults to false. When it is true, shareId should come with it, since
        // downloads and page URLs include it.
        shareMode = getIntent().getBooleanExtra("share_mode", false);
        shareId = getIntent().getStringExtra("shareId");

        initView();
    }

    private void initView() {
        titleBar = (SnapTitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(fileName);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        creatorText = (TextView)findViewById(R.id.file_detail_creator);
        sizeText = (TextView)findViewById(R.id.file_detail_size);
        dateText = (TextView)findViewById(R.id.file_detail_date);
        previewText = (TextView)findViewById(R.id.file_detail_preview);
        creatorText.setText("创建者：" + ownerName);
        sizeText.setText("文件大小：" + CommonUtils.formatBytesLong(StringUtils2.toLong(fileSize)));
        dateText.setText("最后修改时间：" + uploadTime);
        previewLayout = (RelativeLayout)findViewById(R.id.file_detail_priview);
        previewLayout.setOnClickListener(this);
        fileNameView = (TextView) findViewById(R.id.file_detail_name);
        fileNameView.setText(fileName);
        headerLayout = (RelativeLayout) findViewById(R.id.file_detail_header);
        saveContainer = (RelativeLayout) findViewById(R.id.btn_container_save);
        // Only shared files offer saving to the net disk.
        if(shareMode){
            saveContainer.setVisibility(View.VISIBLE);
        }else{
            saveContainer.setVisibility(View.GONE);
        }
        downloadButton = (Button)findViewById(R.id.btn_download);
        openButton = (Button)findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        saveButton = (Button)findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        progressText = (TextView)findViewById(R.id.tv_progress);
        progressBar = (ProgressBar)findViewById(R.id.down_progress);
        bottomTab = (LinearLayout)findViewById(R.id.file_detail_bottom_tab);
        bottomTab.setVisibility(View.VISIBLE);
        downloadLayout = (LinearLayout)findViewById(R.id.file_detail_download);

        loadingDialog = new LoadingDialog(this);

        // If a file with this name is already in the download folder, Open replaces Download. A
        // null path, from a name that resolves outside the folder, shows Download.
        File file = getLocalFile();
        if(file != null && file.exists()){
            downloadButton.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.VISIBLE);
        }else{
            downloadButton.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.INVISIBLE);
        }
        // Only document types get the tappable preview row; others hide it and show the preview
        // text view instead.
        if(PanHelper.isDocumentFile(fileType)){
            previewLayout.setVisibility(View.VISIBLE);
        }else{
            previewLayout.setVisibility(View.INVISIBLE);
            previewText.setVisibility(View.VISIBLE);
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Resolves fileName inside the download folder and returns null unless the canonical path lies
     * strictly inside it. Example: with the folder at F, the name a.pdf gives F/a.pdf and is
     * returned. The name ../a.pdf resolves next to F and yields null, as does an IOException while
     * resolving.
     */
    private File getLocalFile() {
        File dir = getFileDir();
        File file = new File(dir, fileName);
        try {
            String base = dir.getCanonicalPath();
            if (file.getCanonicalPath().startsWith(base + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                File document = getLocalFile();
                // Without a usable path nothing is opened.
                if (document == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String type = DisplayUtils.getMIMEType(document.getName());
                // The URI comes from FileUriUtils and is passed with read and write grant flags;
                // the MIME type is looked up from the file name.
                intent.setDataAndType(FileUriUtils.getUriForFile(getActivity(), document), type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mContext.startActivity(intent);
                break;
            case R.id.file_detail_priview:
                try {
                    previewPages(pagesAction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_download:
                // The bottom tab is hidden before the request. downloadFile restores it when no
                // path is available and when the request succeeds or fails.
                bottomTab.setVisibility(View.INVISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);

                try {
                    downloadFile(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_save:
                saveToNetDisk();
                break;
        }
    }

    private void saveToNetDisk(){
        if(!NetworkUtils.isNetworkAvailable()){
            ToastUtils.showToastOnUiThread(getActivity(), getResources().getString(R.string.network_error));
            return;
        }
        List<FileSaveParamsVO> list = new ArrayList<FileSaveParamsVO>();
        RequestParams params = new RequestParams();
        // A one-item batch holding the file's id, name and size, with two other fields set to "0".
        // The list is sent as JSON in a single params value.
        list.add(new FileSaveParamsVO(fileVO.getId(),fileVO.getName(),"0",fileVO.getSizeInBytes(),"0"));
        params.put("params", JsonUtils.toJson2(list));
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getBatchUploadUrl(), params, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // errcode defaults to -1 when absent, which falls through to the generic
                    // failure toast. Only PanHelper.ErrorCode.ERROR_4017 gets the limit message.
                    int errcode = JsonUtils.getInt(response, "errcode", -1);
                    String errmsg = JsonUtils.getString(response, "errmsg");

                    if (errcode == 0) {
                        ToastUtils.showToastOnUiThread(getActivity(), "成功保存到网盘");
                    } else {
                        if (PanHelper.ErrorCode.ERROR_4017 == errcode) {
                            ToastUtils.showToastOnUiThread(getActivity(), "超出网盘限制");
                        }else{
                            ToastUtils.showToastOnUiThread(getActivity(), "保存到网盘失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastOnUiThread(getActivity(), "保存到网盘失败");
            }
        });
    }

    /**
     * Posts the given action with the userId value as id and, in share mode, the shareId,
     * streaming the body into the local path. Any existing copy is deleted and an empty file
     * created first. If that step throws, the request still runs.
     */
    public void downloadFile(String action) {
        String[] allowedContentTypes = new String[] { ".*" };
        downloadParams = new RequestParams();

        downloadParams.put("id", userId);
        if(shareMode){
            downloadParams.put("shareId", shareId);
        }

        final File targetFile = getLocalFile();
        // A name that resolves outside the download folder aborts here and puts the bottom tab
        // back.
        if (targetFile == null) {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
            bottomTab.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.INVISIBLE);
            return;
        }
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        HttpRequestUtils.postLinkUrl(action, downloadParams, new FileDownloadHandler(targetFile, false,
                false) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                               File file) {
                // The partly written file is removed so the next time the screen loads it shows
                // Download, not Open.
                targetFile.delete();
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
                bottomTab.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                bottomTab.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, "已下载到\n" + getFileDir().getAbsolutePath(), Toast.LENGTH_LONG).show();
                downloadButton.setVisibility(View.INVISIBLE);
                openButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Shows bytes received over fileSize, the byte count taken from the FileVO, e.g.
                // 2048/10240.
                progressText.setText(bytesWritten + "/" + fileSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });
    }
}
