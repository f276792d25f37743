/*
 * Checks DateUtils and TimestampFormatUtils against one fixed moment: formatting with several
 * patterns and reading a minute-level date text back.
 */
package com.neusoft.snap.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/** The date formats the screens show, and reading a picked date back. */
public class DateUtilsTest {

    /**
     * Months in GregorianCalendar count from zero, so 2 is March; the time is local, so the
     * expected texts hold in any time zone.
     */
    private final long millis = new GregorianCalendar(2024, 2, 5, 14, 30, 15).getTimeInMillis();

    @Test
    public void formatsShowOnlyThePatternsFields() {
        assertEquals("2024年03月05日", DateUtils.formatMillis(millis, "yyyy年MM月dd日"));
        assertEquals("03-05 14:30", DateUtils.formatMillis(millis, "MM-dd HH:mm"));
        // The default format includes seconds, so the 15 seconds show here and nowhere else.
        assertEquals("2024-03-05 14:30:15", TimestampFormatUtils.formatDefault(millis));
        assertEquals("2024-03-05 14:30", TimestampFormatUtils.formatWith(millis, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        // a blank pattern falls back to date and minutes
        assertEquals(16, DateUtils.formatNow(" ").length());
    }

    @Test
    public void pickedDateReadsBackToTheMinuteAndBadTextToZero() {
        // The text has no seconds, so reading it back gives the fixed moment minus its 15 seconds.
        assertEquals(millis - 15000, DateUtils.parseToMillis("2024-03-05 14:30", "yyyy-MM-dd HH:mm"));
        // Text the pattern cannot read gives 0 rather than throwing.
        assertEquals(0, DateUtils.parseToMillis("明天下午", "yyyy-MM-dd HH:mm"));
    }
}
