// Stand-in for an emoji keyboard library (renamed): a TextView that shows emoji text as the
// emoji pictures (attributes emojiconSize, emojiconTextStart, emojiconTextLength,
// emojiconUseSystemDefault).
package com.belrorix.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    private int emojiconSize;
    private int textStart;
    private int textLength = -1;
    private boolean useSystemDefault;

    public EmojiconTextView(Context context) {
        this(context, null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, EmojiResources.Styleable.Emojicon);
            emojiconSize = (int) a.getDimension(EmojiResources.Styleable.Emojicon_emojiconSize, 0);
            textStart = a.getInteger(EmojiResources.Styleable.Emojicon_emojiconTextStart, 0);
            textLength = a.getInteger(EmojiResources.Styleable.Emojicon_emojiconTextLength, -1);
            useSystemDefault = a.getBoolean(EmojiResources.Styleable.Emojicon_emojiconUseSystemDefault, false);
            a.recycle();
        }
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.length() > 0 && !useSystemDefault) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int size = emojiconSize > 0 ? emojiconSize : (int) getTextSize();
            EmojiconHandler.addEmojis(getContext(), builder, size, textStart, textLength);
            text = builder;
        }
        super.setText(text, type);
    }
}
