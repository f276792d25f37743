/*
 * Adds photo-viewer gestures to an ImageView by switching it to matrix scaling and driving its
 * image matrix from two parts. The base matrix fits the drawable centered in the padded content
 * area and is rebuilt when the view's size changes. The supplementary matrix holds the user's
 * pinch, double-tap and drag changes. Touch events go through a ScaleGestureDetector and then a
 * GestureDetector, and each change ends in applyMatrix(), which combines both matrices, pulls the
 * image back into bounds and pushes the result to the view. Call update() after changing the
 * drawable, because it resets any zoom and refits.
 */
package com.neusoft.libuicustom.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给ImageView加上查看大图的手势：双指缩放、双击放大/还原、放大后拖动、单击和长按回调。
 * 图片换了之后调用update()重新适配。
 */
public class PhotoAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        /**
         * 点在图片上，x、y为点击位置占图片宽高的比例（0~1）
         */
        void onPhotoTap(View view, float x, float y);

        /**
         * 点在图片以外的空白处
         */
        void onOutsidePhotoTap();
    }

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    /** 把图片居中适配到控件的基础变换 */
    private final Matrix baseMatrix = new Matrix();
    /** 用户缩放、拖动的变换 */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Holds base followed by supp; it is the matrix handed to the view and the one
     * getDisplayRect() maps through, so it must be refreshed by applyMatrix() before the display
     * rect is read.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer reused by getScale() so that reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        Context context = imageView.getContext();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the factor so the result stays between the fitted size (1) and MAX_SCALE.
                // For example, at scale 2.5 a factor of 1.5 would give 3.75, so it becomes 3 / 2.5
                // = 1.2; at scale 1.2 a factor of 0.5 becomes 1 / 1.2, which lands exactly on 1.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging only works while zoomed and while no pinch is running; at the fitted
                // size applyMatrix() would re-center the image anyway.
                if (scaleDetector.isInProgress() || getScale() <= 1f) {
                    return false;
                }
                // The detector reports distance as previous minus current position, so it is
                // negated to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: when zoomed it returns to the fitted size, and otherwise it
                // doubles the size around the tap point, with applyMatrix() then correcting any
                // edge that was pulled inside the view.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoAttacher.this.imageView);
                }
            }
        });
        // Before the first layout the view has no size, so the base stays identity until
        // onLayoutChange() rebuilds it.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * 图片变化后重新适配并还原缩放
     */
    public void update() {
        // Clearing supp first discards the user's zoom and position, so a new drawable always
        // starts at the fitted size.
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private void onTap(float x, float y) {
        // Without a photo listener the tap becomes a normal click, because onTouch() consumes
        // every event and the view's own click handling never runs.
        if (photoTapListener == null) {
            imageView.performClick();
            return;
        }
        RectF rect = getDisplayRect();
        if (rect != null && rect.contains(x, y)) {
            // Reports the tap as a fraction of the displayed image; with left 100, width 400 and x
            // 300 it gives (300 - 100) / 400 = 0.5.
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else {
            photoTapListener.onOutsidePhotoTap();
        }
    }

    /**
     * Reads only the supplementary matrix, so 1 means the fitted size whatever the base scale is.
     */
    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Returns the shared displayRect instance, overwritten on each call, so callers must use it
     * before calling again; it is null when there is no drawable with a positive intrinsic size.
     */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Leaves the base as identity when there is no drawable or no content size yet.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio and centers the image; an 800x400 image in a 400x400 area
        // is scaled by 0.5 to 400x200 and moved down by 100.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * 合成变换并限制拖动范围：图片比控件小的方向居中，比控件大的方向不露出空白
     */
    private void applyMatrix() {
        // postConcat applies supp after base, so user zoom and drags act in view coordinates on
        // the already fitted image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // A side no larger than the view is centered; a larger side is pulled so no gap shows.
            // For width 300 in a 400 view with left at 20, dx = (400 - 300) / 2 - 20 = 30.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into supp so it persists across later gestures, and draw is
            // rebuilt so the view gets the corrected matrix.
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            // 放大或多指操作时不让外层（如ViewPager）截走触摸
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // The scale detector runs first so that isInProgress() is current when onScroll() checks
        // it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so the whole gesture keeps arriving here; clicks are raised by
        // onTap() instead.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits the base; unlike update(), the user's zoom in supp is kept.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
            applyMatrix();
        }
    }
}
