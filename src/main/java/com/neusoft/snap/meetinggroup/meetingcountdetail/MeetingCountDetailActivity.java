/*
 * Screen that lists count details for one group. It reads the group id, title and type from Intent
 * extras, sets the title and asks the presenter to load. The presenter then drives the screen
 * through MeetingCountDetailView: loading indicators, toasts, back navigation and installing the
 * adapter into the ListView. The order of steps in onCreate matters, because views must be found
 * before the listener, the title and the adapter use them.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.meetinggroup.view.MeetingCountDetailView;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 会议次数明细 Activity
 */
public class MeetingCountDetailActivity extends SnapBaseMvpActivity implements MeetingCountDetailView {
    private SnapTitleBar titleBar;
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 群组id
     */
    private String teamId;
    /**
     * 类型
     */
    private String mType;
    /**
     * 标题
     */
    private String title;

    /**
     * Returns a MeetingCountDetailPresenter, the type that initData and the back-button listener
     * cast the inherited presenter field to.
     */
    @Override
    public BasePresenter createPresenter() {
        return createCountDetailPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_count_detail_layout);
        // initView must run first: initListener and initData dereference titleBar, and the load
        // started in initData ends in setAdapter on listView.
        this.initView();
        this.initListener();
        this.initData(savedInstanceState);
    }

    public void initData(Bundle savedInstanceState) {
        // Missing extras come back as null and are passed on unchanged to the title bar and the
        // request.
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        title = getIntent().getStringExtra("count_detail_titile");
        mType = getIntent().getStringExtra("GROUP_TYPE");
        // 标题栏
        titleBar.setTitle(title);
        ((MeetingCountDetailPresenter) presenter).loadCountDetail(mType, teamId);
    }

    public void initView() {
        mType = getIntent().getStringExtra("GROUP_TYPE");
        titleBar = (SnapTitleBar) findViewById(R.id.meeting_count_detail_title_bar);
        listView = (ListView) findViewById(R.id.meeting_count_detail_list);
    }

    public void initListener() {
        // A back tap goes through the presenter's onBack, which calls goBack and then back().
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeetingCountDetailPresenter) MeetingCountDetailActivity.this.presenter).onBack();
            }
        });
    }

    public MeetingCountDetailPresenter createCountDetailPresenter() {
        return new MeetingCountDetailPresenter();
    }

    @Override
    public void showLoadingView(boolean isLoad) {
        // The isLoad flag is ignored, and both the show and hide methods delegate to the base
        // class.
        showLoading();
    }

    @Override
    public void hideLoadingView(boolean isLoad) {
        hideLoading();
    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showToast(String tip) {
        // The application context is used instead of this Activity, so the toast call does not
        // reference the screen itself.
        ToastUtils.showToastOnUiThread(SnapApplication.context, tip);
    }

    @Override
    public void setAdapter(MeetingCountDetailAdapter mAdapter) {
        // Guards against the presenter handing over an adapter before initView has found the list.
        if (listView != null) {
            listView.setAdapter(mAdapter);
        }
    }

    @Override
    public Activity getActivity() {
        // Provides the Context that the presenter uses to build the adapter.
        return this;
    }
}
