/*
 * Computes month facts for a calendar view, with month counted from 0 exactly as Calendar.MONTH
 * counts it.
 */
package com.neusoft.snap.pingan.views;

import java.util.Calendar;

/**
 * 月历计算，month从0开始（与Calendar.MONTH一致）
 */
public class CalendarUtils {

    /**
     * 某月的天数
     */
    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields so only the year, month and day set next shape the
        // result; for example month 1 gives 28 or 29 days depending on the year.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 某月1号是星期几：1为星期日，7为星期六（Calendar.DAY_OF_WEEK）
     */
    public static int getFirstDayWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
