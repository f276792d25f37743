// Stand-in for the pull-to-refresh layout library (SmartRefreshLayout 1.x). Wraps one content view
// (its XML child): pulling the content down past the trigger distance (setHeaderTriggerRate(rate) x
// header height) and releasing starts a refresh and calls the OnRefreshListener; pulling it up at
// its end, when load-more is on (setEnableLoadMore) and more data remains (setNoMoreData), starts a
// load-more and calls the OnLoadMoreListener. finishRefresh / finishLoadMore
// (finishLoadMoreWithNoMoreData: with no more data) end them and the content slides back.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library's SmartRefreshLayout, this stub has no automatic load-more when the list
 * reaches its end: load-more starts only after a pull past the footer height. The pull also has no
 * maximum and no extra damping, so the offset stays half of the finger's travel however far it
 * moves.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_DURATION = 250;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private float headerTriggerRate = 1f;
    private int state = STATE_IDLE;
    private float offset;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Unlike the library, which recognizes RefreshHeader and RefreshFooter views declared as
        // XML children, this stub takes the first child as the content. A header or footer
        // declared in XML is therefore treated as the content, or left over as an unused child.
        for (int i = 0; i < getChildCount() && content == null; i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                content = child;
            }
        }
        // Here the defaults are always a MaterialHeader and a ClassicsFooter. The library takes
        // its defaults from its default header and footer creators instead.
        if (header == null) {
            setRefreshHeader(new MaterialHeader(getContext()));
        }
        if (footer == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        footer.setNoMoreData(noMoreData);
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == STATE_REFRESHING) {
            state = STATE_IDLE;
            header.onFinish();
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == STATE_LOADING) {
            state = STATE_IDLE;
            footer.onFinish();
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && content != null) {
            height = Math.min(content.getMeasuredHeight(),
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? height : Integer.MAX_VALUE);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        int width = r - l;
        int height = bottom - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (header != null) {
            View h = header.getView();
            h.layout(0, -h.getMeasuredHeight(), width, 0);
        }
        if (footer != null) {
            View f = footer.getView();
            f.layout(0, height, width, height + f.getMeasuredHeight());
        }
        setOffset(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                    downY = event.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return canPullDown() || canPullUp();
            case MotionEvent.ACTION_MOVE:
                float dy = (event.getY() - downY) * DRAG_RATE;
                if (dy > 0 && canPullDown()) {
                    setOffset(dy);
                    header.onPulling(dy / triggerDistance(header.getView(), headerTriggerRate));
                } else if (dy < 0 && canPullUp()) {
                    setOffset(dy);
                    footer.onPulling(-dy / triggerDistance(footer.getView(), 1f));
                } else {
                    setOffset(0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void release() {
        if (offset > 0 && offset >= triggerDistance(header.getView(), headerTriggerRate)) {
            state = STATE_REFRESHING;
            header.onRefreshing();
            animateTo(header.getView().getMeasuredHeight());
            // With no listener set, this stub stays in the refreshing state until finishRefresh()
            // is called. The library ends the refresh on its own after a few seconds.
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (offset < 0 && -offset >= triggerDistance(footer.getView(), 1f)) {
            state = STATE_LOADING;
            footer.onLoading();
            animateTo(-footer.getView().getMeasuredHeight());
            // Likewise, with no load-more listener the stub keeps loading until finishLoadMore()
            // is called. The library finishes the load-more by itself after a short delay.
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        } else {
            if (offset > 0) {
                header.onFinish();
            } else if (offset < 0) {
                footer.onFinish();
            }
            animateTo(0);
        }
    }

    private boolean canPullDown() {
        return state == STATE_IDLE && header != null && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return state == STATE_IDLE && enableLoadMore && !noMoreData && footer != null && content != null
                && !content.canScrollVertically(1);
    }

    private static float triggerDistance(View view, float rate) {
        return Math.max(1, view.getMeasuredHeight() * rate);
    }

    private void setOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        if (header != null) {
            header.getView().setTranslationY(Math.max(0, value));
        }
        if (footer != null) {
            footer.getView().setTranslationY(Math.min(0, value));
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
