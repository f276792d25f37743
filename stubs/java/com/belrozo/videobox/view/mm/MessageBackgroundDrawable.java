// Stand-in for the meeting SDK's com.belrozo.videobox.view.mm.MessageBackgroundDrawable (the SDK is a
// host that is not rebuilt): a chat bubble, light for a received message and tinted otherwise, with a
// flat top when it continues the message above.
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MessageBackgroundDrawable extends Drawable {
    private static final int COLOR_RECEIVED = 0xfff2f2f2;
    private static final int COLOR_SENT = 0xffd6e9ff;
    private static final int COLOR_PRESSED_SHIFT = 0x202020;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final boolean isContinuous;
    private final Rect padding;

    /**
     * state 0 is the normal bubble, any other the pressed one; the last four values are the
     * padding in px.
     */
    public MessageBackgroundDrawable(Context context, int state, boolean isContinuous, boolean isReceived,
                                     int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.radius = 8 * context.getResources().getDisplayMetrics().density;
        this.isContinuous = isContinuous;
        this.padding = new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
        int color = isReceived ? COLOR_RECEIVED : COLOR_SENT;
        paint.setColor(state == 0 ? color : color - COLOR_PRESSED_SHIFT);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = new RectF(getBounds());
        float top = isContinuous ? radius / 4 : radius;
        float[] radii = {top, top, top, top, radius, radius, radius, radius};
        Path path = new Path();
        path.addRoundRect(r, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean getPadding(Rect out) {
        out.set(padding);
        return (padding.left | padding.top | padding.right | padding.bottom) != 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
