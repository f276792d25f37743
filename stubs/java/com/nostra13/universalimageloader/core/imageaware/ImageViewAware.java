// Stand-in for the image loader library (universal-image-loader): an ImageView as
// target, or no view at all (loadImage) when the view is null.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewAware implements ImageAware {

    /**
     * Held strongly here; the library keeps a weak reference to the view.
     */
    private final ImageView imageView;
    private final DisplayMetrics metrics;

    public ImageViewAware(ImageView imageView, DisplayMetrics metrics) {
        this.imageView = imageView;
        this.metrics = metrics;
    }

    @Override
    public int getWidth() {
        if (imageView != null) {
            if (imageView.getWidth() > 0) {
                return imageView.getWidth();
            }
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null && params.width > 0) {
                return params.width;
            }
            if (imageView.getMaxWidth() > 0 && imageView.getMaxWidth() < Integer.MAX_VALUE) {
                return imageView.getMaxWidth();
            }
        }
        // Screen width is the last fallback here; the library's ImageViewAware returns 0 when no
        // size is known.
        return metrics.widthPixels;
    }

    @Override
    public int getHeight() {
        if (imageView != null) {
            if (imageView.getHeight() > 0) {
                return imageView.getHeight();
            }
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null && params.height > 0) {
                return params.height;
            }
            if (imageView.getMaxHeight() > 0 && imageView.getMaxHeight() < Integer.MAX_VALUE) {
                return imageView.getMaxHeight();
            }
        }
        return metrics.heightPixels;
    }

    @Override
    public View getWrappedView() {
        return imageView;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
