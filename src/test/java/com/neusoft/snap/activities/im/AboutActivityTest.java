/*
 * Checks that AboutActivity, started directly after logging in, shows a notice taken from the
 * server along with the version text, and that the notice request really reached the test server.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The about page (nothing in the app opens it) shows the version and the notices from the server. */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndServerNotices() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        AboutActivity about = new ScreenDriver().start(AboutActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(about).contains("会员年度登记开始"), 5000));
        assertTrue(ScreenDriver.describe(about).contains("1.0"));
        // The server's request log shows the notice came from the getNoticeByPid call.
        assertTrue(AppTestRunner.server().requests().toString().contains("/snap-manager/rest/notification/getNoticeByPid"));
    }
}
