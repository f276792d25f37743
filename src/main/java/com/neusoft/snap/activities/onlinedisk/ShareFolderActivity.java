/*
 * Browses one directory of a share, named by the shareId and dirId intent extras, and lets the
 * user copy chosen files into their own pan. loadFiles fetches the listing with a GET to
 * fileDirShare/getShare, sorts it into fileList and shows it through ShareAdapter; pull-to-refresh
 * repeats the fetch. In browse mode a tapped folder opens a nested instance of this activity, an
 * image opens ImagePagerActivity and any other file opens FileDetailActivity. The title bar's
 * right button switches the adapter to selection mode, where taps toggle files in selectedFiles
 * and updateOperationBar shows the save/cancel bar. saveToPan sends the selection in one batch
 * request and reports per-file results.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileSaveParamsVO;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the save and cancel buttons of the operation bar.
 */
public class ShareFolderActivity extends NmafFragmentActivity implements View.OnClickListener{
    private SnapTitleBar titleBar;

    private PullToRefreshListViewGai listView;

    private ShareAdapter adapter;

    /**
     * Backing list shared with ShareAdapter; loadFiles refills it in place so a refresh only needs
     * notifyDataSetChanged.
     */
    private List<FileVO> fileList = new ArrayList<FileVO>();

    /**
     * Files ticked in selection mode; folders never enter it because their rows get no select
     * listener. Its size decides whether the operation bar shows.
     */
    private List<FileVO> selectedFiles = new ArrayList<FileVO>();

    /**
     * shareId and dirId pick the listing to fetch; owner and ownerName are only passed on to
     * nested folders, and ownerName also to file details.
     */
    private String shareId;
    private String dirId;
    private String dirName;
    private String owner;
    private String ownerName;

    private LinearLayout operationLayout;
    private TextView savePanButton;
    private TextView cancelButton;

    /**
     * Set to PERSONAL_PAN and not reassigned in this class, so image rows use the shared-thumbnail
     * URL.
     */
    private String operationType = PanHelper.PERSONAL_PAN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_folder);
        // Views must exist before listeners are attached, and initData starts the first load,
        // which uses listView.
        initView();
        initListener();
        initData();
    }

    public void initView(){
        titleBar = (SnapTitleBar)findViewById(R.id.title_bar);
        listView = (PullToRefreshListViewGai)findViewById(R.id.mListView);

        operationLayout = (LinearLayout)findViewById(R.id.layout_share_folder_operation);
        savePanButton = (TextView)findViewById(R.id.share_folder_save_pan);
        cancelButton = (TextView)findViewById(R.id.share_folder_cancle);
        savePanButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void initListener(){
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setSelectMode(false) leaves browse mode: file rows show their select markers and taps
        // toggle selection.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null) {
                    adapter.setSelectMode(false);
                }
            }
        });

        //禁用边缘颜色渐变
        listView.setOverScrollMode( View.OVER_SCROLL_NEVER );
        listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes run without the loading dialog; showLoading false also tells loadFiles
                // to close the refresh header.
                loadFiles(dirId, false);
            }
        });
    }

    public void initData(){
        shareId = getIntent().getStringExtra("shareId");
        dirId = getIntent().getStringExtra("dirId");
        dirName = getIntent().getStringExtra("dirName");
        owner = getIntent().getStringExtra("owner");
        ownerName = getIntent().getStringExtra("ownerName");

        titleBar.setTitle(dirName);

        // The first load shows the loading dialog and installs a new adapter.
        loadFiles(dirId, true);
    }
    /**
     * The request sends the shareId and dirId fields; showLoading separates the first load, with a
     * dialog, from a pull-to-refresh, which must end by calling onRefreshComplete.
     */
    private void loadFiles(String fileId, final boolean showLoading) {
        if(!NetworkUtils.isNetworkAvailable()) {
            // With no network no request is sent and onFinish never runs, so a refresh header has
            // to be closed here or it keeps spinning.
            if(!showLoading) {
                listView.onRefreshComplete();
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("shareId", shareId);
        params.put("dirId", dirId);
        HttpRequestUtils.sendGet(UrlBuilder.getFileRootUrl() + "fileDirShare/getShare", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if(showLoading) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject responseBody) {
                super.onSuccess(statusCode, responseBody);
                try {
                    String errcode = JsonUtils.getString(responseBody, "errcode");
                    String errmsg = JsonUtils.getString(responseBody, "errmsg");
                    // TextUtils.equals also handles a null errcode, which counts as an error.
                    if (TextUtils.equals("0", errcode)) {
                        CategoryResponse res = new CategoryResponse();
                        res.parseJson(responseBody);
                        // Cleared and refilled rather than replaced, because the adapter holds a
                        // reference to this same list.
                        fileList.clear();
                        fileList.addAll(res.getmFileVOs());
                        // Ordered by FileVO's own natural ordering before display.
                        Collections.sort(fileList);

                        // The first load always installs a new adapter, which starts in browse
                        // mode; a refresh reuses the existing adapter and keeps its mode.
                        if(showLoading) {
                            adapter = new ShareAdapter(getActivity(), fileList);
                            listView.setAdapter(adapter);
                        } else {
                            if(adapter == null) {
                                adapter = new ShareAdapter(getActivity(), fileList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(getActivity(), errmsg);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                hideLoading();
                if(!showLoading) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.share_folder_save_pan:
                saveToPan();
                break;
            // Cancel drops the whole selection, hides the bar and returns the adapter to browse
            // mode, which hides the markers.
            case R.id.share_folder_cancle:
                selectedFiles.clear();
                operationLayout.setVisibility(View.GONE);
                if(adapter != null) {
                    adapter.setSelectMode(true);
                }
                break;
        }
    }

    /**
     * @Title: saveToPan
     * @Description: 保存到网盘
     */
    private void saveToPan(){
        if(selectedFiles == null){
            return;
        }
        // An empty selection shows a toast and sends nothing.
        if(selectedFiles.size() == 0){
            ToastUtils.showToastOnUiThread(getActivity(), "请选择文件");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(getActivity(), getResources().getString(R.string.network_error));
            return;
        }

        List<FileSaveParamsVO> modifyTemp = new ArrayList<FileSaveParamsVO>();
        RequestParams params = new RequestParams();
        for(FileVO file : selectedFiles){
            // One entry per selected file carrying its id, name, byte size and image flag.
            FileSaveParamsVO fspv = new FileSaveParamsVO(file.getId(), file.getName(), "0", file.getSizeInBytes(), file.getIsImage());
            modifyTemp.add(fspv);
        }
        // The whole list goes as a single JSON string under "params", so one request saves the
        // entire selection.
        params.put("params", JsonUtils.toJson2(modifyTemp));
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getBatchUploadUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject responseBody) {
                try{
                    // A missing errcode reads as -1 and ends in the generic failure toast.
                    int errCode = JsonUtils.getInt(responseBody, "errcode", -1);
                    String errmsg = JsonUtils.getString(responseBody, "errmsg");
                    if(errCode == 0){
                        JSONArray jsar = JsonUtils.getJSONArray(responseBody, "data");
                        int successNum = 0;
                        int failNum = 0;
                        for(int i=0;i<jsar.length();i++){
                            JSONObject temp = JsonUtils.getJSONObjectAt(jsar, i);
                            // Each data entry has its own errcode, and anything but 0, including a
                            // missing one, counts as a failure. Example: entry codes 0, 0 and 5
                            // give successNum 2 and failNum 1, so the toast reports 2 saved with 1
                            // failed.
                            if(JsonUtils.getInt(temp, "errcode", -1)!= 0){
                                failNum += 1;
                            }else{
                                successNum += 1;
                            }
                        }
                        if(failNum == 0){
                            ToastUtils.showToastOnUiThread(getActivity(), String.format("转存成功%d个文件!", successNum));
                        }else{
                            ToastUtils.showToastOnUiThread(getActivity(), String.format("转存成功%d个文件!其中%d个失败", successNum, failNum));
                        }
                        // Once the batch is accepted the selection is cleared and the screen
                        // leaves selection mode, even if some items failed.
                        selectedFiles.clear();
                        operationLayout.setVisibility(View.GONE);
                        if(adapter != null) {
                            adapter.setSelectMode(true);
                        }
                    } else if(PanHelper.ErrorCode.ERROR_4017 == errCode){
                        ToastUtils.showToastOnUiThread(getActivity(), "超出网盘限制");
                    } else {
                        ToastUtils.showToastOnUiThread(getActivity(), "保存到我的文件失败");
                    }
                }catch (Exception e){
                    // Exceptions while reading the reply show the same message as a rejected
                    // request.
                    ToastUtils.showToastOnUiThread(getActivity(), "保存到我的文件失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                ToastUtils.showToastOnUiThread(getActivity(), "保存到我的文件失败");
            }
        });
    }

    /**
     * Binds fileList to item_category rows in two modes: when selectMode is true a row opens its
     * item, and when it is false file rows toggle membership in the activity's selectedFiles.
     */
    class ShareAdapter extends BaseAdapter {
        ItemClickListener itemClickListener;
        SelectClickListener selectListener;
        private List<FileVO> items = new ArrayList<FileVO>();
        /**
         * True means browse mode; the title bar sets it false, and cancel or an accepted save sets
         * it true again.
         */
        private boolean selectMode = true;

        private Context mContext;

        /**
         * Keeps the caller's list object itself, which lets loadFiles refresh by refilling
         * fileList.
         */
        public ShareAdapter(Context context, List<FileVO> list){
            mContext = context;
            items = list;
        }

        public void setSelectMode(boolean flag){
            selectMode = flag;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FileVO file = items.get(position);
            ViewHolder holder = null;
            // The holder is kept as the view's plain tag and the FileVO under the R.id.tag_msg
            // key, so the two tags do not overwrite each other.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_category, null);
                holder.selectView = (ImageView) convertView.findViewById(R.id.iv_file_select);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_fileimage);
                holder.folderNameView = (TextView) convertView.findViewById(R.id.tv_foldername);
                holder.fileNameView = (TextView) convertView.findViewById(R.id.tv_filename);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_filedate);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tv_filesize);
                holder.moreView = (ImageView) convertView.findViewById(R.id.iv_filemore);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both name views get the name; the type branches below decide which one is visible.
            holder.folderNameView.setText(file.getName());
            holder.fileNameView.setText(file.getName());
            holder.dateView.setText(file.getUploadTime());
            holder.moreView.setVisibility(View.INVISIBLE);

            // The size is a decimal byte count in a string; null skips formatting, and a
            // non-numeric value makes Long.parseLong throw.
            if (file.getSizeInBytes() != null) {
                String size = CommonUtils.formatBytesLong(Long.parseLong(file.getSizeInBytes()));
                holder.sizeView.setText(size);
            }

            // Each type branch sets every visibility itself, because a recycled row may still
            // carry the other type's settings.
            if ("dir".equals(file.getFileType())) {
                holder.iconView.setImageResource(R.drawable.pan_dir_icon);

                holder.folderNameView.setVisibility(View.VISIBLE);
                holder.fileNameView.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.GONE);
            }
            if ("file".equals(file.getFileType())) {
                holder.folderNameView.setVisibility(View.GONE);
                holder.fileNameView.setVisibility(View.VISIBLE);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.dateView.setVisibility(View.VISIBLE);
                //判断文件是否为图片，若为图片，则使用缩略图协议下载图片缩略图
                if (ImageUtils.isImageFileName(file.getType())) {
                    String imgUrl = "";
                    if(operationType.equals(PanHelper.PERSONAL_PAN)) {
                        imgUrl = UrlBuilder.getSharedThumbnailDownloadUrl(items.get(position).getUid(), shareId);
                    } else if(operationType.equals(PanHelper.GROUP_PAN)) {
                        imgUrl = UrlBuilder.getMirrorThumbnailDownloadUrl(items.get(position).getUid());
                    }
                    if (imgUrl != "") {
                        AppUtils.loadImage(imgUrl, holder.iconView);
                    }
                } else {
                    //判断文件是否为图片，否则根据文件后缀名加载文件图标
                    holder.iconView.setImageResource(FileIconUtils.getIconResId(file.getType()));
                }
            }

            //设置listener
            holder.selectView.setTag(R.id.tag_msg, file);
            // The same FileVO is stored under the same key on the marker and on the row, so the
            // shared listeners can read it from whichever view was clicked.
            convertView.setTag(R.id.tag_msg, file);
            // Listeners are set again on every bind, since a recycled row may have held a folder
            // or been bound in the other mode.
            if(selectMode){
                convertView.setOnClickListener(getItemClickListener());
                holder.selectView.setVisibility(View.GONE);
            }else {
                if ("dir".equals(file.getFileType())) { //文件夹不出现选中按钮
                    // INVISIBLE rather than GONE keeps the marker's space, so folder rows line up
                    // with file rows.
                    holder.selectView.setVisibility(View.INVISIBLE);
                    holder.selectView.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                } else {
                    holder.selectView.setVisibility(View.VISIBLE);
                    holder.selectView.setOnClickListener(getSelectListener());
                    convertView.setOnClickListener(getSelectListener());
                }
                // The marker colour is recomputed from selectedFiles on every bind so a recycled
                // row shows the right state.
                if(selectedFiles.contains(file)) {
                    holder.selectView.setBackgroundResource(R.drawable.addmem_green);
                }else {
                    holder.selectView.setBackgroundResource(R.drawable.addmem_dark);
                }
            }
            return convertView;
        }

        /**
         * Built lazily once per adapter; one instance serves every row because it reads the file
         * from the clicked view's tag.
         */
        SelectClickListener getSelectListener() {
            if (selectListener == null) {
                selectListener = new SelectClickListener();
            }
            return selectListener;
        }

        ItemClickListener getItemClickListener(){
            if (itemClickListener == null) {
                itemClickListener = new ItemClickListener();
            }
            return itemClickListener;
        }

        private class SelectClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                FileVO file = (FileVO) view.getTag(R.id.tag_msg);
                ImageView iv = null;
                // The click comes from the marker itself or from the whole row; in the second case
                // the marker is looked up inside the row.
                if (view.getId() == R.id.iv_file_select){
                    iv = (ImageView) view;
                } else {
                    iv = (ImageView)view.findViewById(R.id.iv_file_select);
                }

                // A second tap removes the file, so the list holds no duplicates; contains and
                // remove rely on FileVO's equals.
                if(selectedFiles.contains(file)){
                    selectedFiles.remove(file);
                }else {
                    selectedFiles.add(file);
                }

                // Shows the bar on the first selection and hides it when the last file is removed.
                updateOperationBar();

                if(selectedFiles.contains(file)) {
                    iv.setBackgroundResource(R.drawable.addmem_green);
                }else {
                    iv.setBackgroundResource(R.drawable.addmem_dark);
                }
            }
        }

        class ViewHolder {
            /** 文件选择按钮 */
            public ImageView selectView;
            /** 文件图标 */
            public ImageView iconView;
            /** 文件夹名称 */
            public TextView folderNameView;
            /** 文件名称 */
            public TextView fileNameView;
            /** 文件上传时间 */
            public TextView dateView;
            /** 文件大小 */
            public TextView sizeView;
            /** 文件更多 */
            public ImageView moreView;
        }

        private class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                FileVO file = (FileVO) view.getTag(R.id.tag_msg);
                // A view with no bound file is ignored.
                if (file == null) {
                    return;
                }

                // A folder opens another instance of this activity for the child directory, with
                // the same share and owner, so Back returns one level at a time.
                if ("dir".equals(file.getFileType())) {
                    //进入文件夹
                    Intent intent = new Intent(mContext, ShareFolderActivity.class);
                    intent.putExtra("shareId", shareId);
                    intent.putExtra("dirId", file.getId());
                    intent.putExtra("dirName", file.getName());
                    intent.putExtra("owner", owner);
                    intent.putExtra("ownerName", ownerName);
                    mContext.startActivity(intent);
                }else{
                    //判断文件是否为图片
                    if (ImageUtils.isImageFileName(file.getType())) {
                        //文件为图片，则调用图片查看器查看图片
                        List<String> urls = new ArrayList<String>();
                        // Only the tapped image's shared download URL is passed, so the pager
                        // holds one image and opens at index 0.
                        urls.add(UrlBuilder.getSharedDownloadUrl(file.getUid(), shareId).toString());
                        String[] imageUrls = urls.toArray(new String[urls.size()]);
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("position", 0);
                        mContext.startActivity(intent);
                    } else {
                        //文件非图片，进入文件详情页
                        file.setDescription(ownerName);
                        // The owner name is written into the FileVO's description before opening
                        // details in "shareMode"; this changes the object held in fileList.
                        FileDetailActivity.start("shareMode", mContext, file, shareId);
                    }
                }
            }
        }
    }

    /**
     * Called after each selection toggle; the bar is visible only while at least one file is
     * selected.
     */
    private void updateOperationBar(){
        if(selectedFiles != null){
            if(selectedFiles.size() == 0) {
                operationLayout.setVisibility(View.GONE);
            } else {
                operationLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
