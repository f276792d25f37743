/*
 * Starts SplashActivity for a user already logged in, with the start flag cleared and a page URL
 * in the wlurl extra. It counts the server's user-obtain requests before and after to prove a
 * profile refresh. It then expects the main tabs next, followed by an H5AppActivity carrying the
 * same URL as H5_URL. count matches request strings ending in a space and the path.
 */
package com.neusoft.snap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.webView.H5AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The launcher on a later start with auto-login set: it refreshes the user's profile, opens the
 * main tabs, and the page handed in as "wlurl" opens there.
 */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    @Test
    public void autoLoginRefreshesTheUserAndOpensTheMainTabWithTheLaunchPage() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // Clearing the start flag in the neusoft-start prefs makes this a later start rather than
        // the first run that StartPathTest walks through; commit writes it before the splash
        // starts.
        ScreenDriver.app().getSharedPreferences("neusoft-start", Context.MODE_PRIVATE)
                .edit().putBoolean("start", false).commit();
        // Counted before the splash starts, so any increase comes from this start.
        int before = count("/snap-app-im/mobile/user/obtain");
        String page = AppTestRunner.server().baseUrl() + "/co/microinfo/history";

        ScreenDriver driver = new ScreenDriver();
        driver.follow(new Intent(ScreenDriver.app(), SplashActivity.class).putExtra("wlurl", page));
        assertTrue(ScreenDriver.waitFor(() -> count("/snap-app-im/mobile/user/obtain") > before, 3000));
        assertEquals(MainTabActivity.class, driver.followNext(3000).getClass());

        // The H5 page is started after the main tabs, so it is the next started intent.
        Intent opened = driver.nextStarted();
        assertEquals(H5AppActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("H5_URL"));
    }

    /**
     * The leading space ties the match to the whole path: "GET /snap-app-im/mobile/user/obtain"
     * counts, while "GET /v2/snap-app-im/mobile/user/obtain" does not, because "2" precedes the
     * path.
     */
    private static int count(String path) {
        int n = 0;
        for (String request : AppTestRunner.server().requests()) {
            if (request.endsWith(" " + path)) {
                n++;
            }
        }
        return n;
    }
}
