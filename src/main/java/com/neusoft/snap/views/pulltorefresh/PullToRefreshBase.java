/*
 * Vertical LinearLayout holding a header above a subclass-created scrollable view; it grows the
 * header while the user drags down from the top and fires a refresh on release.
 * onInterceptTouchEvent claims a downward drag once the view is at its top, onTouchEvent resizes
 * the header content and decides on release, and onRefreshComplete collapses it. The refreshing
 * flag blocks new drags until onRefreshComplete is called.
 */
package com.neusoft.snap.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalteto.cflac.R;

/**
 * 下拉刷新的外壳：顶部是刷新头，下面是可刷新的视图（由子类创建）。
 * 可刷新视图滚到顶端时下拉，超过头部高度松手回调OnRefreshListener，数据返回后调用onRefreshComplete()。
 * 布局文件中写在本控件里的子视图会加到可刷新视图中。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger movement is halved: a 100 px drag grows the header by 50 px.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final View headerView;
    private final View headerContent;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    /**
     * Release threshold of 60 dp, for example 120 px at density 2; also the height the header
     * holds while refreshing.
     */
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = LayoutInflater.from(context).inflate(R.layout.libuicustom_xlistview_header, this, false);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerText = (TextView) headerView.findViewById(R.id.xlistview_header_hint);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progress);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // super.addView bypasses the override below, so these two children land in this layout
        // itself.
        super.addView(headerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // createRefreshableView runs from this constructor, before subclass fields are
        // initialised, so it must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the refreshable view take all the space the header leaves.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * 创建可刷新的视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新视图是否已在顶端
     */
    protected boolean isReadyForPull() {
        return !refreshableView.canScrollVertically(-1);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Collapses the header at once, without animation, and allows dragging again.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.xlistview_header_hint_normal);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children declared inside this layout in XML arrive here and are moved into the
        // refreshable view; the header and refreshable view themselves stay in this layout.
        if (refreshableView instanceof ViewGroup && child != headerView && child != refreshableView) {
            ((ViewGroup) refreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights are clamped to 0, so dragging back up past the start just keeps the
        // header closed.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        // The visible header size is the content's layout height, not a measured value.
        return headerContent.getLayoutParams().height;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            // While refreshing, nothing is intercepted and the refreshable view scrolls normally.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond touch slop with the view at its top starts a pull;
                // lastY restarts here so the header grows from this point, not from the down
                // position.
                if (ev.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an intercepted pull, touches go to LinearLayout's default handling.
        if (refreshing || !pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(getHeaderHeight() + (int) ((ev.getY() - lastY) / FRICTION));
                lastY = ev.getY();
                headerText.setText(getHeaderHeight() > headerHeight
                        ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Past 60 dp a refresh begins and the header snaps back to exactly 60 dp;
                // otherwise it closes.
                if (getHeaderHeight() > headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    headerProgress.setVisibility(View.VISIBLE);
                    headerText.setText(R.string.xlistview_header_hint_loading);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }
}
