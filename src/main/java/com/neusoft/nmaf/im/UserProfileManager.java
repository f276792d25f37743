/*
 * Caches the signed-in user's profile and the server-driven feature switches in a "UserProfile"
 * key-value store, behind one lazily created synchronized instance. loadSysConfig fetches the
 * system configuration list over HTTP, stores it as JSON under "config_info" after extracting the
 * HTTPS flag and the assistant id, then broadcasts GetConfigInfoSuccess. The feature getters
 * re-parse that JSON on every call and fall back to the last value held in their own field. The
 * current user is read lazily from "CurrentUser", persisted by saveCurrentUser and replaced only
 * in memory by refreshUserInfo. Personal settings live in a separate "usetting" store that is used
 * only once the current user has a non-empty id.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.KeyValueStore;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.reponse.PersonalInfoResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.LastLoginInfo;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.neusoft.snap.vo.SysConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static UserProfileManager instance;

    private KeyValueStore preferences;

    private PersonalInfoVO currentUser = null;

    /**
     * The boolean fields below hold defaults that are used until the matching config key is found.
     * Each one keeps its previous value when the config value is not one of the recognised codes.
     */
    private boolean displayOrganization = true;

    private boolean friendChatOnly = false;

    private boolean needChangePassword = false;

    private boolean registerable = false;

    private boolean showAbout = true;

    private boolean defaultOnFlag = true;

    private boolean enableFriend = true;

    private boolean enablePan = true;

    /**
     * Empty until a SLIDE_PICTURES entry is found, and kept when later configs lack that key.
     */
    private String[] slidePictures = new String[]{};
    private String extraInfo = "";
    /**
     * Cached in memory after the first load or set; reads go through getPersonalSetting.
     */
    private PersonalSettingVO personalSetting = null;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized UserProfileManager getInstance() {
        if (instance == null) {
            instance = new UserProfileManager();
        }

        return instance;
    }

    private UserProfileManager() {
        preferences = new KeyValueStore("UserProfile");
    }

    /**
     * Reads "CurrentUser" only while nothing is cached. It never returns null: if nothing is
     * stored or parsing yields null, it caches an empty PersonalInfoVO, which stays until
     * saveCurrentUser or refreshUserInfo replaces it.
     */
    public synchronized PersonalInfoVO getCurrentUser() {
        if (currentUser == null) {
            String json = preferences.getString("CurrentUser", "");
            if (StringUtils2.isNotEmpty(json)) {
                currentUser = JsonUtils.fromJson(json, PersonalInfoVO.class);
            }
            if (currentUser != null) {
                // SnapApplication.scale is only recomputed when the user comes from storage, not
                // for the empty placeholder.
                SnapApplication.scale = PersonalInfoResponse.getCompletion(currentUser);
            }
        }
        if (currentUser == null) {
            currentUser = new PersonalInfoVO();
        }

        return currentUser;
    }


    /**
     * 设置更新等待页面标记
     *
     * @param updateLoading 升级Loading标记
     */
    public synchronized void setUpdateLoading(boolean updateLoading) {
        preferences.getEditor().putBoolean("UpdateLoadingFlag", updateLoading).commit();
    }

    /**
     * 获取更新等待页面标记
     *
     * @return 升级Loading标记
     */
    public synchronized boolean isUpdateLoading() {
        return preferences.getBoolean("UpdateLoadingFlag", false);
    }

    /**
     * 获取配置的幻灯片
     *
     * @return 幻灯片
     */
    public synchronized String[] getSlidePictures() {
        // Parses the stored config list on every call, and the first SLIDE_PICTURES entry wins.
        // For example, the value "a.png,b.png" split on commas yields two entries. Without that
        // key the method returns the previous array, which starts empty.
        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "SLIDE_PICTURES")) {
                        continue;
                    }
                    slidePictures = StringUtils2.split(config.getParamValue(), ",");
                    break;
                }
            }
        }
        return slidePictures;
    }

    /**
     * This key uses "1" for true and "2" for false. Any other value, such as "0", leaves the field
     * unchanged, and the field starts as false.
     */
    public synchronized boolean isFriendChatOnly() {
        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "FRIEND_CHAT_ONLY")) {
                        continue;
                    }
                    String val = config.getParamValue();
                    if (StringUtils2.equals(val, "1")) {
                        friendChatOnly = true;
                    } else if (StringUtils2.equals(val, "2")) {
                        friendChatOnly = false;
                    }
                    break;
                }
            }
        }

        return friendChatOnly;
    }

    /**
     * "1" shows and "0" hides. Other values, or no SHOW_ABOUT entry, keep the last result, which
     * starts as true.
     */
    public synchronized boolean isShowAbout() {
        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "SHOW_ABOUT")) {
                        continue;
                    }
                    String val = config.getParamValue();
                    if (StringUtils2.equals(val, "1")) {
                        showAbout = true;
                    } else if (StringUtils2.equals(val, "0")) {
                        showAbout = false;
                    }
                    break;
                }
            }
        }

        return showAbout;
    }

    public synchronized boolean isLegacyMode() {
        return false;
    }

    /**
     * Starts from the bundled friend_circle_name string. A non-empty CYCLE_OF_FRIENDS_NAME value
     * replaces it, while an empty one falls back to the resource again. The result is not cached
     * between calls.
     */
    public synchronized String getFriendCircleName(Context context) {
        String friendCircleName = context.getResources().getString(R.string.friend_circle_name);

        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "CYCLE_OF_FRIENDS_NAME")) {
                        continue;
                    }
                    friendCircleName = config.getParamValue();
                    if (!TextUtils.isEmpty(friendCircleName)) {
                        return friendCircleName;
                    } else {
                        return context.getResources().getString(R.string.friend_circle_name);
                    }
                }
            }
        }

        return friendCircleName;
    }

    /**
     * Same pattern: "1" sets true, "0" sets false, anything else keeps the last value, which
     * starts as false.
     */
    public synchronized boolean isNeedChangePassword() {
        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "NEED_CHANGE_PASSWORD")) {
                        continue;
                    }
                    String val = config.getParamValue();
                    if (StringUtils2.equals(val, "1")) {
                        needChangePassword = true;
                    } else if (StringUtils2.equals(val, "0")) {
                        needChangePassword = false;
                    }
                    break;
                }
            }
        }

        return needChangePassword;
    }

    /**
     * Starts as true; only "1" or "0" under DISPLAY_ORGANIZATION changes it.
     */
    public synchronized boolean isDisplayOrganization() {
        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "DISPLAY_ORGANIZATION")) {
                        continue;
                    }
                    String val = config.getParamValue();
                    if (StringUtils2.equals(val, "1")) {
                        displayOrganization = true;
                    } else if (StringUtils2.equals(val, "0")) {
                        displayOrganization = false;
                    }
                    break;
                }
            }
        }

        return displayOrganization;
    }

    /**
     * Starts as true; only "1" or "0" under ENABLE_FRIEND changes it.
     */
    public synchronized boolean isEnableFriend() {
        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "ENABLE_FRIEND")) {
                        continue;
                    }
                    String val = config.getParamValue();
                    if (StringUtils2.equals(val, "1")) {
                        enableFriend = true;
                    } else if (StringUtils2.equals(val, "0")) {
                        enableFriend = false;
                    }
                    break;
                }
            }
        }

        return enableFriend;
    }

    /**
     * Starts as true; only "1" or "0" under ENABLE_PAN changes it.
     */
    public synchronized boolean isEnablePan() {
        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "ENABLE_PAN")) {
                        continue;
                    }
                    String val = config.getParamValue();
                    if (StringUtils2.equals(val, "1")) {
                        enablePan = true;
                    } else if (StringUtils2.equals(val, "0")) {
                        enablePan = false;
                    }
                    break;
                }
            }
        }

        return enablePan;
    }

    /**
     * Matches the key exactly as spelled, "REGIESTERABLE". It starts as false and only "1" or "0"
     * changes it.
     */
    public synchronized boolean isRegisterable() {
        String json = preferences.getString("config_info", "");
        if (StringUtils2.isNotEmpty(json)) {
            List<SysConfigInfo> configs = JsonUtils.fromJsonArray(json, SysConfigInfo.class);
            if (configs != null) {
                for (SysConfigInfo config : configs) {
                    if (config == null) {
                        continue;
                    }
                    if (!StringUtils2.equals(config.getParamKey(), "REGIESTERABLE")) {
                        continue;
                    }
                    String val = config.getParamValue();
                    if (StringUtils2.equals(val, "1")) {
                        registerable = true;
                    } else if (StringUtils2.equals(val, "0")) {
                        registerable = false;
                    }
                    break;
                }
            }
        }

        return registerable;
    }

    /**
     * Goes through getCurrentUser, so it may trigger the lazy load from "CurrentUser" first.
     */
    public synchronized String getUserId2() {
        if (getCurrentUser() != null) {
            return getCurrentUser().getUserId();
        } else {
            return "";
        }

    }


    /**
     * Parses the JSON, attaches the large, middle and small avatar URLs in that order, then
     * re-serializes the object and stores that form under "CurrentUser", so the avatar list
     * persists with it. Null or empty input leaves both the cache and the store unchanged.
     */
    public synchronized void saveCurrentUser(String userJson1) {
        if (StringUtils2.isNotEmpty(userJson1)) {
            this.currentUser = JsonUtils.fromJson(userJson1, PersonalInfoVO.class);
            List<String> avatars = new ArrayList<>();
            String lavatarUrl = UrlBuilder.getUserMobileLargeAvatarUrl(currentUser.getUserId());
            String mavatarUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(currentUser.getUserId());
            String savatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(currentUser.getUserId());
            avatars.add(lavatarUrl);
            avatars.add(mavatarUrl);
            avatars.add(savatarUrl);
            currentUser.setAvatars(avatars);
            String userJson = JsonUtils.toJson2(currentUser);

            preferences.getEditor().putString("CurrentUser", userJson).commit();
        }

    }

    /**
     * Sends a GET to the web URL plus "sysconfig/queryall". Parsing and saving run in an
     * AsyncTask's background step. The success callback and the broadcast follow in onPostExecute,
     * after "config_info" is written, so listeners read the new values. On HTTP failure the stack
     * trace is printed and the callback is not invoked.
     */
    public synchronized void loadSysConfig(final ImResultCallback callback) {

        RequestParams params = new RequestParams();

        HttpRequestUtils.sendGet(UrlBuilder.getWebUrl() + "sysconfig/queryall", null,
                new JsonResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, final org.json.JSONArray response) {

                        try {
                            new AsyncTask<JSONArray, Void, Boolean>() {

                                @Override
                                protected void onPreExecute() {

                                    super.onPreExecute();
                                }

                                @Override
                                protected Boolean doInBackground(JSONArray... params) {
                                    // Reads the captured response rather than the varargs
                                    // parameter; both refer to the same array because execute is
                                    // passed response.
                                    List<SysConfigInfo> configs = JsonUtils
                                            .fromJsonArray(response.toString(),
                                                    SysConfigInfo.class);
                                    // The HTTPS flag and assistant id get their own keys before
                                    // the whole list is saved.
                                    saveHttpsConfig(configs);
                                    saveAssistantId(configs);
                                    String configJson = JsonUtils.toJson2(configs);
                                    // This is the key that every feature getter parses.
                                    preferences.getEditor().putString("config_info", configJson)
                                            .commit();
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    super.onPostExecute(result);

                                    UIEventManager.getInstance().sendSuccessCallBack(callback,
                                            null);
                                    //配置信息获取成功后发广播
                                    UIEvent event = new UIEvent();
                                    // Other components learn about the new configuration through
                                    // this broadcast, not through the callback.
                                    event.setType(UIEventType.GetConfigInfoSuccess);
                                    UIEventManager.getInstance().broadcast(event);
                                }

                            }.execute(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Stores the raw value of the first USE_HTTPS entry under "config_https"; if no entry exists,
     * nothing is written and any older value stays.
     */
    private void saveHttpsConfig(List<SysConfigInfo> configs) {

        if (configs != null) {
            for (SysConfigInfo config : configs) {
                if (config == null) {
                    continue;
                }
                if (!StringUtils2.equals(config.getParamKey(), "USE_HTTPS")) {
                    continue;
                }
                preferences.getEditor().putString("config_https", config.getParamValue()).commit();
                Log.d("HTTPS =", config.getParamValue());

                return;
            }
        }

    }

    /**
     * Reads the id through getCurrentUser, so the user is loaded from preferences if not yet
     * cached.
     */
    public synchronized void refreshUserInfo(final ImResultCallback callback) {
        String userId = getCurrentUser().getUserId();
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // Posts the userId to "user/obtain". On success the parsed result replaces currentUser in
        // memory with middle then large avatar URLs; this path does not rewrite "CurrentUser".
        // Every error path reports code -2 to the callback.
        HttpRequestUtils.postApi("user/obtain", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, org.json.JSONObject response) {
                try {
                    // "code" defaults to 0 when it is missing, so such a response is treated as
                    // success.
                    int code = JsonUtils.getInt(response, "code", 0);
                    String msg = JsonUtils.getString(response, "msg");

                    if (code != 0) {
                        UIEventManager.getInstance().sendErrorCallBack(callback, -2, "更新用户信息失败");
                        return;
                    }
                    // getJSONObject throws when "result" is absent, and the catch below turns that
                    // into the -2 error callback.
                    JSONObject jsonObject = response.getJSONObject("result");
                    currentUser = JsonUtils.fromJson(jsonObject.toString(), PersonalInfoVO.class);
                    List<String> avatars = new ArrayList<String>();

                    String mavatarUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(currentUser.getUserId());
                    String lavatarUrl = UrlBuilder.getUserMobileLargeAvatarUrl(currentUser.getUserId());
                    avatars.add(mavatarUrl);
                    avatars.add(lavatarUrl);
                    currentUser.setAvatars(avatars);
                    UIEventManager.getInstance().sendSuccessCallBack(callback, null);
                    // Broadcast after the success callback so that UI listeners can reload from
                    // the new currentUser.
                    UIEvent event = new UIEvent(UIEventType.UpdateUserInfoMsg);
                    UIEventManager.getInstance().broadcast(event);
                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -2, "更新用户信息失败");
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                e.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -2, "更新用户信息失败");
            }
        });
    }


    /**
     * Combines the stored AutoLogin flag with the current user's id as the username;
     * getCurrentUser may load the user from storage here.
     */
    public synchronized LastLoginInfo getLastLoginInfo() {
        LastLoginInfo info = new LastLoginInfo();
        info.setAutoLogin(preferences.getBoolean("AutoLogin", false));
        PersonalInfoVO user = getCurrentUser();
        if (user != null) {
            info.setUsername(user.getUserId());
        } else {
            info.setAutoLogin(false);
        }
        return info;
    }

    public synchronized void setAutoLogin(boolean status) {
        preferences.getEditor().putBoolean("AutoLogin", status).commit();
    }

    public LastLoginInfo getLoginSettings() {
        return getLastLoginInfo();
    }

    public String getCurrentUserId() {
        return getUserId2();
    }

    public void savePersonalSetting(PersonalSettingVO setting) {
        setPersonalSetting(setting);
    }


    /**
     * 获取个人设置值
     *
     * @return 个人设置
     */
    public synchronized PersonalSettingVO getPersonalSetting() {
        if (personalSetting == null) {
            KeyValueStore store = getUserSettingStore();
            if (store != null) {
                String si = store.getString("usetting", "");
                if (StringUtils2.isNotEmpty(si)) {
                    personalSetting = JsonUtils
                            .fromJson(si, PersonalSettingVO.class);
                }
            }
        }
        if (personalSetting == null) {
            personalSetting = new PersonalSettingVO();
        }

        return personalSetting;
    }

    /**
     * Returns null while the current user has no non-empty id, which makes callers skip reading
     * and writing settings.
     */
    private KeyValueStore getUserSettingStore() {
        PersonalInfoVO u = getCurrentUser();
        if (u == null || !StringUtils2.isNotEmpty(u.getUserId())) {
            return null;
        }

        KeyValueStore store = new KeyValueStore("usetting", true);
        return store;
    }

    /**
     * 设置个人设置
     *
     * @param setting 个人设置
     */
    public synchronized void setPersonalSetting(PersonalSettingVO setting) {
        this.personalSetting = setting;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String si = "";
                if (setting != null) {
                    si = JsonUtils.toJson2(setting);
                }
                KeyValueStore store = getUserSettingStore();
                if (store != null) {
                    store.getEditor().putString("usetting", si).commit();
                }
            }

        })
                .start();

    }

    /**
     * Saves the value of the first ASSISTANT_USERID entry under the same key; getAssistantId reads
     * it back.
     */
    public void saveAssistantId(List<SysConfigInfo> configs) {
        if (configs != null) {
            for (SysConfigInfo config : configs) {
                if (config == null) {
                    continue;
                }
                if (!StringUtils2.equals(config.getParamKey(), "ASSISTANT_USERID")) {
                    continue;
                }
                preferences.getEditor().putString("ASSISTANT_USERID", config.getParamValue()).commit();
                Log.d("ROBOT_ID =", config.getParamValue());

                return;
            }
        }
    }

    /**
     * Returns an empty string until loadSysConfig has stored an assistant id.
     */
    public String getAssistantId() {
        return preferences.getString("ASSISTANT_USERID", "");
    }

}
