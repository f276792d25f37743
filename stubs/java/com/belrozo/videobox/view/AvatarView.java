// Stand-in for the meeting SDK's com.belrozo.videobox.view.AvatarView (the SDK is a host that is not
// rebuilt): a contact's picture, or without one the first letter of the name on a colour taken from a
// seed string.
package com.belrozo.videobox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatarView extends ImageView {
    private static final int[] BG_COLORS = {0xff2d8cf0, 0xff19be6b, 0xffff9900, 0xffed4014, 0xff9a66e4};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name;
    private int bgColor = BG_COLORS[0];

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture file at path; a missing or unreadable file shows the name letter.
     */
    public void setAvatar(String path) {
        setAvatar(TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path));
    }

    public void setAvatar(Bitmap bitmap) {
        setImageBitmap(bitmap);
        invalidate();
    }

    public void setName(String name) {
        this.name = name;
        invalidate();
    }

    public void setBgColorSeedString(String seed) {
        bgColor = BG_COLORS[seed == null ? 0 : (seed.hashCode() & 0x7fffffff) % BG_COLORS.length];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 2f;
        textPaint.setColor(bgColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, textPaint);
        if (!TextUtils.isEmpty(name)) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(r);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(name.substring(0, 1), getWidth() / 2f,
                    getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
