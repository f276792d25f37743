/*
 * Follows the WeChat link at the bottom of the "me" page to WeChatQRActivity, checks its title,
 * and checks that the title bar's back button closes it.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The WeChat link at the bottom of the "me" page shows the official account's QR code. */
@RunWith(AppTestRunner.class)
public class WeChatQRActivityTest {

    @Test
    public void wechatLinkShowsTheQrCode() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity mine = driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
        mine.findViewById(R.id.mine_bottom_wechat).performClick();
        Activity qr = driver.followNext(1000);
        assertEquals(WeChatQRActivity.class, qr.getClass());
        // The title is compared with the string resource itself, so the check holds in any locale.
        assertTrue(ScreenDriver.describe(qr).contains(qr.getString(R.string.wechat_qr_title)));
        ((com.neusoft.libuicustom.SnapTitleBar) qr.findViewById(R.id.wechat_qr_title_bar)).getLeftLayout().performClick();
        // The back button finishes the screen directly.
        assertTrue(qr.isFinishing());
    }
}
