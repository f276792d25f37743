/*
 * Implements all SwipeLayout.SwipeListener callbacks with empty bodies, so a subclass can override
 * only the swipe events it needs.
 */
package com.neusoft.snap.views;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onSwipeProgress(SwipeLayout layout, float progressX, float progressY) {

    }

    @Override
    public void onSwipeOffsetChanged(SwipeLayout layout, int xOffset, int yOffset) {

    }

    @Override
    public void onSwipeOpen(SwipeLayout layout) {

    }

    @Override
    public void onSwipeClose(SwipeLayout layout) {

    }

    @Override
    public void onSwipeStart(SwipeLayout layout) {

    }

    @Override
    public void onSwipeEnd(SwipeLayout layout) {

    }

}
