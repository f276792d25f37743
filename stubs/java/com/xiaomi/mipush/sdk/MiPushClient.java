// Stand-in for the Xiaomi push SDK (push service; plain stand-in): keeps the registration.
package com.xiaomi.mipush.sdk;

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
}
