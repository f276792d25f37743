/*
 * Runs the login sequence and later tears the session down. login posts the credentials and device
 * id to the mobile login endpoint on a background thread, then follows an OAuth redirect chain.
 * startImConnection runs only when each step returns the expected code. startImConnection sets the
 * ImHelper flags, registers a one-shot ImConnectionListener and opens the socket. That listener
 * registers push services and completes the login through onLoginSuccess, or reports failure.
 * Login results reach the caller through UIEventManager callbacks with error code -1, while
 * logout, clearLoginState and exitApp undo the session to different depths.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.pushagent.api.PushManager;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.security.screenlock.fingerprint.FingerprintUtil;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.NewMsgNotifyVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM的登录、退出、连接的管理
 */
public class ImLoginManager {
    /**
     * Timing samples for logStep. loginStartTime is moved to each step's time, lastStepTime holds
     * the latest step, and totalStepGap sums the gaps since login began.
     */
    private long loginStartTime;
    private long lastStepTime;
    private long totalStepGap;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ImLoginManager instance;

    public static ImLoginManager getInstance() {
        if (instance == null) {
            instance = new ImLoginManager();
        }
        return instance;
    }

    private ImLoginManager() {}

    /**
     * Wraps the credentials as username and password and delegates to the map form.
     */
    public void login(String account, String password, final ImResultCallback callback) {
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("username", account);
        paramMap.put("password", password);
        login(paramMap, callback);
    }


    public void login(final Map<String, String> paramMap, final ImResultCallback callback) {
        // Null arguments return silently, so no callback fires.
        if (paramMap == null || callback == null) {return;}

        // sample time log
        loginStartTime = System.currentTimeMillis();
        // Both timers are reset so logStep measures from this call.
        totalStepGap = 0L;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }

                // Every login request carries the device token as devId and a fixed appName
                // alongside the caller's parameters.
                String devId = AppUtils.getDeviceToken(SnapApplication.getInstance());
                params.put("devId", devId);
                params.put("appName", "zgwl");

                // Set true once the caller has been answered with a server error or the IM
                // connection has been started. While it is false, the generic 登录失败 error is sent
                // below.
                boolean loginsucess = false;
                Map<String, Object> resultMap = new HashMap<String, Object>();
                // Pending requests on the shared client are cancelled before the synchronous login
                // calls.
                HttpRequestUtils.getClient().cancelRequests();
                try {
                    String loginMobileUrl = UrlBuilder.getMobileUrl() + "login";
                    String responseTemp = HttpRequestUtils.getClient().postSync(loginMobileUrl, params);
                    JSONObject jsonResult = new JSONObject(responseTemp);
                    int code = jsonResult.getInt("code");
                    String msg = jsonResult.getString("msg");
                    logStep("snap_main_login");
                    // The mobile login JSON is kept under response; onLoginSuccess later reads the
                    // user data from its result field and devId from its top level.
                    resultMap.put("response", jsonResult);


                    // Only code 0 continues to the OAuth chain; any other code sends the server
                    // msg as the error.
                    if (code == 0) {
                        //登录统一认证
                        String loginOAuthUrl = UrlBuilder.getLoginUrl();
                        String responseStr = ImHelper.getHttpClient().getSyncUrl(loginOAuthUrl);
                        logStep("oauth_1");
                        JSONObject responseJson = new JSONObject(responseStr);
                        String responseCode = JsonUtils.getString(responseJson, "code");
                        // Only -2 (login needed) continues the chain. Any other code leaves
                        // loginsucess false and ends in the generic failure.
                        if (responseCode.equals("-2")) {
                            //需要登录
                            JSONObject result = responseJson.getJSONObject("result");
                            String redirectUrl = result.getString("redirectUrl");
                            // The redirect is followed with getSyncRedirect; its reply must have
                            // code 0 and supply the next redirectUrl.
                            String responseStr2 = HttpRequestUtils.getClient().getSyncRedirect(redirectUrl);
                            logStep("oauth_2");
                            JSONObject responseJson2 = new JSONObject(responseStr2);
                            String responseCode2 = responseJson2.getString("code");
                            if (responseCode2.equals("0")) {
                                JSONObject result2 = responseJson2.getJSONObject("result");
                                String next = result2.getString("redirectUrl");
                                // The last OAuth request carries the same devId that the mobile
                                // login sent.
                                next = next + "&devId=" + devId;
                                String responseStr3 = ImHelper.getHttpClient().getSyncUrl(next);
                                logStep("oauth_3");
                                JSONObject responseJson3 = new JSONObject(responseStr3);
                                String responseCode3 = responseJson3.getString("code");
                                if (responseCode3.equals("0")) {
                                    //认证服务成功
                                    startImConnection(callback, resultMap);
                                    loginsucess = true;
                                }
                            }
                        }
                    } else {
                        UIEventManager.getInstance().sendErrorCallBack(callback,-1,msg);
                        loginsucess = true;
                    }

                    if (!loginsucess) {
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1, "登录失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1, "登录失败");
                }
            }
        }).start();
    }

    /**
     * Posts the session-continue request only when the network is up. Both handlers defer to
     * JsonResponseHandler, so the response is not inspected here.
     */
    public void resumeSession() {
        if (!NetworkUtils.isNetworkAvailable()) {return;}
        ImHelper.getHttpClient().requestJson(UrlBuilder.getApiUrl()+"mobile/session/continue",
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
                });
    }

    /**
     * 获取通知提醒 设置
     */
    public void loadNotifySettings(final Context context) {
        // Nothing is requested or reported while offline.
        if(NetworkUtils.isNetworkAvailable()){
            ImHelper.getHttpClient().requestJson(UrlBuilder.getUserMsgObtainUrl(),
                    null,
                    new JsonResponseHandler(){
                        @Override
                        public void onSuccess(final JSONObject jsonObject) {
                            NewMsgNotifyVO newMsgNotifyVO = JsonUtils.fromJson(jsonObject.toString(), NewMsgNotifyVO.class);
                            if(newMsgNotifyVO != null && TextUtils.equals(newMsgNotifyVO.code, "0")){
                                PersonalSettingVO saved = new PersonalSettingVO();
                                // Each flag is on only for the exact string 1, so a value of 0 or
                                // a missing value turns that setting off.
                                saved.setAcceptNewMsgNotification(TextUtils.equals(newMsgNotifyVO.data.notificationStatus, "1"));
                                saved.setAcceptNewMsgSound(TextUtils.equals(newMsgNotifyVO.data.sound, "1"));
                                saved.setAcceptNewMsgVibrate(TextUtils.equals(newMsgNotifyVO.data.vibration, "1"));
                                UserProfileManager.getInstance().setPersonalSetting(saved);
                            }else if(newMsgNotifyVO != null){
                                // A code other than 0 shows the server msg as a toast; a null
                                // parsed object shows nothing.
                                ToastUtils.showToastOnUiThread(context, newMsgNotifyVO.msg);
                            }
                        }
                        @Override
                        public void onFailure(Throwable e, String s) {
                            ToastUtils.showToastOnUiThread(context, s);
                        }
                    });
        }
    }

    // it's used to sample login time
    private void logStep(String tag){
        // Each step logs the time since the previous one and the running total. For example, with
        // login at 1000 ms and steps at 1300 and 1500, the gaps are 300 and 200 and the sums are
        // 300 and 500.
        lastStepTime = System.currentTimeMillis();
        long step_gap = lastStepTime-loginStartTime;
        totalStepGap += step_gap;

        loginStartTime = lastStepTime;
        Log.d("snap_im_time", "["+tag+"]: gap="+step_gap+",sum="+totalStepGap);
    }

    /**
     * Sends the device id and AppUtils.getDeviceType() to device/id/save with postSync; an
     * IOException is only printed.
     */
    public static void uploadDeviceId(String deviceId){
        RequestParams params = new RequestParams();
        Log.i("snap_im", "upload_device_id:"+deviceId);
        params.put("deviceId", deviceId);
        params.put("deviceType", AppUtils.getDeviceType());
        String uploadUrl = UrlBuilder.getApiUrl()+"device/id/save";
        try {
            String response = ImHelper.getHttpClient().postSync(uploadUrl, params);
            Log.i("snap_im", "upload_device_id:"+response);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onLoginSuccess(ImResultCallback callback, Object object) {
        //清空数据库，保存当前的用户id
        try {
            // object is the resultMap built in login, whose response entry is the mobile login
            // JSONObject.
            Map<String, Object> o = (Map<String, Object>) object;
            JSONObject jsonResult = (JSONObject) o.get("response");
            //保存用户的基本信息
            UserProfileManager.getInstance().saveCurrentUser(jsonResult.getJSONObject("result").toString());
            UserProfileManager.getInstance().setAutoLogin(true);

            //判断两次上登录的设备号是否相同
            String loginDevId = JsonUtils.getString(jsonResult, "devId");
            String currentDevId = AppUtils.getDeviceToken(SnapApplication.getInstance());
            // Local data is cleared only when the server returned a non-empty devId that differs
            // from this device's token and a user id is stored, for example devId A returned on a
            // login from device B.
            if (!StringUtils2.isEmpty(loginDevId) && !StringUtils2.equals(loginDevId,currentDevId)) {
                if (StringUtils2.isNotEmpty(UserProfileManager.getInstance().getUserId2())) {
                    //设备号变化时异步清空本地数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on its own thread, so the success callback below does not wait
                            // for the database to be cleared.
                            SnapDBManager.getInstance(SnapApplication.context).clearData();
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // A parsing or saving failure is only printed; the success callback below is still
            // sent.
            e.printStackTrace();
        }
        UIEventManager.getInstance().sendSuccessCallBack(callback, object);
        // Records the time from the last OAuth step to the completed socket connection.
        logStep("imSocket_Success");
    }

    /**
     * 启动im服务
     * @param callback
     * @param resultMap
     */
    private void startImConnection(final ImResultCallback callback, final Object resultMap) {
        //登录前重置im的连接问题
        ImHelper.setCanReconnect(false);

        // The login flag goes on before connectImSync, because connectToIm returns early while
        // im_is_login is false. Can-reconnect was just turned off, so automatic retries stay off
        // until setCanReconnect(true) or setOfflineFlag(false) runs.
        ImHelper.setImLogined(true);
        // set tag
        ImHelper.setWebSocketConnecting(false);

        // set login key
        ImHelper.setLoginKey(true);

        // Each callback first removes this listener, so it answers the login only once. A close
        // after a successful connect therefore no longer reports failure.
        ImConnectionListener connectionListener = new ImConnectionListener() {
            @Override
            public void onConnected(String string) {
                ImProvider.getInstance().removeConnectionListener(this);

                // 华为设备单独连接推送，非华为设备统一连接小米推送
                if (StringUtils2.equals(Build.MANUFACTURER, "HUAWEI")) {
                    // HUAWEI devices request a PushManager token and all others register with
                    // MiPushClient; SacaCloudPush is registered in both cases.
                    PushManager.requestToken(SnapApplication.getInstance());
                } else {
                    MiPushClient.registerPush(SnapApplication.getInstance(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
                }
                SacaCloudPush.register(SnapApplication.getInstance(), UrlBuilder.getSecondaryUrl(), new SacaCloudPush.OnMessageListener() {
                    @Override
                    public void onMessage(String content) {
                        AppUtils.PushMessage pushMsg = new AppUtils.PushMessage();
                        pushMsg.setContent(content);
                        // The second argument is the inverse of the saved new-message-notification
                        // setting.
                        AppUtils.showNotification(pushMsg, !UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgNotification());
                    }
                });

                // Only a completed socket connection reaches onLoginSuccess and the success
                // callback.
                onLoginSuccess(callback, resultMap);
            }

            @Override
            public void onConnectFailed(Exception e) {
                Log.e("wm_websocket", e.toString());
                ImProvider.getInstance().removeConnectionListener(this);
                UIEventManager.getInstance().sendErrorCallBack(callback, -1, "登录失败");
            }

            @Override
            public void onClosed(int code, String reason, boolean remote) {
                ImProvider.getInstance().removeConnectionListener(this);
                UIEventManager.getInstance().sendErrorCallBack(callback, -1, "登录失败");
            }
        };

        // The listener is added before connecting so that an early onConnected is not missed.
        // connectImSync(false) bypasses isDoRetryConn2 and refills the retry count.
        ImProvider.getInstance().addConnectionListener(connectionListener);
        ImHelper.connectImSync(false);
    }

    /**
     * 后台退出
     * @param callback
     */
    public void logout(final ImResultCallback callback) {
        // Cloud push is unregistered before the logout request is made, whatever the request's
        // outcome.
        SacaCloudPush.unRegister(SnapApplication.getInstance(), UrlBuilder.getSecondaryUrl(), false);

        // Error codes are -3 when the server replies with a code other than 0 (the whole response
        // is the message), -1 for an unreadable response and -2 for a failed request. LOGIN_KEY is
        // cleared only on code 0 with a non-null callback.
        HttpRequestUtils.getApiPath("logout", new JsonResponseHandler() {
            boolean handled = false;

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    String code = response.getString("code");
                    if ("0".equals(code)) {
                        if (callback != null) {
                            handled = true;
                            ImHelper.setLoginKey(false); //设置组公共登录状态
                            callback.onSuccess(response);
                        }
                    } else {
                        if (callback != null) {
                            handled = true;
                            callback.onError(-3, response.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        handled = true;
                        callback.onError(-1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (callback != null) {
                    handled = true;
                    callback.onError(-2, error.getMessage());
                }
            }

        });


        //关闭指纹解锁
        FingerprintUtil.setFingerprintEnabled(false);
        // The fingerprint and screen-lock settings are turned off right after the request is
        // issued, regardless of its response, and the fingerprint prompt is marked as already
        // asked.
        FingerprintUtil.setScreenLockEnabled(false);
        FingerprintUtil.setFingerprintAsked(true);
    }

    /**
     * Cancels pending HTTP requests and closes the socket with reconnects disabled. It then clears
     * im_is_login, which also discards the provider instance, and clears subscriptions on
     * ImProvider.getInstance().
     */
    public void clearLoginState() {
        HttpRequestUtils.cancelRequests();
        ImHelper.disconnectIm();
        ImHelper.setImLogined(false);
        ImProvider.getInstance().clearSubscriptions();
    }

    /**
     * Unlike clearLoginState, this leaves im_is_login unchanged, then ends the process with
     * killProcess, so nothing after this call runs.
     */
    public void exitApp() {
        ImHelper.disconnectIm();
        ImHelper.setCanReconnect(false);
        ImProvider.getInstance().clearSubscriptions();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
