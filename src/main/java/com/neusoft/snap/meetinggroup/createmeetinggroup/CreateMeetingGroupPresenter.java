/*
 * Drives the create/edit meeting screen through its CreateMeetingGroupView. View clicks are
 * forwarded here and sent back as view calls that open the editor or the pickers. Submit runs a
 * connectivity check, has the view validate and build the parameters, and then sends them through
 * MeetingGroupApiImpl. Each request's callbacks update the view's progress, toasts and
 * onMeetingSaved, and are dropped once the view is detached. pendingRequest keeps the handle of
 * the latest request so cancel can abort it.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import android.os.Bundle;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.meetinggroup.contract.CreateMeetingGroupView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

/**
 * 创建会议讨论组的presenter
 */
public class CreateMeetingGroupPresenter extends BasePresenter<CreateMeetingGroupView> {

    private MeetingGroupApi meetingApi;

    private RequestHandle pendingRequest; //进行中请求

    public CreateMeetingGroupPresenter() {
        meetingApi = new MeetingGroupApiImpl();
    }

    @Override
    public void cancel() {
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel(true);
            pendingRequest = null;
        }
    }

    public void goBack() {
        getView().closePage();
    }

    /**
     * Sets up the image loader before the first grid refresh. The view calls this only in create
     * mode.
     */
    public void initData() {
        getView().initImageLoader();
        getView().refreshMembers();
    }

    /**
     * When offline, returns with a toast and skips validation. Otherwise the view validates and
     * calls back into createMeeting or editMeeting.
     */
    public void submit() {
        if (!NetworkUtils.isNetworkConnected()) {
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        getView().checkAndSubmit();
    }

    /**
     * Sends the create request and stores its handle in pendingRequest, replacing any earlier one;
     * nothing is sent when offline. The isViewAttached check in each callback keeps a response
     * that arrives after the screen is gone from touching it.
     */
    public void createMeeting(RequestParams params) {
        if (!NetworkUtils.isNetworkConnected()) {
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        if (meetingApi != null) {
            pendingRequest = meetingApi.createMeeting(params, new MeetingGroupApi.MeetingCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) { return; } //视图已分离则忽略回调
                    if (getView() != null) {
                        getView().showProgress(false);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) { return; } //视图已分离则忽略回调
                    if (getView() != null) {
                        getView().hideProgress(false);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (!isViewAttached()) { return; } //视图已分离则忽略回调
                    if (getView() != null) {
                        getView().hideProgress(false);
                        getView().showToast(errorMsg);
                    }
                }

                @Override
                public void onSuccess(MeetingInfo info) {
                    if (!isViewAttached()) { return; } //视图已分离则忽略回调
                    // A success with no parsed MeetingInfo makes no view call, so the screen stays
                    // open.
                    if (getView() != null && info != null) {
                        getView().onMeetingSaved(info);

                    }
                }
            });
        }
    }

    public void openEditPage(Bundle b, int requestCode) {
        getView().startEditPage(b, requestCode);
    }

    public void openTimePicker() {
        getView().startTimePicker();
    }

    public void openMemberPicker() {
        getView().startMemberPicker();
    }

    /**
     * Same flow as createMeeting, against the edit endpoint. Here onSuccess passes info on even
     * when it is null, and the view's edit branch does not read it.
     */
    public void editMeeting(RequestParams params) {
        if (!NetworkUtils.isNetworkConnected()) {
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        if (meetingApi != null) {
            pendingRequest = meetingApi.editMeeting(params, new MeetingGroupApi.MeetingCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) { return; } //视图已分离则忽略回调
                    if (getView() != null) {
                        getView().showProgress(false);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) { return; } //视图已分离则忽略回调
                    if (getView() != null) {
                        getView().hideProgress(false);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (!isViewAttached()) { return; } //视图已分离则忽略回调
                    if (getView() != null) {
                        getView().hideProgress(false);
                        getView().showToast(errorMsg);
                    }
                }

                @Override
                public void onSuccess(MeetingInfo info) {
                    if (!isViewAttached()) { return; } //视图已分离则忽略回调
                    if (getView() != null) {
                        getView().onMeetingSaved(info);

                    }
                }
            });
        }
    }
}
