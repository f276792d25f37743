/*
 * Drives the meeting detail screen. After a connectivity check it creates the file and picture
 * adapters once and hands them to the view. It then asks the model for the discussion and pushes
 * the parsed body into the adapters and the view. Every callback first checks that the view is
 * still attached, so replies that arrive after the view detaches are dropped. cancel aborts the
 * pending request and releases both adapters; a later loadDetail creates fresh ones.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.meetinggroup.view.MeetingGroupDetailView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

class MeetingDetailPresenter extends BasePresenter<MeetingGroupDetailView> {

    private RequestHandle request;

    private MeetingDetailModel model;

    private MeetingDetailFileAdapter filesAdapter;
    private MeetingDetailAdapter detailAdapter;

    public MeetingDetailPresenter() {
        // The model is fixed to the network implementation here.
        this.model = new MeetingDetailNetwork();
    }

    public void goBack(){
        getView().onBackClicked();
    }

    /**
     * showLoading is passed unchanged to the view's showLoadingState and hideLoadingState, so the
     * view decides what it means.
     */
    public void loadDetail(String discussionId, final boolean showLoading) {

        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }

        // Adapters are created on the first load only and reused on refresh, so the view receives
        // each one once.
        if (filesAdapter == null) {
            filesAdapter = new MeetingDetailFileAdapter(getView().getHostActivity());
            getView().setFileAdapter(filesAdapter);
        }
        if (detailAdapter == null) {
            detailAdapter = new MeetingDetailAdapter(getView().getHostActivity());
            getView().setPicAdapter(detailAdapter);
        }



        if (model != null) {
            // May store null when the model finds no network; cancel allows for that.
            request = model.fetchDetail(discussionId, new MeetingDetailModel.Callback() {
                @Override
                public void onStart() {
                    if (!isViewAttached())
                        return;

                    if (getView() != null) {
                        getView().showLoadingState(showLoading);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached())
                        return;

                    if (getView() != null) {
                        // onFinish ends both the loading state and the pull-to-refresh indicator.
                        getView().hideLoadingState(showLoading);
                        getView().stopRefresh();
                    }
                }

                @Override
                public void onError(String message) {
                    if (!isViewAttached())
                        return;

                    if (getView() != null) {
                        getView().hideLoadingState(showLoading);
                        getView().showToast(message);
                    }
                }

                @Override
                public void onSuccess(MeetingDetailInfo meetingDetailInfo) {
                    if (!isViewAttached())
                        return;

                    if (meetingDetailInfo != null && meetingDetailInfo.getBodyParameter() != null) {
                        if (filesAdapter != null) {
                            MeetingDetailFile files = meetingDetailInfo.getBodyParameter().getFiles();
                            // An empty or missing file list leaves the adapter's previous files in
                            // place rather than clearing them. The image list below follows the
                            // same rule.
                            if (files != null && files.getFiles() != null && files.getFiles().size() > 0) {
                                filesAdapter.setFiles(files.getFiles());
                            }
                        }

                        MeetingDetailImage images = meetingDetailInfo.getBodyParameter().getImages();

                        if (detailAdapter != null
                                && images != null
                                && images.getImages() != null
                                && images.getImages().size() > 0) {
                            detailAdapter.setImages(images.getImages());
                        }

                        if(getView() != null && meetingDetailInfo != null && meetingDetailInfo.getBodyParameter() != null) {
                            getView().showMeetingDetail(meetingDetailInfo.getBodyParameter());
                        }

                    }

                }
            });
        }
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel(true);
            request = null;
        }

        if (filesAdapter != null) {
            // Releasing also nulls the adapter fields, so the next loadDetail builds and attaches
            // new adapters.
            filesAdapter.release();
            filesAdapter = null;
        }

        if (detailAdapter != null) {
            detailAdapter.release();
            detailAdapter = null;
        }

    }
}
