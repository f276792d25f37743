/*
 * Shows a paged list of sign-in records for the group id carried by the launching intent, fetched
 * through a TrainApi client into a RecyclerView. onCreate finds the views, attaches listeners,
 * then requests the first page. The initial load, pull-down refresh, pull-up load-more and the
 * retry tip all go through loadSignInList. These paths share the pageIndex counter and the
 * accumulated signInList. Each response compares the number of items held locally with the
 * server's total to decide whether load-more stays available.
 */
package com.neusoft.snap.train.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.train.bean.SignInListBean;
import com.neusoft.snap.train.signin.SignInListAdapter;
import com.neusoft.snap.utils.ToastUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到统计界面
 */
public class SigninStatisticsActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private TextView noDataText;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private SnapNoDataTip noDataTip;

    private TrainApi dataSource;
    /**
     * One-based page number: reset to 1 for the initial load, a refresh and a retry, and
     * incremented before each load-more request.
     */
    private int pageIndex = 1;
    private SignInListAdapter adapter;
    /**
     * Holds every record received since the last refresh. setData hands this same list object to
     * the adapter, so the adapter reads it directly.
     */
    private List<SignInListBean.DataBean> signInList = new ArrayList<>();

    /**
     * Replaced in onCreate by the "groupId" extra, which start puts on the intent.
     */
    String groupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_conf_signin_statistics);
        groupId = getIntent().getStringExtra("groupId");
        // Views must be found before listeners are attached to them, and loading comes last
        // because loadSignInList touches those views.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.signin_list_titlebar);
        noDataText = (TextView) findViewById(R.id.no_data_text);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.conf_list_refresh_layout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Load-more stays off until a response shows fewer items locally than the server reports
        // in total.
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setHeaderTriggerRate(1.0f);//触发下拉刷新,该距离占设置的头部高度的百分比
        mRecyclerView = (RecyclerView) findViewById(R.id.conf_list_recyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SignInListAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);
        noDataTip = (SnapNoDataTip) findViewById(R.id.no_data_tip);

    }


    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //设置下拉监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageIndex = 1;
                loadSignInList(pageIndex, true, false);
            }
        });

        //设置上拉监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Incremented before the request, so the page after the last one received is
                // fetched.
                pageIndex++;
                loadSignInList(pageIndex, false, true);
            }
        });

        noDataTip.setTipsClickListener(new SnapNoDataTip.TipClickListener() {
            @Override
            public void onTipClick() {
                // loadSignInList also makes the refresh layout visible again after onError hid it.
                noDataTip.setVisibility(View.GONE);
                pageIndex = 1;
                loadSignInList(pageIndex, true, false);
            }
        });

    }


    private void initData() {
        if (dataSource == null) {
            // Created lazily, so a later call to initData reuses the existing client.
            dataSource = new TrainApiClient();
        }
        pageIndex = 1;
        signInList.clear();
        // Both flags are false here, so neither finishRefresh nor finishLoadMore runs, and the
        // list was already cleared just above.
        loadSignInList(pageIndex, false, false);
    }


    private void loadSignInList(final int pageindex, final boolean isRefresh, final boolean isLoadMore) {
        noDataText.setVisibility(View.GONE);
        noDataTip.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        dataSource.fetchSignInList(groupId, pageindex, new TrainApi.SignInListCallback() {
            @Override
            public void onSignInListLoaded(SignInListBean list) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                    // The list is cleared only when the response arrives, so old rows stay on
                    // screen while a refresh is pending; a refresh replaces the rows, and a
                    // load-more appends to them.
                    signInList.clear();
                }
                signInList.addAll(list.getData());
                adapter.setData(signInList);
                int localTotal = signInList.size();
                int serverTotal = list.getTotalItems();

                // noDataText shows only when nothing has been accumulated; each new load hides it
                // again first.
                if (localTotal == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                }

                // For example, with 20 of 25 items held, load-more stays enabled and the
                // no-more-data flag is cleared. At 25 of 25, load-more is disabled and the footer
                // is finished with no more data.
                if (localTotal < serverTotal) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }

                if (localTotal == serverTotal) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setNoMoreData(false);
                }
            }

            @Override
            public void onError(String errMsg) {
                // On failure, the list area is swapped for the no-data tip, whose click retries
                // from page 1.
                ToastUtils.showToastOnUiThread(getActivity(), errMsg);
                noDataTip.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }


            @Override
            public void onEmpty() {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    if (isLoadMore) {
                        refreshLayout.finishLoadMore();
                    }
                }
            }

        });
    }

    /**
     * Does nothing when the context is null or the group id is null or empty; otherwise it passes
     * the id as the "groupId" extra read in onCreate.
     */
    public static void start(Context context, String groupId) {
        if (context == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(context, SigninStatisticsActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }
}
