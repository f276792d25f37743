// Stand-in for the Weibo SDK (share service; plain stand-in): the answer to a share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
