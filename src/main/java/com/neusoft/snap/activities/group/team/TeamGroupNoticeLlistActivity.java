/*
 * Lists a team's notices page by page from TrainApi and lets the user add, edit, delete and
 * publish them through dialogs. NoticeListController owns the title bar, action buttons,
 * select-all box and pull-to-refresh XListView, and NoticeAdapter holds the loaded notices.
 * selectedNotices maps each checked row's adapter position to its notice id; the select-all box,
 * the row checkboxes and loadData write it, and updateButtonStates reads its size to enable edit
 * and publish for exactly one selection and delete for at least one. Each successful change calls
 * onRefresh, which clears the selection, resets to page 1 and reloads.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.train.bean.TrainNoticeBean;
import com.neusoft.snap.train.bean.TrainNoticeListBean;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TeamGroupNoticeLlistActivity extends NmafFragmentActivity {

    /**
     * Read in onCreate from TEAM_TEAM_ID and sent with every page request and with addNotice.
     */
    String teamId;

    /**
     * Each request method creates this lazily on first use, so whichever runs first builds the
     * TrainApiClient.
     */
    TrainApi trainService;

    /**
     * The page to request next: onRefresh resets it to 1, and it advances only after a response
     * brings a full page of pageSize items.
     */
    int pageNum = 1;
    int pageSize = 10;

    //处理勾选公告的ID
    Map<Integer,String> selectedNotices = new HashMap<Integer,String>();

    /**
     * Created with the activity, but its initView must run after setContentView because it looks
     * up views by id.
     */
    NoticeListController holder = new NoticeListController();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_group_notice_list);
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        holder.initView();
    }



    /**
     * 显示公告编辑对话框
     * @param content
     * @param isAdding 为true时发布公告
     */
    public void showNoticeDialog(final String id,String content,final boolean isAdding) {
        // The dialog is not cancelable, so back presses and outside taps leave it open; only the
        // close icon or a successful OK dismiss it.
        final Dialog dialog = new Dialog(this, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.train_notice_dialog);
        dialog.setCancelable(false);
        ImageView backBtn = (ImageView) dialog.findViewById(R.id.iv_close);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final EditText editText = (EditText)dialog.findViewById(R.id.dialot_edit);
        editText.setText(content);
        Button okBtn = (Button)dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String notice = editText.getText().toString();
                // Empty text only shows a toast; the dialog stays open and no request is sent.
                if (TextUtils.isEmpty(notice)){
                    ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this, "请输入公告内容");
                }else {
                    // isAdding true publishes under id; otherwise an empty id adds a new notice
                    // and a non-empty id edits that notice. The add button passes an empty id with
                    // false, and the edit button passes the selected notice's id and content with
                    // false.
                    if(isAdding){
                        //调用发布服务,需要公告ID和公告内容
                        publishNotice(id,notice);
                    }else {
                        //调用编辑或者新增公告接口
                        if(TextUtils.isEmpty(id)){
                            // 新增公告,需要公告内容
                            addNotice(notice);

                        }else {
                            // 编辑公告，需要公告ID和公告内容
                            editNotice(id,notice);
                        }
                    }
                    // Dismissed as soon as the request starts, before its result arrives; a
                    // failure is reported only by a toast.
                    dialog.dismiss();
                }
            }
        });
        dialog.show();


    }

    /**
     * 显示删除确认对话框
     */
    public void showDeleteConfirmDialog(){
        final Dialog dialog = new Dialog(this, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);
        TextView content = (TextView)dialog.findViewById(R.id.dialog_content);
        content.setText("确定删除吗？");
        Button okBtn = (Button)dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除当前所选中的公告
                deleteNotices();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    
    //获取数据
    public void loadData(){
        if (trainService == null) {
            trainService = new TrainApiClient();
        }
        showLoading();
        // Requests page pageNum of pageSize items, and the callback both fills the adapter and
        // advances the paging state.
        trainService.fetchTrainData(teamId, pageNum, pageSize, new TrainApi.JsonCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                if(holder != null){
                    holder.stopLoading();
                }
                hideLoading();
                try {
                    // A refresh replaces the list, while a load-more (isRefresh false) appends to
                    // it.
                    if(holder.isRefresh){
                        holder.adapter.clearData();
                    }
                    TrainNoticeListBean bean = JsonUtils.fromJson(obj.toString(),TrainNoticeListBean.class);

                    List<TrainNoticeBean> list = bean.getData();
                    if (list != null && list.size() > 0) {
                        holder.adapter.addData(list);
                        // Scans the whole accumulated list, not only the new page, and records
                        // each item whose useFlag is 1 under its position, so items flagged on
                        // earlier pages stay selected.
                        for(int i= 0; i < holder.adapter.list.size(); i++){
                            if(holder.adapter.list.get(i).getUseFlag() == 1){
                                //已勾选的公告
                                selectedNotices.put(i,holder.adapter.list.get(i).getId());
                            }
                        }

                        //更新按钮状态
                        updateButtonStates();
                    }
                    holder.onDataLoaded();
                    // With pageSize 10, a full first page moves pageNum from 1 to 2; a following
                    // page of 4 items then disables load-more and leaves pageNum at 2.
                    if(list.size() < pageSize){
                        holder.listView.setPullLoadEnable(false);
                    }else {
                        pageNum++;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs even when parsing threw, so the list redraws from whatever the adapter
                // holds.
                holder.adapter.notifyDataSetChanged();
            }
            @Override
            public void onError(String message) {
                if(holder != null){
                    holder.stopLoading();
                }
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(),message);
            }

        });



    }
    
    /**
     * 增加公告
     */
    public void addNotice(String notice) {
        if (trainService == null) {
            trainService = new TrainApiClient();
        }
        showLoading();
        // Adds a notice for the team through joinRoom. On success the loading indicator is left
        // up, and the reload started by onRefresh hides it in its own callbacks.
        trainService.joinRoom(teamId,notice, new TrainApi.SimpleCallback() {

            @Override
            public void onComplete() {
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(), "新增公告成功");
                holder.onRefresh();
            }

            @Override
            public void onError(String message) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(),message);
            }
        });

    }

    /**
     * 编辑公告
     */
    public void editNotice(String id, String notice){
        if (trainService == null) {
            trainService = new TrainApiClient();
        }
        showLoading();
        // Edits by notice id through leaveRoom, with the same success and error handling as
        // addNotice.
        trainService.leaveRoom(id,notice, new TrainApi.SimpleCallback() {

            @Override
            public void onComplete() {
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(), "编辑公告成功");
                holder.onRefresh();
            }

            @Override
            public void onError(String message) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(),message);
            }
        });

    }
    
    /**
     * 删除公告
     */
    public void deleteNotices(){
        if (trainService == null) {
            trainService = new TrainApiClient();
        }
        // With nothing selected, no request is sent and no loading indicator is shown.
        if(selectedNotices.size()==0){
            return;
        }
        showLoading();
        // Joins the selected ids with commas: ids a and b give "a,b," and removing the trailing
        // comma gives "a,b". The order follows HashMap iteration, not list order, and the size
        // check above guarantees there is a comma to remove.
        StringBuilder sb = new StringBuilder();
        Object[] objArray =  selectedNotices.values().toArray();
        for ( Object obj:objArray ) {
            sb.append(obj+",");
        }
        sb.deleteCharAt(sb.lastIndexOf(","));

        // Sends the joined ids through loadSimpleResult; success refreshes the list, which also
        // clears the selection.
        trainService.loadSimpleResult(sb.toString(), new TrainApi.SimpleCallback() {

            @Override
            public void onComplete() {
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(), "删除公告成功");
                holder.onRefresh();
            }

            @Override
            public void onError(String message) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(),message);
            }
        });

    }
    
    /**
     * 发布公告
     */
    public void publishNotice(String id, String notice) {
        if (trainService == null) {
            trainService = new TrainApiClient();
        }
        showLoading();
        // Publishes by notice id through endRoom. The save button calls this with the selected
        // notice, or with an empty id and content when nothing is selected.
        trainService.endRoom(id,notice, new TrainApi.SimpleCallback() {

            @Override
            public void onComplete() {
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(), "发布公告成功");
                holder.onRefresh();
            }

            @Override
            public void onError(String message) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamGroupNoticeLlistActivity.this.getActivity(),message);
            }
        });

    }

    private void goBack() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        this.goBack();
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();

    }



    /**
     * Handles the XListView callbacks: onRefresh restarts paging from page 1, and onLoadMore
     * requests the next page into the same adapter.
     */
    class NoticeListController implements XListView.XListViewListener{
        SnapTitleBar titleBar;
        NoticeAdapter adapter;
        XListView listView;

        /**
         * loadData's response reads this to choose between replacing and appending; it starts true
         * for the first load.
         */
        boolean isRefresh = true;
        String loadTime = "now";

        // 新增、编辑、删除、发布按钮
        TextView addButton;
        TextView editButton;
        TextView deleteButton;
        TextView saveButton;
        CheckBox selectAllBox;

        public void initView(){
            selectAllBox = (CheckBox)findViewById(R.id.cb);
            // Checking marks every loaded notice with useFlag 1 and records each by position;
            // unchecking clears every flag and the whole selection. Either way the rows are
            // redrawn. Each row detaches its own checkbox listener while it rebinds, so the redraw
            // does not change selectedNotices again.
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for(int i= 0; i < holder.adapter.list.size(); i++){
                        if(isChecked){
                            holder.adapter.list.get(i).setUseFlag(1);
                            //已勾选的公告
                            selectedNotices.put(i,holder.adapter.list.get(i).getId());

                        }else {
                            holder.adapter.list.get(i).setUseFlag(0);
                            selectedNotices.clear();
                        }
                    }
                    //更新按钮状态
                    updateButtonStates();
                    holder.adapter.notifyDataSetChanged();
                }
            });

            addButton = (TextView)findViewById(R.id.tv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出对话框,编辑内容后，请求新增接口
                    showNoticeDialog("","",false);
                }
            });
            editButton = (TextView)findViewById(R.id.tv_edit);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateButtonStates makes this button clickable only when exactly one notice
                    // is selected, in which case this first key is that notice's position.
                    int position = (int)selectedNotices.keySet().toArray()[0];
                    String id = holder.adapter.list.get(position).getId();
                    String content = holder.adapter.list.get(position).getContent();
                    showNoticeDialog(id,content,false);
                }
            });
            deleteButton = (TextView)findViewById(R.id.tv_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog();
                }
            });
            saveButton = (TextView)findViewById(R.id.tv_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = "";
                    String content = "";
                    // Falls back to an empty id and content when nothing is selected.
                    if(selectedNotices.size()>0){
                        int position = (int)selectedNotices.keySet().toArray()[0];
                        id = holder.adapter.list.get(position).getId();
                        content = holder.adapter.list.get(position).getContent();
                    }

                    publishNotice(id,content);
                }
            });
            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            listView = (XListView) findViewById(R.id.listView1);
            adapter = new NoticeAdapter();
            listView.setAdapter(adapter);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            // Routes pull-to-refresh and load-more gestures to this controller; automatic
            // load-more is off, so more pages load only on request.
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            listView.autoRefresh();


        }

        /**
         * The selection is keyed by position, so it is cleared before the reloaded list reuses
         * those positions. Load-more is turned back on in case an earlier short page had disabled
         * it.
         */
        @Override
        public void onRefresh() {
            //清空选中的公告
            selectedNotices.clear();
            
            //更新按钮状态
            updateButtonStates();

            pageNum = 1;
            loadTime = "now";
            isRefresh = true;
            holder.listView.setPullLoadEnable(true);
            loadData();
        }

        @Override
        public void onLoadMore() {
            // With isRefresh false the response appends, and pageNum stays where the previous full
            // page advanced it.
            isRefresh = false;
            loadTime = "now";
            loadData();
        }

        /**
         * Ends both the refresh and the load-more animations, whichever is running, and stamps the
         * current time as the refresh time.
         */
        public void stopLoading() {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        }

        public void onDataLoaded() {
        }

    }

    /**
     * Backs the XListView with an in-memory list that loadData clears and appends to; item ids are
     * positions, the same keys selectedNotices uses.
     */
    class NoticeAdapter extends BaseAdapter {

        final List<TrainNoticeBean> list = new ArrayList<TrainNoticeBean>();

        public void clearData() {
            list.clear();
        }

        public void addData(List<TrainNoticeBean> datas) {
            this.list.addAll(datas);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TrainNoticeBean notice = list.get(position);
            ViewHolder holder;
            // A row is inflated, and its views cached in a ViewHolder tag, only when no recycled
            // view is passed in.
            if (convertView == null) {
                convertView = View.inflate(TeamGroupNoticeLlistActivity.this.getActivity(), R.layout.item_train_notice_list, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_notice);

                holder.contentText = (TextView)convertView.findViewById(R.id.tv_notice);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The old listener is removed first because a recycled checkbox still carries the
            // previous row's listener, and setChecked would fire it and change that row's flag and
            // selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            if(notice.getUseFlag() == 1){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
            
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the notice's useFlag and the selectedNotices entry for this position
                    // in step, so the select-all and reload scans see the same state.
                    if(isChecked){
                        notice.setUseFlag(1);
                        selectedNotices.put(position,notice.getId());
                    }else {
                        notice.setUseFlag(0);
                        selectedNotices.remove(position);
                    }

                    //更新按钮状态
                    updateButtonStates();
                }
            });

            holder.contentText.setText(notice.getContent());
            return convertView;
        }

        private class ViewHolder{
            CheckBox checkBox;
            TextView contentText;
        }
    }

    /**
     * 更新按钮状态,点击不同的勾选公告,更新按钮点击状态,点击状态的功能才可以执行,否则不可执行相应功能
     */
    private void updateButtonStates(){
        // 保存：勾选的数量只能为1
        if(selectedNotices.size()!=1){
            // Publish needs exactly one selected notice; with zero or several the button is made
            // unclickable and switched to the other text color.
            holder.saveButton.setClickable(false);
            holder.saveButton.setTextColor(Color.parseColor("#7f778088"));
        }else {
            holder.saveButton.setClickable(true);
            holder.saveButton.setTextColor(Color.parseColor("#272727"));
        }

        // 编辑：勾选的数量只能为1
        if(selectedNotices.size()!=1){
            holder.editButton.setClickable(false);
            holder.editButton.setTextColor(Color.parseColor("#7f778088"));
        }else {
            holder.editButton.setClickable(true);
            holder.editButton.setTextColor(Color.parseColor("#272727"));
        }

        // 删除：勾选数量必须至少一个
        if(selectedNotices.size()==0){
            // Delete accepts any non-zero number of selections, since deleteNotices sends every
            // selected id in one request.
            holder.deleteButton.setClickable(false);
            holder.deleteButton.setTextColor(Color.parseColor("#7f778088"));
        }else {
            holder.deleteButton.setClickable(true);
            holder.deleteButton.setTextColor(Color.parseColor("#272727"));
        }


    }

}
