/*
 * Connects the view and the requester. loadCountDetail checks the network, creates a single
 * adapter on first use and hands it to the view, then starts a request. The request's callbacks
 * toggle loading, show errors as toasts, or fill the adapter. The current request handle is kept
 * so cancel can abort it and release the adapter. Every callback first checks that the view is
 * still attached, so responses that arrive after detach are dropped.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.meetinggroup.view.MeetingCountDetailView;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.NetworkUtils;

import java.util.List;

/**
 * 会议次数明细 Presenter
 */
public class MeetingCountDetailPresenter extends BasePresenter<MeetingCountDetailView> {
    /**
     * 当前请求
     */
    private RequestHandle request;
    /**
     * 请求器
     */
    private CountDetailRequester requester;
    /**
     * 适配器
     */
    private MeetingCountDetailAdapter adapter;

    public MeetingCountDetailPresenter() {
        // The requester is fixed to the HTTP implementation when the presenter is built.
        requester = new CountDetailRequesterImpl();
    }

    /**
     * 释放资源
     */
    @Override
    public void cancel() {
        // A handle may be null here, because the requester returns null when there is no network.
        // Already cancelled handles are not cancelled again.
        if ((request != null) && !request.isCancelled()) {
            request.cancel(true);
            request = null;
        }
        if (adapter != null) {
            // The adapter is released and nulled, so a later load would build a fresh one.
            adapter.release();
            adapter = null;
        }
    }

    /**
     * 返回
     */
    public void onBack() {
        getView().goBack();
    }

    /**
     * 加载会议次数明细
     */
    public void loadCountDetail(String mType, String teamId) {
        // This network check runs before the requester's own check, so here the failure becomes a
        // toast and no request is created.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        // The adapter is built only on the first load, with that first type. Later loads reuse it
        // with its original type.
        if (adapter == null) {
            adapter = new MeetingCountDetailAdapter(getView().getActivity(), mType);
            getView().setAdapter(adapter);
        }
        if (requester != null) {
            // Each call replaces the stored handle, so cancel reaches only the latest request.
            request = requester.requestCountDetail(mType, teamId, new CountDetailRequester.CountDetailCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        // The false argument has no effect in MeetingCountDetailActivity, which
                        // ignores it.
                        getView().showLoadingView(false);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().hideLoadingView(false);
                    }
                }

                @Override
                public void onError(String error) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        // Loading is also hidden on error, because the requester's no-network path
                        // calls onError without onFinish.
                        getView().hideLoadingView(false);
                        getView().showToast(error);
                    }
                }

                @Override
                public void onDataLoaded(List<MeetingCountDetailItemInfo> datas) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // adapter is null after cancel, so data that arrives late is discarded;
                    // onFinish hides the loading indicator, not this method.
                    if (adapter != null) {
                        adapter.setItems(datas);
                    }
                }
            });
        }
    }
}
