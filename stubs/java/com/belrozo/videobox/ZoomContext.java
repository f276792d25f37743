// Stand-in for the meeting SDK's com.belrozo.videobox.ZoomContext (the SDK is a host that is not
// rebuilt): the SDK's process-wide context, the running application.
package com.belrozo.videobox;

import android.app.ActivityThread;
import android.content.ContextWrapper;

public class ZoomContext extends ContextWrapper {
    private static ZoomContext instance;

    private ZoomContext() {
        super(ActivityThread.currentApplication());
    }

    public static synchronized ZoomContext getInstance() {
        if (instance == null || instance.getBaseContext() != ActivityThread.currentApplication()) {
            instance = new ZoomContext();
        }
        return instance;
    }
}
