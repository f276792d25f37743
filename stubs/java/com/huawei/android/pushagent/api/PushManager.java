// Stand-in for the Huawei push SDK (push service; plain stand-in): keeps that a token was asked for.
package com.huawei.android.pushagent.api;

import android.content.Context;

public final class PushManager {

    private static boolean tokenRequested;

    private PushManager() {
    }

    /**
     * No token request is sent.
     */
    public static void requestToken(Context context) {
        tokenRequested = true;
    }
}
