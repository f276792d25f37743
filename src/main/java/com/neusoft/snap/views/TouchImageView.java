/*
 * Image view that hands its touch behaviour to a PhotoAttacher created for it, and asks the
 * attacher to update each time a new drawable is set.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.neusoft.libuicustom.photoview.PhotoAttacher;

/**
 * 可双指缩放、双击放大、拖动查看的图片控件；单击仍触发点击监听
 */
public class TouchImageView extends ImageView {

    private final PhotoAttacher attacher;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoAttacher(this);
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set a drawable from XML before attacher is assigned, so
        // attacher may still be null here.
        if (attacher != null) {
            attacher.update();
        }
    }
}
