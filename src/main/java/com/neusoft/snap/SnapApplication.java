/*
 * Holds process-wide contact lists and runs app startup. The contact, group and favorite lists are
 * static and shared: setters clear and refill them, and getters return them by reference. onCreate
 * does analytics and core setup in every process, then returns unless the process name equals the
 * package name. Only the main process goes on to initialize maps, screen lock, push, the screen
 * receiver, Weibo, video conference and activity tracking. initRtcEngine creates the RTC engine on
 * demand, and the engine sends its callbacks to one relay whose target activity
 * registerEventHandler sets.
 */
package com.neusoft.snap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.huawei.android.pushagent.api.PushManager;
import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.common.ActivityStackManager;
import com.neusoft.nmaf.contact.CoreManager;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.snap.activities.teleconfrence.BaseEngineEventHandlerActivity;
import com.neusoft.snap.activities.teleconfrence.EngineEventRelay;
import com.neusoft.snap.conference.ConferenceUtils;
import com.neusoft.snap.receivers.ScreenOnOffReceiver;
import com.neusoft.snap.security.screenlock.storage.ScreenLockPrefs;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

public class SnapApplication extends NMafApplication {

    public static float scale;

    /**
     * Null until onCreate assigns the application context, so static readers must run after
     * startup.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    private RtcEngine rtcEngine;
    /**
     * Stays null in any non-main process, because onCreate returns before creating it there.
     */
    private EngineEventRelay engineEventHandler;


    public static List<ContactsInfoVO> contacts = new ArrayList<>();
    public static List<ContactsInfoVO> groupContacts = new ArrayList<>();
    public static List<ContactsInfoVO> favoriteContacts = new ArrayList<>();

    ScreenOnOffReceiver screenReceiver = null;

    public static List<ContactsInfoVO> getContacts() {
        return contacts;
    }

    public static void setContacts(List<ContactsInfoVO> contacts) {
        SnapApplication.contacts.clear();
        SnapApplication.contacts.addAll(contacts);
    }

    public static void addContacts(List<ContactsInfoVO> contacts) {
        SnapApplication.contacts.addAll(contacts);
    }

    /**
     * Removes every entry whose user id equals contactId, and the i-- re-checks the slot the next
     * element shifts into. For example, with ids [a,b,b,c] and b removed: i=1 removes, i drops to
     * 0, then i=1 again finds the second b, leaving [a,c].
     */
    public static void removeContact(String contactId) {
        for (int i = 0; i < contacts.size(); i++) {
            ContactsInfoVO contactsInfo = contacts.get(i);
            if (contactsInfo.getUserId().equals(contactId)) {
                contacts.remove(contactsInfo);
                i--;
            }
        }
    }

    public static void setGroupContacts(List<ContactsInfoVO> groups) {
        SnapApplication.groupContacts.clear();
        SnapApplication.groupContacts.addAll(groups);
    }

    public static List<ContactsInfoVO> getGroupContacts() { return groupContacts;}

    public static void setFavoriteContacts(List<ContactsInfoVO> favorites) { SnapApplication.favoriteContacts.clear();
        SnapApplication.favoriteContacts.addAll(favorites); }

    public static List<ContactsInfoVO> getFavoriteContacts() {
        return favoriteContacts;
    }

    /**
     * MultiDex.install must run here, after the base context is attached and before any class from
     * a secondary dex is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AnalyticsUtil.onRegister(this);
        CoreManager.getInstance().init(getApplicationContext());
        int pid = android.os.Process.myPid();
        String processAppName = AppUtils.getProcessName(getApplicationContext(), pid);
        // 只在主进程中进行初始化
        if (processAppName == null || !processAppName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
            Log.e("snap_im", "enter the service process!");
            return;
        } else {
            UIEventManager.getInstance();

            //baidu map sdk
            SDKInitializer.initialize(this);

            // 初始化密码锁
            ScreenLockPrefs.init(context);

            // Devices whose manufacturer string is HUAWEI request a Huawei push token; all others
            // register with Xiaomi push.
            if (StringUtils2.equals(Build.MANUFACTURER, "HUAWEI")) {
                PushManager.requestToken(this);
            } else {
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
            engineEventHandler = new EngineEventRelay();
            screenReceiver = new ScreenOnOffReceiver();
            // SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime, so this filter
            // is registered in code.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(screenReceiver, filter);

            // 初始化微博 sdk
            WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));

            //初始化视频会议SDK
            ConferenceUtils.initVideoSdk(this, new ConferenceUtils.AuthCallback() {
                @Override
                public void onAuthSuccess() {
                }

                @Override
                public void onAuthError(String errorCode) {
                }
            });

            ActivityStackManager.getInstance().register(this);
        }


    }

    /**
     * Creates the engine only on the first call; later calls keep the existing engine even if
     * mAppId differs.
     */
    public void initRtcEngine(String mAppId) {
        if (rtcEngine == null) {
            rtcEngine = RtcEngine.create(getApplicationContext(), mAppId, engineEventHandler);
        }
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * Redirects the single relay's callbacks to the given activity without touching the engine.
     */
    public void registerEventHandler(BaseEngineEventHandlerActivity activity) {
        engineEventHandler.setActivity(activity);
    }
}
