// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.MonitorLogService, its usage-event monitor
// (the SDK is a host that is not rebuilt): each event is written to the device log.
package com.belrozo.videobox.ptapp;

import android.util.Log;

import com.belrozo.videobox.tracking.TrackEvent;

public class MonitorLogService {
    private static final String TAG = "MonitorLog";

    public static boolean eventTrack(TrackEvent event) {
        if (event == null) {
            return false;
        }
        Log.i(TAG, "module=" + event.getModule() + " action=" + event.getAction()
                + " scene=" + event.getSceneType() + " reason=" + event.getReason()
                + " bool=" + event.getBoolValues() + " int=" + event.getIntValues()
                + " long=" + event.getLongValues() + " string=" + event.getStringValues()
                + " double=" + event.getDoubleValues());
        return true;
    }
}
