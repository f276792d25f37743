/*
 * Clips an ImageView to a circle, or to a rounded rectangle when a corner radius in dp has been
 * set. The clip path is rebuilt on every draw, and the clip is removed after the image has been
 * drawn.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像；设置了圆角半径时显示为圆角矩形
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /** 圆角半径（dp），为null时裁成圆形 */
    private Integer rectRoundRadius;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRectRoundRadius(Integer radius) {
        this.rectRoundRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A view that has not been laid out draws nothing, because a zero-size clip would hide
        // everything anyway.
        if (width == 0 || height == 0) {
            return;
        }
        clipPath.reset();
        if (rectRoundRadius != null) {
            // Converts dp to pixels. For example, 8 dp at density 2.0 gives a 16 px corner radius.
            float radius = rectRoundRadius * getResources().getDisplayMetrics().density;
            bounds.set(0, 0, width, height);
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        } else {
            // The circle uses the shorter side. In a 100×80 view it is centred at (50, 40) with
            // radius 40, so the longer side is cropped.
            clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        }
        // Saving and restoring keeps the clip limited to this image and stops it from affecting
        // later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
