/*
 * A hand-drawn on/off switch: a bordered rounded track with a white round spot that slides
 * horizontally. toggleOn holds the state. onLayout derives the radius and travel distance from the
 * view size and places the spot and track color at the resting position for that state. animateOn
 * and animateOff move spotStartX with an ObjectAnimator through the public getSpotStartX and
 * setSpotStartX pair. On each frame they blend trackColor and invalidate the view to redraw it. A
 * click starts the animation, flips toggleOn, then notifies the optional listener. setToggle
 * changes state and animates without notifying.
 */
package com.neusoft.snap.pingan.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class AppleSwitch extends View {

    private Paint mPaint;
    private float radius, innerRadius;
    private float spotStartX, spotStartY, travelDistance;
    /**
     * Border width in raw pixels, not dp; it insets both the track fill and the spot.
     */
    private final int strokePadding = 2;
    /**
     * trackColor is the current fill; onLayout resets it to onColor or offColor, and blendColor
     * changes it during animations.
     */
    private int borderColor = Color.GRAY,
            onColor = Color.parseColor("#2ECC71"),
            offColor = Color.parseColor("#dadbda"),
            trackColor;
    private RectF trackRect = new RectF();

    private boolean toggleOn;
    private OnToggleListener toggleListener;

    /**
     * The only constructor takes an AttributeSet, so the view is meant to be created from a layout
     * or with an explicit null set.
     */
    public AppleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is chosen from the old state before the flip, and the listener
                // then receives the new state.
                if (toggleOn){
                    animateOff();
                }else{
                    animateOn();
                }
                toggleOn = !toggleOn;
                if (toggleListener != null){
                    toggleListener.onToggled(toggleOn);
                }
            }
        });

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode( widthMeasureSpec );
        int heightMode = MeasureSpec.getMode( heightMeasureSpec );
        int widthSize = MeasureSpec.getSize( widthMeasureSpec );
        int heightSize = MeasureSpec.getSize( heightMeasureSpec );
        Resources r = Resources.getSystem();

        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, r.getDisplayMetrics());
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, r.getDisplayMetrics());

        int width=0,height=0;
        // AT_MOST, as with wrap_content, uses the 50x30 dp defaults and ignores the parent's
        // limit. EXACTLY and UNSPECIFIED take the given size.
        if (widthMode == MeasureSpec.AT_MOST){
            width = defaultWidth;
        }else{
            width = widthSize;
        }
        if (heightMode == MeasureSpec.AT_MOST){
            height = defaultHeight;
        }else{
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Everything scales from the shorter side. For a 150x90 px view, radius is 45, innerRadius
        // is 43 and travelDistance is 150 - 90 = 60, so the spot rests at x 0 or 60.
        final int minDimen = Math.min(getWidth(), getHeight());
        radius = minDimen * 0.5f;
        innerRadius = radius - strokePadding;

        spotStartY = 0;
        travelDistance = getMeasuredWidth() - 2 * radius;
        // Puts the spot at the resting position for the current state, so a layout pass snaps it
        // there directly.
        spotStartX = toggleOn ? travelDistance : 0;

        // Every layout pass sets trackColor to match toggleOn.
        trackColor = toggleOn ? onColor : offColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw track stroke
        trackRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Later draws cover earlier ones: border, then the inset fill, then the spot border, then
        // the white inset spot.
        mPaint.setColor(borderColor);
        canvas.drawRoundRect(trackRect, radius, radius, mPaint);

        // draw track inner
        trackRect.set(strokePadding, strokePadding,
                getMeasuredWidth() - strokePadding, getMeasuredHeight() - strokePadding);
        mPaint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, innerRadius, innerRadius, mPaint);

        // draw spot
        trackRect.set(spotStartX, spotStartY, spotStartX + radius * 2, spotStartY + radius * 2);
        // The spot is a rounded rect with corner radius equal to half its side, which draws a
        // circle of diameter 2 * radius.
        mPaint.setColor(borderColor);
        canvas.drawRoundRect(trackRect, radius, radius, mPaint);

        // The white disc has diameter 2 * innerRadius, which is 4 px less than the spot, so a 2 px
        // border ring shows on every side.
        trackRect.set(spotStartX + strokePadding, spotStartY + strokePadding,
                innerRadius * 2 + spotStartX + strokePadding, innerRadius * 2 + spotStartY + strokePadding);
        mPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(trackRect, innerRadius, innerRadius, mPaint);

    }

    public float getSpotStartX() {
        return spotStartX;
    }

    /**
     * The method name must stay paired with the "spotStartX" property string that ObjectAnimator
     * resolves by reflection. It does not invalidate; redraws come from the update listeners.
     */
    public void setSpotStartX(float spotStartX) {
        this.spotStartX = spotStartX;
    }

    /**
     * Linearly interpolates each RGB channel, and the result is opaque because Color.rgb drops
     * alpha. At fraction 0.5 from offColor to onColor, red is 218 + 0.5 * (46 - 218) = 132, and
     * the full result is rgb(132, 211, 165).
     */
    public void blendColor(float fraction, int startColor, int endColor) {
        int oldBlue = Color.blue(startColor);
        int oldRed = Color.red(startColor);
        int oldGreen = Color.green(startColor);

        int newBlue = Color.blue(endColor);
        int newRed = Color.red(endColor);
        int newGreen = Color.green(endColor);

        int blendBlue = (int)(oldBlue + fraction * (float)(newBlue - oldBlue));
        int blendRed = (int)(oldRed + fraction * (float)(newRed - oldRed));
        int blendGreen = (int)(oldGreen + fraction * (float)(newGreen - oldGreen));

        // The overshoot interpolator can produce fractions outside 0..1, which would push channels
        // past their ends; clamping keeps each within 0..255.
        blendBlue = clamp(blendBlue, 0, 255);
        blendRed = clamp(blendRed, 0, 255);
        blendGreen = clamp(blendGreen, 0, 255);


        trackColor = Color.rgb(blendRed, blendGreen, blendBlue);
    }

    private int clamp(int input, int from, int to){
        input = Math.max(input, from);
        input = Math.min(input, to);
        return input;
    }

    public void animateOn(){
        // Always runs from 0 to travelDistance over 300 ms, not from the spot's current position.
        ObjectAnimator spotAnim = ObjectAnimator.ofFloat(this, "spotStartX", 0f, travelDistance);
        spotAnim.setDuration(300);
        spotAnim.start();
        spotAnim.setInterpolator(new OvershootInterpolator(0.5f));
        spotAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This listener is what redraws the view on each frame; the animator only writes
                // spotStartX.
                float fraction = animation.getAnimatedFraction();
                blendColor(fraction, offColor, onColor);
                invalidate();
            }
        });
    }

    public void animateOff(){
        // The mirror of animateOn: travelDistance to 0, blending from onColor back to offColor.
        ObjectAnimator spotAnim = ObjectAnimator.ofFloat(this, "spotStartX", travelDistance, 0f);
        spotAnim.setDuration(300);
        spotAnim.start();
        spotAnim.setInterpolator(new OvershootInterpolator(0.5f));
        spotAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                blendColor(fraction, onColor, offColor);
                invalidate();
            }
        });
    }

    public boolean getSwitchState(){
        return toggleOn;
    }

    /**
     * Sets the state and animates to it, but does not call the toggle listener, unlike a click.
     */
    public void setToggle(boolean active){
        toggleOn = active;
        if (toggleOn){
            animateOn();
        }else{
            animateOff();
        }
    }

    public void setOnToggleListener(OnToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Called after a click with the state the switch has just switched to.
     */
    public interface OnToggleListener{
        void onToggled(boolean toggleState);
    }
}
