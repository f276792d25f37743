// Stand-in for the Weibo SDK (share service; plain stand-in). There is no Weibo app here: a share
// is kept as the pending message and stays unanswered.
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;
    private boolean registered;
    private WeiboMultiMessage pendingMessage;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    /**
     * This stub only stores the message and never calls back, while the library's handler opens
     * Weibo to share.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            throw new IllegalStateException("registerApp() must be called before shareMessage()");
        }
        pendingMessage = message;
    }
}
