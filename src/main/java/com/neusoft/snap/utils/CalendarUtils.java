/*
 * Turns deadline text into epoch milliseconds and forwards calendar-event deletion by title to
 * MeetingGroupCalendarUtils.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.neusoft.snap.meetinggroup.MeetingGroupCalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 任务截止时间与系统日历
 */
public class CalendarUtils {

    private static final String[] TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 截止时间可以是毫秒数或日期文本；无法识别时返回0
     */
    public static long parseTimeMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String value = time.trim();
        // A sign is not a digit, so "-5" falls through to the date patterns and yields 0. A digit
        // string too long for a long throws and also gives 0.
        if (TextUtils.isDigitsOnly(value)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // The longest pattern goes first because parse accepts a matching prefix, so trying
        // "yyyy-MM-dd" first would drop the time. Non-lenient parsing rejects values such as month
        // 13.
        for (String pattern : TIME_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                format.setLenient(false);
                return format.parse(value).getTime();
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return 0;
    }

    /**
     * 删除标题为title的日历事件
     */
    public static void removeCalendarEvent(Activity activity, String title) {
        MeetingGroupCalendarUtils.deleteCalendarEvent(activity, title);
    }
}
