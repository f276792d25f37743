/*
 * Hands WeChat login and web page sharing to the installed WeChat client through intents. A single
 * process-wide instance holds only the application context. login() opens WeChat's launch
 * activity, and share() sends the title and link as plain text to WeChat's friend or moments share
 * screen; both check that the package is installed and show a toast when it isn't.
 */
package com.neusoft.libuicustom.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.neusoft.libuicustom.R;

/**
 * 微信登录与网页分享，交给手机上的微信客户端完成；授权结果由微信回调
 * <包名>.wxapi.WXEntryActivity。未安装微信时给出提示。
 */
public class WeChatShareHelper {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** 微信中“发送给朋友”的分享入口 */
    private static final String SHARE_TO_SESSION = "com.tencent.mm.ui.tools.ShareImgUI";
    /** 微信中“分享到朋友圈”的分享入口 */
    private static final String SHARE_TO_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static WeChatShareHelper instance;

    private final Context appContext;

    private WeChatShareHelper(Context context) {
        // Keeps the application context so the singleton doesn't hold on to the Activity that
        // created it.
        this.appContext = context.getApplicationContext();
    }

    /**
     * The Activity is used only on the first call; later calls return the existing instance.
     */
    public static synchronized WeChatShareHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeChatShareHelper(activity);
        }
        return instance;
    }

    public boolean isWeChatInstalled() {
        try {
            // Asks the package manager for the WeChat package; it throws when the package is not
            // found, which is read as not installed.
            appContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开微信进行授权登录
     */
    public void login(Activity activity) {
        if (!isWeChatInstalled()) {
            Toast.makeText(activity, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only brings up WeChat's main screen; no login result is received here.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 分享网页：toSession为true发送给朋友，否则分享到朋友圈
     */
    public void share(Activity activity, boolean toSession, ShareObj shareObj) {
        if (shareObj == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, toSession ? SHARE_TO_SESSION : SHARE_TO_TIMELINE));
        intent.setType("text/plain");
        // The shared text is the title and a line break, then the link; missing parts are left
        // out, so both empty gives empty text.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(shareObj.title)) {
            text.append(shareObj.title).append('\n');
        }
        if (!TextUtils.isEmpty(shareObj.webpageUrl)) {
            text.append(shareObj.webpageUrl);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Checking that the explicit component resolves avoids startActivity() throwing when
        // WeChat is present but lacks that share screen.
        if (!isWeChatInstalled() || intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(intent);
    }
}
