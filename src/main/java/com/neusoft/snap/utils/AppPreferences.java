/*
 * Persists small app settings in one private SharedPreferences file through a lazily created
 * singleton, so every caller shares the same preferences handle. Each setter opens an editor,
 * writes one key and calls apply(). apply() updates the in-memory values at once and writes to
 * disk in the background, so a getter called right after sees the new value. The login token is
 * the one value transformed on the way in and out: setToken encrypts it with DesCipher and
 * getToken decrypts it. The methods near the end are alternate names that delegate to the main
 * getters and setters, so both names read and write the same keys.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.neusoft.nmaf.crypto.DesCipher;
import com.neusoft.snap.SnapApplication;

/**
 * 描述：app的常用的信息保存的工具类
 */
public class AppPreferences {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static AppPreferences instance;
    private SharedPreferences preferences;

    /**
     * The file name and key strings below are what saved data is found by; renaming any of them
     * makes values stored under the old string unreachable, and readers fall back to their
     * defaults.
     */
    private static final String SNAP_PREFERENCE_FILE_NAME = "snap_shared_preference";
    private static final String CAMERA_PIC_PATH = "chat_camera_pic_path";
    private static final String UN_READ_FRIEND_COUNT = "un_read_friend_count";
    private static final String UN_READ_GROUP_APPLY = "un_read_group_apply";
    private static final String IS_MAIN_LOAD = "is_main_load";
    private static final String TOKEN_LAST_TIME = "ohwyaa_token_last_time";
    private static final String TOKEN = "ohwyaa_token";
    private static final String WEB_LOGIN_VALUE = "web_login_value";


    private AppPreferences() {
        // Uses the application instance from SnapApplication as the Context, so the singleton does
        // not hold on to any Activity.
        preferences = SnapApplication.getInstance().getSharedPreferences(SNAP_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * 获取照相机拍照的照片的路径
     */
    public String getCameraPicPath() {
        // Returns "" when no picture path has been stored yet.
        return preferences.getString(CAMERA_PIC_PATH, "");
    }

    public void setCameraPicPath(String picPath) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CAMERA_PIC_PATH, picPath);
        editor.apply();
    }

    /**
     * 获取未读的联系人添加的提醒
     */
    public int getUnReadFriendCount(){
        // Returns 0 until setUnReadFriendCount or its alias has stored a count; the group apply
        // count below behaves the same way.
        return preferences.getInt(UN_READ_FRIEND_COUNT,0);
    }

    public void setUnReadFriendCount(int count){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UN_READ_FRIEND_COUNT,count);
        editor.apply();
    }

    /**
     * 获取未读的创建群组的申请信息
     */
    public int getUnReadGroupApply(){
        return preferences.getInt(UN_READ_GROUP_APPLY,0);
    }

    public void setUnReadGroupApply(int count){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UN_READ_GROUP_APPLY,count);
        editor.apply();
    }

    /**
     * 获取主界面是否已加载
     */
    public boolean isMainLoad(){
        // false until setMainLoad(true) has been called.
        return preferences.getBoolean(IS_MAIN_LOAD,false);
    }

    public void setMainLoad(boolean isMainLoad){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_MAIN_LOAD,isMainLoad);
        editor.apply();
    }

    /**
     * 获取从web跳转到直拍的登陆需要的Value
     */
    public String getWebLoginValue(){
        return preferences.getString(WEB_LOGIN_VALUE,"");
    }

    public void setWebLoginValue(String webLoginValue){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WEB_LOGIN_VALUE,webLoginValue);
        editor.apply();
    }

    /**
     * Token过期时间设置
     */
    public void setTokenLastTime(long lastTime) {
        // Stores the expiry, not the given time: the input is moved 24 hours (86,400,000 ms)
        // ahead, e.g. 1,000 becomes 86,401,000, and getTokenLastTime returns that later value.
        lastTime = lastTime + 24 * 60 * 60 * 1000L;//增加24小时
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }
        editor.putLong(TOKEN_LAST_TIME, lastTime);
        editor.apply();
    }

    /**
     * 获取解密后的Token
     */
    public String getToken() {
        if (preferences == null) {
            return "";
        }
        String token = preferences.getString(TOKEN, "");
        // An empty or absent token returns "" without calling the cipher; otherwise the stored
        // ciphertext is decrypted with the same key string that setToken encrypts with.
        return TextUtils.isEmpty(token) ? "" : DesCipher.decrypt("{token-key-placeholder}", token);
    }

    /**
     * 获取Token失效时间
     */
    public long getTokenLastTime() {
        if (preferences == null) {
            return 0;
        }

        // 0 when no expiry has been stored.
        return preferences.getLong(TOKEN_LAST_TIME, 0);
    }

    /**
     * 加密后保存Token
     */
    public void setToken(String token) {
        // Encrypts before storing, so only ciphertext is kept in the preferences file and getToken
        // must use the same key string to read it back.
        String tokenEncrypt = DesCipher.encrypt("{token-key-placeholder}", token);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }
        editor.putString(TOKEN, tokenEncrypt);
        editor.apply();
    }

    /**
     * 企业ID
     */
    public String getTenantId() {
        // This key and the two micro info keys below are only read in this class; each getter
        // returns "" when its key is absent.
        return preferences.getString("tenant_id", "");
    }

    /**
     * MicroInfoID
     */
    public String getMicroInfoId() {
        return preferences.getString("microInfoID", "");
    }

    /**
     * MicroInfoKey
     */
    public String getMicroInfoKey() {
        return preferences.getString("microInfoKey", "");
    }

    public String getEmptyString() {
        return "";
    }


    /**
     * 设置Boolean值
     */
    public void setFlag(final String key) {

        // setFlag can only write true, and getFlag returns false for any key never set, so the
        // pair acts as a one-way marker per key.
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * 获取Boolean值
     */
    public boolean getFlag(final String key) {

        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(key, false);
    }


    /**
     * 获取跳转的URL
     */
    public String getRedirectUrl() {
        return preferences.getString("wenlianurl", "");
    }

    /**
     * 设置 url
     */
    public void setRedirectUrl(String url) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("wenlianurl", url);
        editor.apply();

    }


    public boolean isYs() {
        // Unlike the other booleans here, this one defaults to true when it has never been
        // written.
        return preferences.getBoolean("is_ys", true);
    }

    public void setYs(boolean isYs) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_ys", isYs);
        editor.apply();
    }

    /**
     * 获得微信的AuthMode
     */
    public String getWeChatAuthMode() {
        return preferences.getString("weChatAuthMode", "");
    }

    /**
     * 保存微信的AuthMode
     */
    public void setWeChatAuthMode(String weChatAuthMode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("weChatAuthMode", weChatAuthMode);
        editor.apply();
    }

    // 以下为调用方使用的别名

    public String getAppToken() {
        return getToken();
    }

    public void setAppToken(String token) {
        setToken(token);
    }

    public int getFriendRequestUnreadCount() {
        return getUnReadFriendCount();
    }

    public void setFriendRequestUnreadCount(int count) {
        setUnReadFriendCount(count);
    }

    public int getGroupApplyUnreadCount() {
        return getUnReadGroupApply();
    }

    public void setGroupApplyUnreadCount(int count) {
        setUnReadGroupApply(count);
    }

    /**
     * 启动时带入的待打开页面（wlurl），主界面打开后清空
     */
    public void setLaunchUrl(String url) {
        // setLaunchUrl, setWenlianUrl and setRedirectUrl all write the "wenlianurl" key, so a URL
        // set through any of them is read back by getRedirectUrl or getWenlianUrl.
        setRedirectUrl(url);
    }

    public String getWenlianUrl() {
        return getRedirectUrl();
    }

    public void setWenlianUrl(String url) {
        setRedirectUrl(url);
    }

}
