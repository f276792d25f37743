/*
 * Adapts the XListView listener to a single-method refresh callback. setOnRefreshListener wraps
 * the given listener, and onRefreshComplete passes on to stopRefresh once data has arrived.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.libuicustom.pulltorefresh.widget.XListView;

/**
 * 下拉刷新列表：在顶端下拉后松手回调onRefresh()，数据返回后调用onRefreshComplete()收起头部。
 * 设置了外部滚动监听时，可在其中把滚动事件转给本控件的onScroll/onScrollStateChanged。
 */
public class PullToRefreshListViewGai extends XListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListViewGai(Context context) {
        super(context);
    }

    public PullToRefreshListViewGai(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Null clears the XListView listener instead of being wrapped.
        setXListViewListener(listener == null ? null : new IXListViewListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            // Load-more events are ignored.
            @Override
            public void onLoadMore() {
            }
        });
    }

    public void onRefreshComplete() {
        stopRefresh();
    }
}
