package com.neusoft.snap.cordova;

/**
 * H5页面通过Cordova插件调用原生功能时使用的常量
 */
public class CordovaConstants {

    /**
     * 插件动作：调用原生功能
     */
    public static final String ACTION_CALL = "call";

    /**
     * 调用的功能：分享
     */
    public static final String SEL_SHARE = "share";

    /**
     * 参数中的动作名，如 snap_jsdk_push
     */
    public static final String KEY_ACTION = "action";

    /**
     * 参数中要打开的页面地址
     */
    public static final String KEY_URL = "url";
}
