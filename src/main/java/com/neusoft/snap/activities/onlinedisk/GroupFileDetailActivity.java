/*
 * Shows the details of one shared chat or group file and lets the user download it into the local
 * download directory, open that copy, preview its pages or save it into their own files. onCreate
 * reads the file and chat identifiers from the intent. initView binds the views and picks the
 * download or open button from whether a local copy exists. loadFileInfo then fills in creator,
 * size, date and preview availability from the server, and replaces userId with the uid the server
 * returns, so a later download sends that id. getLocalFile is the one place a file name becomes a
 * local path, and the startup check, open and download all go through it.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.network.http.FileResponseHandler;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 企业文件或者群文件详情页
 */
public class GroupFileDetailActivity extends BaseFileDetailActivity implements View.OnClickListener {

    private Button downloadButton;
    private Button openButton;
    private Button saveButton;
    private RelativeLayout previewLayout;

    /**
     * Rebuilt by loadFileInfo and by downloadFile, so it only holds the parameters of the latest
     * request.
     */
    private RequestParams requestParams;

    private ProgressBar downloadProgress;
    private LinearLayout bottomTab;// 底部三个按钮
    private LinearLayout downloadLayout;// 下载中布局

    private TextView fileNameView;// 标题上的文件名
    private RelativeLayout headerLayout;

    private TextView creatorText;
    private TextView sizeText;
    private TextView dateText;
    private TextView previewText; // 不能预览时提示

    private SnapTitleBar titleBar;
    /**
     * Sent as pathId by saveToMyFiles; nothing in this class changes it.
     */
    private String pathId = "0";

    // 保存到我的文件接口
    private String uploadApi = "uploadfile";
    // 获取文件页面接口
    private String obtainPagesApi = "obtainfilepages";

    private TextView progressText;
    /**
     * Set at the end of onCreate; the toast callbacks and opening the file use it.
     */
    private Context mContext;
    private String chatType;
    private String targetUserId;
    private String groupId;
    private String fileType;
    private String currentUserId;
    private boolean loaded = true;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle) */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail);
        sourceType = PanHelper.GROUP_PAN;// 标记为企业文件或者群文件
        // 获取参数
        chatType = this.getIntent().getStringExtra("chatType");
        currentUserId = this.getIntent().getStringExtra("currentUserId");
        targetUserId = this.getIntent().getStringExtra("targetUserId");
        groupId = this.getIntent().getStringExtra("groupId");

        fileName = this.getIntent().getStringExtra("fileName");
        fileId = this.getIntent().getStringExtra("fileId");
        fileSize = this.getIntent().getStringExtra("totalSize");
        userId = this.getIntent().getStringExtra("fileuId");
        // initView must run before loadFileInfo, because the response handler writes into the
        // views that initView binds.
        initView();

        loadFileInfo();
        mContext = this;
    }

    /**
     * A chatType of "user" identifies the conversation by both user ids; any other value
     * identifies it by groupId. Only an errcode of 0 changes the page. A missing key in the
     * response throws into the catch, and whatever was already written before it stays.
     */
    public void loadFileInfo() {
        requestParams = new RequestParams();
        requestParams.put("id", userId);
        if (chatType.equals("user")) {
            requestParams.put("user1", currentUserId);
            requestParams.put("user2", targetUserId);
        }
        else {
            requestParams.put("groupId", groupId);
        }

        HttpRequestUtils.postResource("fileInfo", requestParams, new JsonResponseHandler() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (response.getInt("errcode") == 0) {
                        bottomTab.setVisibility(View.VISIBLE);
                        JSONObject file = response.getJSONObject("file");
                        fileType = file.getString("type");
                        // From here on downloadFile sends the server's uid, not the intent's
                        // fileuId.
                        userId = file.getString("uid");

                        creatorText.setText("创建者：" + file.getString("description"));

                        // The size arrives as a string and is parsed to a byte count before
                        // CommonUtils formats it for display.
                        long bytes = StringUtils2.toLong(file.getString("sizeInBytes"));
                        String sizeStr = CommonUtils.formatBytesLong(bytes);
                        sizeText.setText("文件大小：" + sizeStr);

                        String changeTime = file.getString("uploadTime");
                        dateText.setText("最后修改时间：" + changeTime);

                        // Only document types get the preview entry; other types keep its space
                        // (INVISIBLE, not GONE) and show the text saying the file can't be
                        // previewed.
                        if (PanHelper.isDocumentFile(fileType)) {
                            previewLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            previewLayout.setVisibility(View.INVISIBLE);
                            previewText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("wm", content);
                Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Closes the loading indicator opened in onStart.
                hideLoading();
            };
        });
    }

    /** 
     * 初始化页面信息 
     */
    private void initView() {
        // 标题栏
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(fileName);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            // 标题后退
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // 文件详情部分
        creatorText = (TextView) findViewById(R.id.file_detail_creator);
        sizeText = (TextView) findViewById(R.id.file_detail_size);
        dateText = (TextView) findViewById(R.id.file_detail_date);
        previewText = (TextView) findViewById(R.id.file_detail_preview);
        previewLayout = (RelativeLayout) findViewById(R.id.file_detail_priview);
        previewLayout.setOnClickListener(this);
        fileNameView = (TextView) findViewById(R.id.file_detail_name);
        fileNameView.setText(fileName);

        headerLayout = (RelativeLayout) findViewById(R.id.file_detail_header);
        downloadButton = (Button) findViewById(R.id.btn_download);
        openButton = (Button) findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);

        downloadButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.tv_progress);

        // 底部三按钮和下载布局
        downloadProgress = (ProgressBar) findViewById(R.id.down_progress);
        bottomTab = (LinearLayout) findViewById(R.id.file_detail_bottom_tab);
        downloadLayout = (LinearLayout) findViewById(R.id.file_detail_download);

        // 初始化加载动画
        loadingDialog = new LoadingDialog(this);

        // 判断文件是否已下载
        File test = getLocalFile();
        // A file of the same name already in the download directory counts as downloaded; a null
        // from getLocalFile counts as not downloaded.
        if (test != null && test.exists()) {
            downloadButton.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.VISIBLE);
        }
        else {
            downloadButton.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.INVISIBLE);
        }

        // 不显示预览
        previewLayout.setVisibility(View.INVISIBLE);
    }

    /** 
     * 返回 
     */
    private void goBack() {
        finish();
    }

    /**
     * 获取文件在本地下载目录中的位置，不在下载目录内时返回null
     */
    private File getLocalFile() {
        // Without a name there is no local path at all, so callers treat the file as absent.
        if (fileName == null) {
            return null;
        }
        File dir = getFileDir();
        File file = new File(dir, fileName);
        try {
            // Canonical paths resolve ".." segments, so the check below compares where the file
            // really lands.
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended so that a sibling directory with the same prefix fails.
            // With base "/d/dl" and fileName "../dl2/a" the path is "/d/dl2/a", which starts with
            // "/d/dl" but not "/d/dl/", so the method returns null. A name that resolves to the
            // directory itself, such as ".", is rejected too.
            if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return null;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // A path that can't be resolved is treated like one outside the directory.
            return null;
        }
        return file;
    }

    /** 
     * 保存到我的文件 
     */
    private void saveToMyFiles() {
        // fileId and fileSize come straight from the intent, not from the fileInfo response; the
        // name is URL-encoded before it goes into the params, and isImage is 0 here.
        RequestParams p = new RequestParams();
        p.put("id", fileId);
        p.put("filename", URLEncoder.encode(fileName));
        p.put("pathId", pathId);
        p.put("sizeInBytes", fileSize);
        p.put("isImage", 0);
        HttpRequestUtils.postLinkUrl(uploadApi, p, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int errcode = response.getInt("errcode");
                    // errmsg is read before errcode is checked, so a response without errmsg ends
                    // in the catch with no toast, even when errcode is 0.
                    String errmsg = response.getString("errmsg");
                    if (errcode == 0) {
                        ToastUtils.showToastOnUiThread(GroupFileDetailActivity.this, "成功保存到我的文件");
                    }
                    else {
                        ToastUtils.showToastOnUiThread(GroupFileDetailActivity.this, "保存失败原因：" + errmsg);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastOnUiThread(GroupFileDetailActivity.this, "保存到我的文件失败");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // The bottom tab is swapped for the progress layout before the request;
                // downloadFile swaps them back on its early return and in both result callbacks.
                bottomTab.setVisibility(View.INVISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);
                try {
                    // downloadApi, like previewPages below, comes from the base class.
                    downloadFile(downloadApi);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_save:
                saveToMyFiles();
                break;
            case R.id.file_detail_priview:
                try {
                    previewPages(obtainPagesApi);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_open:
                // The path is resolved again here, and nothing happens when the name is null or
                // lands outside the download directory.
                File path = getLocalFile();
                if (path != null) {
                    QrCardUtils.openFile(mContext, path);
                }
                break;
        }
    }

    /**下载文件
     * @param api 下载接口
     */
    public void downloadFile(String api) {
        String[] allowedContentTypes = new String[] { ".*" };
        requestParams = new RequestParams();
        requestParams.put("id", userId);
        File file = getLocalFile();
        // A null here means the name can't be placed inside the download directory, so the UI is
        // restored and no request is sent.
        if (file == null) {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
            bottomTab.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.INVISIBLE);
            return;
        }
        try {
            // Any existing copy is replaced by a new empty file before the request. An IOException
            // here is only logged and the download still goes ahead.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        HttpRequestUtils.postResource(api, requestParams, new FileResponseHandler(file, false, false) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, File file) {
                // This file is the handler's target. Deleting it removes the partial copy, so
                // initView won't later show the open button for it.
                file.delete();
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
                bottomTab.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    File file) {
                bottomTab.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, "已下载到\n" + getFileDir().getAbsolutePath(), Toast.LENGTH_LONG).show();
                // After a successful download the open button takes the place of the download
                // button, as initView would choose for an existing file.
                downloadButton.setVisibility(View.INVISIBLE);
                openButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The denominator is the totalSize string from the intent, not the totalSize
                // argument: 1024 bytes written with a "4096" extra shows "1024/4096".
                progressText.setText(bytesWritten + "/" + fileSize);
            }

        });
    }

}
