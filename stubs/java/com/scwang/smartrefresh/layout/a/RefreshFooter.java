// Stand-in for the pull-to-refresh layout library (obfuscated build): the view shown below the
// content while it is pulled up and loading more.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface RefreshFooter {
    View getView();

    void onPulling(float percent);

    void onLoading();

    void onFinish();

    void setNoMoreData(boolean noMoreData);
}
