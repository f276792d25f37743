/*
 * String helpers for topic names and ID lists: placeholder filling, comma joining, random
 * lowercase-and-digit strings from SecureRandom, and date formatting. Most public methods are
 * aliases of fillTemplate, join or formatDate.
 */
package com.neusoft.nmaf.contact;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 字符串列表、topic模板和随机串的工具方法
 */
public class StringListUtils {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * 用参数替换模板中的 {key}，与ImProvider.subscribeWithParams的替换方式相同
     */
    public static String fillTemplate(String template, Map<String, ?> params) {
        String result = template;
        // A null template returns null; a null map returns the template unchanged.
        if (result != null && params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // String.replace swaps every occurrence, so with {id=42} "chat/{id}/{id}" becomes
                // "chat/42/42". A null value becomes empty, and placeholders with no matching key
                // stay as written.
                result = result.replace("{" + key + "}", value == null ? "" : String.valueOf(value));
            }
        }
        return result;
    }

    public static String buildTopic(String template, Map<String, ?> params) {
        return fillTemplate(template, params);
    }

    public static String buildTopicKey(String template, Map<String, ?> params) {
        return fillTemplate(template, params);
    }

    public static String buildTopicWithParams(String template, Map<String, ?> params) {
        return fillTemplate(template, params);
    }

    public static String getTopicKey(String template, Map<String, ?> params) {
        return fillTemplate(template, params);
    }

    /**
     * 用逗号连接
     */
    public static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                // A null list gives ""; a null item is appended as the text "null".
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * 拼在topic之后的参数，多个时用逗号连接
     */
    public static String joinAsPath(List<String> list) {
        return join(list);
    }

    public static String joinIds(List<String> ids) {
        return join(ids);
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 36 allowed ones; a negative length throws
            // from the StringBuilder constructor.
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    public static String formatDate(long time, String pattern) {
        // A new formatter is built on each call with the default locale and time zone, so no
        // formatter instance is shared between threads.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String formatTime(long time, String pattern) {
        return formatDate(time, pattern);
    }
}
