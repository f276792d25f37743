/*
 * Reaches the settings screen from the "me" page and checks two actions against the test server.
 * Logout, after a confirmation dialog, must call the server's logout path and start the login
 * screen. The update check must report the current version until a newer one is published on the
 * server, and then show a dialog with that version and its notes.
 */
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
import org.robolectric.shadows.ShadowToast;

/**
 * The settings reached from the "me" page: the update check offers a version the server
 * published, and logging out ends the session and opens the login screen.
 */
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
        // Logout goes through the shared confirmation dialog; the request is sent only when its
        // confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_confirm).performClick();
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("/snap-app-im/mobile/logout"), 5000));
        // The login screen is started after the logout request, so followNext waits up to 3000 ms
        // for it.
        assertEquals(LoginActivity.class, driver.followNext(3000).getClass());
    }

    @Test
    public void updateCheckOffersOnlyANewerPublishedVersion() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        MineFragmentTest.openMine(driver).findViewById(R.id.setting).performClick();
        Activity settings = driver.followNext(1000);
        settings.findViewById(R.id.row_updateApp).performClick();
        // With no newer version published, the check ends in a toast, and the row must stay
        // enabled so it can be tapped again.
        assertTrue(ScreenDriver.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(settings.findViewById(R.id.row_updateApp).isEnabled());

        // Publishing 9.9 with a download path and notes gives the next check a newer version to
        // offer.
        AppTestRunner.server().publishVersion("9.9", "/download/cflac.apk", "修复了已知问题");
        settings.findViewById(R.id.row_updateApp).performClick();
        // Every shown dialog is searched, since earlier ones stay in the list; the one still
        // showing must hold the version and notes joined by a line break.
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && ScreenDriver.visibleTexts(d.getWindow().getDecorView()).toString().contains("发现新版本 9.9\n修复了已知问题")), 5000));
    }
}
