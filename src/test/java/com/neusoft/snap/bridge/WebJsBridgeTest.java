/*
 * Exercises the JS bridge methods a web page calls by invoking them directly on the object the
 * WebView registered. Each test then checks the screen that was started, the JavaScript callback
 * loaded into the page, or the requests the test server recorded. openPage opens the H5 container
 * on a server page and keeps the WebView's shadow in web, so it must run, or web must be set by
 * hand, before any loaded URL is read. Callbacks reach the page as javascript: URLs, which is why
 * the assertions inspect the last loaded URL.
 */
package com.neusoft.snap.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.train.activity.ReserveTrainActivity;
import com.neusoft.snap.train.activity.TrainDetailInfoActivtiy;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The calls a web page makes on the app's JS bridge, from a page in the H5 container or the first tab. */
@RunWith(AppTestRunner.class)
public class WebJsBridgeTest {

    private final ScreenDriver driver = new ScreenDriver();
    /**
     * Null until openPage or the test itself assigns it, so every assertion on loaded URLs depends
     * on that assignment coming first.
     */
    private ShadowWebView web;

    /** Opens a server page in the H5 container and hands back the page's bridge. */
    private WebJsBridge openPage() {
        H5AppActivity h5 = (H5AppActivity) driver.follow(new Intent(ScreenDriver.app(), H5AppActivity.class)
                .putExtra("H5_URL", AppTestRunner.server().baseUrl() + "/co/microinfo/index"));
        web = shadowOf((WebView) h5.findViewById(R.id.h5_web_view));
        // The bridge is looked up under the same name the container registers it with. A different
        // name would yield null; the cast would still pass, but the first bridge call would throw.
        return (WebJsBridge) web.getJavascriptInterface(H5AppActivity.JS_BRIDGE_NAME);
    }

    @Test
    public void returnHomeHandsTheBackKeyBackToTheMainScreen() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = driver.start(MainTabActivity.class);
        web = shadowOf((WebView) main.findViewById(R.id.information_web_view));
        // With page history available, the first back press is expected to go back inside the page
        // exactly once.
        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        ((WebJsBridge) web.getJavascriptInterface(H5AppActivity.JS_BRIDGE_NAME)).snap_jsdk_retuenHome("1");
        // A pause lets the callback reach the page before its URL is read.
        ScreenDriver.settle(300);
        assertEquals("javascript:snap_jsdk_retuenHome_callback('')", web.getLastLoadedUrl());
        // After returnHome was called with "1", back no longer goes back in the page, so the count
        // must stay at 1.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void loginWithoutASessionOpensTheLoginScreen() {
        ScreenDriver.logOut();
        // Without a session, the login call both starts the login screen and answers the page with
        // an empty callback.
        openPage().snap_jsdk_login("");
        assertEquals(LoginActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        ScreenDriver.settle(300);
        assertEquals("javascript:snap_jsdk_login_callback('')", web.getLastLoadedUrl());
    }

    @Test
    public void collectionSavesThePageOnTheServer() {
        ScreenDriver.logIn("zhangsan", "123456");
        // The payload names the page to save, and its url points at the test server.
        openPage().snap_jsdk_collection("{\"id\":\"p1\",\"type\":\"web\",\"title\":\"春季书画展\",\"url\":\""
                + AppTestRunner.server().baseUrl() + "/co/microinfo/detail\"}");
        // Both the toast and the recorded request are checked, since the toast alone would not
        // show that the save reached the server.
        assertTrue(ScreenDriver.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(AppTestRunner.server().requests().toString().contains("/collection/save"));
    }

    @Test
    public void appointmentOpensTrainingReservation() {
        // An empty JSON object is enough to start the reservation screen; none of its extras are
        // checked.
        openPage().snap_jsdk_appointment("{}");
        assertEquals(ReserveTrainActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void groupOpensTheTrainingOfThePage() {
        // The trainId in the payload must come through as the detail screen's extra of the same
        // name.
        openPage().snap_jsdk_group("{\"trainId\":\"t7\"}");
        Intent detail = driver.nextStarted();
        assertEquals(TrainDetailInfoActivtiy.class.getName(), detail.getComponent().getClassName());
        assertEquals("t7", detail.getStringExtra("trainId"));
    }

    @Test
    public void locationIsReportedToTheServerAndThePage() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) ScreenDriver.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a fix before the page asks, so the bridge has a location to
        // read.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);

        openPage().get_loc_bridge("");
        // The answer arrives later as a send_loc_json call; waiting on that prefix keeps the test
        // from reading an older URL.
        assertTrue(ScreenDriver.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:send_loc_json"), 5000));
        // The JSON the page receives must carry the latitude 39.9 and longitude 116.4 set above,
        // followed by code "0".
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("\"latitude\":39.9,\"longitude\":116.4,\"code\":\"0\""));
        assertTrue(AppTestRunner.server().requests().toString().contains("/location/collect"));
    }
}
