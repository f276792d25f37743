/*
 * Covers WeChat sign-in from the login screen for two identities: one whose phone number is
 * already registered and one that is new. signInWithWeChat taps the WeChat icon, checks that the
 * WeChat package was launched and replays the auth reply into WXEntryActivity with the given code.
 * An unknown identity lands on ThirdPartLoginActivity, where the test types a number, requests an
 * SMS code, reads it back from the test server and submits. After logging out, the same code goes
 * through LoginActivity straight to the main tabs. installWeChat is also used by
 * AccountBindFragmentTest, so it stays package-visible.
 */
package com.neusoft.snap.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.zalteto.cflac.R;
import com.zalteto.cflac.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * WeChat sign-in: an unknown WeChat identity binds a phone by SMS code and logs in; the next
 * WeChat sign-in of that identity logs straight in with the bound account, also one the sign-in made.
 */
@RunWith(AppTestRunner.class)
public class ThirdPartLoginActivityTest {

    @Test
    public void weChatLoginBindsAPhoneOnceThenLogsStraightIn() {
        ScreenDriver.grantPermissions();
        installWeChat();
        ScreenDriver driver = new ScreenDriver();
        signInWithWeChat(driver, "auth-lisi");
        // An identity the server does not know yet must first bind a phone number.
        Activity bindPhone = driver.followNext(5000);
        assertEquals(ThirdPartLoginActivity.class, bindPhone.getClass());

        type(bindPhone, R.id.third_part_login_mobile, "13800000002");
        bindPhone.findViewById(R.id.third_part_login_sms_btn).performClick();
        // The SMS code only exists on the test server once the request has arrived, so it is
        // polled for before it is read.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().smsCode("13800000002") != null, 5000));
        // A short settle before the name field's visibility is checked.
        ScreenDriver.settle(300);
        // the number is registered, so no name is asked for
        assertEquals(View.GONE, bindPhone.findViewById(R.id.third_part_login_username_layout).getVisibility());
        type(bindPhone, R.id.third_part_login_sms, AppTestRunner.server().smsCode("13800000002"));
        bindPhone.findViewById(R.id.third_part_login_btn).performClick();
        assertEquals(MainTabActivity.class, driver.followNext(10000).getClass());
        // The account online on the test server is the one that number belongs to, so the bind
        // logged in with it.
        assertTrue(AppTestRunner.server().isOnline("lisi"));

        // The second sign-in reuses the same code after a logout, so only the stored binding can
        // skip the phone step.
        ScreenDriver.logOut();
        signInWithWeChat(driver, "auth-lisi");
        // A bound identity skips the bind screen: the login screen comes next, then the main tabs
        // with no further input.
        assertEquals(LoginActivity.class, driver.followNext(5000).getClass());
        assertEquals(MainTabActivity.class, driver.followNext(10000).getClass());
        assertTrue(AppTestRunner.server().isOnline("lisi"));
    }

    @Test
    public void anAccountMadeByWeChatSignInLogsStraightInNextTime() {
        ScreenDriver.grantPermissions();
        installWeChat();
        ScreenDriver driver = new ScreenDriver();
        signInWithWeChat(driver, "auth-new");
        Activity bindPhone = driver.followNext(5000);
        type(bindPhone, R.id.third_part_login_mobile, "13900000009");
        bindPhone.findViewById(R.id.third_part_login_sms_btn).performClick();
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().smsCode("13900000009") != null, 5000));
        ScreenDriver.settle(300);
        // an unknown number: the account is made with the name typed
        assertEquals(View.VISIBLE, bindPhone.findViewById(R.id.third_part_login_username_layout).getVisibility());
        type(bindPhone, R.id.third_part_login_username, "新会员");
        type(bindPhone, R.id.third_part_login_sms, AppTestRunner.server().smsCode("13900000009"));
        bindPhone.findViewById(R.id.third_part_login_btn).performClick();
        assertEquals(MainTabActivity.class, driver.followNext(10000).getClass());

        ScreenDriver.logOut();
        signInWithWeChat(driver, "auth-new");
        assertEquals(LoginActivity.class, driver.followNext(5000).getClass());
        assertEquals(MainTabActivity.class, driver.followNext(10000).getClass());
        // The account was made during this test, so its id is taken from the logged-in profile
        // rather than fixed in advance.
        String userId = UserProfileManager.getInstance().getUserId2();
        // The name typed at binding must be the name stored on the server for the new account.
        assertEquals("新会员", AppTestRunner.server().user(userId).get("userName").getAsString());
        // Polled, since the online state may follow after the main tabs open.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().isOnline(userId), 5000));
    }

    /** Taps WeChat on the login screen, then answers as WeChat does: the app's callback gets the code. */
    private static void signInWithWeChat(ScreenDriver driver, String code) {
        // A fresh LoginActivity is started on each call, so the helper works both logged out at
        // first and after logOut.
        driver.start(LoginActivity.class).findViewById(R.id.login_wechat_img).performClick();
        // The WeChat launch is only recorded, not run; the reply below is sent by hand.
        assertEquals("com.tencent.mm", driver.nextStarted().getComponent().getPackageName());
        driver.follow(new Intent(ScreenDriver.app(), WXEntryActivity.class)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_wxapi_sendauth_resp_token", code));
    }

    /**
     * Registers a package, a launcher activity and its MAIN/LAUNCHER filter in the shadow package
     * manager, so queries for WeChat find it installed and launchable.
     */
    static void installWeChat() {
        ShadowPackageManager pm = shadowOf(ScreenDriver.app().getPackageManager());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        pm.installPackage(weChat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
