/*
 * Static helpers that coordinate the IM socket connection around the shared ImProvider instance.
 * Connection state is split between an in-memory connecting flag and persisted flags in the
 * snap_im_config preferences: logged in, can reconnect, retry count and login key. connectToIm is
 * the path in this class that opens a socket. It checks the login and connecting flags, marks a
 * connection as in progress, collects the API-path cookies from the shared HTTP client and hands
 * them to ImProvider. isDoRetryConn2 combines the flags with network availability and gates the
 * automatic reconnects started by onImConnectionLost and checkImConnection. openChatWithTarget
 * separately subscribes to chat topics using the chatType and chatTarget statics.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.HttpClient;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * im操作的辅助类
 */
public class ImHelper {
    /**
     * Kept in memory only, unlike the other flags, so it starts false in each process. connectToIm
     * sets it before connecting, and setImConnected(false), setWebSocketConnecting and
     * setConnecting clear it.
     */
    private static boolean webSocketConnecting;//是否正在connecting
    /**
     * Read by openChatWithTarget, which acts on user, micro_app_msg, security, group, teamGroup,
     * public_account_0 and public_account_1.
     */
    public static String chatType = "";
    /**
     * Id of the user or group used by openChatWithTarget; both statics must be non-empty or that
     * method does nothing.
     */
    public static String chatTarget = "";

    /**
     * 连接
     * @param force   强制连接
     */
    public static  synchronized void connectImSync(boolean force) {
        // Synchronized on the ImHelper class, so callers going through here run connectToIm's flag
        // checks and the setting of the connecting flag under one lock. reconnectIm holds the same
        // lock and re-enters it.
        connectToIm(force);
    }

    /**
     * 断开
     */
    public static void disconnectIm() {
        // Also clears the can-reconnect preference, so isDoRetryConn2 stays false until that
        // preference is set true again.
        closeImConnection();
    }

    /**
     * chatType picks the action. user and micro_app_msg add a one-shot topic listener. The group
     * and public-account types subscribe to the group chat start topic. security sends a
     * secret-chat invite. Any other value does nothing.
     */
    public static void openChatWithTarget() {
        final String chatGroup = ImHelper.chatType;
        final String target = ImHelper.chatTarget;
        if (!StringUtils2.isEmpty(chatGroup) && !StringUtils2.isEmpty(target)) {
            final ImProvider provider = ImProvider.getInstance();
            if (TextUtils.equals(chatGroup, "user") || StringUtils2.equals(chatGroup, "micro_app_msg")) {
                provider.addTopicListener(new ImTopicListener() {
                    @Override
                    public String getTopic() {
                        return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + target;
                    }

                    @Override
                    public void onMessage(ReceivedMessageBean message) {
                        // Only a message whose destination is exactly the start topic plus this
                        // target ends the listener, by unsubscribing that topic for the target.
                        if (message.getDestination().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + target)) {
                            provider.unsubscribe2(Constant.Topic.MOBILE_CHAT_START, target);
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            } else if (!TextUtils.equals(chatGroup, "security")) {
                if (!StringUtils2.equals(chatGroup, "group") && !StringUtils2.equals(chatGroup, "teamGroup") && !StringUtils2.equals(chatGroup, "public_account_0") && !StringUtils2.equals(chatGroup, "public_account_1")) {
                    if (StringUtils2.equals(chatGroup, "security")) {
                        provider.subscribe(Constant.App.SECURITY_CHAT_OPEN.getAppStr(), null, new ImTopicListener() {
                            @Override
                            public String getTopic() {
                                return Constant.App.SECURITY_CHAT_OPEN.getAppStr() + target;
                            }

                            @Override
                            public void onMessage(ReceivedMessageBean message) {
                            }

                            @Override
                            public void onError(String error) {
                            }
                        });
                    }
                } else {
                    // subscribe takes a list of ids; here the list holds only the current target.
                    List<String> targets = new ArrayList<>();
                    targets.add(target);
                    provider.subscribe(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), targets, new ImTopicListener() {
                        @Override
                        public String getTopic() {
                            return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr()+target;
                        }

                        @Override
                        public void onMessage(ReceivedMessageBean message) {

                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                }
            } else {
                Log.d("Imfragement。。。", "最近联系人中发发送密聊邀请。。。");
                provider.inviteSecurityChat(target);
            }
        }
    }

    public static HttpClient getHttpClient() {
        return HttpRequestUtils.getClient();
    }

    public static HttpClient getInstance() {
        return getHttpClient();
    }

    /**
     * Keeps only cookies whose path exactly equals the IM API path. For example, with an API path
     * of /api, a cookie set on / is dropped. The list is empty when none match.
     */
    public static List<Cookie> getImCookies() {
        List<Cookie> websocket_cookies = new ArrayList<>();

        CookieStore cookieStore = HttpRequestUtils.getClient().getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        String imCookiePath = UrlBuilder.getApiPath();
        Log.e("snap_im", "imCookiePath:" + imCookiePath);
        for (Cookie cookie : cookies) {
            if (imCookiePath.equals(cookie.getPath())) {
                websocket_cookies.add(cookie);
                Log.e("snap_im_cookie", "websocket_cookie:" + cookie.getName());
            }
        }
        return websocket_cookies;
    }

    /**
     * IM连接断开后的处理，必要时异步重连
     */
    public static void onImConnectionLost(boolean isRand) {
        // When isRand is true, this only refills the retry count to 5 and leaves the socket alone.
        // When false, it closes the provider and, if isDoRetryConn2 allows, makes one retry on a
        // new thread.
        if (isRand) {
            setRetryCount(5);
        } else {
            ImProvider.getInstance().close();
            if(isDoRetryConn2()){

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // isDoRetryConn2 is evaluated again after the one-second pause, since
                            // the login, network or connection state may have changed during the
                            // sleep.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int count = getRetryCount();
                        if (isDoRetryConn2()) {
                            // Passing true routes through connectToIm's isDoRetryConn2 check once
                            // more, and the stored retry count is not refilled.
                            ImHelper.connectImSync(true);
                            Log.i("snap_im", "try reconnect the im: count="+count);
                            // Each attempt lowers the stored count by one, e.g. 5 becomes 4;
                            // connectToIm(false) sets it back to 5.
                            ImHelper.setRetryCount(count - 1);
                        } else {
                            Log.i("snap_im", "no need reconnect the im for: count=" + count
                                    + " ,isNetworkAvailable="+ NetworkUtils.isNetworkAvailable()
                                    + " isImLogined():" + ImHelper.isImLogined2()
                                    + "  IS_CONNECTED:" + ImHelper.isImConnected()
                                    + " isconnecting:" + ImProvider.getInstance().isSocketConnecting());
                        }
                    }
                }.start();
            }
        }
    }


    /**
     * Returns the socket state as read before any reconnect starts. A call with needReconn true
     * that triggers connectImSync(false) still returns false.
     */
    public static boolean checkImConnection(boolean needReconn) {
        boolean connected = ImProvider.getInstance().isSocketOpen();

        if(needReconn&&!connected && isDoRetryConn2()){
            connectImSync(false);
        }
        return connected;
    }

    public static boolean isImConnected() {
        // Passes false, so isDoRetryConn2 can call this without starting a connection from inside
        // itself.
        return checkImConnection(false);
    }

    public static boolean isImConnected(boolean needReconn) {
        return checkImConnection(needReconn);
    }

    /**
     * 未连接时清掉正在连接的标记，之后的connectImSync才会去连接
     */
    public static void setImConnected(boolean connected) {
        // A true value changes nothing; only false clears the connecting flag so the next
        // connectToIm is not skipped.
        if (!connected) {
            setWebSocketConnecting(false);
        }
    }

    /**
     * 被挤下线后不再自动重连
     */
    public static void setOfflineFlag(boolean offline) {
        // Being pushed offline (true) stores can-reconnect as false; false stores it as true.
        setCanReconnect(!offline);
    }

    /**
     * 主动重连
     */
    public static synchronized void reconnectIm() {
        connectImSync(false);
    }

    /**
     * isRand false is a deliberate connect: it refills the retry count to 5 and skips
     * isDoRetryConn2, so it proceeds even when can-reconnect is false. isRand true is an automatic
     * retry and returns early unless isDoRetryConn2 agrees.
     */
    public static void connectToIm(boolean isRand) {
        Log.i("snap_im", "in ImHelper.connectToIm("+isRand+")");
        if (!isImLogined2()) {
            Log.i("snap_im", "ImHelper.connectToIm() imLogined=false,then no need reconnect!");
            return;
        }
        // A connection already in progress blocks new ones. The flag stays set until
        // setImConnected(false) or one of the setters clears it.
        if (isWebSocketConnecting()) {
            Log.i("snap_im", "ImHelper.connectToIm() isWebSocketConnecting=true,the no need reconnect!");
            return;
        }


        if (!isRand) {
            setRetryCount(5);
        }else if(!isDoRetryConn2()){
            Log.i("snap_im", "ImHelper.connectToIm() isDoRetryConn=false,then no need reconnect!");
            return;
        }

        Log.i("snap_im", "start connectToIm...");
        // Set before any network work, so a second call arriving meanwhile returns at the check
        // above.
        setWebSocketConnecting(true);
        List<Cookie> cookies = ImHelper.getImCookies();
        if (cookies == null) {
            Log.e("snap_im", "ImHelper->connectToIm cookies is null!");
            return;
        }

        ImProvider imProvider = ImProvider.getInstance();
        if (imProvider != null) {
            UIEvent event = new UIEvent();
            event.setType(UIEventType.WebSocketStartConn);
            // Listeners receive WebSocketStartConn before the old socket is closed and a new
            // connect is issued with the API-path cookies.
            UIEventManager.getInstance().broadcast(event);
            imProvider.close();
            imProvider.connect(cookies);
            imProvider.reconnect();
        }
    }

    /**
     * 关闭WS连接，不进行重连
     */
    public static void closeImConnection() {
        // Reconnect permission is cleared before closing, so any isDoRetryConn2 check after the
        // close returns false.
        setCanReconnect(false);

        Log.i("snap_im", "ImHelper.closeImConnection()");
        ImProvider imProvider = ImProvider.getInstance();

        imProvider.close();
    }


    public static boolean isLoginKeySet() {
        SharedPreferences settings = ImHelper.getConfigPrefs();

        // LOGIN_KEY defaults to false. ImLoginManager sets it true when it starts the IM
        // connection after login, and false after a successful logout.
        return settings.getBoolean("LOGIN_KEY", false);
    }

    public static void setLoginKey(boolean isLoginKeySet) {
        SharedPreferences settings = ImHelper.getConfigPrefs();

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("LOGIN_KEY", isLoginKeySet);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }



    /**
     * Cached on first use by getConfigPrefs; every persisted IM flag in this class lives in the
     * snap_im_config file.
     */
    private static SharedPreferences configPrefs;

    public static boolean isImLogined2() {
        // Defaults to false, so connectToIm attempts no connection until setImLogined(true) has
        // run.
        return getConfigPrefs().getBoolean("im_is_login", false);
    }


    public static SharedPreferences getConfigPrefs() {
        if(configPrefs==null){
            // MODE_MULTI_PROCESS makes Android reload the file when another process of the app has
            // changed it.
            configPrefs = SnapApplication.getInstance().getSharedPreferences("snap_im_config", Context.MODE_MULTI_PROCESS);
        }
        return configPrefs;
    }

    public static int getRetryCount() {
        // Defaults to 5, the same value that connectToIm(false) and onImConnectionLost(true)
        // store.
        return ImHelper.getConfigPrefs().getInt("im_current_try_count", 5);
    }

    public static void setRetryCount(int retryCount) {
        ImHelper.getConfigPrefs().edit().putInt("im_current_try_count", retryCount).commit();
    }

    public static boolean isWebSocketConnecting() {
        return webSocketConnecting;
    }

    public static void setWebSocketConnecting(boolean connecting) {
        webSocketConnecting = connecting;
    }

    public static void setConnecting(boolean connecting) {
        setWebSocketConnecting(connecting);
    }

    /**
     * 设置用户的登陆状态
     * @param isLogin
     */
    public static void setImLogined(boolean isLogin) {
        SnapApplication.getInstance();

        getConfigPrefs().edit().putBoolean("im_is_login", isLogin).commit();
        // Logging out also closes the socket and discards the provider instance; logging in only
        // writes the flag.
        if(!isLogin && ImProvider.getInstance()!=null){
            ImProvider.getInstance().close();
            ImProvider.clearInstance();
        }
    }

    public static boolean isDoRetryConn2() {
        boolean canDoRetry = false;
        boolean canReconnect = getConfigPrefs().getBoolean("im_can_re_conn", false);
        // All five conditions must hold: not connected, not connecting, logged in, network
        // available and im_can_re_conn true. For example, logged in with a closed socket and the
        // network up still gives false right after startImConnection, because that method stores
        // im_can_re_conn as false.
        if ((!isImConnected())&&(!isWebSocketConnecting())&&isImLogined2()) {
            if(!NetworkUtils.isNetworkAvailable()){
                Log.e("snap_im", "isDoRetryConn()=false for network unAvailable");
            } else {
                canDoRetry = canReconnect;
            }
        }
        Log.i("snap_im", "isDoRetryConn:"+ canDoRetry);
        return canDoRetry;
    }

    public static void setCanReconnect(boolean retryConn) {
        // Defaults to false when never written, so automatic reconnects stay off until this is
        // called with true.
        getConfigPrefs().edit().putBoolean("im_can_re_conn", retryConn).commit();
    }
}
