// Stand-in for the meeting SDK's com.belrozo.videobox.share.ShareManager, its screen-share session (the
// SDK is a host that is not rebuilt). The share screen hands in the user's capture grant (setIntent)
// before it starts ScreenShareService; the service's projection is then the shared screen until
// stopShare.
package com.belrozo.videobox.share;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ShareManager {
    private static ShareManager instance;

    private Intent intent;
    private MediaProjection projection;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * The result intent of the screen-capture permission request, null when none was granted.
     */
    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void onMediaProjectionCreated() {
        projection = ScreenShareService.getMediaProjection();
    }

    /**
     * Ends the capture; a grant is good for one capture, so it is dropped too.
     */
    public void stopShare() {
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        intent = null;
    }
}
