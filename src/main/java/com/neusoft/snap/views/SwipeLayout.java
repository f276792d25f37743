/*
 * Item layout that drags its top child sideways to uncover the actions under it, using a
 * ViewDragHelper. The helper captures only the surface, keeps its left edge between minus the
 * bottom width and zero, and on release settles it fully open or closed. computeScroll keeps that
 * settle animation running. updateState sets the opened flag and tells the listeners once the
 * surface rests at either end. onLayout keeps the surface where it was across relayouts, and touch
 * handling cancels ordinary clicks once movement passes the touch slop.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 左滑显示操作按钮的条目布局。第一个子视图是底层（操作按钮，靠右），最后一个子视图是表层（条目内容）；
 * 把表层向左拖动超过底层宽度一半或快速左滑后松手即展开，否则收起。
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Callbacks go to every added listener in order; the last three have empty defaults.
     */
    public interface SwipeListener {
        void onSwipeProgress(SwipeLayout layout, float progressX, float progressY);

        void onSwipeOffsetChanged(SwipeLayout layout, int xOffset, int yOffset);

        void onSwipeOpen(SwipeLayout layout);

        void onSwipeClose(SwipeLayout layout);

        void onSwipeStart(SwipeLayout layout);

        void onSwipeEnd(SwipeLayout layout);

        /**
         * 从收起状态开始拖动
         */
        default void onStartOpen(SwipeLayout layout) {
        }

        default void onOpen(SwipeLayout layout) {
        }

        default void onClose(SwipeLayout layout) {
        }
    }

    public interface SwipeCallback {
        /**
         * 每次布局完成后回调，可在此按数据恢复展开状态
         */
        void onLayout(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;
    /**
     * Listener lists are copied before each loop so a callback can add listeners without breaking
     * the iteration.
     */
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private final List<SwipeCallback> swipeCallbacks = new ArrayList<SwipeCallback>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    /**
     * True only after the surface has rested at the fully open position.
     */
    private boolean opened;
    /**
     * X of the last down event, used to tell a horizontal drag from a tap.
     */
    private float downX;
    /**
     * Set once the finger moves beyond the touch slop; normal click handling is then skipped until
     * the next down.
     */
    private boolean swiping;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Without a bottom view of positive width there is nothing to reveal, so no drag
                // starts.
                return swipeEnabled && child == getSurfaceView() && getBottomWidth() > 0;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With a 200 px bottom view, a drag to -250 stops at -200 and a drag to 30 stops
                // at 0.
                return Math.max(-getBottomWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getBottomWidth();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onSwipeStart(SwipeLayout.this);
                    // onStartOpen fires only when the drag begins from the closed state.
                    if (!opened) {
                        l.onStartOpen(SwipeLayout.this);
                    }
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Progress runs from 0 closed to 1 open: left -50 with a 200 px bottom gives 0.25.
                float progress = getBottomWidth() == 0 ? 0 : -left / (float) getBottomWidth();
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onSwipeOffsetChanged(SwipeLayout.this, left, top);
                    l.onSwipeProgress(SwipeLayout.this, progress, 0);
                }
                if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                    updateState(true);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int minVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                // A leftward fling faster than the minimum opens and a rightward one closes.
                // Otherwise the item opens when more than half the bottom is showing: with 200 px,
                // left -120 opens and -80 closes.
                boolean open = xvel < -minVelocity
                        || (xvel <= minVelocity && -releasedChild.getLeft() > getBottomWidth() / 2);
                // Settling ends when the helper reaches the idle state, which then updates the
                // opened flag.
                dragHelper.settleCapturedViewAt(open ? -getBottomWidth() : 0, releasedChild.getTop());
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onSwipeEnd(SwipeLayout.this);
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Once the helper is idle the surface is at rest, so this is where a finished drag
                // or settle turns into open or closed.
                if (state == ViewDragHelper.STATE_IDLE) {
                    updateState(true);
                }
            }
        });
    }

    public void setSwipeEnabled(boolean enabled) {
        // Turning this off also hands touch handling back to plain FrameLayout behaviour.
        this.swipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void addSwipeCallback(SwipeCallback callback) {
        swipeCallbacks.add(callback);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * With smooth set and the view laid out the surface animates; otherwise it jumps at once.
     */
    public void open(boolean smooth, boolean notify) {
        moveSurfaceTo(-getBottomWidth(), smooth, notify);
    }

    public void close(boolean smooth, boolean notify) {
        moveSurfaceTo(0, smooth, notify);
    }

    public void close() {
        close(true, true);
    }

    private void moveSurfaceTo(int left, boolean smooth, boolean notify) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // Before the first layout there is no position to animate from, so the surface is offset
        // directly.
        if (smooth && isLaidOut()) {
            // False means the surface is already at the target, so no animation or idle callback
            // follows and the state is updated now.
            if (dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                updateState(notify);
            }
        } else {
            // Offsets by the difference: moving from left -40 to 0 shifts it 40 px right.
            surface.offsetLeftAndRight(left - surface.getLeft());
            updateState(notify);
        }
    }

    /**
     * 表层停下后更新展开/收起状态，状态变化时通知监听
     */
    private void updateState(boolean notify) {
        View surface = getSurfaceView();
        // With fewer than two children or a zero-width bottom there is no open state to track.
        if (surface == null || getBottomWidth() == 0) {
            return;
        }
        boolean nowOpened;
        if (surface.getLeft() == -getBottomWidth()) {
            nowOpened = true;
        } else if (surface.getLeft() == 0) {
            nowOpened = false;
        } else {
            // Positions between the two ends leave the flag unchanged until the surface rests.
            return;
        }
        if (nowOpened == opened) {
            return;
        }
        opened = nowOpened;
        // The flag still changes when notify is false; only the callbacks are skipped.
        if (!notify) {
            return;
        }
        for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
            if (opened) {
                l.onSwipeOpen(this);
                l.onOpen(this);
            } else {
                l.onSwipeClose(this);
                l.onClose(this);
            }
        }
    }

    private View getSurfaceView() {
        // The last child is the surface and the first is the bottom; with one child neither
        // exists.
        return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private int getBottomWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        // Read before super.onLayout, which places children by their gravity and would otherwise
        // snap a moved surface back to 0.
        int surfaceLeft = surface == null ? 0 : surface.getLeft();
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = right - left;
            // The bottom view is pinned to the right edge whatever its gravity.
            bottomView.layout(width - bottomView.getMeasuredWidth(), bottomView.getTop(), width, bottomView.getBottom());
            // 重新布局时保持表层当前位置
            surface.offsetLeftAndRight(opened ? -getBottomWidth() - surface.getLeft() : surfaceLeft - surface.getLeft());
        }
        // Callbacks run after the surface has been placed, so they can call open or close on a
        // settled layout.
        for (SwipeCallback callback : new ArrayList<SwipeCallback>(swipeCallbacks)) {
            callback.onLayout(this);
        }
    }

    @Override
    public void computeScroll() {
        // Advances a running settle by one frame and asks for another frame until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getSurfaceView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // The helper decides from the gesture whether to take over. Once it does, the parent is
        // told not to intercept, so a scrolling list stays out of the swipe.
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (intercept && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getSurfaceView() == null) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance sets swiping; vertical movement keeps events flowing to
                // normal click handling.
                if (!swiping && Math.abs(ev.getX() - downX) > touchSlop) {
                    swiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // 已经是拖动，不再作为点击/长按
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // FrameLayout's own handling receives the cancel, so a pending press, click or
                    // long press is dropped.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            default:
                break;
        }
        if (!swiping) {
            super.onTouchEvent(ev);
        }
        // Always consumed so the helper sees the rest of the gesture.
        return true;
    }
}
