// Stand-in for the image loader library (universal-image-loader): the target a
// bitmap is shown in.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageAware {
    /** Width in pixels the image should be decoded for. */
    int getWidth();

    /** Height in pixels the image should be decoded for. */
    int getHeight();

    /** The view behind this target, or null when there is none. */
    View getWrappedView();

    /**
     * Void here; the library's version returns whether the image was set.
     */
    void setImageDrawable(Drawable drawable);

    void setImageBitmap(Bitmap bitmap);
}
