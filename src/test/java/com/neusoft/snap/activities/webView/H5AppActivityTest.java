/*
 * Opens the H5 web container from a notification click under Robolectric and checks the URL it
 * loads. It then calls the JS bridge registered on the web view directly, checking its token reply
 * and its push to a new container screen. Last, it checks that an off-site URL, reached by a link
 * or by a notification, opens in a separate container with no bridge registered. ScreenDriver
 * supplies login, activity following and polling, and the test server supplies the base URL.
 */
package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.NotificationClickReceiver;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.bridge.WebJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

/** A notification click opens its page in the H5 container, whose page calls the JS bridge. */
@RunWith(AppTestRunner.class)
public class H5AppActivityTest {

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void aNotificationOpensItsPageAndThePageUsesTheBridge() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        // The page is served by the test server, so it counts as the app's own site, unlike the
        // off-site URL used later.
        String page = AppTestRunner.server().baseUrl() + "/co/microinfo/index";
        // The receiver is called directly, with the URL in the "wlurl" extra, rather than through
        // a broadcast; the activity it starts is then taken from driver.nextStarted().
        new NotificationClickReceiver().onReceive(ScreenDriver.app(), new Intent().putExtra("wlurl", page));

        // nextStarted yields the intent the receiver started, and follow launches it so the
        // activity can be inspected.
        H5AppActivity h5 = (H5AppActivity) driver.follow(driver.nextStarted());
        ShadowWebView web = shadowOf(findWebView(h5.getWindow().getDecorView()));
        assertEquals(page, web.getLastLoadedUrl());

        // The bridge is fetched from the shadow by its registered name, and its methods are called
        // from Java in place of page script.
        WebJsBridge bridge = (WebJsBridge) web.getJavascriptInterface(H5AppActivity.JS_BRIDGE_NAME);
        bridge.snap_jsdk_getToken("");
        // The token reply arrives asynchronously as a javascript: URL loaded into the same web
        // view, so the test polls for it for up to 5000 ms.
        ScreenDriver.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:snap_jsdk_sendToken"), 5000);
        // The pattern requires a JSON object holding only a token of word characters, such as
        // javascript:snap_jsdk_sendToken('{"token":"abc123"}'); the actual URL is given as the
        // failure message.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches("javascript:snap_jsdk_sendToken\\('\\{\"token\":\"\\w+\"\\}'\\)"));

        String next = AppTestRunner.server().baseUrl() + "/co/score/rank/list";
        // The argument is passed wrapped in double quotes, as a JSON string, and the intent it
        // starts carries the plain URL under H5_URL.
        bridge.snap_jsdk_push("\"" + next + "\"");
        Intent pushed = driver.nextStarted();
        assertEquals(H5AppActivity.class.getName(), pushed.getComponent().getClassName());
        assertEquals(next, pushed.getStringExtra("H5_URL"));

        // a link to another site opens in a page of its own, which the bridge is not given to
        String outside = "http://news.example/article";
        // The client's shouldOverrideUrlLoading is called directly; true means the current page
        // does not load the URL itself, and another container is started for it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(findWebView(h5.getWindow().getDecorView()), outside));
        H5AppActivity other = (H5AppActivity) driver.follow(driver.nextStarted());
        ShadowWebView otherWeb = shadowOf(findWebView(other.getWindow().getDecorView()));
        assertEquals(outside, otherWeb.getLastLoadedUrl());
        assertNull(otherWeb.getJavascriptInterface(H5AppActivity.JS_BRIDGE_NAME));

        // nor to a page on another site that a notification opens
        new NotificationClickReceiver().onReceive(ScreenDriver.app(), new Intent().putExtra("wlurl", outside));
        H5AppActivity pushedPage = (H5AppActivity) driver.follow(driver.nextStarted());
        assertNull(shadowOf(findWebView(pushedPage.getWindow().getDecorView())).getJavascriptInterface(H5AppActivity.JS_BRIDGE_NAME));
    }
}
