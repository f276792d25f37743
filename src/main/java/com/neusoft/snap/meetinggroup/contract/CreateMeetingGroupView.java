/*
 * Declares what a create-or-edit meeting page must offer its presenter: closing, toasts, member
 * refresh, input checking and submission, a saved-meeting callback taking MeetingInfo, and
 * launching the edit, time and member pickers.
 */
package com.neusoft.snap.meetinggroup.contract;

import android.os.Bundle;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;

/**
 * 创建/编辑会议页面，由CreateMeetingGroupPresenter驱动
 */
public interface CreateMeetingGroupView extends BaseView {

    void closePage();

    void showToast(String message);

    void initImageLoader();

    void refreshMembers();

    /**
     * 校验输入并提交
     */
    void checkAndSubmit();

    void onMeetingSaved(MeetingInfo info);

    void startEditPage(Bundle b, int requestCode);

    void startTimePicker();

    void startMemberPicker();
}
