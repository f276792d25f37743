/*
 * Styles "@name" text in an input field and also carries the mentioned object and its text. The
 * colour and size set here override the paint only when they are non-zero.
 */
package com.neusoft.snap.views;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * 输入框中“@某人”的文字样式，同时携带被@的对象
 */
public class MentionSpan extends MetricAffectingSpan {

    private Object value;
    private String text;
    private int textColor;
    private float textSize;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // A colour of 0 means unset, so the paint keeps its existing colour.
        if (textColor != 0) {
            tp.setColor(textColor);
        }
        // Applying the size while drawing as well as while measuring keeps the drawn text the same
        // size as the measured width.
        updateMeasureState(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // A size of 0 or less leaves the original text size unchanged.
        if (textSize > 0) {
            tp.setTextSize(textSize);
        }
    }
}
