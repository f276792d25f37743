// Stand-in for the meeting SDK's com.belrozo.videobox.sdk.SipShareManager, the screen-share session in
// SDK mode (the SDK is a host that is not rebuilt); it works as ShareManager with its own session.
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.share.ShareManager;

public class SipShareManager extends ShareManager {
    private static SipShareManager instance;

    public static synchronized SipShareManager getInstance() {
        if (instance == null) {
            instance = new SipShareManager();
        }
        return instance;
    }
}
