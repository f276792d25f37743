/*
 * View contract for the meeting count detail page: the presenter gets the activity, hands over the
 * list adapter, and asks the page to close or show a toast.
 */
package com.neusoft.snap.meetinggroup.view;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.meetinggroup.meetingcountdetail.MeetingCountDetailAdapter;

/**
 * 会议人数统计详情页面，由MeetingCountDetailPresenter驱动
 */
public interface MeetingCountDetailView extends BaseView {

    Activity getActivity();

    void setAdapter(MeetingCountDetailAdapter adapter);

    void goBack();

    void showToast(String tip);
}
