// Stand-in for the WeChat open SDK (sign-in and share service; plain stand-in): a request from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
