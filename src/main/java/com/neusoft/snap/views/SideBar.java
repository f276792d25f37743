/*
 * Vertical index bar that draws the 27 entries of LETTERS in equal slices of its height. Any touch
 * maps its y coordinate to a slice. While the finger is down, the bar shows a pressed background
 * and highlights the current letter, and the listener hears each new letter once rather than on
 * every move event. Lifting or cancelling clears the highlight.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalteto.cflac.R;

/**
 * 列表右侧的字母索引条，按下或滑过某个字母时回调该字母
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted letter, -1 when none.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels, so the text follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // A height of 540 gives 20 px per letter.
        float singleHeight = height / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? getResources().getColor(R.color.common_text_color_green) : Color.GRAY);
            // The baseline sits three quarters down each slice: with 20 px slices, letter 0 is at
            // 15 and letter 1 at 35.
            canvas.drawText(LETTERS[i], width / 2f, singleHeight * i + singleHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // y 100 on a 540 px bar gives 100/540*27 = 5.0, index 5, "F". A y just above the top
        // truncates toward zero and still picks "A"; a y at or below the bottom is out of range
        // and ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                break;
            default:
                setBackgroundColor(getResources().getColor(R.color.side_bar_pressed_bg));
                // Repeats of the same letter during a slide are not reported again.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Consumes every event so the bar keeps receiving the move and up events of the gesture.
        return true;
    }
}
