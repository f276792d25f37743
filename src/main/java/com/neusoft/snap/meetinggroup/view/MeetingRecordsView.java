/*
 * View contract that the meeting records presenter drives: it gets the host activity and the list
 * adapter, receives the whole MeetingRecordResponseInfo to show, and can be asked to stop
 * refreshing, close, or open meeting creation.
 */
package com.neusoft.snap.meetinggroup.view;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordResponseInfo;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordsAdapter;

/**
 * 会议记录列表页面，由MeetingRecordsPresenter驱动
 */
public interface MeetingRecordsView extends BaseView {

    Activity getHostActivity();

    void setAdapter(MeetingRecordsAdapter adapter);

    void goBack();

    void showToast(String message);

    void stopRefresh();

    void showRecordInfo(MeetingRecordResponseInfo info);

    void openCreateMeeting();
}
