/*
 * Drives account binding from the settings reached through MineFragment. With WeChat installed in
 * the shadow package manager, the bind screen first shows the not-bound status, and a tap launches
 * WeChat. The test then answers by starting WXEntryActivity with the extras of a send-auth
 * response carrying a code. The status TextView is kept across steps, and its text is polled as it
 * flips to bound and, after the unbind screen's confirm, back to not bound.
 */
package com.neusoft.snap.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.zalteto.cflac.R;
import com.zalteto.cflac.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Account binding in the settings: an unbound account binds the WeChat identity WeChat hands
 * back; once bound, the unbind screen removes it again.
 */
@RunWith(AppTestRunner.class)
public class AccountBindFragmentTest {

    @Test
    public void bindsWeChatThenUnbindsIt() {
        ScreenDriver.grantPermissions();
        // Registers the fake WeChat package and its launcher activity, so the bind tap has
        // something to start.
        ThirdPartLoginActivityTest.installWeChat();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()))
                .findViewById(R.id.setting).performClick();
        driver.followNext(1000).findViewById(R.id.row_account_bind).performClick();
        Activity bind = driver.followNext(1000);
        TextView status = bind.findViewById(R.id.wechat_bind_status);
        assertTrue(ScreenDriver.waitFor(() -> "账号未绑定".equals(status.getText().toString()), 5000));

        bind.findViewById(R.id.wechat_bind_layout).performClick();
        // Under Robolectric the WeChat launch is only recorded; the driver returns the started
        // intent, checked here by package.
        assertEquals("com.tencent.mm", driver.nextStarted().getComponent().getPackageName());
        // These extras form a send-auth response as WeChat delivers it, with the code in the resp
        // token extra.
        Activity callback = driver.follow(new Intent(ScreenDriver.app(), WXEntryActivity.class)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_wxapi_sendauth_resp_token", "auth-zhangsan"));
        // The callback screen finishes once it has handled the response.
        assertTrue(ScreenDriver.waitFor(callback::isFinishing, 5000));
        assertTrue(ScreenDriver.waitFor(() -> "账号已绑定".equals(status.getText().toString()), 5000));

        bind.findViewById(R.id.wechat_bind_layout).performClick();
        // Once the account is bound, the same tap starts the unbind screen; that intent is read
        // from the bind activity's shadow and then started by the driver.
        Intent openUnbind = org.robolectric.Shadows.shadowOf(bind).getNextStartedActivity();
        Activity unbind = driver.follow(openUnbind);
        // The unbind screen must show the logged-in account's display name.
        assertTrue(ScreenDriver.describe(unbind).contains("张三"));
        unbind.findViewById(R.id.unbind_confirm_btn).performClick();
        assertTrue(ScreenDriver.waitFor(unbind::isFinishing, 5000));
        assertTrue(ScreenDriver.waitFor(() -> "账号未绑定".equals(status.getText().toString()), 5000));
    }
}
