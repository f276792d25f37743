/*
 * Supplies a ScrollView as the refreshable view, so XML children of this layout end up inside it
 * and pull readiness comes from the ScrollView being at its top.
 */
package com.neusoft.snap.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // fillViewport stretches the child to at least the viewport height, so short content still
        // fills the area.
        scrollView.setFillViewport(true);
        return scrollView;
    }
}
