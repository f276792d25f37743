/*
 * PtrHandler for screens that only refresh from the top: onRefreshBegin forwards to onRefresh and
 * checkCanDoRefresh to canRefresh, so a subclass may override either name.
 */
package com.neusoft.snap.views.ptr;

import android.view.View;

/**
 * 只有下拉刷新的回调（如聊天页下拉加载历史消息），没有上拉加载。
 * onRefreshBegin/onRefresh、checkCanDoRefresh/canRefresh 两组名字任选其一实现。
 */
public abstract class PtrHandler2 extends PtrHandler {

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh(frame);
    }

    public void onRefresh(PtrFrameLayout frame) {
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return canRefresh(frame, content, header);
    }

    public boolean canRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrContentChecker.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        // Always false, so PtrFrameLayout never starts a footer pull, even when a footer is set.
        return false;
    }
}
