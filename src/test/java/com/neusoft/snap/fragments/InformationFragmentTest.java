/*
 * Checks that, with permissions granted and a user logged in, starting the main tab screen shows
 * the first tab. It then checks that the tab's web view has loaded the server's information page
 * and that a cookie is stored for that same address.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The first tab: the information web page of the server, carrying the login cookie when logged in.
 */
@RunWith(AppTestRunner.class)
public class InformationFragmentTest {

    @Test
    public void showsTheInformationPageWithTheLoginCookie() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = new ScreenDriver().start(MainTabActivity.class);

        assertTrue(ScreenDriver.describe(main).contains("资讯"));
        WebView page = main.findViewById(R.id.information_web_view);
        // The expected address is built from the test server's base URL, so the check holds for
        // whatever host and port the runner's server uses.
        String url = AppTestRunner.server().baseUrl() + "/co/microinfo/index";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Only the presence of a cookie for the page's address is checked, not its name or value.
        assertNotNull(CookieManager.getInstance().getCookie(url));
    }
}
