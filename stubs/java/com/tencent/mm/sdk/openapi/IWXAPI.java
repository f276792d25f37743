// Stand-in for the WeChat open SDK (sign-in and share service; plain stand-in): the app's handle
// on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The library's IWXAPI also has registerApp, sendReq and more. Only handleIntent exists here.
 */
public interface IWXAPI {
    /** Hands the answer WeChat put in the intent to the handler; false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
