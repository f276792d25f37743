/*
 * Shows one folder of the personal online disk as a pull-to-refresh list that the user can sort by
 * upload time, search by keyword, add folders to, multi-select from and upload into. loadFileList
 * fills both displayFiles, which the adapter shows, and allFiles, the folder snapshot that
 * clearing a search restores and multi-select receives; searchFiles replaces only displayFiles.
 * Picked images become background UploadTaskVO jobs, tracked in a header list through UploadMsg
 * events. Request codes 1 and 2 instead upload a single file directly, with progress and cancel
 * shown in the title bar. Events for create, rename, delete, move and finished uploads reload the
 * list.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.FileUtils2;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapters.OnlineDiskFileAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.multiselect.MultiSelectActivity;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskAdapter;
import com.neusoft.snap.upload.UploadTaskCache;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.vo.FileVO;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assigns the inherited fields folderId, currentDirId, sortType, pendingFileId and refreshTime,
 * plus the sort, multi-select and create views, in onCreate, initView and loadFileList before any
 * handler uses them.
 */
public class OnlineDiskActivity extends BaseFileListActivtiy {

    private PullToRefreshListViewGai listView;
    private SearchEditText searchEdit;
    private LinearLayout operateLayout;
    private NoScrollListView headerUploadList;
    private View mHeaderView;

    private Context mContext;

    private OnlineDiskFileAdapter fileListAdapter;
    private UploadTaskAdapter uploadAdapter;
    /**
     * Endpoint name passed as the url to HttpRequestUtils.postLinkUrl for every folder reload.
     */
    private String listType = "filelist";
    /**
     * Set only by uploadFile; while uploading is true, the title bar's right button cancels this
     * handle instead of opening the image selector.
     */
    private RequestHandle uploadRequest;// 文件上传请求句柄
    private RequestParams requestParams;//请求参数
    /**
     * Replaced on each successful list or search response and parsed from that JSON to obtain the
     * FileVO entries.
     */
    private CategoryResponse categoryResponse;
    // 显示所有文件
    private ArrayList<FileVO> allFiles = new ArrayList<FileVO>();
    //加载中提示框
    private Dialog loadingDialog = null;
    //来源页面标识
    private int fromHome = 1;
    /**
     * fromSource is read from the intent extra "from"; only a value equal to fromHome (1) hides
     * the upload button.
     */
    private int fromDefault = 0;
    private int fromSource = fromDefault;
    //文件上传的url
    private String uploadFileUrl = "simpleupload";
    /**
     * Besides the folder name, the title bar shows quota usage after a load, "上传N%" during a
     * direct upload, and a cancel button while that upload runs.
     */
    private SnapTitleBar titleBar = null;

    // 是否正在上传，默认是false
    private boolean uploading = false;

    /**
     * Read from PAN_SEND_MODE; when true, the page registers with PanHelper, hides the upload and
     * operate controls, and skips restoring background upload tasks in loadFileList.
     */
    boolean embedded = false;

    /**
     * Endpoint name for keyword search, posted with the keyword as parameter "k".
     */
    private String searchType = "search";
    private String searchKeyword = "";
    /**
     * The same list object is handed to every OnlineDiskFileAdapter, so loaders clear and refill
     * it in place rather than replacing it.
     */
    private ArrayList<FileVO> displayFiles = new ArrayList<FileVO>();
    /**
     * Given to UploadTaskAdapter at creation; loadUploadTasks later reassigns this field to the
     * database result and feeds each task to the adapter through updateTask.
     */
    private List<UploadTaskVO> uploadTasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk);
        //跳转接收
        folderId = getIntent().getStringExtra(PanHelper.CURRENT_PATH_ID);
        // The path name doubles as the title bar text and is restored there after an upload ends.
        currentDirId = getIntent().getStringExtra(PanHelper.CURRENT_PATH_NAME);
        embedded = getIntent().getBooleanExtra(PanHelper.PAN_SEND_MODE, false);
        if (embedded) {
            PanHelper.addActivity(this);
        }
        // Views, adapters and loadingDialog must exist before loadFileList runs, because its
        // callbacks and loadUploadTasks use titleBar, listView, loadingDialog and uploadAdapter.
        initView();
        initListeners();
        //加载列表
        loadFileList(listType, folderId, true);
    }

    /**
     * 初始化界面上视图对象.
     */
    private void initView() {
        mContext = OnlineDiskActivity.this;
        fromSource = getIntent().getIntExtra("from", fromDefault);//得到上个页面的传值
        // titlebar
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(currentDirId);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is a cancel control only while a direct upload is running, since
                // onStart sets uploading and relabels it 取消. Otherwise it opens the image
                // selector, whose batch result arrives in onActivityResult under REQUEST_IMAGE.
                if (uploading && uploadRequest != null) {
                    uploadRequest.cancel(true);
                    return;
                }
                ImageSelectorActivity.a(OnlineDiskActivity.this.getActivity(), 9, 1, false, false, true, false);
                AnalyticsUtil.eventCustom("UPLOAD_FILE");
            }
        });


        // A page opened from home lists files but offers no upload button.
        if (fromSource == fromHome) {
            titleBar.hideRightLayout();
        }

        loadingDialog = new LoadingDialog(this);

        // 取得文件列表展示视图
        searchEdit = (SearchEditText) findViewById(R.id.onlineDiskSearchEdt);
        listView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        bottomBar = (LinearLayout) findViewById(R.id.iv_file_sort);
        sortIcon = (ImageView) findViewById(R.id.file_sort_icon);
        // The rotation plays on each sort toggle; its end listener then swaps the arrow to match
        // the new sortType.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        LinearInterpolator mInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(mInterpolator);
        emptyText = (TextView) findViewById(R.id.iv_file_multi);
        titleText = (TextView) findViewById(R.id.iv_file_create);

        operateLayout = (LinearLayout) findViewById(R.id.operate);

        // Send mode is browse-only, so both the upload button and the operate bar are hidden. The
        // search watcher also leaves them hidden when the query is cleared.
        if (embedded) {
            titleBar.hideRightLayout();
            operateLayout.setVisibility(View.GONE);
        }

        // Inflated with attachToRoot false, so the header joins the list only through
        // addHeaderView. The search watcher removes it and adds it back.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_online_disk, listView, false);
        headerUploadList = (NoScrollListView) mHeaderView.findViewById(R.id.list_header_upload);
        uploadAdapter = new UploadTaskAdapter(getActivity(), uploadTasks);
        headerUploadList.setAdapter(uploadAdapter);
        listView.addHeaderView(mHeaderView);


    }

    private void initListeners() {

        // Pull-to-refresh passes showLoading=false, so no dialog appears and onFinish calls
        // onRefreshComplete to end the pull indicator.
        listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFileList(listType, folderId, false);
            }
        });

        // The new folder is made in CreateFolderActivity, which is given this folder's id; its
        // CreateFolderSuccess event reloads this list.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(OnlineDiskActivity.this, CreateFolderActivity.class);
                it.putExtra(PanHelper.CURRENT_PATH_ID, folderId);
                it.putExtra(PanHelper.PAN_TYPE, PanHelper.PERSONAL_PAN);
                startActivity(it);
            }
        });


        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-select always works on allFiles, the full folder from the last load, even
                // during a search; an empty folder makes the tap do nothing.
                if (allFiles.size() == 0) {
                    return;
                }
                MultiSelectActivity.start(OnlineDiskActivity.this, allFiles, folderId, currentDirId,
                        "onlineDiskPersonal", null, null, null, UserProfileManager.getInstance().getUserId2(), null);
            }
        });

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The click handler has already toggled sortType by the time the animation ends.
                // So DESC, meaning newest first, shows the up arrow, and ASC shows the down arrow.
                sortIcon.clearAnimation();
                if (sortType.equals(PanHelper.DESC)) {
                    sortIcon.setBackgroundResource(R.drawable.time_sort_up_arrow);
                } else if (sortType.equals(PanHelper.ASC)) {
                    sortIcon.setBackgroundResource(R.drawable.time_sort_down_arrow);
                }
            }
        });

        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortIcon.startAnimation(rotateAnimation);
                // Flips between DESC and ASC; any other sortType value is left as it is.
                if (sortType.equals(PanHelper.DESC)) {
                    sortType = PanHelper.ASC;
                } else if (sortType.equals(PanHelper.ASC)) {
                    sortType = PanHelper.DESC;
                }
                // Re-sorts only displayFiles; allFiles keeps the order from the last load.
                sortFileList();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change is handled here. A non-empty query hides the upload header and
                // controls and sends a server search with the loading dialog, so each keystroke
                // issues a request.
                searchKeyword = s.toString();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    listView.removeHeaderView(mHeaderView);
                    titleBar.hideRightLayout();
                    operateLayout.setVisibility(View.GONE);
                    searchFiles(searchType, true, searchKeyword);
                } else {
                    if (mHeaderView != null) {
                        listView.addHeaderView(mHeaderView);
                    }
                    if (!embedded) {
                        titleBar.showRightLayout();
                        operateLayout.setVisibility(View.VISIBLE);
                    }
                    // An empty query shows the last loaded folder again by copying allFiles back
                    // into the adapter's list in place, with no network call.
                    displayFiles.clear();
                    displayFiles.addAll(allFiles);
                    // The adapter can still be null if no load or search has succeeded yet.
                    if (fileListAdapter == null) {
                        fileListAdapter = new OnlineDiskFileAdapter(OnlineDiskActivity.this, displayFiles, folderId, embedded);
                        listView.setAdapter(fileListAdapter);
                    } else {
                        fileListAdapter.setSearchMode(false);
                        fileListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


    }

    private void goBack() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as the user backing out of a picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Batch result. Every non-empty path under OUTPUT_LIST becomes a background task
            // rather than being uploaded here.
            if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                // With no result Intent there is no file list to read, so nothing is queued.
                if (data == null) {
                    return;
                }
                // 获取返回的图片列表
                final ArrayList<String> resultList = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);
                String userId = UserProfileManager.getInstance().getUserId2();
                if (null != resultList && resultList.size() > 0) {
                    for (String uploadFilePath : resultList) {
                        // Empty entries are skipped, so one bad path does not stop the rest of the
                        // batch.
                        if(TextUtils.isEmpty(uploadFilePath)){
                            continue;
                        }
                        // Each file gets its own RequestParams, so the queued tasks share no
                        // request state with each other or with uploadFile.
                        RequestParams uploadParams = new RequestParams();//上传文件请求参数
                        File mFile = new File(uploadFilePath);
                        uploadParams.put("pathId", folderId);
                        try {
                            uploadParams.put("mfiles", mFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The task is keyed by user id, "psersonalPan" and folderId, the same
                        // triple that loadUploadTasks queries, so saved tasks reappear when this
                        // folder is opened again.
                        final UploadTaskVO newTask = new UploadTaskVO(userId, "psersonalPan", UrlBuilder.getSimpleUploadUrl(),
                                uploadParams, uploadFilePath, mFile.getName(), folderId);
                        UploadManager.getInstance().addTask(newTask);
                        // Persisting the task is what lets loadUploadTasks restore it on a later
                        // visit.
                        SnapDBManager.getInstance(SnapApplication.getInstance()).saveUploadTask(newTask);
                        UIEvent newEvent = new UIEvent();
                        newEvent.setType(UIEventType.UploadMsg);
                        // Type 6 is the add code that eventOnUploadMsg handles by inserting the
                        // task into the header list when its folder matches.
                        newEvent.putData("uploadMsgType", 6);
                        newEvent.putData("uploadJob", newTask);
                        UIEventManager.getInstance().broadcast(newEvent);
                    }
                }

                // Returning here keeps the image batch from falling through to the single-file
                // request codes below.
                return;
            }

            switch (requestCode) {
                // Request code 1 carries a local path under FILE_PATH. The request is silently
                // ignored while a direct upload is already running.
                case 1:
                    if (data != null) {
                        String filePath = data.getStringExtra(PanHelper.FILE_PATH);
                        if (StringUtils2.isEmpty(filePath)) {
                            Toast.makeText(OnlineDiskActivity.this, "找不到文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!uploading) {
                            File file = new File(filePath);
                            // Quota check, applied only when pendingFileId is not -1. For example,
                            // with pendingFileId 1000 and refreshTime 900, a 150-byte file exceeds
                            // the remaining 100 and is refused. The values come from sizeLimit and
                            // totalUsed in the last successful list load.
                            if (file.length() > pendingFileId - refreshTime && pendingFileId != -1) {
                                ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getResources().getString(R.string.pan_out_of_limit));
                                return;
                            }
                            // After the quota check, a file larger than PanHelper.MAX_UPLOAD_SIZE
                            // is refused even if the quota has room.
                            if (file.length() > PanHelper.MAX_UPLOAD_SIZE) {
                                ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                                return;
                            }
                            uploadFile(uploadFileUrl, folderId, new File(filePath));
                        }
                    }
                    break;
                // Request code 2 returns a content Uri, which FileUtils2 resolves to a path.
                // Unlike case 1, this branch does not check uploading before starting.
                case 2:
                    if (data != null) {
                        Uri uri = data.getData();
                        String imagePath = FileUtils2.getPathFromUri(uri);
                        if (StringUtils2.isEmpty(imagePath)) {
                            Toast.makeText(OnlineDiskActivity.this, "找不到图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File file = new File(imagePath);
                        if (file.length() > pendingFileId - refreshTime && pendingFileId != -1) {
                            ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getResources().getString(R.string.pan_out_of_limit));
                            return;
                        }
                        if (file.length() > PanHelper.MAX_UPLOAD_SIZE) {
                            ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                            return;
                        }
                        uploadFile(uploadFileUrl, folderId, new File(imagePath));
                    }
                    break;
            }
        }
    }

    /**
     * 上传文件.
     */
    private void uploadFile(String uploadUrl, String pathId, File file) {
        // Without a network the method returns before touching uploading or the title bar, so the
        // right button stays an upload button.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Overwrites the shared requestParams field that the list and search loaders also assign.
        requestParams = new RequestParams();//上传文件请求参数
        requestParams.put("pathId", pathId);
        try {
            requestParams.put("mfiles", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // One UIEvent is reused for every broadcast from this upload. The type key is overwritten
        // from 2 to 3, while progressMsg keeps its last value.
        final UIEvent event = new UIEvent();
        event.setType(UIEventType.UploadProgressNotice);
        // The returned handle is kept so the right button can cancel it; onCancel then resets the
        // title bar.
        uploadRequest = HttpRequestUtils.requestLinkSync(uploadUrl, requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                // Setting uploading here makes the right button cancel and makes request code 1
                // ignore new files until a terminal callback clears it.
                uploading = true;//正在上传
                titleBar.setRightLayoutText("取消");
            }

            @Override
            public void onCancel() {
                // A cancelled upload restores the folder title and upload icon and clears the 取消
                // label.
                uploading = false;
                titleBar.setTitle(currentDirId);
                titleBar.setRightLayoutText("");
                titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));

                ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, "取消成功");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                //当前进度大于总进度的时候，退出方法
                if (bytesWritten > totalSize) {
                    return;
                }
                // Integer percentage truncated from the byte ratio; for example, 512000 of 2048000
                // bytes gives 25.0, shown as "上传25%".
                double percentTemp = ((bytesWritten / (double) totalSize)) * 100;
                int percent = (int) percentTemp;
                titleBar.setTitle("上传" + String.valueOf(percent) + "%");
                Log.e("wm_upload", bytesWritten + "/" + totalSize);

                // Type 2 carries the progress text. This activity's own UploadProgressNotice
                // handler is empty, so only other listeners act on it.
                event.putData("type", 2);
                event.putData("progressMsg", "上传" + String.valueOf(percent) + "%");
                UIEventManager.getInstance().broadcast(event);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                try {
                    String errCode = jsonObject.getString("errcode");
                    String errMsg = jsonObject.getString("errmsg");
                    uploading = false;
                    titleBar.setTitle(currentDirId);
                    titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                    titleBar.setRightLayoutEnabled(true);

                    // An errcode of "0" means the server saved the file. The reload then also
                    // refreshes the used/limit figures in the title.
                    if ("0".equals(errCode)) {
                        Toast.makeText(mContext, "文件上传保存成功", Toast.LENGTH_SHORT).show();
                        loadFileList(listType, folderId, true);
                    } else {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                // A failure restores the same title bar state as success, so another upload can
                // start.
                uploading = false;
                titleBar.setTitle(currentDirId);
                titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                titleBar.setRightLayoutEnabled(true);
                Toast.makeText(mContext, "上传文件失败", Toast.LENGTH_SHORT).show();
                Log.e("wm_upload", "/" + error);
            }

            @Override
            public void onFinish() {
                // Type 3 is broadcast after the upload ends, whatever the outcome.
                event.putData("type", 3);
                UIEventManager.getInstance().broadcast(event);
            }
        });
    }

    /**
     * Puts later upload times first by comparing file2 to file1; sortFileList and both loaders use
     * it when sortType is DESC.
     */
    public static final class UploadTimeAscComparator implements
            Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            FileVO file1 = (FileVO) o1;
            FileVO file2 = (FileVO) o2;
            int result = compareUploadTime(file1, file2);
            return result;
        }

        /**
         * 比较文件上传时间
         */
        public int compareUploadTime(FileVO file1, FileVO file2) {
            /* 空值排序 */
            if (file2.getUploadTime() == null || file1.getUploadTime() == null) {
                // Any entry with a null upload time goes to compareMissingUploadTime, so compareTo
                // is never called with null.
                return compareMissingUploadTime(file1, file2);
            }
            // For example, if file1 was uploaded before file2, the result is positive and file2
            // sorts ahead.
            return file2.getUploadTime().compareTo(file1.getUploadTime());
        }
    }

    /**
     * Puts earlier upload times first. Equal times return 0.
     */
    public static final class UploadTimeDescComparator implements
            Comparator {
        /**
         * Used when sortType is ASC in sortFileList, and for any value other than DESC in the two
         * loaders.
         */
        @Override
        public int compare(Object o1, Object o2) {
            FileVO file1 = (FileVO) o1;
            FileVO file2 = (FileVO) o2;
            int result = compareUploadTime(file1, file2);
            return result;
        }

        /**
         * 比较文件上传时间
         */
        public int compareUploadTime(FileVO file1, FileVO file2) {
            /* 空值排序 */
            if (file2.getUploadTime() == null || file1.getUploadTime() == null) {
                // Null upload times take the same shared path as the newest-first comparator.
                return compareMissingUploadTime(file1, file2);
            }
            // file1 earlier gives a negative value, so file1 sorts first.
            return file1.getUploadTime().compareTo(file2.getUploadTime());
        }
    }


    /**
     * Does nothing when the list is empty or no adapter has been set, because there would be no
     * list view to refresh.
     */
    private void sortFileList() {
        if (displayFiles.size() == 0) {
            return;
        }
        if (fileListAdapter == null) {
            return;
        }
        // DESC means newest first and so uses UploadTimeAscComparator; ASC uses
        // UploadTimeDescComparator.
        if (sortType.equals(PanHelper.DESC)) {
            Collections.sort(displayFiles, new UploadTimeAscComparator());
        } else if (sortType.equals(PanHelper.ASC)) {
            Collections.sort(displayFiles, new UploadTimeDescComparator());
        }
        fileListAdapter.notifyDataSetChanged();
    }

    /**
     * Follows the same pattern as loadFileList. showLoading decides between the dialog and ending
     * the pull indicator, but the result replaces only displayFiles.
     */
    private void searchFiles(String url, final boolean showLoading, final String keyword) {
        if (!NetworkUtils.isNetworkAvailable()) {
            // The offline path must end a pull refresh itself, because no handler callback will
            // run.
            if (!showLoading) {
                listView.onRefreshComplete();
            }
            Toast.makeText(OnlineDiskActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams = new RequestParams();//请求参数
        requestParams.put("k", keyword);
        HttpRequestUtils.postLinkUrl(url, requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onFinish() {
                // The dialog is dismissed on every finish, even when it was never shown.
                loadingDialog.dismiss();
                if (!showLoading) {
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                Toast.makeText(OnlineDiskActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                try {
                    String errCode = jsonObject.getString("errcode");
                    String errMsg = jsonObject.getString("errmsg");
                    if ("0".equals(errCode)) {
                        categoryResponse = new CategoryResponse();
                        categoryResponse.parseJson(jsonObject);
                        displayFiles.clear();
                        // allFiles is left unchanged, so clearing the query brings back the full
                        // folder.
                        displayFiles.addAll(categoryResponse.getmFileVOs());
                        // Results are sorted like a folder load: DESC is newest first, and every
                        // other value is oldest first.
                        if (sortType.equals(PanHelper.DESC)) {
                            Collections.sort(displayFiles, new UploadTimeAscComparator());
                        } else {
                            Collections.sort(displayFiles, new UploadTimeDescComparator());
                        }
                        if (fileListAdapter == null) {
                            fileListAdapter = new OnlineDiskFileAdapter(OnlineDiskActivity.this, displayFiles, folderId, embedded);
                            // The keyword is set on the adapter both when it is created and when
                            // it is reused, so matches can be marked in either case.
                            fileListAdapter.setSearchKeyword(keyword);
                            listView.setAdapter(fileListAdapter);
                        } else {
                            fileListAdapter.setSearchKeyword(keyword);
                            fileListAdapter.notifyDataSetChanged();
                        }
                        if (null == displayFiles || displayFiles.size() == 0) {
                            // A successful search with no matches shows a toast, and the list is
                            // left empty.
                            ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, "暂无要显示的数据");
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Restores this folder's saved background uploads for the current user. Each task is
     * registered with UploadManager and shown in the header list. It runs on every loadFileList
     * outside send mode.
     */
    public void loadUploadTasks() {
        String userId = UserProfileManager.getInstance().getUserId2();
        uploadTasks = SnapDBManager.getInstance(SnapApplication.getInstance())
                .queryUploadTasks(userId, "psersonalPan", folderId);
        // A null query result or a missing adapter ends the restore before any task is registered.
        if (uploadTasks == null || uploadAdapter == null) return;


        for (UploadTaskVO task : uploadTasks) {
            UploadManager.getInstance().addTask(task);
            uploadAdapter.updateTask(task);
        }
    }

    /**
     * Clears and refills displayFiles and allFiles from the server and refreshes the quota shown
     * in the title. With showLoading true it shows a dialog and always installs a new adapter;
     * with false it ends the pull indicator and reuses the existing adapter.
     */
    private void loadFileList(String url, String pathId, final boolean showLoading) {
        // Upload tasks are restored before the network check, so queued uploads still show when
        // the device is offline.
        if (!embedded) {
            loadUploadTasks();
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            if (!showLoading) {
                listView.onRefreshComplete();
            }
            Toast.makeText(OnlineDiskActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        requestParams = new RequestParams();
        // Unlike search, the folder request is keyed by "parentId".
        requestParams.put("parentId", pathId);
        HttpRequestUtils.postLinkUrl(url, requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                if (!showLoading) {
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                Toast.makeText(OnlineDiskActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                try {
                    String errCode = jsonObject.getString("errcode");
                    String errMsg = jsonObject.getString("errmsg");
                    if ("0".equals(errCode)) {
                        // sizeLimit and totalUsed are saved here for the quota check in
                        // onActivityResult.
                        pendingFileId = JsonUtils.getLong(jsonObject, "sizeLimit");
                        refreshTime = JsonUtils.getLong(jsonObject, "totalUsed");
                        //数据格式化
                        DecimalFormat df = new DecimalFormat("###0.0");
                        // The limit is shown in gigabytes with one decimal; for example,
                        // 10737418240 bytes becomes "10.0G". Used space is formatted by
                        // CommonUtils.formatBytesShort.
                        String size = df.format(pendingFileId / 1024f / 1024f / 1024f) + "G";
                        titleBar.setTitle(currentDirId+"("+CommonUtils.formatBytesShort(refreshTime)+"/"+size+")");
                        categoryResponse = new CategoryResponse();
                        categoryResponse.parseJson(jsonObject);
                        displayFiles.clear();
                        displayFiles.addAll(categoryResponse.getmFileVOs());
                        if (sortType.equals(PanHelper.DESC)) {
                            Collections.sort(displayFiles, new UploadTimeAscComparator());
                        } else {
                            Collections.sort(displayFiles, new UploadTimeDescComparator());
                        }
                        // allFiles is refreshed only here, after sorting, so a search or a clear
                        // query starts from this snapshot.
                        allFiles.clear();
                        allFiles.addAll(displayFiles);

                        // A dialog load installs a new adapter on the refilled list. A pull
                        // refresh reuses the existing adapter and leaves search mode.
                        if (showLoading) {
                            fileListAdapter = new OnlineDiskFileAdapter(OnlineDiskActivity.this, displayFiles, folderId, embedded);
                            listView.setAdapter(fileListAdapter);
                        } else {
                            if (fileListAdapter == null) {
                                fileListAdapter = new OnlineDiskFileAdapter(OnlineDiskActivity.this, displayFiles, folderId, embedded);
                                listView.setAdapter(fileListAdapter);
                                fileListAdapter.notifyDataSetChanged();
                            } else {
                                fileListAdapter.setSearchMode(false);
                                fileListAdapter.notifyDataSetChanged();
                            }

                        }
                    } else {

                        ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * create folder success.
     */
    @UIEventHandler(UIEventType.CreateFolderSuccess)
    public void eventOnCreateFolderSuccess(UIEvent event) {
        Log.e("wm_pan", "CreateFolderSuccess");
        // Reloads with the dialog so that the new folder appears.
        loadFileList(listType, folderId, true);
    }

    /**
     * rename folder success.
     */
    @UIEventHandler(UIEventType.RenameFileSuccess)
    public void eventOnRenameFileSuccess(UIEvent event) {
        Log.e("wm_pan", "RenameFolderSuccess");
        loadFileList(listType, folderId, true);
    }

    /**
     * delete file success.
     */
    @UIEventHandler(UIEventType.DeleteFileSuccess)
    public void eventOnDeleteFileSuccess(UIEvent event) {
        // Reloads with the dialog so that the deleted file disappears from the list.
        loadFileList(listType, folderId, true);
    }

    /**
     * A move elsewhere removes the entry from this folder, so the list is reloaded.
     */
    @UIEventHandler(UIEventType.PanMoveSuccess)
    public void eventOnPanMoveSuccess(UIEvent event) {
        Log.e("wm_pan", "MoveSuccess");
        loadFileList(listType, folderId, true);
    }

    @UIEventHandler(UIEventType.MultiDeleteFileSuccess)
    public void eventOnMultiDeleteFileSuccess(UIEvent event) {
        Log.e("wm_pan", "MultiDeleteFileSuccess");
        loadFileList(listType, folderId, true);
    }

    /**
     * Left empty; direct-upload progress is already written to the title bar inside uploadFile.
     */
    @UIEventHandler(UIEventType.UploadProgressNotice)
    public void eventOnUploadProgress(UIEvent event) {

    }

    @UIEventHandler(UIEventType.UploadMsg)
    public void eventOnUploadMsg(UIEvent event) {


        // Message types handled here are 6 (add a task), 2 (progress), 4 (a message with progress
        // 0), 3 (task finished) and 5 (redraw the header list). Other values are ignored.
        int type = event.getInt("uploadMsgType");
        //添加操作
        if (6 == type) {
            UploadTaskVO newtask = (UploadTaskVO) event.getData("uploadJob");
            if (newtask == null || uploadAdapter == null) return;
            // Only tasks targeting the currently shown folder join this page's header list.
            if (!TextUtils.equals(folderId, newtask.getUploadPathID())) return;

            uploadAdapter.updateTask(newtask);

        }//进行中
        else if (2 == type) {
            String taskId = (String) event.getData("uploadId");
            int progress = (int) event.getData("uploadProgress");
            if (uploadAdapter == null) return;
            // Progress is applied by task id; an unknown id is left to the adapter.
            uploadAdapter.updateProgress(type, taskId, progress, "");

        } else if (4 == type) {
            String taskId = (String) event.getData("uploadId");
            String msg = (String) event.getData("uploadMsg");
            // Type 4 requires a task id, unlike type 2, which passes whatever id it receives.
            if (taskId == null || uploadAdapter == null) return;
            uploadAdapter.updateProgress(type, taskId, 0, msg);


        } else if (3 == type) {
            String itemId = (String) event.getData("uploadId");
            if (uploadAdapter != null) {
                uploadAdapter.removeTask(itemId);
            }
            // The finished task is also removed from the shared UploadTaskCache. The list is then
            // reloaded so the uploaded file appears.
            UploadTaskCache.tasks.remove(itemId);
            loadFileList(listType, folderId, true);

        } else if (5 == type) {
            if (uploadAdapter == null) return;
            // Type 5 only asks the adapter to redraw its current tasks.
            uploadAdapter.notifyDataSetChanged();
        }
    }


}
