/*
 * Converts Chinese characters to toneless, space-free Latin letters with the platform ICU
 * transliterator, and returns other text unchanged. The transliterator is built lazily on the
 * first call and kept in a static field, and a failure is remembered so later calls skip the
 * attempt.
 */
package com.neusoft.snap.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（不带声调、不带空格，如"张三"→"zhangsan"），用于联系人按首字母排序和分组。
 * 非汉字原样保留；系统不支持转换时返回原文。
 */
public class PinyinUtils {

    private static Transliterator transliterator;
    private static boolean unsupported;

    /**
     * Synchronized because the lazy transliterator and the unsupported flag are shared static
     * state. A null input gives "" and an empty input is returned as is.
     */
    public static synchronized String toPinyin(String text) {
        if (text == null || text.isEmpty() || unsupported) {
            return text == null ? "" : text;
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            // The transliterator separates syllables with spaces, and those spaces are removed
            // here. For example, a two-character name comes back as one word, such as "zhangsan".
            return transliterator.transliterate(text).replace(" ", "");
        } catch (Throwable e) {
            // 低版本系统没有android.icu
            unsupported = true;
            // From here on every call returns its input unchanged, because the flag stays set for
            // the life of the process.
            return text;
        }
    }

    public static String getPinyin(String text) {
        return toPinyin(text);
    }
}
