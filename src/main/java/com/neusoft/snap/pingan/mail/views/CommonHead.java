/*
 * A reusable header bar that inflates head_common into itself. The constructor reads a middle
 * title and two visibility flags from XML attributes and applies them to the inflated views. Taps
 * on the left area and the right text are forwarded to listener interfaces that the host sets
 * through setLeftClick and setRightClick. Those click handlers call the listeners with no null
 * check, so a host must register a listener before its side can be tapped. The middle number is
 * stored only as TextView text, which setMidNum writes and getMidNum parses back.
 */
package com.neusoft.snap.pingan.mail.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;

/**
 * @Description 公共头部的组件
 */
public class CommonHead extends LinearLayout {
    private OnRightClickListener rightClickListener = null;
    private OnLeftClickListener leftClickListener = null;
    private TextView midTxtView, rightTxtView, midNumView;
    private LinearLayout leftLin, midNumLin;

    public CommonHead(Context context) {
        this(context, null);
    }

    public CommonHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values are read by their position in the CommonHead styleable array, so index 0 must be
        // the title, and 1 and 2 the number-area and right-text visibility flags.
        TypedArray tArray = context.obtainStyledAttributes(attrs,
                com.neusoft.snap.R.styleable.CommonHead, defStyle, 0);

        String midTxt = tArray.getString(0);
        boolean midNumVis = tArray.getBoolean(1, false);
        boolean rightVis = tArray.getBoolean(2, false);

        // Safe to recycle here because all three values were already copied into locals.
        tArray.recycle();

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head_common, this);
        midTxtView = (TextView) findViewById(R.id.head_common_mid_txt);
        midNumView = (TextView) findViewById(R.id.head_common_mid_num);
        rightTxtView = (TextView) findViewById(R.id.head_common_right_txt);
        leftLin = (LinearLayout) findViewById(R.id.head_common_left_lin);
        midNumLin = (LinearLayout) findViewById(R.id.head_common_mid_num_lin);
        // The flags can only make views visible; when a flag is false, whatever visibility the
        // layout declares is kept.
        if (midNumVis) {
            midNumLin.setVisibility(View.VISIBLE);
        }
        if (rightVis) {
            rightTxtView.setVisibility(View.VISIBLE);
        }

        midTxtView.setText(midTxt);

        rightTxtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Throws NullPointerException if setRightClick has not been called before the user
                // taps.
                rightClickListener.onRightClick();
            }
        });

        leftLin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same precondition for the left side: setLeftClick must have been called first.
                leftClickListener.onLeftClick();
            }
        });
    }

    /**
     * @Description 设置小数字视图里面的数字
     */
    public void setMidNum(String num) {
        // Accepts any string, but getMidNum can read it back only if it is a plain integer.
        midNumView.setText(num);
    }

    /**
     * @Description 获取中间小数字视图里面的数字
     */
    public int getMidNum() {
        // Parses the shown text, so "12" returns 12, while empty or non-numeric text throws
        // NumberFormatException.
        int Num = 0;
        String s = midNumView.getText().toString();
        Num = Integer.parseInt(s);
        return Num;
    }

    /**
     * @Description 设置中间文本
     */
    public void setMidTxt(String txt) {
        midTxtView.setText(txt);
    }

    /**
     * @Description 设置中间的小数字视图是否可见
     */
    public void setMidNumVisible(boolean isShow) {
        // GONE, not INVISIBLE, so the hidden number area also gives up its space in the header
        // layout.
        if (isShow) {
            midNumLin.setVisibility(View.VISIBLE);
        } else {
            midNumLin.setVisibility(View.GONE);
        }
    }

    /**
     * @Description 右键点击事件
     */
    public void setRightClick(OnRightClickListener rRightClickListener) {
        this.rightClickListener = rRightClickListener;
    }

    /**
     * @Description 左键点击事件
     */
    public void setLeftClick(OnLeftClickListener rLeftClickListener) {
        this.leftClickListener = rLeftClickListener;
    }

    public interface OnRightClickListener {
        public void onRightClick();
    }

    public interface OnLeftClickListener {
        public void onLeftClick();
    }
}
