/*
 * Returns the message text as a SpannableString in which each occurrence of a custom emoji text
 * from the resource array is covered by an ImageSpan of its drawable. The characters themselves
 * stay in the string, so copying or measuring still sees the emoji text. toEmojiText and
 * getSpannableText only forward to parseEmoji.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zalteto.cflac.R;

/**
 * 把消息文本中的自定义表情（如"[表情1]"，见数组custom_emoji_texts）替换成表情图片，
 * 第i个文字对应图片emoji_custom(i+1)。其余文字（含系统emoji字符）原样显示。
 */
public class EmojiTextUtils {

    /**
     * 表情图片的边长，相对文字大小的倍数
     */
    private static final float EMOJI_SCALE = 1.3f;
    private static final int DEFAULT_TEXT_SIZE_SP = 16;

    public static SpannableString parseEmoji(Context context, String text) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        if (context == null || text.isEmpty()) {
            return spannable;
        }
        String[] emojiTexts = context.getResources().getStringArray(R.array.custom_emoji_texts);
        // Icon edge in pixels is 16 sp times 1.3 times scaledDensity, truncated. At scaledDensity
        // 3.0 that is 62.4, so 62 px. The size is fixed and does not follow the TextView's actual
        // text size.
        int size = (int) (DEFAULT_TEXT_SIZE_SP * EMOJI_SCALE * context.getResources().getDisplayMetrics().scaledDensity);
        for (int i = 0; i < emojiTexts.length; i++) {
            String emoji = emojiTexts[i];
            if (emoji.isEmpty() || !text.contains(emoji)) {
                continue;
            }
            int resId = context.getResources().getIdentifier("emoji_custom" + (i + 1), "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so that emoji text stays
            // plain.
            if (resId == 0) {
                continue;
            }
            int start = text.indexOf(emoji);
            while (start >= 0) {
                // Each occurrence gets its own Drawable with its own bounds. The search restarts
                // after the end of the previous match, so two adjacent copies of one emoji text
                // get two separate spans.
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + emoji.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(emoji, start + emoji.length());
            }
        }
        return spannable;
    }

    public static SpannableString toEmojiText(Context context, String text) {
        return parseEmoji(context, text);
    }

    public static SpannableString getSpannableText(Context context, String text) {
        return parseEmoji(context, text);
    }
}
