// Stand-in for the cloud-push SDK's CPLog (the SDK's jar is not available): its log, written to the
// device log.
package com.neusoft.saca.cloudpush.sdk.log;

import android.util.Log;

public class CPLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
