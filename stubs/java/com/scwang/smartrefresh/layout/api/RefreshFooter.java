// Stand-in for the pull-to-refresh layout library's RefreshFooter (SmartRefreshLayout 1.x): the view
// shown below the content while it is pulled up and loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    void onPulling(float percent);

    void onLoading();

    void onFinish();

    /**
     * In the library, setNoMoreData returns a boolean that tells whether the footer handled it.
     */
    void setNoMoreData(boolean noMoreData);
}
