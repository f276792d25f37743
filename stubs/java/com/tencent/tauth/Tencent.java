// Stand-in for the QQ open SDK (share service; plain stand-in). There is no QQ app here: a share
// (a = shareToQQ) is kept as the pending share with its listener, which stays unanswered.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private final String appId;
    private Bundle pendingShare;
    private IUiListener pendingListener;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void a(Activity activity, Bundle params, IUiListener listener) {
        pendingShare = new Bundle(params);
        pendingShare.putString("appId", appId);
        pendingListener = listener;
    }
}
