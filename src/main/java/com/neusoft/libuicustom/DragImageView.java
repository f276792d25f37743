/*
 * ImageView that the user drags by changing its translation, kept inside a bounding view; a touch
 * that never moves past the system touch slop still ends in performClick. On down, onTouchEvent
 * records the raw screen position and the starting translation. It switches to drag mode once
 * either axis passes touchSlop, and from then on hands the offset to moveTo. moveTo keeps the view
 * inside the view set by setParentView, or inside the direct parent when none is set.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可拖动的悬浮图标，拖动范围限制在 setParentView 给出的视图内；未移动的点按仍作为点击处理。
 */
public class DragImageView extends ImageView {

    private View parentView;
    private float downRawX;
    private float downRawY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean dragging;
    private final int touchSlop;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so they stay stable while the view
                // itself moves; coordinates relative to the view would shift with every
                // translation.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                dragging = false;
                setPressed(true);
                // Returning true on down claims the gesture, so the following move and up events
                // are delivered here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example: with a slop of 8 px, a 5 px move keeps the touch a possible click,
                // while a 10 px move starts dragging and clears the pressed state. Dragging then
                // stays on until the next down.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    setPressed(false);
                }
                if (dragging) {
                    // Offsets are added to the translation captured at down rather than to the
                    // current one, so successive moves do not add up twice.
                    moveTo(startTranslationX + dx, startTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!dragging) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float translationX, float translationY) {
        // A bounds view with zero width has not been laid out yet, so the translation is applied
        // without limits.
        View bounds = parentView != null ? parentView : (View) getParent();
        if (bounds != null && bounds.getWidth() > 0) {
            int[] boundsPos = new int[2];
            bounds.getLocationOnScreen(boundsPos);
            int[] selfPos = new int[2];
            getLocationOnScreen(selfPos);
            // 不带平移时本视图左上角在屏幕上的位置
            float baseLeft = selfPos[0] - getTranslationX();
            float baseTop = selfPos[1] - getTranslationY();
            // Example: bounds at screen x 0 and 1080 wide, with this view 100 wide laid out at x
            // 200 and no translation, gives minX -200 and maxX 780, which keeps the icon between
            // the bounds' left and right edges.
            float minX = boundsPos[0] - baseLeft;
            float maxX = boundsPos[0] + bounds.getWidth() - getWidth() - baseLeft;
            float minY = boundsPos[1] - baseTop;
            float maxY = boundsPos[1] + bounds.getHeight() - getHeight() - baseTop;
            translationX = Math.max(minX, Math.min(maxX, translationX));
            translationY = Math.max(minY, Math.min(maxY, translationY));
        }
        setTranslationX(translationX);
        setTranslationY(translationY);
    }
}
