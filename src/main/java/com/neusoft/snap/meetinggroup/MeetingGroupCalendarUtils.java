/*
 * Writes meetings into the device calendar and removes them by title through the CalendarContract
 * provider. addCalendarEvent, and its alias addEvent, call insertEvent, which finds the first
 * calendar or creates a local one, inserts the event and then a reminder. Any exception is logged
 * and reported as failure through the callback. deleteCalendarEvent queries events with an exact
 * title match and deletes each by id. Calendar read and write permissions must already be granted,
 * or the provider calls fail.
 */
package com.neusoft.snap.meetinggroup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.TimeZone;

/**
 * 把会议写入系统日历或从日历删除。调用前需已取得日历读写权限。
 */
public class MeetingGroupCalendarUtils {

    private static final String TAG = "MeetingGroupCalendar";

    /**
     * Used only when createCalendar has to make a calendar; ACCOUNT_TYPE_LOCAL marks it as a
     * device-only calendar with no server sync.
     */
    private static final String ACCOUNT_NAME = "snap";
    private static final String ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
    private static final String CALENDAR_NAME = "snap";

    /**
     * 未给出有效结束时间时，会议按一小时计
     */
    private static final long DEFAULT_DURATION = 60 * 60 * 1000L;

    /**
     * 会议开始前提醒的分钟数
     */
    private static final int REMINDER_MINUTES = 15;

    /**
     * When a callback is passed, each add call invokes exactly one of these methods, on the
     * calling thread.
     */
    public interface CalendarEventCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Runs the provider inserts synchronously on the caller's thread; a null callback means the
     * outcome is only logged.
     */
    public static void addCalendarEvent(Activity activity, String title, String description,
                                        long startMillis, long endMillis, CalendarEventCallback callback) {
        boolean added = false;
        try {
            added = insertEvent(activity.getContentResolver(), title, description, startMillis, endMillis);
        } catch (Exception e) {
            Log.e(TAG, "add calendar event failed", e);
        }
        if (callback != null) {
            if (added) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * Identical to addCalendarEvent; it forwards every argument unchanged.
     */
    public static void addEvent(Activity activity, String title, String description,
                                long startMillis, long endMillis, CalendarEventCallback callback) {
        addCalendarEvent(activity, title, description, startMillis, endMillis, callback);
    }

    /**
     * 删除标题为title的所有日历事件
     */
    public static void deleteCalendarEvent(Activity activity, String title) {
        if (activity == null || title == null) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = null;
        try {
            // Matches titles exactly across every calendar on the device, so events with the same
            // title that were not created here are deleted too.
            cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.TITLE + " = ?", new String[]{title}, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Each event is deleted through its own id URI; an exception stops the loop, and
                // the finally block still closes the cursor.
                resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "delete calendar event failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean insertEvent(ContentResolver resolver, String title, String description,
                                       long startMillis, long endMillis) {
        // Reuses an existing calendar when one exists and creates a local one only if none is
        // found.
        long calendarId = findCalendarId(resolver);
        if (calendarId < 0) {
            calendarId = createCalendar(resolver);
        }
        // Both lookup and creation failed, so nothing is inserted.
        if (calendarId < 0) {
            return false;
        }
        // Example: start 10:00 and end 09:00 gives an end of 11:00, because 3,600,000 ms is added
        // to the start.
        if (endMillis <= startMillis) {
            endMillis = startMillis + DEFAULT_DURATION;
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        event.put(CalendarContract.Events.DTEND, endMillis);
        // Flags that the event has a reminder; the reminder row itself is inserted only after the
        // event insert succeeds.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The provider requires a time zone for event inserts, so the device default is used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return false;
        }

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // If this insert returns null the result is false, while the event row already inserted
        // stays in the calendar.
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
    }

    /**
     * 取第一个日历账户，没有时返回-1
     */
    private static long findCalendarId(ContentResolver resolver) {
        // No selection or sort order is given, so "first" is whichever calendar the provider
        // returns first, from any account.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * 建一个本地日历账户
     */
    private static long createCalendar(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Inserting a calendar is allowed only for a sync adapter, so the URI marks the caller as
        // one and names the account.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
        Uri result = resolver.insert(uri, values);
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
