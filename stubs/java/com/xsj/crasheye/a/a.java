// Stand-in for the crash reporting SDK (obfuscated names): a.logInfo(text) adds a line to the
// report log; here it goes to the device log.
package com.xsj.crasheye.a;

import android.util.Log;

public final class a {

    private static final String TAG = "Crasheye";

    private a() {
    }

    public static void logInfo(String info) {
        Log.i(TAG, String.valueOf(info));
    }
}
