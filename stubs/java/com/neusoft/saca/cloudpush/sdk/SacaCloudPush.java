// Stand-in for the cloud-push SDK's SacaCloudPush entry (the SDK's jar is not available): the device's
// push id, and leaving the push service. The app never registers with the push service, so no push
// connection is held here.
package com.neusoft.saca.cloudpush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.util.UUID;

public class SacaCloudPush {
    private static final String TAG = "SacaCloudPush";
    private static final String PREFS = "saca_cloud_push";
    private static final String KEY_UDID = "udid";

    /**
     * The device's push id: made once and kept for the life of the installation.
     */
    public static synchronized String getUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }

    /**
     * Leaves the push service at serverUrl. No connection was opened, so only the log records it;
     * flag is not used by this stand-in.
     */
    public static void unRegister(Context context, String serverUrl, boolean flag) {
        CPLog.d(TAG, "unRegister " + getUdid(context) + " from " + serverUrl);
    }
}
