package com.neusoft.snap.views.ptr;

import android.view.View;

/**
 * PtrHandler的另一套方法名：a(frame)为上拉加载更多，b(frame)为下拉刷新；
 * a(frame, content, footer)判断能否上拉，b(frame, content, header)判断能否下拉。
 */
public abstract class c extends PtrHandler {

    public void a(PtrFrameLayout frame) {
    }

    public void b(PtrFrameLayout frame) {
    }

    public boolean a(PtrFrameLayout frame, View content, View footer) {
        return PtrContentChecker.checkContentCanBePulledUp(frame, content, footer);
    }

    public boolean b(PtrFrameLayout frame, View content, View header) {
        return PtrContentChecker.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        b(frame);
    }

    @Override
    public void onLoadMoreBegin(PtrFrameLayout frame) {
        a(frame);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return b(frame, content, header);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return a(frame, content, footer);
    }
}
