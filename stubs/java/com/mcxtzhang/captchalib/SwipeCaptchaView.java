// Stand-in for a swipe captcha library's SwipeCaptchaView: an image with a square gap at a random
// place and a matching piece the user slides there. setCurrentSwipeValue moves the piece (0 to
// getMaxSwipeValue()); matchCaptcha() checks it lies on the gap within a tolerance and calls the
// callback's matchSuccess or matchFailed; resetCaptcha() puts the piece back at the start.
package com.mcxtzhang.captchalib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

public class SwipeCaptchaView extends ImageView {

    public interface OnCaptchaMatchCallback {
        /** The piece was put on the gap. */
        void matchSuccess(SwipeCaptchaView captchaView);

        /** The piece was left off the gap. */
        void matchFailed(SwipeCaptchaView captchaView);
    }

    private final Random random = new Random();
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int blockSize;
    private final int tolerance;
    private OnCaptchaMatchCallback onCaptchaMatchCallback;
    private int targetX = -1;
    private int targetY;
    private int currentX;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        blockSize = (int) (50 * density + 0.5f);
        tolerance = (int) (5 * density + 0.5f);
        setScaleType(ScaleType.FIT_XY);
        gapPaint.setColor(Color.argb(160, 0, 0, 0));
        piecePaint.setColor(Color.argb(200, 255, 255, 255));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public SwipeCaptchaView setOnCaptchaMatchCallback(OnCaptchaMatchCallback callback) {
        onCaptchaMatchCallback = callback;
        return this;
    }

    public int getMaxSwipeValue() {
        return Math.max(0, getWidth() - blockSize);
    }

    public void setCurrentSwipeValue(int value) {
        currentX = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /** Checks the piece against the gap. */
    public void matchCaptcha() {
        placeGap();
        if (onCaptchaMatchCallback == null) {
            return;
        }
        if (targetX >= 0 && Math.abs(currentX - targetX) <= tolerance) {
            onCaptchaMatchCallback.matchSuccess(this);
        } else {
            onCaptchaMatchCallback.matchFailed(this);
        }
    }

    /** Puts the piece back at the start. */
    public void resetCaptcha() {
        currentX = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        targetX = -1;
        placeGap();
    }

    /** The gap lies in the right two thirds, so the piece has to be moved to reach it. */
    private void placeGap() {
        int w = getWidth();
        int h = getHeight();
        if (targetX >= 0 || w <= blockSize || h <= 0) {
            return;
        }
        int minX = w / 3;
        int maxX = w - blockSize;
        targetX = minX >= maxX ? maxX : minX + random.nextInt(maxX - minX + 1);
        targetY = h <= blockSize ? 0 : random.nextInt(h - blockSize + 1);
    }

    /**
     * Draws the gap and piece as plain rectangles, whereas the library cuts a shaped piece out of
     * the image's bitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (targetX < 0) {
            return;
        }
        canvas.drawRect(targetX, targetY, targetX + blockSize, targetY + blockSize, gapPaint);
        canvas.drawRect(currentX, targetY, currentX + blockSize, targetY + blockSize, piecePaint);
        canvas.drawRect(currentX, targetY, currentX + blockSize, targetY + blockSize, borderPaint);
    }
}
