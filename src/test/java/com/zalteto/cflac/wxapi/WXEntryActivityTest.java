/*
 * Sets the WeChat auth mode to login and starts WXEntryActivity with the extras of a send-auth
 * answer holding code c42. It polls for the next started activity, which must be
 * ThirdPartLoginActivity with wechat_unionId wx-c42. The stored auth mode must then be back to an
 * empty string.
 */
package com.zalteto.cflac.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.account.ThirdPartLoginActivity;
import com.neusoft.snap.utils.AppPreferences;
import com.tencent.mm.sdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;

/** WeChat hands back a login code of an unbound account: the app asks to bind a phone. */
@RunWith(AppTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void unboundWeChatLoginGoesToPhoneBinding() {
        ScreenDriver.grantPermissions();
        ScreenDriver driver = new ScreenDriver();
        AppPreferences.getInstance().setWeChatAuthMode("login");
        driver.follow(new Intent(ScreenDriver.app(), WXEntryActivity.class).putExtra("wx_token_key", "t")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_wxapi_sendauth_resp_token", "c42"));

        // nextStarted gives null until an intent is recorded, so the loop settles 100 ms per round
        // for up to 5 s. If nothing starts, getComponent on null fails the test.
        Intent bindPhone = null;
        long end = System.currentTimeMillis() + 5000;
        while (bindPhone == null && System.currentTimeMillis() < end) {
            ScreenDriver.settle(100);
            bindPhone = driver.nextStarted();
        }
        assertEquals(ThirdPartLoginActivity.class.getName(), bindPhone.getComponent().getClassName());
        assertEquals("wx-c42", bindPhone.getStringExtra("wechat_unionId"));
        assertEquals("", AppPreferences.getInstance().getWeChatAuthMode());
    }
}
