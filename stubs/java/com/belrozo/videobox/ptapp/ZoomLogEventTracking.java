// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.ZoomLogEventTracking (the SDK is a host that
// is not rebuilt): the chat usage events, written to the device log.
package com.belrozo.videobox.ptapp;

import android.util.Log;

public class ZoomLogEventTracking {
    private static final String TAG = "ZoomLogEventTracking";

    public static void eventTrackCancelDownload(boolean isGroup) {
        Log.i(TAG, "cancel download, group chat=" + isGroup);
    }
}
