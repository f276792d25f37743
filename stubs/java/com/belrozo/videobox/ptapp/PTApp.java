// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.PTApp, the root of its app state (the SDK
// is a host that is not rebuilt). No account is signed in to this host: the app authenticates the SDK
// with its channel, so there is no user profile and no scheduled meeting of an account.
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

public class PTApp {
    private static PTApp instance;

    private final ZoomMessenger zoomMessenger = new ZoomMessenger();
    private final ZoomMessageTemplate zoomMessageTemplate = new ZoomMessageTemplate();
    private final MeetingHelper meetingHelper = new MeetingHelper();

    public static synchronized PTApp getInstance() {
        if (instance == null) {
            instance = new PTApp();
        }
        return instance;
    }

    /**
     * null: no account is signed in.
     */
    public PTUserProfile getCurrentUserProfile() {
        return null;
    }

    public MeetingHelper getMeetingHelper() {
        return meetingHelper;
    }

    public ZoomMessenger getZoomMessenger() {
        return zoomMessenger;
    }

    public ZoomMessageTemplate getZoomMessageTemplate() {
        return zoomMessageTemplate;
    }
}
