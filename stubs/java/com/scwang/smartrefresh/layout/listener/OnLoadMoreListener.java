// Stand-in for the pull-to-refresh layout library's OnLoadMoreListener (SmartRefreshLayout 1.x API):
// told when a pull-up load-more starts.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
