/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer, both driven by its
 * own onTouchEvent(). The header is always in the list, and its content height is the pull
 * distance; releasing past 60 dp calls onRefresh(), and stopRefresh() collapses it. The footer is
 * added on the first setAdapter() call; a damped upward pull at the bottom past 50 dp, a footer
 * click, or auto-load on reaching the bottom calls onLoadMore(), and stopLoadMore() resets it. The
 * list registers itself as its own scroll listener and forwards events to the one given through
 * setOnScrollListener(). The refreshing and loadingMore flags keep each request from starting
 * twice and keep load-more off during a refresh.
 */
package com.neusoft.libuicustom.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.libuicustom.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 在列表顶端下拉超过头部高度后松手刷新，在底部上拉超过阈值后松手加载更多；
 * 开启自动加载时滚动到最后一项即加载更多。数据返回后调用stopRefresh()/stopLoadMore()。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks run on the UI thread from touch, click or scroll handling; each must be answered
     * with the matching stop method, or that state stays set and blocks further requests.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface XListViewListener extends IXListViewListener {
    }

    /** 下拉距离的阻尼 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 上拉超过此距离（像素，按密度换算前为dp）松手加载更多 */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;

    private IXListViewListener listener;
    /**
     * Receives forwarded scroll events, because the overridden setOnScrollListener() stores
     * listeners here instead of replacing this list's own listener.
     */
    private OnScrollListener userScrollListener;

    private View headerContent;
    private TextView headerHintView;
    private TextView headerTimeView;
    private ProgressBar headerProgress;
    /**
     * Pull-to-refresh threshold and the resting height while refreshing: 60 dp in pixels, so 120
     * px at density 2.
     */
    private int headerHeight;

    private View footerView;
    private View footerContent;
    private TextView footerHintView;
    private ProgressBar footerProgress;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoLoadEnable = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean footerAdded = false;

    /** 正在回调外部滚动监听（外部监听又转调本类的onScroll时不再重复回调） */
    private boolean dispatchingScroll = false;
    /**
     * Raw Y of the previous touch event, or -1 between gestures so the next event seeds it.
     */
    private float lastY = -1;
    /**
     * Damped upward pull in pixels accumulated at the bottom of the list; it is compared with
     * pullLoadMoreDelta().
     */
    private int footerPull = 0;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Calls the super method directly because the override would only store this as the
        // forwarded listener.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.libuicustom_xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHintView = (TextView) header.findViewById(R.id.xlistview_header_hint);
        headerTimeView = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The header starts collapsed, and its content height is later used as the current pull
        // distance.
        setHeaderVisibleHeight(0);
        // Added as not selectable so the header row can't be chosen as an item.
        addHeaderView(header, null, false);

        footerView = inflater.inflate(R.layout.libuicustom_xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progress);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startLoadMore() ignores the click when load-more is disabled or a load or
                // refresh is already running.
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部在设置适配器前加入，保证位于最后
        if (!footerAdded) {
            footerAdded = true;
            // The flag keeps repeated setAdapter() calls from adding the footer twice; adding it
            // before super.setAdapter() puts it in the adapter that ListView wraps around the
            // data.
            addFooterView(footerView, null, false);
        }
        updateFooterVisibility();
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        updateFooterVisibility();
    }

    public void setAutoLoadEnable(boolean enable) {
        this.autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        headerTimeView.setText(time);
        // A null time hides the time line instead of showing empty text.
        headerTimeView.setVisibility(time == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示刷新状态并回调onRefresh()
     */
    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        // Opens the header to its full threshold height before starting, so the progress state is
        // visible without a pull.
        setHeaderVisibleHeight(headerHeight);
        startRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        // The header collapses at once with no animation.
        setHeaderVisibleHeight(0);
        headerHintView.setText(R.string.xlistview_header_hint_normal);
        headerProgress.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerPull = 0;
        footerHintView.setText(R.string.xlistview_footer_hint_normal);
        footerProgress.setVisibility(View.GONE);
    }

    public void stopLoading() {
        stopRefresh();
        stopLoadMore();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.userScrollListener = l;
    }

    private void updateFooterVisibility() {
        footerContent.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights from upward drags are clamped to 0, which hides the header content.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void startRefresh() {
        refreshing = true;
        headerHintView.setText(R.string.xlistview_header_hint_loading);
        headerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Load-more never starts while disabled, already loading or refreshing.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerPull = 0;
        footerHintView.setText(R.string.xlistview_footer_hint_loading);
        footerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private boolean isAtBottom() {
        // getAdapter() returns the wrapped adapter, which includes the header and footer, so count
        // - 1 is the footer row; with no data the count is 2, and seeing the footer at position 1
        // counts as the bottom.
        return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when a gesture arrives without a DOWN seen here, so the first MOVE doesn't
        // jump by the whole raw Y.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Grows or shrinks the header while the top item is showing and the header is
                // already open or the finger moves down; upward moves then shrink it back toward
                // 0.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    headerHintView.setText(getHeaderVisibleHeight() > headerHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the list pinned at the top, and returning true skips super so the list
                    // doesn't scroll while the header grows.
                    setSelection(0);
                    return true;
                }
                // Collects upward pull at the bottom; deltaY is negative when moving up, so
                // subtracting it adds to footerPull, and the event still reaches super so the list
                // scrolls normally.
                if (pullLoadEnable && !loadingMore && isAtBottom() && (footerPull > 0 || deltaY < 0)) {
                    footerPull = Math.max(0, footerPull - (int) (deltaY / OFFSET_RADIO));
                    footerHintView.setText(footerPull > pullLoadMoreDelta()
                            ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getHeaderVisibleHeight() > 0 && !refreshing) {
                    // Past the threshold the header snaps back to its full height and refreshes;
                    // otherwise it collapses.
                    if (pullRefreshEnable && getHeaderVisibleHeight() > headerHeight) {
                        setHeaderVisibleHeight(headerHeight);
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                // At density 2 the threshold is 100 px, so a 198 px upward drag (110 damped)
                // triggers loading; a shorter pull is cleared unless a load is running.
                if (footerPull > pullLoadMoreDelta()) {
                    startLoadMore();
                } else if (!loadingMore) {
                    footerPull = 0;
                    footerHintView.setText(R.string.xlistview_footer_hint_normal);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int pullLoadMoreDelta() {
        return (int) (PULL_LOAD_MORE_DELTA_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-load starts when scrolling comes to rest with the footer row visible.
        if (autoLoadEnable && scrollState == SCROLL_STATE_IDLE && isAtBottom()) {
            startLoadMore();
        }
        // The flag stops re-entry when the forwarded listener calls back into this list's scroll
        // methods; finally clears it even if the listener throws.
        if (userScrollListener != null && !dispatchingScroll) {
            dispatchingScroll = true;
            try {
                userScrollListener.onScrollStateChanged(view, scrollState);
            } finally {
                dispatchingScroll = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null && !dispatchingScroll) {
            dispatchingScroll = true;
            try {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            } finally {
                dispatchingScroll = false;
            }
        }
    }
}
