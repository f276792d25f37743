/*
 * Shows a group's conference micro apps in a pull-to-refresh list and lets the user publish one of
 * them. start() puts the group id into the intent. onCreate builds the views, attaches listeners,
 * then reads the id and runs the first load. loadMicroApps fetches through TrainApi; a refresh
 * empties the list before appending, while the first load appends to a list that initData has just
 * cleared. The adapter is handed this activity's own list, so publish positions index the same
 * entries the rows show, and a successful publish closes the screen.
 */
package com.neusoft.snap.train.microapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.utils.ToastUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议小应用列表页
 */
public class ConferenceMicroAppListActivity extends NmafFragmentActivity {

    /**
     * The service is created once in initData and reused for every list load. Publishing goes
     * through ConferenceApi, which has the publish request.
     */
    private TrainApi conferenceService;
    /**
     * Read from the "groupId" extra in initData and sent with every list fetch; the key must match
     * the one written in start().
     */
    private String groupId;

    private RecyclerView mRecyclerView;
    private MicroAppListAdapter adapter;
    SnapTitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private TextView noDataText;

    /**
     * This same instance is passed to adapter.setData, so adapter rows and the publish position
     * both refer to it.
     */
    private List<ConfMicroAppListBean.DataBean> microAppList = new ArrayList<>();

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, ConferenceMicroAppListActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_microapp_layout);
        // initListener must follow initView because it attaches to titleBar and refreshLayout
        // found there. initData runs last because loadMicroApps touches noDataText and adapter.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.conf_microapp_list_titlebar);

        noDataText = (TextView) findViewById(R.id.no_data_text);

        // 初始化下拉刷新组件
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.conf_microapp_list_refresh_layout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Only pull-down refresh is active; the footer is set but load-more is switched off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setHeaderTriggerRate(1f);

        mRecyclerView = (RecyclerView) findViewById(R.id.conf_microapp_list_recyclerView);
        // 设置RecyclerView的item动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置RecyclerView的LayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MicroAppListAdapter(getActivity());
        adapter.setPublishListener(new MicroAppListAdapter.PublishListener() {
            @Override
            public void onPublish(int position) {
                // The position comes from the bound row and is looked up in microAppList, which
                // the adapter shares. On success a toast is shown and the activity finishes; on
                // error only the message is shown and the list stays open.
                new ConferenceApiImpl().publish(microAppList.get(position).getId(), new ConferenceApi.PublishListener() {
                    @Override
                    public void onError(String message) {
                        ToastUtils.showToastOnUiThread(getActivity(), message);
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.showToastOnUiThread(getActivity(), "发布成功");
                        finish();
                    }
                });
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Passing refresh=true makes the callback stop the refresh animation and replace
                // the list contents instead of appending.
                loadMicroApps(true, false);
            }
        });
    }

    private void initData() {
        groupId = getIntent().getStringExtra("groupId");

        // Creates the client only once, so later loads reuse it.
        if (conferenceService == null) {
            conferenceService = new TrainApiClient();
        }

        microAppList.clear();
        loadMicroApps(false, false);
    }

    private void loadMicroApps(final boolean refresh, boolean isLoadMore) {
        // The empty hint is hidden before each request and shown again only when a loaded result
        // leaves the list empty.
        noDataText.setVisibility(View.GONE);
        conferenceService.fetchMicroAppList(groupId, new TrainApi.MicroAppListCallback() {
            @Override
            public void onMicroAppListLoaded(ConfMicroAppListBean bean) {
                // Example: the list holds 3 items and a refresh returns 2; clearing first leaves 2
                // rows, whereas appending without the clear would give 5 with duplicates.
                if (refresh) {
                    refreshLayout.finishRefresh();
                    microAppList.clear();
                }
                microAppList.addAll(bean.getData());
                // The list instance itself is passed, and the adapter redraws every row.
                adapter.setData(microAppList);
                if (microAppList.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToastOnUiThread(getActivity(), message);
            }

            @Override
            public void onEmpty() {
                // An empty result only stops the refresh animation; the list and the empty hint
                // keep their current state.
                if (refresh) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }
}
