/*
 * Shows an empty-state tip made of an image and a text line, filled from android:text and
 * android:src in XML. Clicks on the image are forwarded to an optional TipClickListener, and
 * showTipWithText resets the image, sets the text and makes the tip visible.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SnapNoDataTip extends RelativeLayout {
    private ImageView tipImageView;
    private TextView tipTextView;

    private TipClickListener tipsClickListener;

    public SnapNoDataTip(Context context) {
        super(context);
        initView(context, null);
    }

    public SnapNoDataTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Content is inflated only when attributes are given, so the image and text views exist only
     * for views built from XML; the setters and show methods rely on them.
     */
    public void initView(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.snap_no_data_tip, this, true);

        tipImageView = (ImageView) findViewById(R.id.tipImage);
        tipTextView = (TextView) findViewById(R.id.tipText);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnapNoDataTip);
        CharSequence text = ta.getText(R.styleable.SnapNoDataTip_android_text);
        if (text != null) {
            tipTextView.setText(text);
        }

        Drawable drawable = ta.getDrawable(R.styleable.SnapNoDataTip_android_src);
        if (drawable != null) {
            tipImageView.setImageDrawable(drawable);
        }

        ta.recycle();

        // The listener field is read at click time, so setTipsClickListener can be called after
        // inflation; with none set a click does nothing.
        tipImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipsClickListener != null) {
                    tipsClickListener.onTipClick();
                }
            }
        });
    }

    public void setTipsClickListener(TipClickListener tipsClickListener) {
        this.tipsClickListener = tipsClickListener;
    }

    public void setText(String text) {
        tipTextView.setText(text);
    }

    public void setImage(Drawable img) {
        tipImageView.setImageDrawable(img);
    }

    /**
     * 显示提示信息
     */
    public void showTip(String text) {
        showTipWithText(text);
    }

    /**
     * 展示文字信息
     */
    public void showTipWithText(String text) {
        // Always switches the image to the refresh drawable, replacing any android:src or setImage
        // value.
        tipImageView.setImageResource(R.drawable.no_data_tip_refresh);
        tipTextView.setText(text);
        setVisibility(VISIBLE);
    }


    public interface TipClickListener {
        void onTipClick();
    }

}
