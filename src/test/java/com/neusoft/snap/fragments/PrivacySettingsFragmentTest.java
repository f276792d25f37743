/*
 * Goes from "me" to settings to privacy and checks both switches through their checkboxes and
 * through the user record the test server stores. Hiding personal info must set both hide flags on
 * the server and check the phone box. After that, tapping the phone row must show a tip and change
 * nothing.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The privacy settings reached from the settings page: hiding the personal info also hides the
 * phone number, and while it is hidden the phone switch can't be changed on its own.
 */
@RunWith(AppTestRunner.class)
public class PrivacySettingsFragmentTest {

    @Test
    public void hidingInfoHidesThePhoneAndLocksItsSwitch() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        MineFragmentTest.openMine(driver).findViewById(R.id.setting).performClick();
        driver.followNext(1000).findViewById(R.id.row_privacy_setting).performClick();
        Activity privacy = driver.followNext(1000);
        CheckBox hideInfo = privacy.findViewById(R.id.privacy_hide_personal_info_chk);
        CheckBox hideTele = privacy.findViewById(R.id.privacy_hide_tele_chk);
        // The test user starts with personal info shown, and every later assertion depends on that
        // starting state.
        assertFalse(hideInfo.isChecked());

        privacy.findViewById(R.id.privacy_hide_personal_info).performClick();
        // The phone box changes only after the server replies, so the test polls for it rather
        // than reading it at once.
        assertTrue(ScreenDriver.waitFor(hideTele::isChecked, 5000));
        assertTrue(hideInfo.isChecked());
        JsonObject me = AppTestRunner.server().user("zhangsan");
        // The server's stored user must hold 1 in both "hide" and "hideMobile" after that single
        // tap.
        assertEquals(1, me.get("hide").getAsInt());
        assertEquals(1, me.get("hideMobile").getAsInt());

        privacy.findViewById(R.id.privacy_hide_tele).performClick();
        // Settling lets any request or toast from the tap arrive before the unchanged state is
        // read.
        ScreenDriver.settle(300);
        assertEquals(privacy.getString(R.string.setting_phone_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(hideTele.isChecked());
        // The record is read again from the server, so a request that had cleared the flag would
        // show up here.
        assertEquals(1, AppTestRunner.server().user("zhangsan").get("hideMobile").getAsInt());
    }
}
