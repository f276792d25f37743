/*
 * Drives the main tab screen against the test server and checks the two overlays it must raise
 * over its content. One is the dialog shown after the account logs in on another device, and the
 * other is the screen lock shown on resume. Both tests grant permissions and log in the test user
 * before the screen starts.
 */
package com.neusoft.nmaf.base;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.security.screenlock.fingerprint.FingerprintUtil;
import com.neusoft.snap.security.screenlock.view.ScreenLockDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The overlays every screen carries: the kicked-offline dialog and the screen lock on resume.
 */
@RunWith(AppTestRunner.class)
public class NmafFragmentActivityTest {

    @Test
    public void loginFromAnotherDeviceShowsTheOfflineDialog() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        new ScreenDriver().start(MainTabActivity.class);

        // the same user logs in on another device
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl()
                + "/snap-app-im/mobile/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write("username=zhangsan&password=123456&devId=other-device".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what makes the request complete before the wait begins.
        c.getInputStream().close();

        // Polls for up to 8000 ms for the latest dialog to be showing with text that includes the
        // offline notice, because the notice arrives asynchronously.
        assertTrue(ScreenDriver.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && ScreenDriver.visibleTexts(dialog.getWindow().getDecorView()).toString().contains("离线消息");
        }, 8000));
    }

    @Test
    public void screenLockShowsOnResume() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // Turning the lock on before the screen starts lets its first resume show the lock dialog.
        FingerprintUtil.setScreenLockEnabled(true);
        new ScreenDriver().start(MainTabActivity.class);

        assertTrue(ScreenLockDialog.getInstance() != null && ScreenLockDialog.getInstance().isShowing());
    }
}
