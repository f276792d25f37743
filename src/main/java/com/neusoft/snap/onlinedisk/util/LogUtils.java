/*
 * Writes the message to the Android log at error level under the given tag.
 */
package com.neusoft.snap.onlinedisk.util;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, String log) {
        Log.e(tag, log);
    }
}
