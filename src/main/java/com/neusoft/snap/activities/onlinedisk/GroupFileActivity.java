/*
 * Shows one directory of a group or two-user shared disk. It loads the directory's listing and
 * quota from the server and lets the user search, sort, create folders, multi-select and upload
 * into it. onCreate reads the target (group id or user pair, message type, path id, directory
 * name) from the Intent, builds the views, wires the listeners and calls loadFileList, which also
 * restores stored upload tasks into a header list. Files picked through request codes 1 and 2 go
 * through uploadFile, a direct request that drives the title bar and the static uploading flag;
 * image lists become UploadTaskVO jobs for UploadManager and are announced as UploadMsg events.
 * Annotated UI event handlers reload the listing after folder, rename, delete, move and upload
 * changes, while fileList is swapped to search results and cachedFiles keeps the last full
 * listing.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapters.FileListAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.multiselect.MultiSelectActivity;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.upload.UploadTaskCache;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own fields it uses the inherited sortType, currentDirId, bottomBar, sortIcon,
 * emptyText, titleText, rotateAnimation, pendingFileId and refreshTime, which onCreate, initView
 * and loadFileList assign.
 */
public class GroupFileActivity extends BaseFileListActivtiy {

    private Context mContext;
    /**
     * Action name that loadFileList posts; every reload uses it, including pull-to-refresh and the
     * reloads triggered by UI events.
     */
    private String listAction = "filelist";
    /**
     * Endpoint for single-file uploads from request codes 1 and 2; queued image uploads use
     * UrlBuilder.getSimpleUploadMirrorUrl() instead.
     */
    private String uploadFileUrl = "simpleupload";
    private PullToRefreshListViewGai fileListView;
    private FileListAdapter fileAdapter;
    private CategoryResponse categoryResponse;
    /**
     * The "0" default is replaced in onCreate by the PATH_ID extra. The value is sent as parentId
     * for listings and as pathId for uploads, and it is compared with each task's upload path to
     * decide which upload tasks appear here.
     */
    private String currentPathId = "0";
    /**
     * Static, so every instance of this activity shares the in-progress state. It is set in the
     * upload handler's onStart and cleared in onCancel, onSuccess and onFailure, and it is checked
     * by the title-bar button and by request code 1.
     */
    private static boolean uploading;
    private RequestHandle uploadRequest;// 文件上传请求句柄
    /**
     * Copy of the latest listing, taken before sorting so it keeps the server's order; it is put
     * back into fileList when the search box is emptied.
     */
    private ArrayList<FileVO> cachedFiles = new ArrayList<>();
    private Dialog loadingDialog = null;
    /**
     * Admin ids parsed from the "admins" field of listing and search replies; every
     * FileListAdapter built here receives this same list.
     */
    private List<String> adminIds = new ArrayList<>();
    private String creatorId;
    private String user1Id;
    private String user2Id;
    private String groupId;
    private String msgType;
    /**
     * Each of uploadFile, searchFiles and loadFileList replaces this with a fresh instance before
     * sending its request.
     */
    private RequestParams requestParams;
    SnapTitleBar titleBar = null;
    private String searchAction = "search";
    /**
     * Last text of the search box; a non-empty value switches the screen into search mode.
     */
    private String searchKeyword = "";
    private SearchEditText searchEdit;
    /**
     * Rows currently shown. The list is only changed in place with clear, addAll and sort, and
     * every FileListAdapter here is constructed with this same object, so notifyDataSetChanged is
     * enough after each change.
     */
    private ArrayList<FileVO> fileList = new ArrayList<>();

    private NoScrollListView uploadListView;//头部进行上传的文件
    private UploadTaskAdapter uploadAdapter;
    /**
     * Initial list handed to UploadTaskAdapter. loadUploadTasks later assigns the database result
     * to this field and passes each of its tasks to the adapter through addTask.
     */
    private List<UploadTaskVO> uploadTasks = new ArrayList<>();
    private View mHeaderView;
    private LinearLayout operateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk);
        // All target data comes from Intent extras. msgType decides whether requests send groupId
        // (when it equals "group") or the user1/user2 pair.
        creatorId = getIntent().getStringExtra(PanHelper.CREATOR_ID);
        user1Id = getIntent().getStringExtra(PanHelper.USER1);
        user2Id = getIntent().getStringExtra(PanHelper.USER2);
        groupId = getIntent().getStringExtra(PanHelper.GROUP_ID);
        msgType = getIntent().getStringExtra(PanHelper.MESSAGE_TYPE);
        // Overrides the "0" default; currentDirId holds the directory name that is used as the
        // title.
        currentPathId = getIntent().getStringExtra(PanHelper.PATH_ID);
        currentDirId = getIntent().getStringExtra(PanHelper.DIR_NAME);

        // initView must run first, because the listeners and loadFileList use the views,
        // loadingDialog and mContext it creates.
        initView();
        initListeners();

        // With showLoading true, the loading dialog is shown and a fresh adapter is built when the
        // reply arrives.
        loadFileList(listAction, currentPathId, true);
    }

    /**
     * Finds and prepares the views. It also assigns mContext and loadingDialog, which the request
     * callbacks rely on.
     */
    private void initView(){
        operateLayout = (LinearLayout) findViewById(R.id.operate);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(currentDirId);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an upload runs the button reads "取消" and cancels it.
                if (uploading && uploadRequest != null) {
                    uploadRequest.cancel(true);
                    return;
                }
                ImageSelectorActivity.a(getActivity(), 9, 1, false, false, true, false);
                // Logged only when the picker path is taken, not when an upload is being
                // cancelled.
                AnalyticsUtil.eventCustom("UPLOAD_FILE");
            }
        });
        searchEdit = (SearchEditText)findViewById(R.id.onlineDiskSearchEdt);
        mContext = this;
        loadingDialog = new LoadingDialog(this);
        fileListView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        fileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bottomBar = (LinearLayout) findViewById(R.id.iv_file_sort);
        sortIcon = (ImageView) findViewById(R.id.file_sort_icon);
        emptyText = (TextView) findViewById(R.id.iv_file_multi);
        titleText = (TextView) findViewById(R.id.iv_file_create);
        // The sort icon spins each time the order is toggled; the linear interpolator keeps the
        // spin at a constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        // Inflated against fileListView without attaching it, so the list's layout params apply.
        // The header holds the upload-task list and is removed while a search is active.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_online_disk,fileListView,false);
        uploadListView = (NoScrollListView)mHeaderView.findViewById(R.id.list_header_upload);
        uploadAdapter = new UploadTaskAdapter(getActivity(), uploadTasks);
        uploadListView.setAdapter(uploadAdapter);
        // Added here, before any adapter is set on fileListView by loadFileList or the search
        // watcher.
        fileListView.addHeaderView(mHeaderView);
    }

    private void initListeners(){

        fileListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with showLoading false, so no dialog appears and the request's onFinish
                // calls onRefreshComplete to end the pull indicator.
                loadFileList(listAction, currentPathId, false);
            }
        });

        // The view held in titleText opens CreateFolderActivity for the current path; this screen
        // reloads its listing when a CreateFolderSuccess event arrives.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
                intent.putExtra(PanHelper.PATH_ID, currentPathId);
                // Carries the group pan type plus the same target fields this screen sends with
                // its own requests.
                intent.putExtra(PanHelper.PAN_TYPE, PanHelper.PAN_TYPE_GROUP);
                intent.putExtra(PanHelper.MESSAGE_TYPE, msgType);
                intent.putExtra(PanHelper.GROUP_ID, groupId);
                intent.putExtra(PanHelper.USER1, user1Id);
                intent.putExtra(PanHelper.USER2, user2Id);
                startActivity(intent);
            }
        });

        // Toggles sortType between DESC and ASC and re-sorts in place; any other sortType value is
        // left as is. For example, DESC becomes ASC and the rows are re-sorted with
        // UploadTimeAscComparator.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortIcon.startAnimation(rotateAnimation);
                if (sortType.equals(PanHelper.DESC)){
                    sortType = PanHelper.ASC;
                }else if (sortType.equals(PanHelper.ASC)){
                    sortType = PanHelper.DESC;
                }
                sortFileList();
            }
        });

        // The view held in emptyText opens MultiSelectActivity with the current rows and target;
        // when the list is empty the click does nothing.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileList.size() == 0){

                }else {
                    MultiSelectActivity.start(GroupFileActivity.this, fileList, currentPathId, currentDirId,
                            "onlineDiskGroup", msgType, groupId, creatorId, user1Id, user2Id);
                }
            }
        });

        // The arrow changes only when the spin ends: the animation is cleared, then the icon is
        // set to up for DESC and down for ASC.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sortIcon.clearAnimation();
                if (sortType.equals(PanHelper.DESC)){
                    sortIcon.setBackgroundResource(R.drawable.time_sort_up_arrow);
                }else if (sortType.equals(PanHelper.ASC)){
                    sortIcon.setBackgroundResource(R.drawable.time_sort_down_arrow);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Runs a server search on every edit of the box.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchKeyword = s.toString();
                // A non-empty keyword hides the upload header, the upload button and the operate
                // bar, then searches with the dialog. An empty box restores them and puts
                // cachedFiles back, which are in server order rather than the sorted order shown
                // after a load.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    fileListView.removeHeaderView(mHeaderView);
                    titleBar.hideRightLayout();
                    operateLayout.setVisibility(View.GONE);
                    searchFiles(searchAction,true,searchKeyword);
                }else {
                    if( mHeaderView != null) {
                        fileListView.addHeaderView(mHeaderView);
                    }
                    titleBar.showRightLayout();
                    operateLayout.setVisibility(View.VISIBLE);
                    fileList.clear();
                    fileList.addAll(cachedFiles);
                    if (fileAdapter == null) {
                        // An adapter may not exist yet if no listing has loaded, so one is built
                        // here with the restored rows.
                        fileAdapter = new FileListAdapter(mContext, fileList, msgType, user1Id, user2Id, groupId, creatorId, adminIds);
                        fileListView.setAdapter(fileAdapter);
                    }else {
                        // Turns off the keyword highlighting left over from searchFiles.
                        fileAdapter.setHighlightEnabled(false);
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event){
        String groupExitReason = (String) event.getData("group_exit_reason_msg");
        String gpId = (String) event.getData("groupId");
        // Shows the group-change dialog only when the event's groupId matches this screen's group;
        // events for other groups are ignored.
        if (TextUtils.equals(gpId,groupId)){
            showGroupChangeInfoDialog(groupExitReason);
        }
    }

    /**
     * Sorts fileList in place by upload time, using the comparator that matches sortType, then
     * refreshes the adapter. Nothing happens when the list is empty or no adapter exists yet.
     */
    private void sortFileList(){
        if (fileList.size() == 0){

        }else if (fileAdapter == null){

        }else {
            if (sortType.equals(PanHelper.DESC)){
                Collections.sort(fileList, new UploadTimeDescComparator());
            }else if (sortType.equals(PanHelper.ASC)){
                Collections.sort(fileList, new UploadTimeAscComparator());
            }
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker does nothing.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // Code 1 returns a plain path in the "filePath" extra. The file is uploaded only
                // when no direct upload is already running.
                case 1:
                    if (data != null){
                        String path = data.getStringExtra("filePath");
                        if (StringUtils2.isEmpty(path)) {
                            Toast.makeText(GroupFileActivity.this, "找不到文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!uploading) {
                            File file = new File(path);
                            // Quota check. pendingFileId holds the server's sizeLimit and
                            // refreshTime its totalUsed (both set in loadFileList), so their
                            // difference is the space left, and a limit of -1 skips the check.
                            // Example: a limit of 1073741824 with 1000000000 used leaves 73741824,
                            // so an 80000000-byte file is refused.
                            if(file.length()>(pendingFileId-refreshTime)&&pendingFileId != -1L){
                                ToastUtils.showToastOnUiThread(GroupFileActivity.this, getResources().getString(R.string.pan_out_of_limit));
                                return;
                            }else{
                                // Second check against the per-file cap, applied whether the quota
                                // check passed or was skipped.
                                if(file.length()>PanHelper.MAX_UPLOAD_SIZE){
                                    ToastUtils.showToastOnUiThread(GroupFileActivity.this, getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                                    return;
                                }else{
                                    uploadFile(uploadFileUrl, currentPathId, new File(path));
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (data != null){
                        // Code 2 returns a content Uri, which FileUtils2.getFilePath resolves to a
                        // path; the same two size checks then apply.
                        String path = FileUtils2.getFilePath(data.getData());
                        if (StringUtils2.isEmpty(path)) {
                            Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File file = new File(path);
                        if(file.length()>(pendingFileId-refreshTime)&&pendingFileId != -1L){
                            ToastUtils.showToastOnUiThread(GroupFileActivity.this, getResources().getString(R.string.pan_out_of_limit));
                            return;
                        }else{
                            if(file.length()>PanHelper.MAX_UPLOAD_SIZE){
                                ToastUtils.showToastOnUiThread(GroupFileActivity.this, getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                                return;
                            }else{
                                uploadFile(uploadFileUrl, currentPathId, new File(path));
                            }
                        }
                    }
                    break;
                // Each non-empty path in the returned list becomes its own queued upload job
                // instead of a direct request.
                case ImageSelectorActivity.REQUEST_IMAGE:
                    if (data == null) {
                        return;
                    }
                    ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);
                    if(paths != null && paths.size()>0){
                        for(String path:paths) {
                            if (!TextUtils.isEmpty(path)) {
                                final RequestParams multiParams = new RequestParams();
                                File file = new File(path);
                                multiParams.put("pathId", currentPathId);
                                try {
                                    multiParams.put("mfiles", file);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (msgType.equals("group")) {
                                    multiParams.put("groupId", groupId);
                                } else {
                                    multiParams.put("user1", user1Id);
                                    multiParams.put("user2", user2Id);
                                }
                                // Uses the same key rule as loadUploadTasks (user2Id for "user",
                                // otherwise groupId), so the stored task is found again for this
                                // target and path.
                                String targetId = TextUtils.equals("user", msgType) ? user2Id : groupId;
                                UploadTaskVO task = new UploadTaskVO(targetId, msgType,
                                        UrlBuilder.getSimpleUploadMirrorUrl(), multiParams, path, file.getName(),
                                        currentPathId);
                                // UploadManager.init is called before every enqueue.
                                UploadManager.init();
                                UploadManager.enqueue(task);
                                // Storing the task lets loadUploadTasks restore it on the next
                                // listing load.
                                SnapDBManager.getInstance(SnapApplication.getInstance()).saveUploadTask(task);
                                UIEvent uploadEvent = new UIEvent();
                                uploadEvent.setType(UIEventType.UploadMsg);
                                // 6: 新增上传任务
                                uploadEvent.putData("uploadMsgType", 6);
                                uploadEvent.putData("uploadJob", task);
                                UIEventManager.getInstance().broadcast(uploadEvent);
                            }
                        }
                    }
            }
        }
    }

    /**
     * Sends one file directly, outside the upload queue, and aborts with a toast when offline.
     * Progress is shown in the title bar and broadcast as UploadProgressNotice events; the title
     * bar is reset when the request is cancelled, succeeds or fails.
     */
    private void uploadFile(final String updateUrl, String pathId, File file) {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams = new RequestParams();
        requestParams.put("pathId", pathId);
        // The "flag" parameter is sent only on this direct path; queued uploads do not include it.
        requestParams.put("flag", "zgwl");
        try {
            requestParams.put("mfiles", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (msgType.equals("group")) {
            requestParams.put("groupId", groupId);
        } else {
            requestParams.put("user1", user1Id);
            requestParams.put("user2", user2Id);
        }

        // One event instance is reused for every progress broadcast and the final broadcast of
        // this request.
        final UIEvent progressEvent = new UIEvent();
        progressEvent.setType(UIEventType.UploadProgressNotice);

        // The returned handle is kept so the title-bar button can cancel this request.
        uploadRequest = HttpRequestUtils.requestResourceSync(updateUrl, requestParams, new JsonResponseHandler() {

            @Override
            public void onStart() {
                uploading = true;
                // From here on, the right button's click cancels the request instead of opening
                // the picker.
                titleBar.setRightLayoutText("取消");
            }

            @Override
            public void onCancel() {
                uploading = false;
                titleBar.setTitle(currentDirId);
                titleBar.setRightLayoutText("");
                titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                ToastUtils.showToastOnUiThread(GroupFileActivity.this, "取消成功");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Readings past the total are ignored. Example: 512 of 2048 bytes gives 25.0,
                // truncated to 25, so the title shows "上传25%".
                if (bytesWritten > totalSize) {
                    return;
                }
                double count = ((bytesWritten * 1.0) / totalSize) * 100;
                int progress = (int) count;
                titleBar.setTitle("上传" + String.valueOf(progress) + "%");
                // 2: 上传进行中
                progressEvent.putData("type", 2);
                progressEvent.putData("progressMsg", "上传" + String.valueOf(progress) + "%");
                UIEventManager.getInstance().broadcast(progressEvent);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                try {
                    String errCode = jsonObject.getString("errcode");
                    String errMsg = jsonObject.getString("errmsg");
                    // The UI is reset before errcode is checked, so a server-side error also
                    // restores the upload button.
                    uploading = false;
                    titleBar.setTitle(currentDirId);
                    titleBar.setRightLayoutText("");
                    titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                    titleBar.setRightLayoutEnabled(true);
                    // Only errcode "0" counts as saved: the listing reloads with the dialog and
                    // UpdateTeamMainMsg is broadcast. Any other code shows errmsg instead.
                    if ("0".equals(errCode)) {
                        Toast.makeText(mContext, "文件上传保存成功", Toast.LENGTH_SHORT).show();
                        loadFileList(listAction, currentPathId, true);
                        UIEvent uiEvent = new UIEvent();
                        uiEvent.setType(UIEventType.UpdateTeamMainMsg);
                        UIEventManager.getInstance().broadcast(uiEvent);
                    } else {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Log.i("tag", s);
                uploading = false;
                titleBar.setTitle(currentDirId);
                titleBar.setRightLayoutText("");
                titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                titleBar.setRightLayoutEnabled(true);
                Toast.makeText(mContext, "上传文件失败", Toast.LENGTH_SHORT).show();
                Log.e("wm_upload", "/" + throwable);
            }

            @Override
            public void onFinish() {
                // 3: 上传结束
                progressEvent.putData("type", 3);
                // Sent whatever the outcome of the request.
                UIEventManager.getInstance().broadcast(progressEvent);
            }
        });
    }

    /**
     * Posts the keyword for this target and replaces fileList with the matches, sorted by FileVO's
     * natural order, with the keyword highlighted in the adapter. cachedFiles is left untouched so
     * the full listing can be restored. showLoading chooses between the dialog and the
     * pull-to-refresh indicator, as it does in loadFileList.
     */
    private void searchFiles(String action, final boolean showLoading, final String keyword) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if(!showLoading){
                fileListView.onRefreshComplete();
            }
            Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams = new RequestParams();
        requestParams.put("k", keyword);
        if(msgType.equals("group")){
            requestParams.put("groupId", groupId);
        }else{
            requestParams.put("user1", user1Id);
            requestParams.put("user2", user2Id);
        }
        HttpRequestUtils.postResource(action, requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                super.onSuccess(i, jsonObject);
                try {
                    String errCode = jsonObject.getString("errcode");
                    String errMsg = jsonObject.getString("errmsg");
                    // Admins are parsed before errcode is checked, so they are read even from
                    // error replies.
                    String members = jsonObject.getString("admins");
                    if (!TextUtils.isEmpty(members)) {
                        JSONArray jsonArray = new JSONArray(members);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            adminIds.add(jsonArray.get(j).toString());
                        }
                    }
                    if ("0".equals(errCode)) {
                        categoryResponse = new CategoryResponse();
                        categoryResponse.parseJson(jsonObject);
                        fileList.clear();
                        fileList.addAll(categoryResponse.getmFileVOs());
                        Collections.sort(fileList);

                        if (fileAdapter == null) {
                            fileAdapter = new FileListAdapter(mContext, fileList, msgType, user1Id, user2Id, groupId, creatorId, adminIds);
                            fileAdapter.setHighlightKeyword(keyword);
                            fileListView.setAdapter(fileAdapter);
                        } else {
                            fileAdapter.setHighlightKeyword(keyword);
                            fileAdapter.notifyDataSetChanged();
                        }

                        // fileList has already been cleared and refilled above, so an empty result
                        // leaves the list blank and the toast reports that nothing matched.
                        if(fileList == null || fileList.size() == 0){
                            ToastUtils.showToastOnUiThread(GroupFileActivity.this, "暂无要显示的数据");
                            return;
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(GroupFileActivity.this, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Dismissed in onFinish whether or not it was shown.
                loadingDialog.dismiss();
                if(!showLoading){
                    fileListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 加载上传任务
     */
    public void loadUploadTasks(){
        // Key rule shared with queued uploads: user2Id for "user", otherwise groupId. Tasks are
        // looked up by this id together with msgType and currentPathId.
        String msgId = user2Id;
        if(!TextUtils.equals("user", msgType)){
            msgId = groupId;
        }
        uploadTasks = SnapDBManager.getInstance(SnapApplication.getInstance()).queryUploadTasks(msgId, msgType, currentPathId);
        // If either the query result or the adapter is null, nothing is added. Otherwise each
        // stored task is enqueued and added to the header list; this runs at the start of every
        // loadFileList call.
        if(uploadTasks != null && uploadAdapter != null) {
            for(UploadTaskVO task:uploadTasks) {
                UploadManager.init();
                UploadManager.enqueue(task);
                uploadAdapter.addTask(task);
            }
        }
    }

    /**
     * Refreshes the upload tasks, then posts the listing request for parentId. On errcode "0" it
     * stores the quota, sets the title, replaces fileList and cachedFiles, and sorts fileList.
     * showLoading true always builds a new adapter, while false reuses the existing one and turns
     * off highlighting.
     */
    private void loadFileList(String action, String parentId, final boolean showLoading) {
        // Runs before the network check, so stored tasks are restored even when offline.
        loadUploadTasks();
        if (!NetworkUtils.isNetworkAvailable()) {
            if(!showLoading){
                fileListView.onRefreshComplete();
            }
            Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams = new RequestParams();
        requestParams.put("parentId", parentId);
        if(msgType.equals("group")){
            requestParams.put("groupId", groupId);
        }else{
            requestParams.put("user1", user1Id);
            requestParams.put("user2", user2Id);
        }
        HttpRequestUtils.postResource(action, requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                super.onSuccess(i, jsonObject);
                try {
                    String errCode = jsonObject.getString("errcode");
                    String errMsg = jsonObject.getString("errmsg");
                    String members = jsonObject.getString("admins");
                    if (!TextUtils.isEmpty(members)) {
                        JSONArray jsonArray = new JSONArray(members);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            adminIds.add(jsonArray.get(j).toString());
                        }
                    }
                    if ("0".equals(errCode)) {
                        // sizeLimit and totalUsed go into pendingFileId and refreshTime, which
                        // onActivityResult uses for its quota check.
                        pendingFileId = JsonUtils.getLong(jsonObject, "sizeLimit");
                        refreshTime = JsonUtils.getLong(jsonObject, "totalUsed");
                        DecimalFormat decimalFormat = new DecimalFormat("###0.0");
                        // The byte limit is shown in gigabytes with one decimal: 2147483648 gives
                        // 2.0, so "2.0G"; 1610612736 gives "1.5G".
                        String sizeLimitText = decimalFormat.format(((float) pendingFileId) / 1024 / 1024 / 1024) + "G";
                        titleBar.setTitle(currentDirId + "(" + CommonUtils.formatBytesShort(refreshTime) + "/" + sizeLimitText + ")");

                        categoryResponse = new CategoryResponse();
                        categoryResponse.parseJson(jsonObject);
                        fileList.clear();
                        fileList.addAll(categoryResponse.getmFileVOs());

                        // Copied before the sort, so cachedFiles keeps the server's order.
                        cachedFiles.clear();
                        cachedFiles.addAll(fileList);
                        Collections.sort(fileList);
                        if (showLoading) {
                            // A fresh adapter replaces any previous one, which drops any search
                            // highlighting.
                            fileAdapter = new FileListAdapter(mContext, fileList, msgType, user1Id, user2Id, groupId, creatorId, adminIds);
                            fileListView.setAdapter(fileAdapter);
                        } else {
                            if (fileAdapter == null) {
                                fileAdapter = new FileListAdapter(mContext, fileList, msgType, user1Id, user2Id, groupId, creatorId, adminIds);
                                fileListView.setAdapter(fileAdapter);
                                fileAdapter.notifyDataSetChanged();
                            }else {
                                // Clears the highlighting left over from a search.
                                fileAdapter.setHighlightEnabled(false);
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(GroupFileActivity.this, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                if (!showLoading) {
                    fileListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * This handler and the four below reload the current directory with the dialog after a change
     * reported through a UI event.
     */
    @UIEventHandler(UIEventType.CreateFolderSuccess)
    public void eventOnCreateFolderSuccess(UIEvent event) {
        Log.e("wm_pan", "CreateFolderSuccess");
        loadFileList(listAction, currentPathId, true);
    }

    @UIEventHandler(UIEventType.RenameFileSuccess)
    public void eventOnRenameFileSuccess(UIEvent event) {
        Log.e("wm_pan", "RenameFolderSuccess");
        loadFileList(listAction, currentPathId, true);
    }

    @UIEventHandler(UIEventType.DeleteFileSuccess)
    public void eventOnDeleteFileSuccess(UIEvent event) {
        loadFileList(listAction, currentPathId, true);
    }

    @UIEventHandler(UIEventType.PanMoveSuccess)
    public void eventOnPanMoveSuccess(UIEvent event) {
        Log.e("wm_pan", "MoveSuccess");
        loadFileList(listAction, currentPathId, true);
    }

    @UIEventHandler(UIEventType.MultiDeleteFileSuccess)
    public void eventOnMultiDeleteFileSuccess(UIEvent event) {
        Log.e("wm_pan", "MultiDeleteFileSuccess");
        loadFileList(listAction, currentPathId, true);
    }

    /**
     * Takes no action; direct upload progress is already shown through the title bar in
     * uploadFile.
     */
    @UIEventHandler(UIEventType.UploadProgressNotice)
    public void eventOnUploadProgress(UIEvent event) {

    }

    /**
     * 监听上传事件
     */
    @UIEventHandler(UIEventType.UploadMsg)
    public void eventOnUploadMsg(UIEvent event) {
        // Codes handled: 6 adds a task, 2 updates progress, 4 marks an error, 3 removes a finished
        // task, 5 refreshes the list; any other code is ignored.
        int type = event.getInt("uploadMsgType");
        if(6 == type){
            // 新增上传任务
            UploadTaskVO task = (UploadTaskVO) event.getData("uploadJob");
            if(task != null && uploadAdapter != null) {
                // Only tasks for the directory being viewed are added to the header list.
                if(TextUtils.equals(currentPathId, task.getUploadPathID())) {
                    uploadAdapter.addTask(task);
                }
            }
        }else if(2 == type){
            // 更新上传进度
            String uploadId = (String) event.getData("uploadId");
            // The progress value is unboxed from the event data.
            int progress = (int) event.getData("uploadProgress");
            if(uploadAdapter != null) {
                uploadAdapter.updateTask(2, uploadId, progress, "");
            }
        }else if(4 == type) {
            // 上传出错
            String uploadId = (String) event.getData("uploadId");
            String msg = (String) event.getData("uploadMsg");
            if(uploadId != null && uploadAdapter != null) {
                uploadAdapter.updateTask(4, uploadId, 0, msg);
            }
        }else if (3 == type) {
            // 移除上传任务
            String uploadId = (String) event.getData("uploadId");
            if(uploadAdapter != null) {
                uploadAdapter.removeTask(uploadId);
            }
            // The task is also dropped from UploadTaskCache.tasks, and the listing then reloads so
            // the uploaded file appears.
            UploadTaskCache.tasks.remove(uploadId);
            //重新加载列表
            loadFileList(listAction, currentPathId, true);
        }else if(5 == type){
            // 刷新上传列表
            if(uploadAdapter != null) {
                // Redraws the header list using the adapter's current tasks.
                uploadAdapter.notifyDataSetChanged();
            }
        }
    }

}
