/*
 * Turns a millisecond timestamp into text, either with a fixed full date-time pattern or with a
 * formatter the caller supplies.
 */
package com.neusoft.snap.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampFormatUtils {

    public static String formatDefault(Long timestamp) {
        SimpleDateFormat todaySDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat todayTimeSDF = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat anotherDayTimeSDF = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(timestamp);

        // The result always uses the yyyy-MM-dd HH:mm:ss pattern.
        return todaySDF.format(date);
    }

    /**
     * 格式化
     *
     * @param timestamp
     * @return
     */
    public static String formatWith(Long timestamp, SimpleDateFormat sdf) {
        Date date = new Date(timestamp);
        // The caller owns sdf and its pattern.
        return sdf.format(date);
    }
}
