// Stand-in for the Xiaomi push SDK (push service; obfuscated names; plain stand-in):
// cg(context) clears the app's notifications.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public final class d {

    private d() {
    }

    public static void cg(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
