/*
 * Counts custom events and measures how long pages stay open, reporting each to the Android log
 * under one tag. Every public entry point synchronizes on the class, which guards the two plain
 * HashMaps the counting and page-timing methods share. Counts exist only in memory for the life of
 * the process.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用统计：记录自定义事件次数和页面停留时长，写入日志。
 * 事件名如 UPLOAD_FILE、SHARE_APP；带参数的事件另按"事件名/参数名=值"计数。
 */
public class AnalyticsUtil {

    private static final String TAG = "snap_analytics";

    private static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
    /**
     * Keyed by the page's simple class name, so two live pages of the same class share one slot
     * and the later onResume overwrites the earlier start time.
     */
    private static final Map<String, Long> pageStartTimes = new HashMap<String, Long>();

    /**
     * 应用启动时调用一次
     */
    public static synchronized void onRegister(Context application) {
        Log.i(TAG, "register " + application.getPackageName());
    }

    public static synchronized void onResume(Context page) {
        pageStartTimes.put(pageName(page), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context page) {
        // Removing the start time means a second onPause without a new onResume logs nothing.
        // elapsedRealtime keeps counting through wall-clock changes, so those cannot skew the
        // duration.
        Long start = pageStartTimes.remove(pageName(page));
        if (start != null) {
            Log.i(TAG, "page " + pageName(page) + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    public static synchronized void eventCustom(String eventId) {
        Log.i(TAG, "event " + eventId + " #" + count(eventId));
    }

    public static synchronized void onEvent(String eventId, String key, String value) {
        // Two counters move on each call: the bare event name, which eventCustom also uses, and
        // the name plus key and value. Calling onEvent("UPLOAD_FILE", "type", "doc") twice leaves
        // both at 2 and logs #2.
        count(eventId);
        Log.i(TAG, "event " + eventId + " " + key + "=" + value + " #" + count(eventId + "/" + key + "=" + value));
    }

    public static void trackEvent(String eventId, String key, String value) {
        onEvent(eventId, key, value);
    }

    public static void reportEvent(String eventId, String key, String value) {
        onEvent(eventId, key, value);
    }

    public static void recordEvent(String eventId, String key, String value) {
        onEvent(eventId, key, value);
    }

    /**
     * 事件计数加一，返回累计次数
     */
    private static int count(String event) {
        Integer count = eventCounts.get(event);
        int total = count == null ? 1 : count + 1;
        eventCounts.put(event, total);
        return total;
    }

    private static String pageName(Context page) {
        return page == null ? "" : page.getClass().getSimpleName();
    }
}
