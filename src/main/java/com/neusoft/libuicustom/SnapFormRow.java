/*
 * Form-row widget that inflates its children into itself and keeps references to the label, the
 * value text and the right-hand image. The label text and the image can come from layout
 * attributes. Later calls can set them, recolour the value, and hide the image when given null.
 * setEnabled passes the enabled state on to both text views.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 表单行：左侧标签，右侧取值文字和图标（默认箭头）。
 * 标签可在布局里用 android:text 给出，右侧图标用 android:src。
 */
public class SnapFormRow extends LinearLayout {

    private TextView labelView;
    private TextView valueView;
    private ImageView rightImageView;

    public SnapFormRow(Context context) {
        this(context, null);
    }

    public SnapFormRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the lookups below search its own children.
        LayoutInflater.from(context).inflate(R.layout.snap_widget_form_row, this);
        labelView = (TextView) findViewById(R.id.snap_form_row_label);
        valueView = (TextView) findViewById(R.id.snap_form_row_value);
        rightImageView = (ImageView) findViewById(R.id.snap_form_row_right_image);
        // Missing attributes come back as null and leave the inflated defaults in place; the
        // TypedArray is recycled only after both values are read.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapFormRow);
            CharSequence label = a.getText(R.styleable.SnapFormRow_android_text);
            if (label != null) {
                labelView.setText(label);
            }
            Drawable image = a.getDrawable(R.styleable.SnapFormRow_android_src);
            if (image != null) {
                rightImageView.setImageDrawable(image);
            }
            a.recycle();
        }
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setText(String text) {
        valueView.setText(text);
    }

    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }

    /**
     * 右侧图标，传null时隐藏
     */
    public void setRightImage(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
        // Passing a drawable again makes an image hidden by an earlier null call visible once
        // more.
        rightImageView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The right-hand image view does not receive the enabled state.
        labelView.setEnabled(enabled);
        valueView.setEnabled(enabled);
    }
}
