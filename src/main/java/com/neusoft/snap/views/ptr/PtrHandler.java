/*
 * Callbacks PtrFrameLayout uses to ask whether a pull may begin and to announce that a refresh or
 * load-more has begun. Load-more falls through onLoadMoreBegin to onLoadMore to onRefreshSync,
 * which does nothing, so a subclass may override any one of them; the pull checks default to
 * PtrContentChecker's scroll tests.
 */
package com.neusoft.snap.views.ptr;

import android.view.View;

/**
 * PtrFrameLayout的回调：下拉头部刷新（onRefreshBegin），上拉底部加载更多（onLoadMoreBegin）。
 * 默认内容滚到顶端可下拉、滚到底端可上拉。
 */
public abstract class PtrHandler {

    /**
     * 下拉刷新开始
     */
    public abstract void onRefreshBegin(PtrFrameLayout frame);

    /**
     * 上拉加载更多开始，默认交给onLoadMore
     */
    public void onLoadMoreBegin(PtrFrameLayout frame) {
        onLoadMore(frame);
    }

    public void onLoadMore(PtrFrameLayout frame) {
        onRefreshSync(frame);
    }

    public void onRefreshSync(PtrFrameLayout frame) {
    }

    /**
     * 刷新结束、头部收回后回调
     */
    public void onUIReset(PtrFrameLayout frame) {
    }

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrContentChecker.checkContentCanBePulledDown(frame, content, header);
    }

    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return PtrContentChecker.checkContentCanBePulledUp(frame, content, footer);
    }
}
