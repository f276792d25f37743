/*
 * Without logging in, opens the main screen's association tab, picks one association and checks
 * its introduction screen. The screen must show the name and introduction text, open a WeChat
 * screen with a QR image, start the app download screen with its address, and open the official
 * account screen. openArtAssociation holds the shared navigation and returns the introduction
 * activity to each test.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.AppDownLoadActivity;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.OrgWechatActivity;
import com.neusoft.snap.activities.WenLianOrgIntroduceActivity;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The association tab: an association's introduction, its WeChat QR code and its app download page.
 */
@RunWith(AppTestRunner.class)
public class OrgIntroFragmentTest {

    @Test
    public void associationOpensItsIntroductionAndLinks() {
        ScreenDriver driver = new ScreenDriver();
        WenLianOrgIntroduceActivity intro = openArtAssociation(driver);
        String shown = ScreenDriver.describe(intro);
        assertTrue(shown, shown.contains("中国美术家协会"));
        // The text is compared with the app's own string resource, so the test follows any change
        // to that resource as long as the screen shows it.
        assertTrue(shown, shown.contains(intro.getString(R.string.wenlian_org_intro_art)));

        intro.findViewById(R.id.org_wxgzh).performClick();
        OrgWechatActivity wechat = (OrgWechatActivity) driver.followNext(3000);
        // Only that the QR image view holds a drawable is checked, not what the image contains.
        assertNotNull(((ImageView) wechat.findViewById(R.id.org_wechat_qrcode)).getDrawable());

        intro.findViewById(R.id.org_app).performClick();
        // The download intent is inspected before it is launched: its target class first, then its
        // "H5_URL" extra.
        Intent download = driver.nextStarted();
        assertEquals(AppDownLoadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://cloud.example/odata/mx/index.html", download.getStringExtra("H5_URL"));
        // Following the intent shows that the download screen also starts with that extra.
        assertEquals(AppDownLoadActivity.class, driver.follow(download).getClass());
    }

    @Test
    public void associationsOfficialAccountOpens() {
        ScreenDriver driver = new ScreenDriver();
        WenLianOrgIntroduceActivity intro = openArtAssociation(driver);

        intro.findViewById(R.id.org_wlh).performClick();
        // The account screen is waited for up to 5000 ms and its content for up to another 5000
        // ms, because the account's name shows only after the screen opens.
        OfficialAccountDetailActivity account = (OfficialAccountDetailActivity) driver.followNext(5000);
        assertTrue(ScreenDriver.describe(account), ScreenDriver.waitFor(() -> ScreenDriver.describe(account).contains("美协之声"), 5000));
    }

    /** The association tab, then 美术家协会's introduction. */
    private static WenLianOrgIntroduceActivity openArtAssociation(ScreenDriver driver) {
        // No login happens here, so the association tab and its screens are exercised as a
        // logged-out user.
        ScreenDriver.grantPermissions();
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_org).performClick();
        // The settle lets the tab's fragment come up before its association view is looked up;
        // without it findViewById could return null.
        ScreenDriver.settle(300);
        main.findViewById(R.id.fragment_org_art_tv).performClick();
        return (WenLianOrgIntroduceActivity) driver.followNext(3000);
    }
}
