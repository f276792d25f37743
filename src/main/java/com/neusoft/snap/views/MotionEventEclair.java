/*
 * Multi-touch version of the event wrapper that reads coordinates by pointer index from the
 * wrapped MotionEvent.
 */
package com.neusoft.snap.views;

import android.view.MotionEvent;

/**
 * 支持多点触控的MotionEvent包装：按触点序号取坐标
 */
public class MotionEventEclair extends MotionEventWrapper {

    protected MotionEventEclair(MotionEvent event) {
        super(event);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
