/*
 * Shows a team's meeting records. On creation it reads the team and creator ids from the intent
 * and asks MeetingRecordsPresenter to load the records. It implements MeetingRecordsView so the
 * presenter can attach the list adapter, show summary text, switch the loading and refresh state,
 * and open meeting creation. Pull-to-refresh and a CreateMeetingSuccess UI event both reload
 * through the same presenter call. The create-meeting row is made visible only after record info
 * arrives and the current user qualifies.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.meetinggroup.createmeetinggroup.CreateMeetingGroupActivity;
import com.neusoft.snap.meetinggroup.view.MeetingRecordsView;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;

public class MeetingRecordsActivity extends SnapBaseMvpActivity<MeetingRecordsView, MeetingRecordsPresenter> implements View.OnClickListener, MeetingRecordsView {

    private TextView summaryText;

    private TextView tipText;

    private RelativeLayout recreateLayout;

    private PullToRefreshListViewGai listView;

    private SnapTitleBar titleBar;

    private String teamId, creatorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_group_detail);

        // initView must run before loadData, because loadRecords calls setAdapter on the list view
        // found here.
        initView();
        loadData(savedInstanceState);

        initListener();
    }

    public void loadData(Bundle savedInstanceState) {
        // teamId is sent to the presenter as the groupId request parameter and is later passed on
        // when a meeting is created.
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        creatorId = getIntent().getStringExtra("creatorId");

        presenter.loadRecords(teamId, creatorId, false);
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.meeting_group_detail_title_bar);
        summaryText = (TextView) findViewById(R.id.meeting_group_detail_text);
        tipText = (TextView) findViewById(R.id.meeting_group_detail_tip_text);
        recreateLayout = (RelativeLayout) findViewById(R.id.meeting_group_detail_recreate_meeting_layout);
        listView = (PullToRefreshListViewGai) findViewById(R.id.meeting_group_detail_all_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goBack();
            }
        });

        recreateLayout.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes true, which makes showProgress and hideProgress skip the
                // full-screen loading UI; the list's refresh state is ended through stopRefresh
                // instead.
                presenter.loadRecords(teamId, creatorId, true);
            }
        });
    }

    @Override
    public void stopRefresh() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public MeetingRecordsPresenter createPresenter() {
        return new MeetingRecordsPresenter();
    }

    @Override
    public void showProgress(boolean showLoading) {
        // Returns early when showLoading is true, so the loading UI appears only for loads that
        // pass false: the first load and the reload after a meeting is created.
        if (showLoading)
            return;
        showLoading();
    }

    @Override
    public void hideProgress(boolean showLoading) {
        if (showLoading)
            return;
        hideLoading();

    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToastOnUiThread(SnapApplication.context, message);
    }

    @Override
    public Activity getHostActivity() {
        return MeetingRecordsActivity.this;
    }

    @Override
    public void showRecordInfo(MeetingRecordResponseInfo meetingRecordResponseInfo) {
        String sum = meetingRecordResponseInfo.getSum();
        String year = meetingRecordResponseInfo.getYear();
        String responseCreatorId = meetingRecordResponseInfo.getCreatorId();
        String userIds = meetingRecordResponseInfo.getnUserIds();
        // nUserIds is comma-separated, for example "a,b" gives ["a","b"]. A null value gives
        // an empty array.
        String[] userIdArr = userIds == null ? new String[0] : userIds.split(",");

        if (summaryText != null) {
            summaryText.setText(sum);
        }

        if (tipText != null){
            // The meeting_count_detail_tip string is formatted with the year from the response.
            String tip = String.format(getString(R.string.meeting_count_detail_tip), year);
            tipText.setText(tip);
        }

        // only the creator or one of the listed members may create a new meeting
        if (recreateLayout != null){
            String userId = UserProfileManager.getInstance().getUserId2();
            // Example: user "u1", creator "u2" and nUserIds "u3,u1" give ["u3","u1"]. "u1" matches
            // the second entry, so the row is shown. When nUserIds is null the array is empty, and
            // a user who is not the creator never matches.
            if(!userId.equals(responseCreatorId)) {
                boolean flag = false;
                for (String userIdForContact : userIdArr) {
                    if (userId.equals(userIdForContact)) {
                        flag = true;
                        break;
                    }
                }
                if(flag){
                    recreateLayout.setVisibility(View.VISIBLE);
                }else{
                    return;
                }
            }else{
                recreateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void openCreateMeeting() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CreateMeetingGroupActivity.class);
        // meeting_create_flag set to false and the team id are the extras that
        // CreateMeetingGroupActivity receives from this screen.
        intent.putExtra("meeting_create_flag", false);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_group_detail_recreate_meeting_layout: {
                presenter.openCreateMeeting();
            }
        }

    }

    @Override
    public void setAdapter(MeetingRecordsAdapter adapter) {
        if (listView != null)
            listView.setAdapter(adapter);
    }

    /**
     * Reloads with showLoading false after a CreateMeetingSuccess event, so the full loading UI is
     * shown while the new list arrives.
     */
    @UIEventHandler(UIEventType.CreateMeetingSuccess)
    public void onEventCreateMeetingSuccess(UIEvent uiEvent) {
        if(presenter != null){
            presenter.loadRecords(teamId, creatorId, false);
        }
    }
}
