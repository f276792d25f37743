/*
 * View contract for MVP pages in which every loading method defaults to a no-op through
 * showProgress or hideProgress. An implementer can override just those two methods to make all the
 * variants work.
 */
package com.neusoft.androidlib.mvp;

/**
 * MVP中View层的基础接口。加载提示默认不显示，需要的页面自行实现
 */
public interface BaseView {

    /**
     * 显示加载提示
     */
    default void showProgress(boolean cancelable) {
    }

    /**
     * 关闭加载提示
     */
    default void hideProgress(boolean cancelable) {
    }

    default void showLoadingView(boolean cancelable) {
        showProgress(cancelable);
    }

    default void hideLoadingView(boolean cancelable) {
        hideProgress(cancelable);
    }

    default void showLoading2(boolean cancelable) {
        showProgress(cancelable);
    }

    default void hideLoading2(boolean cancelable) {
        hideProgress(cancelable);
    }

    default void showLoadingDialog(boolean cancelable) {
        showProgress(cancelable);
    }

    default void hideLoadingDialog(boolean cancelable) {
        hideProgress(cancelable);
    }

    default void setLoading(boolean cancelable) {
        showProgress(cancelable);
    }

    default void finishLoading(boolean cancelable) {
        hideProgress(cancelable);
    }

    /**
     * Both onLoading methods route through setLoading and finishLoading, so overriding either of
     * those changes these as well; the showSwipeRefreshView flag is passed along as the cancelable
     * argument.
     */
    default void onLoadingState(boolean showSwipeRefreshView) {
        setLoading(showSwipeRefreshView);
    }

    default void onLoadingFinished(boolean showSwipeRefreshView) {
        finishLoading(showSwipeRefreshView);
    }
}
