package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Feedback on the me page opens the feedback page with the login cookie handed to the web view. */
@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackPageGetsTheLoginCookie() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity mine = driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
        mine.findViewById(R.id.more_feed_back).performClick();

        Activity feedback = driver.followNext(1000);
        assertEquals(FeedbackActivity.class, feedback.getClass());
        String url = UrlBuilder.getWebUrl() + "feedback/mobile";
        assertEquals(url, shadowOf((android.webkit.WebView) feedback.findViewById(R.id.h5_web_view)).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("JSESSIONID="));
    }
}
