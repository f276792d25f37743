/*
 * Opens AppDownLoadActivity on a page of the test server through its static gotoActivity, starting
 * from a CommonFragmentActivity that hosts MineFragment. It then taps the title bar's right button
 * to show the menu dialog fragment. Choosing the browser entry must start an ACTION_VIEW intent
 * whose data is exactly the page URL passed in.
 */
package com.neusoft.snap.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The download page's menu (ShareWebDialog) opens the page in the system browser. */
@RunWith(AppTestRunner.class)
public class AppDownLoadActivityTest {

    @Test
    public void menuOpensThePageInTheBrowser() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        String page = AppTestRunner.server().baseUrl() + "/co/microinfo/index";
        // gotoActivity is called with a running activity to start from; the Mine screen serves as
        // that.
        android.app.Activity from = driver.follow(new android.content.Intent(ScreenDriver.app(),
                com.neusoft.snap.activities.CommonFragmentActivity.class).putExtra("fragmentClassFullName",
                com.neusoft.snap.fragments.MineFragment.class.getName()));
        AppDownLoadActivity.gotoActivity(from, page, "下载");
        AppDownLoadActivity host = (AppDownLoadActivity) driver.followNext(1000);

        ((SnapTitleBar) host.findViewById(R.id.cordova_title_bar)).getRightLayout().performClick();
        // The settle lets the dialog fragment be added before it is looked up by its tag.
        ScreenDriver.settle(300);
        DialogFragment menu = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("app_download");
        ScreenDriver.clickText(menu.getDialog().getWindow().getDecorView(), "在浏览器中打开");
        // No browser runs; the driver returns the intent that was started, checked for action and
        // URL.
        Intent browser = driver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
    }
}
