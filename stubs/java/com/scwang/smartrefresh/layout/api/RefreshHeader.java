// Stand-in for the pull-to-refresh layout library's RefreshHeader (SmartRefreshLayout 1.x): the view
// shown above the content while it is pulled down and refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** The pull as a share of the distance that starts a refresh (1 = reached). */
    void onPulling(float percent);

    void onRefreshing();

    /**
     * In the library, onFinish takes the layout and a success flag and returns a delay.
     */
    void onFinish();
}
