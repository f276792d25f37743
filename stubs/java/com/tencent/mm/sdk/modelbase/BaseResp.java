// Stand-in for the WeChat open SDK (sign-in and share service; plain stand-in): WeChat's answer to
// a request of the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * The library's ErrCode has more codes, such as ERR_SENT_FAILED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
