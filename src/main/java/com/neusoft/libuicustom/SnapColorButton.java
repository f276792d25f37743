/*
 * Button that builds its own rounded background in code: a StateListDrawable with disabled,
 * pressed and default colours, a 4 dp corner radius, white text and centred gravity.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 主题色圆角按钮：白字，按下颜色加深，禁用时置灰
 */
public class SnapColorButton extends Button {

    public SnapColorButton(Context context) {
        this(context, null);
    }

    public SnapColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 4 dp to pixels using the screen density; at density 2.0 the radius is 8 px.
        float radius = 4 * getResources().getDisplayMetrics().density;
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the disabled entry comes
        // first and a pressed but disabled button stays grey; the empty set at the end matches
        // every other state.
        background.addState(new int[]{-android.R.attr.state_enabled},
                roundRect(getResources().getColor(R.color.pan_unenable_gray), radius));
        background.addState(new int[]{android.R.attr.state_pressed},
                roundRect(getResources().getColor(R.color.snap_color_button_pressed), radius));
        background.addState(new int[]{},
                roundRect(getResources().getColor(R.color.common_text_color_green), radius));
        setBackgroundDrawable(background);
        setTextColor(getResources().getColor(R.color.white));
        setGravity(Gravity.CENTER);
    }

    /**
     * Each state gets its own GradientDrawable, so the three colours never share one mutable
     * drawable.
     */
    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
