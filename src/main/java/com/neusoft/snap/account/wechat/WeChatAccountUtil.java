/*
 * Reads and resets the WeChat auth mode kept in app preferences, where the string "login" marks a
 * WeChat login and "bind" marks binding to an existing account.
 */
package com.neusoft.snap.account.wechat;

import android.text.TextUtils;

import com.neusoft.snap.utils.AppPreferences;

/**
 * 微信账号 工具类
 */
public class WeChatAccountUtil {

    /**
     * 是否为微信登陆
     */
    public static boolean isLoginType() {
        return TextUtils.equals("login", AppPreferences.getInstance().getWeChatAuthMode());
    }

    /**
     * 是否为微信绑定
     */
    public static boolean isBindType() {
        return TextUtils.equals("bind", AppPreferences.getInstance().getWeChatAuthMode());
    }

    /**
     * 清除微信登陆／绑定状态
     */
    public static void clearState() {
        // An empty mode matches neither "login" nor "bind", so both checks return false
        // afterwards.
        AppPreferences.getInstance().setWeChatAuthMode("");
    }

}
