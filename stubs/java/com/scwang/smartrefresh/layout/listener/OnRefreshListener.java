// Stand-in for the pull-to-refresh layout library's OnRefreshListener (SmartRefreshLayout 1.x API):
// told when a pull-down refresh starts.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
