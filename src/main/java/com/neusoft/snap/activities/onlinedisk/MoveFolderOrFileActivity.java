/*
 * Lets the user pick a destination folder in a network disk and moves the selected files and
 * folders there. Each instance lists the folder named by its launching intent. Tapping a subfolder
 * starts another instance of this activity and passes along the same selection, disk type
 * (personal or group), conversation ids and multi-select flag. Every instance registers with
 * PanHelper, so a successful move can finish the whole stack of pickers at once and then broadcast
 * the result. Listing sends a GET keyed by parentId. Moving sends either one POST per item or, in
 * multi-select mode, a folder batch followed by a file batch. Personal disks use link URLs and
 * group disks use resource URLs.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择目标文件夹，并将网盘中选中的文件／文件夹移动到该文件夹。
 */
public class MoveFolderOrFileActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar = null;
    private Dialog loadingDialog = null;
    private ConfirmDialog confirmDialog;
    private TextView moveButton; // 移动按钮
    private TextView createButton; // 创建按钮
    private FileListAdapter listAdapter;
    private PullToRefreshListViewGai listView;

    /**
     * Server action names: listAction serves both the first load and pull-to-refresh, and the
     * single-item pair is chosen per item by its file type.
     */
    private String listAction = "filelist";
    private String moveFileAction = "move";
    private String moveDirAction = "movedir";
    /**
     * The two batch actions are used only when multiSelect is set: folders go first through the
     * folder action, and files follow only after that succeeds.
     */
    private String batchMoveFileAction = "mmove";
    private String batchMoveDirAction = "mmovedir";
    private CategoryResponse categoryResponse;
    /**
     * The adapter keeps a reference to this same list, so loadFileList refills it in place and a
     * notify is enough to redraw the rows.
     */
    private List<FileVO> fileList = new ArrayList<FileVO>();
    /**
     * onCreate replaces this default with the intent's list, and the list is then forwarded
     * unchanged to every child picker.
     */
    private ArrayList<FileVO> selectedFiles = new ArrayList<FileVO>(); // 需移动的文件
    /**
     * Overwritten on each pass of the moveSelected loop; it holds only the type of the item being
     * sent.
     */
    private String fileType = ""; // 文件类型
    /**
     * Holds two roles: it is the parentId when listing and the destination for every move request
     * from this screen.
     */
    private String currentFolderId = "0";
    private String pathName = ""; // 当前文件夹名称
    /**
     * Compared with equals against PERSONAL_PAN and GROUP_PAN, so the launching intent must supply
     * it. It picks the URL family for listing, moving and thumbnails.
     */
    private String sourceType = "";
    /**
     * Read only for group-disk listing: "group" sends groupId, and any other value sends the user1
     * and user2 pair.
     */
    private String msgType = "";
    private String user1Id = "";
    private String user2Id = "";
    private String groupId = "";
    /**
     * Decides on confirm whether batchMoveSelected or moveSelected runs.
     */
    private boolean multiSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_pan);

        // Registered first so that PanHelper.finishActivities can close this picker along with its
        // parents once a move succeeds.
        PanHelper.addActivity(this);
        currentFolderId = getIntent().getStringExtra(PanHelper.CURRENT_PATH_ID);
        pathName = getIntent().getStringExtra(PanHelper.CURRENT_PATH_NAME);
        // Unchecked cast: the extra must be a serialized ArrayList of FileVO, and it replaces the
        // empty list set in the field.
        selectedFiles = (ArrayList<FileVO>)getIntent().getSerializableExtra(PanHelper.MOVE_FILE_LIST);
        sourceType = getIntent().getStringExtra(PanHelper.PAN_TYPE);
        msgType = getIntent().getStringExtra(PanHelper.MESSAGE_TYPE);
        user1Id = getIntent().getStringExtra(PanHelper.PERSONAL_ID);
        user2Id = getIntent().getStringExtra(PanHelper.TARGET_USER_ID);
        groupId = getIntent().getStringExtra(PanHelper.GROUP_ID);
        multiSelect = getIntent().getBooleanExtra(PanHelper.MULTI_MODE, false);

        initView();

        // Passing true makes the first load show the loading dialog and install a fresh adapter,
        // rather than ending a pull-to-refresh animation.
        loadFileList(listAction, currentFolderId, true);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the shared activity stack no longer holds a picker
        // that is closing.
        PanHelper.removeActivity(this);
        super.onDestroy();
    }

    private void initView() {
        // Created once and reused by every loadFileList call, which shows it only for the first
        // load and dismisses it in onFinish.
        loadingDialog = new LoadingDialog(this);
        listView = (PullToRefreshListViewGai) findViewById(R.id.mListView);

        //禁止OverScroll模式
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //设置listView监听器
        listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //重新拉去数据
                loadFileList(listAction, currentFolderId, false);
            }
        });

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(pathName); // 显示文件夹名称
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // 确定移动到此文件夹
        moveButton = (TextView) findViewById(R.id.tvMove);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The move always targets currentFolderId, the folder this screen is listing.
                showConfirmDialog(getString(R.string.confirm_move_to_current_file));
            }
        });
        createButton = (TextView) findViewById(R.id.tvCreate);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Builds a new dialog each time and stores it in the field, so the confirm listener can
     * dismiss the instance being shown.
     */
    private void showConfirmDialog(String content) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(content);
        confirmDialog.setTitle(R.string.confirm_tip);

        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before any request is sent, so the dialog is closed whether or not the
                // move then succeeds.
                confirmDialog.dismiss();
                if(multiSelect){
                    batchMoveSelected();
                }else {
                    moveSelected();
                }
            }
        });

        confirmDialog.show();
    }

    /**
     * Sorts the selection into folder ids (getId) and file uids (getUid); items of any other type
     * are dropped. Example: two folders and three files give one folder-batch POST with two ids
     * and, if it succeeds, one file-batch POST with three uids.
     */
    private void batchMoveSelected() {

        final List<String> dirIds = new ArrayList<String>();
        final List<String> fileIds = new ArrayList<String>();
        // Checked before any request is built; when offline the user only sees a toast, and the
        // picker stays open.
        if(!NetworkUtils.isNetworkAvailable()){
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
            return;
        }
        final RequestParams params = new RequestParams();
        // Two separate parameter sets, one for the folder batch and one for the file batch. They
        // are final so the nested callbacks can fill and send the second one.
        final RequestParams param = new RequestParams();
        for(FileVO vo : selectedFiles){
            if(vo.getFileType().equals("dir")){
                dirIds.add(vo.getId());
            }else if(vo.getFileType().equals("file")){
                fileIds.add(vo.getUid());
            }
        }
        if(sourceType.equals(PanHelper.PERSONAL_PAN)){
            // Folder ids are combined into one value by StringUtils2.join; parentId carries the
            // destination.
            params.put("pathIds", StringUtils2.join(dirIds,"",""));
            params.put("parentId",currentFolderId);
            HttpRequestUtils.postLinkUrl(batchMoveDirAction, params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try{
                        // A folder move the server refuses moves nothing more.
                        if (!"0".equals(response.optString("errcode"))) {
                            Toast.makeText(getActivity(), response.optString("errmsg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // With no files selected, the folder batch alone counts as full success
                        // and the stack is closed right away.
                        if(fileIds!= null && fileIds.size() > 0) {
                            param.put("ids", StringUtils2.join(fileIds, "", ""));
                            param.put("pathId", currentFolderId);
                            HttpRequestUtils.postLinkUrl(batchMoveFileAction, param, new JsonResponseHandler() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    super.onSuccess(statusCode, response);
                                    if ("0".equals(response.optString("errcode"))) {
                                        // Finishes every registered picker before broadcasting, so
                                        // listeners of the broadcast see the picker stack already
                                        // closing.
                                        PanHelper.finishActivities(PanHelper.getActivityStack());
                                        PanHelper.broadcastPanMoveSuccess();
                                    } else {
                                        Toast.makeText(getActivity(), response.optString("errmsg"), Toast.LENGTH_SHORT).show();
                                    }
                                }


                                @Override
                                public void onFailure(Throwable throwable, String responseString) {
                                    Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // 只移动了文件夹，没有文件需要移动
                            PanHelper.finishActivities(PanHelper.getActivityStack());
                            PanHelper.broadcastPanMoveSuccess();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable throwable, String responseString) {
                    // Nothing moved: the picker stays open and says so.
                    Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                }
            });
        }else if(sourceType.equals(PanHelper.GROUP_PAN)) {
            // Sent to the resource URL with the same fields as the personal branch; no group or
            // user ids are added for batch moves.
            params.put("pathIds", StringUtils2.join(dirIds, "", ""));
            params.put("parentId", currentFolderId);
            HttpRequestUtils.postResourceUrl(batchMoveDirAction, params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        // A folder move the server refuses moves nothing more.
                        if (!"0".equals(response.optString("errcode"))) {
                            Toast.makeText(getActivity(), response.optString("errmsg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The file batch is chained the same way as in the personal branch and
                        // reuses the folder batch's destination id.
                        param.put("ids", StringUtils2.join(fileIds, "", ""));
                        param.put("pathId", currentFolderId);
                        HttpRequestUtils.postResourceUrl(batchMoveFileAction, param, new JsonResponseHandler() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                super.onSuccess(statusCode, response);
                                if ("0".equals(response.optString("errcode"))) {
                                    // Success is judged only by the file batch's errcode, because
                                    // the folder batch has already returned "0" by this point.
                                    PanHelper.finishActivities(PanHelper.getActivityStack());
                                    PanHelper.broadcastPanMoveSuccess();
                                } else {
                                    Toast.makeText(getActivity(), response.optString("errmsg"), Toast.LENGTH_SHORT).show();
                                }
                            }


                            @Override
                            public void onFailure(Throwable throwable, String responseString) {
                                Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable throwable, String responseString) {
                    // Nothing moved: the picker stays open and says so.
                    Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 调用接口实现文件／文件夹移动，传递目标文件夹ID
     */
    private void moveSelected() {
        // Sends one independent request per selected item. Each success handler finishes the
        // picker stack and broadcasts on its own, without waiting for the other items.
        for (FileVO file : selectedFiles) {
            if(sourceType.equals(PanHelper.PERSONAL_PAN)){
                final RequestParams params = new RequestParams();
                String actionString = "";
                fileType = file.getFileType();
                // A file is sent as its uid under "id", with the destination under "pathId".
                if (fileType.equals("file")) { // 文件移动
                    actionString = 	moveFileAction;
                    params.put("pathId", currentFolderId);  // 移动到当前文件夹
                    params.put("id", file.getUid());
                } else if (fileType.equals("dir")) { // 文件夹移动
                    // A folder uses the keys differently: "pathId" is the folder's own id, and
                    // "parentId" is the destination.
                    params.put("pathId", file.getId()); // 需移动的文件ID
                    params.put("parentId", currentFolderId); // 移动到的文件夹ID
                    actionString = moveDirAction;
                }

                HttpRequestUtils.postLinkUrl(actionString, params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, org.json.JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            // getString throws JSONException when either key is missing. The catch
                            // below then only prints it, so the user sees no toast.
                            String errcode = response.getString("errcode");
                            String errmsg = response.getString("errmsg");
                            // 0 为成功
                            if ("0".equals(errcode)) {
                                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                PanHelper.finishActivities(PanHelper.getActivityStack());
                                PanHelper.broadcastPanMoveSuccess();
                            } else {
                                Toast toast = Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable, String responseString) {
                        Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }else if (sourceType.equals(PanHelper.GROUP_PAN)){
                // Same parameter mapping as the personal branch, but posted to the resource URL
                // family.
                final RequestParams params = new RequestParams();
                String actionString = "";
                fileType = file.getFileType();
                if (fileType.equals("file")) { // 文件移动
                    actionString = 	moveFileAction;
                    params.put("pathId", currentFolderId);  // 移动到当前文件夹
                    params.put("id", file.getUid());
                } else if (fileType.equals("dir")) { // 文件夹移动
                    params.put("pathId", file.getId()); // 需移动的文件ID
                    params.put("parentId", currentFolderId); // 移动到的文件夹ID
                    actionString = moveDirAction;
                }
                HttpRequestUtils.postResourceUrl(actionString, params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, org.json.JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            String errcode = response.getString("errcode");
                            String errmsg = response.getString("errmsg");
                            // 0 为成功
                            if ("0".equals(errcode)) {
                                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                PanHelper.finishActivities(PanHelper.getActivityStack());
                                PanHelper.broadcastPanMoveSuccess();
                            } else {
                                Toast toast = Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable, String responseString) {
                        Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        }
    }


    /**
     * 根据目录编号加载二级文件列表数据
     * @param action 操作名称
     */
    private void loadFileList(String action, final String parentId, final boolean showLoading) {
        if(!NetworkUtils.isNetworkAvailable()){
            // Only the refresh path has a running animation to stop; the first load has not shown
            // its dialog yet because the request is never sent.
            if(!showLoading){
                listView.onRefreshComplete();//停止加载动画
            }
            Toast toast4Error = Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            toast4Error.show();
            return;
        }
        RequestParams params = new RequestParams();
        String urlString = "";
        // A personal disk lists by parentId alone.
        if (sourceType.equals(PanHelper.PERSONAL_PAN)){ // 个人网盘
            params.put("parentId", parentId);
            urlString =  HttpRequestUtils.buildLinkUrl(action);
        }else if (sourceType.equals(PanHelper.GROUP_PAN)){ // 群组网盘
            urlString = HttpRequestUtils.buildResourceUrl(action);
            params.put("parentId",parentId);
            // A group disk also identifies the conversation: "group" sends groupId, and any other
            // msgType sends both user ids.
            if(msgType.equals("group")){
                params.put("groupId", groupId);
            }else{
                params.put("user1", user1Id);
                params.put("user2",user2Id);
            }
        }
        HttpRequestUtils.sendGet(urlString, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if(showLoading){
                    loadingDialog.show();
                }
            }
            @Override
            public void onSuccess(int statusCode, org.json.JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String errcode = response.getString("errcode");
                    String errmsg = response.getString("errmsg");
                    if ("0".equals(errcode)){
                        categoryResponse = new CategoryResponse();
                        categoryResponse.parseJson(response);
                        // Refills the shared list in place, so an existing adapter sees the new
                        // rows after notifyDataSetChanged.
                        fileList.clear();
                        fileList.addAll(categoryResponse.getmFileVOs());
                        // Uses FileVO's natural ordering, so FileVO must implement Comparable.
                        Collections.sort(fileList);
                        // The first load always installs a new adapter. A refresh reuses the
                        // existing one, or creates one if no earlier load ever succeeded.
                        if(showLoading){
                            listAdapter = new FileListAdapter(fileList);
                            listView.setAdapter(listAdapter);
                        }else{
                            if(listAdapter == null){
                                listAdapter = new FileListAdapter(fileList);
                                listView.setAdapter(listAdapter);
                                listAdapter.notifyDataSetChanged();//通知数据有更新
                            }else{
                                listAdapter.notifyDataSetChanged();//通知数据有更新
                            }
                        }

                    } else {
                        // On a non-zero errcode the previous rows stay on screen unchanged.
                        Toast toast = Toast.makeText(getActivity(),  errmsg, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable throwable, String responseString) {
                Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog and the refresh
                // animation end either way.
                loadingDialog.dismiss();
                if(!showLoading){
                    listView.onRefreshComplete();//停止加载动画
                }
            }
        });
    }

    /**
     * 文件列表适配器
     */
    class FileListAdapter extends BaseAdapter {
        private List<FileVO> fileList = null;

        public FileListAdapter(List<FileVO> fileList) {
            this.fileList= fileList;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the list is re-sorted or
            // refilled.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row is inflated and its child views are cached in a
            // ViewHolder tag, and a reused row reads that tag back.
            ViewHolder viewHolder = null;
            final FileVO fileVO = fileList.get(position);

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_category, null);
                viewHolder.fileIconView = (ImageView) convertView
                        .findViewById(R.id.iv_fileimage);
                viewHolder.fileNameView = (TextView) convertView
                        .findViewById(R.id.tv_filename);
                viewHolder.fileDateView = (TextView) convertView
                        .findViewById(R.id.tv_filedate);
                viewHolder.folderNameView = (TextView) convertView
                        .findViewById(R.id.tv_foldername);
                viewHolder.fileSizeView = (TextView) convertView
                        .findViewById(R.id.tv_filesize);
                viewHolder.fileMoreView = (ImageView) convertView
                        .findViewById(R.id.iv_filemore);
                viewHolder.fileCreatorView = (TextView) convertView
                        .findViewById(R.id.tv_filecreator);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both name views get the same text, and the type checks below decide which of them is
            // visible.
            viewHolder.fileNameView.setText(fileVO.getName());
            viewHolder.folderNameView.setText(fileVO.getName());
            viewHolder.fileDateView.setText(fileVO.getUploadTime());
            viewHolder.fileCreatorView.setText(fileVO.getCreatorName());
            viewHolder.fileMoreView.setVisibility(View.INVISIBLE);

            // The size string is parsed as a long, so a non-numeric value would throw here; a null
            // size leaves the view's previous text.
            if(fileVO.getSizeInBytes() != null) {
                String size = CommonUtils.formatBytesLong(Long.parseLong(fileVO.getSizeInBytes()));
                viewHolder.fileSizeView.setText(size);
            }

            // Personal folders use the folder-name view with no creator, while group folders use
            // the file-name view and show the creator. Size and date are hidden for all folders.
            if ("dir".equals(fileVO.getFileType())) {
                viewHolder.fileIconView.setImageResource(R.drawable.pan_dir_icon);
                if(TextUtils.equals(sourceType, PanHelper.PERSONAL_PAN)){
                    viewHolder.folderNameView.setVisibility(View.VISIBLE);
                    viewHolder.fileNameView.setVisibility(View.INVISIBLE);
                    viewHolder.fileCreatorView.setVisibility(View.GONE);
                }else{
                    viewHolder.folderNameView.setVisibility(View.INVISIBLE);
                    viewHolder.fileNameView.setVisibility(View.VISIBLE);
                    viewHolder.fileCreatorView.setVisibility(View.VISIBLE);
                }
                viewHolder.fileSizeView.setVisibility(View.INVISIBLE);
                viewHolder.fileDateView.setVisibility(View.INVISIBLE);

                // Descends by starting another picker for this folder and forwarding all state.
                // Each level stays on the back stack until closeActivity or a successful move.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入子文件夹，继续选择移动的目标文件夹
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MoveFolderOrFileActivity.class);
                        // The tapped folder's id becomes the child's currentFolderId, so it is
                        // both the next list's parent and the move destination.
                        intent.putExtra(PanHelper.CURRENT_PATH_ID, fileList.get(position).getId());
                        intent.putExtra(PanHelper.CURRENT_PATH_NAME, fileList.get(position).getName());
                        intent.putExtra(PanHelper.MOVE_FILE_LIST, selectedFiles);
                        intent.putExtra(PanHelper.PAN_TYPE, sourceType);
                        intent.putExtra(PanHelper.MESSAGE_TYPE, msgType);
                        intent.putExtra(PanHelper.GROUP_ID, groupId);
                        intent.putExtra(PanHelper.PERSONAL_ID, user1Id);
                        intent.putExtra(PanHelper.TARGET_USER_ID, user2Id);
                        intent.putExtra(PanHelper.MULTI_MODE, multiSelect);
                        startActivity(intent);
                    }
                });
            }

            if ("file".equals(fileVO.getFileType())) {

                viewHolder.folderNameView.setVisibility(View.GONE);
                viewHolder.fileNameView.setVisibility(View.VISIBLE);
                viewHolder.fileSizeView.setVisibility(View.VISIBLE);
                viewHolder.fileDateView.setVisibility(View.VISIBLE);
                viewHolder.fileCreatorView.setVisibility(View.GONE);

                // Image files get a thumbnail fetched by uid from the personal or group URL
                // family, and other files get an icon chosen from their type.
                if (ImageUtils.isImageFileName(fileVO.getType())) { // 根据文件后缀名默认设置文件图标样式
                    String urlString = "";
                    if (sourceType.equals(PanHelper.PERSONAL_PAN)){ // 个人
                        urlString = UrlBuilder.getThumbnailDownloadUrl(fileList.get(position).getUid());
                    }else if (sourceType.equals(PanHelper.GROUP_PAN)){ // 群组
                        urlString = UrlBuilder.getMirrorThumbnailDownloadUrl(fileList.get(position).getUid());
                    }

                    // The thumbnail is loaded only when one of the two disk-type branches replaced
                    // the initial empty literal.
                    if (urlString != ""){
                        AppUtils.loadImage(urlString,
                                viewHolder.fileIconView);
                    }
                } else {
                    viewHolder.fileIconView.setImageResource(FileIconUtils
                            .getFileIconResId(fileVO.getType()));
                }
                // File rows are not navigation targets, since only a folder can be the destination
                // of a move.
                convertView.setClickable(false);

            }
            return convertView;
        }

        /**
         * Holds the seven child views found once per inflated row, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            ImageView fileIconView;
            TextView fileNameView;
            TextView fileDateView;
            TextView fileSizeView;
            ImageView fileMoreView;
            TextView folderNameView;
            TextView fileCreatorView;
        }
    }

    /**
     * Finishes only this picker, which returns the user to the parent folder's picker, if there is
     * one.
     */
    private void closeActivity() {
        finish();
    }

}
