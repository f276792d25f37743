/*
 * Opens a page from the test server in the Cordova host screen and calls its JavaScript bridge
 * directly, as page script would. The resulting share fragment is then driven until the
 * confirmation sends a publish request to the server.
 */
package com.neusoft.snap.cordova;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.AppDownLoadActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/**
 * A page in the Cordova host calls the SnapCallBridge plug-in to share itself; the share sheet
 * publishes the link to the feed.
 */
@RunWith(AppTestRunner.class)
public class CordovaWebViewActivityTest {

    @Test
    public void pageSharesItselfToTheFeedThroughThePlugin() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        String page = AppTestRunner.server().baseUrl() + "/co/microinfo/index";
        // A CommonFragmentActivity showing MineFragment is started only to serve as the launching
        // activity that gotoActivity needs.
        android.app.Activity from = driver.follow(new android.content.Intent(ScreenDriver.app(),
                com.neusoft.snap.activities.CommonFragmentActivity.class).putExtra("fragmentClassFullName",
                com.neusoft.snap.fragments.MineFragment.class.getName()));
        AppDownLoadActivity.gotoActivity(from, page, "下载");
        // gotoActivity starts the host screen, and followNext takes the activity it started.
        AppDownLoadActivity host = (AppDownLoadActivity) driver.followNext(1000);

        WebView web = (WebView) host.findViewById(R.id.cordova_web_view);
        // The object the WebView registered under "_cordovaNative" is fetched from the WebView's
        // shadow.
        Object nativeBridge = shadowOf(web).getJavascriptInterface("_cordovaNative");
        // exec is found by reflection with four String parameters, and setAccessible lets the call
        // through even if the bridge's class is not public.
        Method exec = nativeBridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        // The arguments are the plug-in name, the action, a callback id and a JSON argument array.
        // The one entry asks for "share", with a title, a brief and the page's own URL.
        exec.invoke(nativeBridge, "SnapCallBridge", "call", "cb1",
                "[{\"sel\":\"share\",\"parameter\":{\"title\":\"文联动态\",\"brief\":\"简介\",\"url\":\"" + page + "\"}}]");
        ScreenDriver.settle(300);

        // The plug-in shows its share sheet as a DialogFragment tagged "cordova_share", which is
        // the only handle this test has on it.
        DialogFragment share = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("cordova_share");
        share.getDialog().findViewById(R.id.share_dialog_wenlian).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.libuicustom_dialog_confirm).performClick();
        // Publishing is confirmed only through the server's request log, polled for up to 5 s for
        // the publish path.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString()
                .contains("microblog/ordinary/publish"), 5000));
    }
}
