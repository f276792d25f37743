/*
 * Moves a single content child vertically under touch to reveal a header above it or a footer
 * below it, driving a state machine from idle through pulling and refreshing to completing.
 * dispatchTouchEvent decides when a drag starts, moveTo shifts all children by the offset,
 * animateTo eases the offset, and notifyUI pushes each UI_* state to every PtrDefaultView
 * involved. The PtrHandler decides whether content may be pulled and is told when a refresh or
 * load-more begins. Each refresh must be ended with refreshComplete; until then the state is not
 * idle and new pulls are refused.
 */
package com.neusoft.snap.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 下拉刷新/上拉加载更多的容器。布局中的子视图是内容区，头部、底部由setHeaderView/setFooterView加入。
 * 内容区在顶端（由PtrHandler判断）时下拉出头部，超过头部高度×ratioOfHeaderHeightToRefresh松手
 * （pullToRefresh为true时拉够即触发）开始刷新；底部同理。数据返回后调用refreshComplete()收回。
 */
public class PtrFrameLayout extends FrameLayout {

    /**
     * UI states passed to PtrDefaultView.onUIStateChanged describe what to show, while the STATE_*
     * values below track the gesture internally.
     */
    static final int UI_RESET = 0;
    static final int UI_PULL = 1;
    static final int UI_RELEASE_TO_REFRESH = 2;
    static final int UI_REFRESHING = 3;
    static final int UI_COMPLETE = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_COMPLETING = 3;

    private View headerView;
    private View footerView;
    private PtrHandler ptrHandler;
    /**
     * Extra views notified of UI states; the LinkedHashSet keeps registration order and ignores a
     * second registration of the same view.
     */
    private final Set<PtrDefaultView> uiHandlers = new LinkedHashSet<PtrDefaultView>();

    /**
     * Divisor applied to finger movement: with 1.7, a 17 px drag moves the content 10 px.
     */
    private float resistance;
    /**
     * Fraction of the header or footer height the offset must reach to count as over the
     * threshold; values above 1 require pulling past the full height.
     */
    private float ratioOfHeaderHeightToRefresh;
    /**
     * durationToClose animates a short pull back and the move into the refreshing position;
     * durationToCloseHeader animates the close after refreshComplete.
     */
    private int durationToClose;
    private int durationToCloseHeader;
    /**
     * When true, refresh starts as soon as the threshold is crossed during the move, without
     * waiting for release.
     */
    private boolean pullToRefresh;
    /**
     * When true, the header or footer stays open at its own height while refreshing; otherwise it
     * slides shut as the refresh starts.
     */
    private boolean keepHeaderWhenRefresh;

    /** 内容区下移的距离：大于0为拉出头部，小于0为拉出底部 */
    private int offset;
    private int state = STATE_IDLE;
    /** 当前（或最近一次）拉动的是底部 */
    private boolean footerPull;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * Y of the last event accounted for; the resistance step pushes unused movement back into it.
     */
    private float lastY;
    private final int touchSlop;
    private ValueAnimator animator;
    /** 由setLastUpdateTimeRelateObject设置，记录上次刷新时间用 */
    String lastUpdateKey;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initHeaderStyle();
    }

    /**
     * 恢复默认的下拉参数
     */
    public void initHeaderStyle() {
        resistance = 1.7f;
        ratioOfHeaderHeightToRefresh = 1.2f;
        durationToClose = 200;
        durationToCloseHeader = 1000;
        pullToRefresh = false;
        keepHeaderWhenRefresh = true;
    }

    public void setupRefreshHeader() {
        initHeaderStyle();
    }

    public void setHeaderView(View header) {
        // The previous header is removed first, so calling again replaces rather than stacks
        // headers; null just removes it.
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooterView(View footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        if (footer != null) {
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    /**
     * 注册接收下拉状态的视图（显示“下拉刷新/松开刷新/正在刷新”）
     */
    public void addPtrUIHandler(PtrDefaultView handler) {
        uiHandlers.add(handler);
    }

    public void addUIHandler(PtrDefaultView handler) {
        addPtrUIHandler(handler);
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        this.ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        this.durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        this.durationToCloseHeader = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        this.keepHeaderWhenRefresh = keep;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * 刷新或加载完成，收回头部/底部
     */
    public void refreshComplete() {
        // Returns only when not refreshing and already closed; an open offset in any other state
        // is also closed here.
        if (state != STATE_REFRESHING && offset == 0) {
            return;
        }
        state = STATE_COMPLETING;
        notifyUI(UI_COMPLETE);
        // Only header refreshes record a time, keyed by lastUpdateKey, which PtrDefaultView shows
        // on the next pull down.
        if (lastUpdateKey != null && !footerPull) {
            getContext().getSharedPreferences(PtrDefaultView.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putLong(lastUpdateKey, System.currentTimeMillis()).apply();
        }
        // The end callback runs only if this close animation finishes uncancelled, so a new
        // animateTo in between skips the reset and onUIReset.
        animateTo(0, durationToCloseHeader, new Runnable() {
            @Override
            public void run() {
                state = STATE_IDLE;
                notifyUI(UI_RESET);
                if (ptrHandler != null) {
                    ptrHandler.onUIReset(PtrFrameLayout.this);
                }
            }
        });
    }

    public void finishRefresh() {
        refreshComplete();
    }

    private View getContentView() {
        // Returns the first child that is neither header nor footer, so exactly one content child
        // is expected; null when there is none.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private int getPullViewHeight() {
        View view = footerPull ? footerView : headerView;
        return view == null ? 0 : view.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        View content = getContentView();
        // Content top follows the offset: 50 moves it 50 px down, -50 moves it up to reveal the
        // footer.
        int contentTop = paddingTop + offset;
        int contentBottom = contentTop;
        if (content != null) {
            contentBottom = contentTop + content.getMeasuredHeight();
            content.layout(paddingLeft, contentTop, paddingLeft + content.getMeasuredWidth(), contentBottom);
        }
        if (headerView != null) {
            // The header sits directly above the content, so it is off screen at offset 0 and
            // slides in as the content moves down.
            headerView.layout(paddingLeft, contentTop - headerView.getMeasuredHeight(),
                    paddingLeft + headerView.getMeasuredWidth(), contentTop);
        }
        if (footerView != null) {
            // The footer sits directly below the content; without content it hangs from the bottom
            // padding edge, shifted by the offset.
            int footerTop = content != null ? contentBottom : bottom - top - getPaddingBottom() + offset;
            footerView.layout(paddingLeft, footerTop, paddingLeft + footerView.getMeasuredWidth(),
                    footerTop + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        // Pulling needs content, a handler and at least one of header or footer; otherwise events
        // pass through untouched.
        if (!isEnabled() || content == null || ptrHandler == null || (headerView == null && footerView == null)) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                // The content still gets the down event so taps and scrolls work, while returning
                // true keeps the rest of the gesture coming here.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (!dragging) {
                    // The content keeps the gesture while a refresh or close is in progress, while
                    // movement stays within touch slop, or while it is more horizontal than
                    // vertical.
                    if (state != STATE_IDLE || Math.abs(ev.getY() - downY) < touchSlop
                            || Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // The direction of this move step picks the side: down needs a header and the
                    // handler's refresh check, up needs a footer and its load-more check.
                    if (dy > 0 && headerView != null && ptrHandler.checkCanDoRefresh(this, content, headerView)) {
                        footerPull = false;
                    } else if (dy < 0 && footerView != null && ptrHandler.checkCanDoLoadMore(this, content, footerView)) {
                        footerPull = true;
                    } else {
                        return super.dispatchTouchEvent(ev);
                    }
                    dragging = true;
                    state = STATE_PULLING;
                    notifyUI(UI_PULL);
                    // 内容区不再接收这次触摸
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // Once pullToRefresh has started a refresh mid-drag, the rest of the gesture is
                // swallowed without moving.
                if (state != STATE_PULLING) {
                    return true;
                }
                int move = (int) (dy / resistance);
                // Keeps the part of dy the integer move did not use: with resistance 1.7 and dy 5,
                // move is 2, 3.4 px are used, and lastY drops by 1.6 so that remainder joins the
                // next dy.
                lastY -= dy - move * resistance;
                int target = offset + move;
                // Clamping keeps a header pull from crossing into footer range and the reverse;
                // the offset never passes 0 during a pull.
                target = footerPull ? Math.min(0, target) : Math.max(0, target);
                boolean wasOver = isOverThreshold();
                moveTo(target);
                boolean over = isOverThreshold();
                // UI_RELEASE_TO_REFRESH or UI_PULL is sent only when the threshold is crossed, not
                // on every move.
                if (over != wasOver) {
                    notifyUI(over ? UI_RELEASE_TO_REFRESH : UI_PULL);
                }
                if (pullToRefresh && over) {
                    startRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only a pull still in STATE_PULLING is resolved on release; one already
                    // refreshing keeps its position.
                    if (state == STATE_PULLING) {
                        if (isOverThreshold()) {
                            startRefresh();
                        } else {
                            // A short pull slides back over durationToClose and returns to idle
                            // without calling the handler.
                            animateTo(0, durationToClose, new Runnable() {
                                @Override
                                public void run() {
                                    state = STATE_IDLE;
                                    notifyUI(UI_RESET);
                                }
                            });
                        }
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private boolean isOverThreshold() {
        int height = getPullViewHeight();
        // Example: a 100 px header with ratio 1.2 needs an offset of 120 or more, or -120 for a
        // footer; a zero height never passes.
        return height > 0 && Math.abs(offset) >= height * ratioOfHeaderHeightToRefresh;
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        notifyUI(UI_REFRESHING);
        int height = getPullViewHeight();
        // Example: with keepHeaderWhenRefresh and an 80 px footer, the offset settles at -80; the
        // handler is called right away, before the animation ends.
        animateTo(keepHeaderWhenRefresh ? (footerPull ? -height : height) : 0, durationToClose, null);
        if (footerPull) {
            ptrHandler.onLoadMoreBegin(this);
        } else {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void moveTo(int target) {
        int delta = target - offset;
        if (delta == 0) {
            return;
        }
        offset = target;
        // Shifting every child by the delta moves content, header and footer together without a
        // layout pass; offset is stored first so onLayout agrees with what is drawn.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void animateTo(int target, int duration, final Runnable end) {
        // A running animation is cancelled first, and its cancelled flag keeps its end callback
        // from running.
        if (animator != null) {
            animator.cancel();
        }
        // No animation when already there or when duration is not positive; end then runs
        // synchronously before returning.
        if (offset == target || duration <= 0) {
            moveTo(target);
            if (end != null) {
                end.run();
            }
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private void notifyUI(int uiState) {
        // Header and footer are notified even if never registered; the set drops duplicates, so a
        // registered header is called once.
        Set<PtrDefaultView> targets = new LinkedHashSet<PtrDefaultView>(uiHandlers);
        if (headerView instanceof PtrDefaultView) {
            targets.add((PtrDefaultView) headerView);
        }
        if (footerView instanceof PtrDefaultView) {
            targets.add((PtrDefaultView) footerView);
        }
        for (PtrDefaultView view : new ArrayList<PtrDefaultView>(targets)) {
            view.onUIStateChanged(this, uiState, footerPull);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null && animator.isRunning()) {
            // end() jumps to the final value and runs the end callback, so state and UI are reset
            // before detach instead of left mid-animation.
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
