/*
 * Shows a paged, pull-to-refresh list of sign-up requests for the team whose id arrives in the
 * "TEAM_TEAM_ID" extra, and lets the user approve or reject each pending one. onCreate reads the
 * id and calls SignupListHelper.initView, whose autoRefresh starts onRefresh and so loadData,
 * which fetches one page through TrainApi and feeds SignupAdapter. Tapping a pending row's button
 * opens showApproveDialog, whose choice goes to approveSignup; a "0" result triggers onRefresh so
 * the list reloads from page 1. pageNum and the helper's isRefreshing flag are shared state that
 * decide whether a response replaces or extends the list.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ActionSheetDialog;
import com.neusoft.libuicustom.ActionSheetDialog.ActionSheetItem;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.train.bean.TrainSignUpListBean;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 群审核列表
 */
public class TeamGroupSignupLlistActivity extends NmafFragmentActivity {
    /**
     * Next page to request: set back to 1 by onRefresh and increased only after a full page
     * arrives.
     */
    int pageNum = 1;
    /**
     * Besides sizing requests, this is the end-of-data test: a page with fewer rows than this
     * turns pull-up loading off.
     */
    int pageSize = 10;
    /**
     * Created on first use by loadData or approveSignup, whichever runs first, and reused
     * afterwards.
     */
    TrainApi trainService;
    SignupListHelper signupList = new SignupListHelper();
    String teamId;

    /**
     * 初始化页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request_list);
        Intent i = getIntent();
        teamId = i.getStringExtra("TEAM_TEAM_ID");
        // Must run after setContentView because it looks up the title bar and list; it ends with
        // autoRefresh, which starts the first load.
        signupList.initView();
    }

    /**
     * 显示报名审核Dialog
     */
    private void showApproveDialog(final String userId) {
        // Approve sends state 1 and reject sends state 2 to approveSignup; the cancel item has no
        // listener and only closes the sheet.
        List<ActionSheetItem> items = new ArrayList<>();
        items.add(new ActionSheetItem("通过", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                approveSignup(userId,1);
            }
        }));
        items.add(new ActionSheetItem("拒绝", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                approveSignup(userId,2);
            }
        }));

        items.add(new ActionSheetItem(getString(R.string.cancel_button), null));

        if (items.size() <= 0) {
            return;
        }

        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        for (ActionSheetItem item : items) {
            dialog.addItem(item);
        }
        dialog.init();
        dialog.show();
    }

    public void loadData() {

        if (trainService == null) {
            trainService = new TrainApiClient();
        }
        showLoading();
        // The same callback serves both pull-down refresh and pull-up load; isRefreshing tells
        // them apart.
        trainService.fetchSignUpList(teamId,pageNum, pageSize, new TrainApi.SignUpListCallback() {
            @Override
            public void onSignUpListLoaded(TrainSignUpListBean trainSignUpListBean) {
                // 停止刷新
                if(signupList!=null){
                    signupList.stopRefreshing();
            }
                hideLoading();
                try {
                    // After a pull-down refresh the old rows are dropped before the new page is
                    // added; after onLoadMore the flag is false and the page is appended.
                    if (signupList.isRefreshing) {
                        signupList.adapter.clearData();
                    }
                    List<TrainSignUpListBean.DataDTO> data = trainSignUpListBean.getData();
                    // 列表数据赋值
                    if (data != null && data.size() > 0) {
                        signupList.adapter.addItems(data);
                    }
                    signupList.updateFooter();
                    // With pageSize 10: the first page returns 10 rows, so pageNum becomes 2; the
                    // second returns 4, so pull-up loading is turned off and pageNum stays 2 until
                    // a refresh resets it.
                    if(data.size()<pageSize){
                        signupList.listView.setPullLoadEnable(false);
                    }else{
                        pageNum++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try so the list is redrawn even when handling the response
                // threw.
                signupList.adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String errMsg) {
                signupList.stopRefreshing();
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(),errMsg);
            }
        });


    }
    /**
     * state 1 approves and 2 rejects, as chosen in showApproveDialog; a result of "0" counts as
     * success and reloads the list from page 1, so the row's button then shows the new state.
     */
    public void approveSignup(String userId,int state) {//审核报名

        if (trainService == null) {
            trainService = new TrainApiClient();
        }
        showLoading();
        trainService.submitAction(userId,state,new TrainApi.StringResultCallback() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                if(result.equals("0")){
                    ToastUtils.showToastOnUiThread(getActivity(), "审批成功");
                    signupList.onRefresh();
                }else{
                    ToastUtils.showToastOnUiThread(getActivity(),"审批失败");
                }
            }

            @Override
            public void onError(String errMsg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), errMsg);
            }
        });
    }

    /**
     * 关闭页面
     */
    private void closeActivity() {

        finish();
    }

    /**
     * 设置返回键功能
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * 加载布局
     */
    class SignupListHelper implements XListView.XListViewListener {
        SnapTitleBar titleBar;
        XListView listView;
        SignupAdapter adapter;

        /**
         * Starts true so the first load, started by autoRefresh, replaces the list instead of
         * appending to it.
         */
        boolean isRefreshing = true;
        String refreshTimeMark = "now";

        public void initView() {
            //标题栏控件
            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
            titleBar.setTitle("报名审核");
            // 从xml布局文件中获取ListView控件
            listView = (XListView) findViewById(R.id.listView1);
            // 设置自定义的适配器
            adapter = new SignupAdapter();
            listView.setAdapter(adapter);

            // Pull-down refresh and pull-up load are both on, but with auto-load off more rows are
            // fetched only when the user pulls up.
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));

            listView.autoRefresh();
        }

        /**
         * 下拉刷新
         */
        @Override
        public void onRefresh() {

            //重置pageNum
            pageNum = 1;
            refreshTimeMark = "now";
            isRefreshing = true;
            // Loading is re-enabled because an earlier short page may have turned it off.
            signupList.listView.setPullLoadEnable(true);
            loadData();
        }

        /**
         * 上拉加载
         */
        @Override
        public void onLoadMore() {
            isRefreshing = false;
            refreshTimeMark = "now";
            loadData();
        }

        /**
         * 停止刷新
         */
        public void stopRefreshing() {
            // Both stop calls are made because the caller does not know whether a refresh or a
            // load-more is in progress.
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        }

        public void updateFooter() {

        }
    }

    class SignupAdapter extends BaseAdapter {

        final List<TrainSignUpListBean.DataDTO> list = new ArrayList<>();


        final OnClickListener userCardClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                TrainSignUpListBean.DataDTO userInfo = (TrainSignUpListBean.DataDTO) v.getTag(R.id.tag_msg);
                if (userInfo == null) {
                    return;
                }
                if (userInfo != null) {
                    ContactUtils.ContactTarget contactTarget = new ContactUtils.ContactTarget();
                    contactTarget.setUserId(userInfo.getUserInfo().getUserId());
                    if (userInfo.getState()==0) {
                        contactTarget.setFromContact(true);
                    }else{
                        contactTarget.setFromContact(false);
                    }
                    ContactUtils.openContactTarget(getActivity(), contactTarget);
                }

            }
        };

        public void clearData() {
            list.clear();
        }

        public void addItems(List<TrainSignUpListBean.DataDTO> data) {

            list.addAll(data);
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

            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TrainSignUpListBean.DataDTO dataItem = list.get(position);
            ViewHolder holder;


            // A new row is inflated and its views looked up once; a recycled row gets them back
            // from the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_train_request_list, null);
                holder = new ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.friend_name);
                holder.contentView = (EmojiconTextView) convertView.findViewById(R.id.friend_content);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.friend_img);
                holder.approveButton = (Button) convertView.findViewById(R.id.btn_approve);
                convertView.setTag(holder);

                holder.approveButton.setTag(R.id.tag_msg, dataItem);
                convertView.setTag(R.id.tag_msg, dataItem);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(dataItem.getUserInfo().getName());
            holder.contentView.setText(dataItem.getUserInfo().getDept());
            String avatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(dataItem.getUserInfo().getUserId());
            ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarView);
            final int signupState = dataItem.getState();
            // 0 shows the pending label, 1 approved and 2 rejected.
            switch (signupState){
                case 0:
                    holder.approveButton.setText("待审核");
                    break;
                case 1:
                    holder.approveButton.setText("已通过");
                    holder.approveButton.setClickable(false);
                    break;
                case 2:
                    holder.approveButton.setText("已拒绝");
                    holder.approveButton.setClickable(false);
                    break;
            }

            // A fresh listener is set on every bind so it captures this position's dataItem, not
            // the one a recycled row last showed.
            holder.approveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        showApproveDialog(dataItem.getId());
                }
            });
            // setOnClickListener makes a view clickable again, so clickability is set after it:
            // rows in state 1 or 2 stay locked, every other state can be tapped.
            holder.approveButton.setClickable(signupState != 1 && signupState != 2);

            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            EmojiconTextView contentView;
            CircleImageView avatarView;
            Button approveButton;
        }


    }

}
