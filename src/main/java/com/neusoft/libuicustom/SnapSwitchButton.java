/*
 * Shows an on/off switch as two images in a FrameLayout, one of them visible at a time. The open
 * state is read back from the open image's visibility, and openSwitch and closeSwitch swap the
 * two; XML attributes can replace either image and pick the starting state.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * @Description：自定义SwitchButton
 */

public class SnapSwitchButton extends FrameLayout {


    private ImageView openImageView;
    private ImageView closeImageView;

    /**
     * defStyleAttr is not passed on; this delegates to the two-argument constructor.
     */
    public SnapSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public SnapSwitchButton(Context context) {
        this(context, null);
    }

    public SnapSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SnapSwitchButton);
        Drawable switchOpenImage = typedArray.getDrawable(R.styleable.SnapSwitchButton_switchOpenImage);
        Drawable switchCloseImage = typedArray.getDrawable(R.styleable.SnapSwitchButton_switchCloseImage);
        int switchStatus = typedArray.getInt(R.styleable.SnapSwitchButton_switchStatus, 0);

        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.snap_widget_switch_button, this);
        openImageView = (ImageView) findViewById(R.id.iv_switch_open);
        closeImageView = (ImageView) findViewById(R.id.iv_switch_close);

        if (switchOpenImage != null) {
            openImageView.setImageDrawable(switchOpenImage);
        }

        if (switchCloseImage != null) {
            closeImageView.setImageDrawable(switchCloseImage);
        }

        // switchStatus 1 closes the switch; 0 and any other value leave the visibility set by the
        // inflated layout.
        switch (switchStatus) {
            case 0:
                break;
            case 1:
                closeSwitch();
                break;
            default:
                break;
        }
    }

    /**
     * True only when the open image is VISIBLE; openSwitch and closeSwitch always give the two
     * images opposite visibilities.
     */
    public boolean isSwitchOpen() {
        return openImageView.getVisibility() == VISIBLE;
    }

    public void setSwitchOpen(boolean isOpen) {
        if (isOpen) {
            openSwitch();
        } else {
            closeSwitch();
        }
    }

    public void openSwitch() {
        openImageView.setVisibility(VISIBLE);
        closeImageView.setVisibility(INVISIBLE);
    }

    public void closeSwitch() {
        openImageView.setVisibility(INVISIBLE);
        closeImageView.setVisibility(VISIBLE);
    }

}
