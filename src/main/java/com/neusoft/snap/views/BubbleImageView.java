package com.neusoft.snap.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalteto.cflac.R;

/**
 * 聊天气泡形状的ImageView
 */
public class BubbleImageView extends ImageView {
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    private int arrowWidth = 0;
    private int arrowHeight = 0;
    private int cornerRadius = 0;
    private int arrowOffset = 0;

    private int mDirection = 1;
    private int shadowColor;
    private boolean showShadow = false;
    private boolean shadowEnabled = true;

    private boolean needsRedraw = false;
    private Path bubblePath;
    private Paint mShadowPaint;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    private Rect globalVisibleRect;

    private OnLongClickListener longClickListener;
    private OnClickListener mOnClickListener;

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Indices below are positions in R.styleable.BubbleImageView. Defaults are raw pixels:
        // arrow 20×20 at offset 20, corner radius 10.
        final TypedArray arr = obtainAttributes(context, attributeSet, R.styleable.BubbleImageView);

        arrowOffset = arr.getDimensionPixelSize(4, 20);
        arrowWidth = arr.getDimensionPixelSize(5, 20);
        arrowHeight = arr.getDimensionPixelSize(3, 20);
        cornerRadius = arr.getDimensionPixelSize(1, 10);
        shadowColor = arr.getColor(2, context.getResources().getColor(R.color.text_gray));
        // 1 = DIRECTION_LEFT, 2 = DIRECTION_RIGHT.
        mDirection = arr.getInt(0, 1);
    }

    protected TypedArray obtainAttributes(final Context context, final AttributeSet attrs, final int[] attrsArray) {
        return context.obtainStyledAttributes(attrs, attrsArray, 0, 0);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The path depends on measured size, so it is rebuilt on every measure pass.
        init();
    }

    /**
     * The arrow is a triangle on the chosen side and the rounded body fills the rest. E.g. offset
     * 20, height 20 puts the tip at y = 30.
     */
    private void buildBubblePath() {
        bubblePath = new Path();

        // Any other direction leaves the path empty, and onDraw then clips away the whole image.
        switch (mDirection) {
            case DIRECTION_LEFT:
                bubblePath.moveTo(arrowWidth, arrowOffset);
                bubblePath.lineTo(0, arrowOffset + arrowHeight / 2.0f);
                bubblePath.lineTo(arrowWidth, arrowOffset + arrowHeight);
                bubblePath.close();

                bubblePath.addRoundRect(new RectF(arrowWidth, 0, mViewWidth, mViewHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                break;
            case DIRECTION_RIGHT:
                bubblePath.moveTo(mViewWidth - arrowWidth, arrowOffset);
                bubblePath.lineTo(mViewWidth, arrowOffset + arrowHeight / 2.0f);
                bubblePath.lineTo(mViewWidth - arrowWidth, arrowOffset + arrowHeight);
                bubblePath.close();

                bubblePath.addRoundRect(new RectF(0, 0, mViewWidth - arrowWidth, mViewHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                break;
        }
    }

    private void init() {
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();

        buildBubblePath();

        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setColor(shadowColor);

        globalVisibleRect = new Rect();
        // Captured at measure time and not refreshed when the view moves.
        this.getGlobalVisibleRect(globalVisibleRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Clip before super.onDraw so the image itself takes the bubble shape.
        canvas.clipPath(bubblePath);
        super.onDraw(canvas);

        if (showShadow) {
            // When showShadow is set, this fills the bubble with shadowColor over the image.
            canvas.drawPath(bubblePath, mShadowPaint);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Only stored, not passed to super, so View's own click handling never calls it.
        mOnClickListener = onClickListener;
    }
    @Override
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
