/*
 * Shows a tappable row with a tip text and a right-hand image, inflated from a layout in every
 * constructor. XML attributes can replace the image and the text, and click listeners are attached
 * to the inner main layout rather than to this view.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Des：通用带 “更多” 箭头搜索提示控件
 */

public class SnapSearchMoreView extends RelativeLayout {
    private ImageView rightImageView;
    private TextView tipTextView;


    public SnapSearchMoreView(Context context) {
        super(context);
        initView(context);
    }

    public SnapSearchMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttributes(context, attrs);
    }

    public SnapSearchMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttributes(context, attrs);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.snap_search_more_layout, this, true);
        rightImageView = (ImageView) findViewById(R.id.search_more_tip_imageview);
        tipTextView = (TextView) findViewById(R.id.search_more_tip_textview);
    }

    /**
     * Attaches the listener to the inner main_layout so taps on the inflated content reach it; a
     * null listener is ignored, so an existing listener cannot be cleared this way.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (l != null) {
            findViewById(R.id.main_layout).setOnClickListener(l);
        }
    }

    /**
     * Null or empty text is ignored and the current tip is kept.
     */
    public void setTipText(String string) {
        if (!TextUtils.isEmpty(string)) {
            tipTextView.setText(string);
        }
    }

    /**
     * Runs after initView because it writes into the inflated views. tip_text is applied even when
     * absent, which leaves the tip text empty.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SnapSearchMoreView);
        Drawable rightImg = typedArray.getDrawable(R.styleable.SnapSearchMoreView_right_image);
        if (rightImg != null) {
            rightImageView.setImageDrawable(rightImg);
        }

        String tipText = typedArray.getString(R.styleable.SnapSearchMoreView_tip_text);
        tipTextView.setText(tipText);

        typedArray.recycle();
    }
}
