// Stand-in for the Xiaomi push SDK (push service; plain stand-in): keeps the registration;
// clearNotification(context) clears the app's notifications.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public final class MiPushClient {

    private static String appId;
    private static String appKey;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
