/*
 * View contract that the meeting detail presenter drives: it supplies separate adapters for files
 * and pictures, toggles the loading state, ends refreshing, and hands over the loaded
 * MeetingDetailBodyInfo for display.
 */
package com.neusoft.snap.meetinggroup.view;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailAdapter;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailBodyInfo;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailFileAdapter;

/**
 * 会议详情页面，由MeetingDetailPresenter驱动
 */
public interface MeetingGroupDetailView extends BaseView {

    Activity getHostActivity();

    void setFileAdapter(MeetingDetailFileAdapter adapter);

    void setPicAdapter(MeetingDetailAdapter adapter);

    void showLoadingState(boolean isLoadingMore);

    void hideLoadingState(boolean isLoadingMore);

    void stopRefresh();

    void onBackClicked();

    void showToast(String info);

    void showMeetingDetail(MeetingDetailBodyInfo info);
}
