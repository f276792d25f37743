// Stand-in for an emoji keyboard library (renamed): an EditText that shows the emoji text typed
// or inserted into it as the emoji pictures.
package com.belrorix.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    private int emojiconSize;
    private boolean useSystemDefault;

    public EmojiconEditText(Context context) {
        this(context, null);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, EmojiResources.Styleable.Emojicon);
            emojiconSize = (int) a.getDimension(EmojiResources.Styleable.Emojicon_emojiconSize, 0);
            useSystemDefault = a.getBoolean(EmojiResources.Styleable.Emojicon_emojiconUseSystemDefault, false);
            a.recycle();
        }
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!useSystemDefault && getText() != null) {
            int size = emojiconSize > 0 ? emojiconSize : (int) getTextSize();
            // A custom emoji text may start a little before the change, e.g. when "]" closes it.
            int from = Math.max(0, start - 8);
            EmojiconHandler.addEmojis(getContext(), getText(), size, from, start - from + lengthAfter + 8);
        }
    }
}
