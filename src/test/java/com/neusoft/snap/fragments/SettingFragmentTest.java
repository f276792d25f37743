package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.account.LoginActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The settings reached from the "me" page log the user out to the login screen. */
@RunWith(AppTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity mine = MineFragmentTest.openMine(driver);
        mine.findViewById(R.id.setting).performClick();
        Activity settings = driver.followNext(1000);
        settings.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_confirm).performClick();
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("/snap-app-im/mobile/logout"), 5000));
        assertEquals(LoginActivity.class, driver.followNext(3000).getClass());
    }
}
