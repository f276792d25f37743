/*
 * Coordinates the records screen. After a connectivity check it creates the records adapter once
 * and attaches it to the view. It then fetches records from the network model, passes the response
 * to the view and passes the list to the adapter. Each callback returns early once the view
 * detaches. cancel cancels any pending request and releases the adapter, so the next load builds a
 * new one.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.meetinggroup.view.MeetingRecordsView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

import java.util.List;

public class MeetingRecordsPresenter extends BasePresenter<MeetingRecordsView> {

    private MeetingRecordsModel model;
    private RequestHandle request;
    private MeetingRecordsAdapter adapter;

    public MeetingRecordsPresenter(){
        this.model = new MeetingRecordsNetwork();
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel(true);
            request = null;
        }

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

    }

    public void goBack() {
        getView().goBack();
    }

    public void loadRecords(String groupId, String creatorId, final boolean showLoading){
        if (!NetworkUtils.isNetworkAvailable()){
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }

        if (adapter == null) {
            // creatorId reaches the adapter only on this first creation; later calls with another
            // creatorId leave it unchanged.
            adapter = new MeetingRecordsAdapter(getView().getHostActivity(), creatorId);
            getView().setAdapter(adapter);
        }

        if (model != null) {
            // fetchRecords returns null when there is no network; cancel checks for that.
            request = model.fetchRecords(groupId, new MeetingRecordsModel.Callback() {
                @Override
                public void onStart() {
                    if(!isViewAttached())
                        return;

                    if (getView() != null) {
                        getView().showProgress(showLoading);
                    }
                }

                @Override
                public void onFinish() {
                    if(!isViewAttached())
                        return;

                    if (getView() != null) {
                        getView().hideProgress(showLoading);
                        // Ends both the loading UI and the list's pull-to-refresh state.
                        getView().stopRefresh();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if(!isViewAttached())
                        return;

                    if (getView() != null) {
                        getView().hideProgress(showLoading);
                        getView().showToast(errorMessage);
                    }
                }

                @Override
                public void onSuccess(MeetingRecordResponseInfo meetingRecordResponseInfo) {
                    if(!isViewAttached())
                        return;

                    if (meetingRecordResponseInfo != null){
                        // The view gets the summary and permission data before the adapter gets
                        // the list.
                        getView().showRecordInfo(meetingRecordResponseInfo);
                    }
                    List<MeetingRecordInfo> records = meetingRecordResponseInfo.getMeetings();
                    if (adapter != null && records != null) {
                        adapter.setRecords(records);
                    }
                }
            });
        }
    }

    public void openCreateMeeting(){
        // Checks connectivity before letting the view open the create-meeting screen, and shows
        // the network-error toast instead when it is offline.
        if (!NetworkUtils.isNetworkAvailable()){
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        getView().openCreateMeeting();
    }
}
