/*
 * Wraps an activity's window content in a FrameLayout that lets the user drag the page right from
 * the left edge and finishes the activity when it is dragged far or fast enough. bindActivity
 * moves the decor view's first child into a SlideLayout. A ViewDragHelper there captures that
 * child only on edge drags, clamps it horizontally, settles it back or off screen on release, and
 * finishes the activity once settling stops off screen.
 */
package com.neusoft.snap.views.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 给页面加上从左边缘向右滑动关闭的手势：页面内容随手指右移，超过三分之一屏宽或快速右滑松手即关闭页面
 */
public class SlidingMenuHelper {

    public static void bindActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Does nothing before the decor has a child, and a second call finds the SlideLayout
        // already in place.
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SlideLayout) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SlideLayout layout = new SlideLayout(activity);
        layout.addView(content);
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class SlideLayout extends FrameLayout {

        private final Activity activity;
        private final ViewDragHelper dragHelper;
        private boolean finishing;

        SlideLayout(Context context) {
            super(context);
            this.activity = (Activity) context;
            dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Touches in the middle of the page never capture; only the edge drag below
                    // does.
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    if (getChildCount() > 0) {
                        dragHelper.captureChildView(getChildAt(0), pointerId);
                    }
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // Keeps the page between its resting position and one full width to the right;
                    // it can never move left.
                    return Math.max(0, Math.min(getWidth(), left));
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    // A non-zero range lets the helper treat horizontal movement as a drag even
                    // over clickable children.
                    return getWidth();
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel, float yvel) {
                    // Closes on a rightward fling above the helper's minimum velocity or when
                    // released past a third of the width: at 1080 px wide, left 361 closes and 360
                    // springs back.
                    boolean close = xvel > dragHelper.getMinVelocity() || releasedChild.getLeft() > getWidth() / 3;
                    finishing = close;
                    dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                    ViewCompat.postInvalidateOnAnimation(SlideLayout.this);
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    // Finishing waits until settling ends; the isFinishing check keeps finish from
                    // being called twice, and the zero transition replaces the window animation.
                    if (state == ViewDragHelper.STATE_IDLE && finishing && !activity.isFinishing()) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            // Always consumes so the helper receives the whole gesture once intercepted.
            return true;
        }

        @Override
        public void computeScroll() {
            // Each frame advances the settle animation and schedules the next until it stops.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
