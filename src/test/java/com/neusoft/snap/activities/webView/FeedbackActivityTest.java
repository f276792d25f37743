/*
 * Opens feedback from the network tab and checks two things: the web view is pointed at the
 * feedback URL, and the login session cookie is already set for it. The test then submits the
 * page's form with that cookie over HttpURLConnection, and fetches the page again in the same
 * session. The submitted text must appear on the refetched page, which shows the server stored it
 * for that session.
 */
package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** 意见反馈 on the network tab opens the feedback page in the login session; its form posts to the server. */
@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackPagePostsTheUsersFeedback() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_network_wenlian).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("意见反馈"), 5000));
        ScreenDriver.clickText(main.getWindow().getDecorView(), "意见反馈");

        FeedbackActivity feedback = (FeedbackActivity) driver.followNext(1000);
        // The feedback page lives under the web base URL, not the REST base used by the community
        // pages.
        String url = UrlBuilder.getWebUrl() + "feedback/mobile";
        assertEquals(url, shadowOf((android.webkit.WebView) feedback.findViewById(R.id.h5_web_view)).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(url);
        // The cookie must exist and carry JSESSIONID; String.valueOf keeps the failure message
        // readable when the cookie is null.
        assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("JSESSIONID="));

        // the page's form, sent as the web view sends it with the login cookie
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        // Setting output makes HttpURLConnection send a POST once the body is written.
        form.setDoOutput(true);
        form.setRequestProperty("Cookie", cookie);
        form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = form.getOutputStream()) {
            // The form body is URL-encoded as UTF-8, so the Chinese text survives the trip.
            out.write(("content=" + URLEncoder.encode("希望增加夜间模式", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Opening the input stream sends the request; the reply must carry the thank-you text.
        try (InputStream in = form.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("感谢您的反馈"));
        }
        // A second request with the same cookie and no body is a plain GET, and the stored
        // feedback must appear on the page it returns.
        HttpURLConnection again = (HttpURLConnection) new URL(url).openConnection();
        again.setRequestProperty("Cookie", cookie);
        try (InputStream in = again.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("希望增加夜间模式"));
        }
    }
}
