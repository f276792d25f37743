// Stand-in for the Baidu map SDK (map service; plain stand-in): keeps the application context the
// search services use.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
