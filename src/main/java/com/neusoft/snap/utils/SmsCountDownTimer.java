/*
 * Turns a verification-code button into a countdown. On every tick it disables the button, applies
 * the counting background and text colour and shows the seconds left. When the timer finishes, or
 * when reset is called, it puts back the text, background and colours the button had when the
 * timer was constructed. The caller starts it with CountDownTimer.start().
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点，显示剩余秒数；结束或reset后恢复原来的文字和样式
 */
public class SmsCountDownTimer extends CountDownTimer {

    private final Activity activity;
    private final TextView button;
    private final int countingBackgroundRes;
    private final int countingTextColorRes;

    private final CharSequence originalText;
    private final Drawable originalBackground;
    private final ColorStateList originalTextColors;

    /**
     * @param countingBackgroundRes 计时中按钮的背景
     * @param countingTextColorRes  计时中按钮的文字颜色
     */
    public SmsCountDownTimer(Activity activity, TextView button, long millisInFuture, long countDownInterval,
                             int countingBackgroundRes, int countingTextColorRes) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
        this.countingBackgroundRes = countingBackgroundRes;
        this.countingTextColorRes = countingTextColorRes;
        // The original look is captured at construction, so the button must already have its
        // normal style at that point.
        this.originalText = button.getText();
        this.originalBackground = button.getBackground();
        this.originalTextColors = button.getTextColors();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // If the activity is finishing, the timer stops without touching the button again.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        button.setClickable(false);
        button.setEnabled(false);
        button.setBackgroundResource(countingBackgroundRes);
        // Adding 500 before dividing rounds to the nearest second. For example, 59 990 ms left
        // becomes (59990+500)/1000 = 60.
        button.setTextColor(activity.getResources().getColor(countingTextColorRes));
        // 四舍五入到秒，开始时显示60而不是59
        button.setText((millisUntilFinished + 500) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        restore();
    }

    /**
     * 停止计时并恢复按钮，用于请求失败后允许立即重新获取
     */
    public void reset() {
        // Cancelling first stops any pending tick from disabling the button again after it has
        // been restored.
        cancel();
        restore();
    }

    private void restore() {
        button.setText(originalText);
        button.setBackgroundDrawable(originalBackground);
        button.setTextColor(originalTextColors);
        button.setEnabled(true);
        button.setClickable(true);
    }
}
