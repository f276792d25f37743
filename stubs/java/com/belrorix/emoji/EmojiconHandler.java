// Stand-in for an emoji keyboard library (renamed): knows every emoji picture named in
// EmojiResources (emoji_<hex code points>, emoji_custom<n> for the n-th custom_emoji_texts entry),
// turns emoji text into picture spans and sorts the emojis into the keyboard's tabs.
package com.belrorix.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.belrorix.emoji.emoji.Emojicon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EmojiconHandler {

    static final int TAB_RECENTS = 0;
    static final int TAB_PEOPLE = 1;
    static final int TAB_NATURE = 2;
    static final int TAB_OBJECTS = 3;
    static final int TAB_PLACES = 4;
    static final int TAB_SYMBOLS = 5;

    private static final char KEYCAP = '\u20E3';
    private static final char VARIATION_SELECTOR = '\uFE0F';

    /** Emoji text to picture, in code point order. */
    private static Map<String, Integer> emojis;
    /** Custom text such as "[表情1]" to picture. */
    private static Map<String, Integer> customEmojis;

    /** Marks the spans this class adds, so they can be replaced. */
    public static class EmojiconSpan extends ImageSpan {
        EmojiconSpan(Drawable drawable) {
            super(drawable, ALIGN_BOTTOM);
        }
    }

    private EmojiconHandler() {
    }

    private static synchronized void load(Context context) {
        if (emojis != null) {
            return;
        }
        List<int[]> codePoints = new ArrayList<int[]>();
        final Map<int[], Integer> ids = new HashMap<int[], Integer>();
        Map<String, Integer> customIds = new HashMap<String, Integer>();
        for (Field field : EmojiResources.Drawable2.class.getFields()) {
            String name = field.getName();
            if (!name.startsWith("emoji_")) {
                continue;
            }
            int id;
            try {
                id = field.getInt(null);
            } catch (IllegalAccessException e) {
                continue;
            }
            String suffix = name.substring("emoji_".length());
            if (suffix.startsWith("custom")) {
                customIds.put(suffix.substring("custom".length()), id);
                continue;
            }
            String[] parts = suffix.split("_");
            int[] cps = new int[parts.length];
            boolean usable = true;
            for (int i = 0; i < parts.length; i++) {
                cps[i] = Integer.parseInt(parts[i], 16);
                // Only the planes emoji live in; the private-use placeholders are left out.
                usable &= cps[i] < 0x20000;
            }
            if (usable) {
                codePoints.add(cps);
                ids.put(cps, id);
            }
        }
        Collections.sort(codePoints, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                for (int i = 0; i < Math.min(a.length, b.length); i++) {
                    if (a[i] != b[i]) {
                        return a[i] < b[i] ? -1 : 1;
                    }
                }
                return a.length - b.length;
            }
        });
        Map<String, Integer> byText = new LinkedHashMap<String, Integer>();
        for (int[] cps : codePoints) {
            byText.put(textOf(cps), ids.get(cps));
        }
        Map<String, Integer> custom = new LinkedHashMap<String, Integer>();
        String[] texts = context.getResources().getStringArray(EmojiResources.Array2.custom_emoji_texts);
        for (int i = 0; i < texts.length; i++) {
            Integer id = customIds.get(String.valueOf(i + 1));
            if (id != null) {
                custom.put(texts[i], id);
            }
        }
        customEmojis = custom;
        emojis = byText;
    }

    /** The message text of the code points; keycap digits and '#' get the keycap mark. */
    private static String textOf(int[] cps) {
        StringBuilder sb = new StringBuilder();
        for (int cp : cps) {
            sb.appendCodePoint(cp);
        }
        if (cps.length == 1 && isKeycapBase(cps[0])) {
            sb.append(KEYCAP);
        }
        return sb.toString();
    }

    private static boolean isKeycapBase(int cp) {
        return cp == '#' || (cp >= '0' && cp <= '9');
    }

    /** Replaces the emoji text in text[start, start + length) (length -1: to the end) with pictures. */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int start, int length) {
        load(context);
        int textLength = text.length();
        int end = length < 0 || start + length > textLength ? textLength : start + length;
        start = Math.max(0, Math.min(start, end));
        // Spans reaching out of the range are redone whole.
        for (EmojiconSpan old : text.getSpans(start, end, EmojiconSpan.class)) {
            start = Math.min(start, text.getSpanStart(old));
            end = Math.max(end, text.getSpanEnd(old));
            text.removeSpan(old);
        }
        int i = start;
        while (i < end) {
            int matched = 0;
            Integer icon = null;
            if (text.charAt(i) == '[') {
                for (Map.Entry<String, Integer> entry : customEmojis.entrySet()) {
                    String key = entry.getKey();
                    if (i + key.length() <= end && key.contentEquals(text.subSequence(i, i + key.length()))) {
                        icon = entry.getValue();
                        matched = key.length();
                        break;
                    }
                }
            }
            if (icon == null) {
                int cp = Character.codePointAt(text, i);
                int len = Character.charCount(cp);
                if (isKeycapBase(cp)) {
                    int next = i + len;
                    if (next < end && text.charAt(next) == VARIATION_SELECTOR) {
                        next++;
                    }
                    if (next < end && text.charAt(next) == KEYCAP) {
                        icon = emojis.get(textOf(new int[]{cp}));
                        matched = next + 1 - i;
                    }
                } else if (cp >= 0x1F1E6 && cp <= 0x1F1FF && i + len < end) {
                    int second = Character.codePointAt(text, i + len);
                    icon = emojis.get(textOf(new int[]{cp, second}));
                    matched = len + Character.charCount(second);
                }
                if (icon == null && !isKeycapBase(cp)) {
                    icon = emojis.get(textOf(new int[]{cp}));
                    matched = len;
                }
            }
            if (icon != null) {
                if (i + matched < end && text.charAt(i + matched) == VARIATION_SELECTOR) {
                    matched++;
                }
                Drawable drawable = context.getResources().getDrawable(icon, null);
                drawable.setBounds(0, 0, emojiSize, emojiSize);
                text.setSpan(new EmojiconSpan(drawable), i, i + matched, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += Math.max(1, matched);
        }
    }

    /** The emojis of a keyboard tab (TAB_PEOPLE to TAB_SYMBOLS). */
    static List<Emojicon> category(Context context, int tab) {
        load(context);
        List<Emojicon> list = new ArrayList<Emojicon>();
        if (tab == TAB_PEOPLE) {
            for (Map.Entry<String, Integer> entry : customEmojis.entrySet()) {
                list.add(new Emojicon(entry.getValue(), entry.getKey()));
            }
        }
        for (Map.Entry<String, Integer> entry : emojis.entrySet()) {
            String text = entry.getKey();
            int cp = text.codePointAt(0);
            int second = text.length() > Character.charCount(cp) ? text.codePointAt(Character.charCount(cp)) : -1;
            if (tabOf(cp, second) == tab) {
                list.add(new Emojicon(entry.getValue(), text));
            }
        }
        return list;
    }

    private static int tabOf(int cp, int second) {
        if (cp >= 0x1F1E6 && cp <= 0x1F1FF && second >= 0x1F1E6) {
            return TAB_PLACES;
        }
        if ((cp >= 0x1F600 && cp <= 0x1F64F) || (cp >= 0x1F440 && cp <= 0x1F4AA)
                || cp == 0x261D || cp == 0x263A || (cp >= 0x270A && cp <= 0x270D)) {
            return TAB_PEOPLE;
        }
        if ((cp >= 0x1F300 && cp <= 0x1F344) || (cp >= 0x1F400 && cp <= 0x1F43F)
                || cp == 0x2600 || cp == 0x2601 || cp == 0x2614 || cp == 0x26A1 || cp == 0x26C4
                || cp == 0x26C5 || cp == 0x2744 || cp == 0x2B50) {
            return TAB_NATURE;
        }
        if ((cp >= 0x1F680 && cp <= 0x1F6FF) || (cp >= 0x1F3E0 && cp <= 0x1F3F0)
                || cp == 0x2693 || cp == 0x26EA || cp == 0x26F2 || cp == 0x26F5 || cp == 0x26FA
                || cp == 0x26FD || cp == 0x2708) {
            return TAB_PLACES;
        }
        if ((cp >= 0x1F345 && cp <= 0x1F3FF) || (cp >= 0x1F4AB && cp <= 0x1F5FF)) {
            return TAB_OBJECTS;
        }
        return TAB_SYMBOLS;
    }
}
