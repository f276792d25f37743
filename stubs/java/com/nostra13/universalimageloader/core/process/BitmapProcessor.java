// Stand-in for the image loader library (universal-image-loader): turns a decoded
// bitmap into the one that is shown.
package com.nostra13.universalimageloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    Bitmap process(Bitmap bitmap);
}
