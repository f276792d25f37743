/*
 * Drives the main screen to its network tab after logging in, then checks the micro-app list the
 * test server serves. The category and app names must appear, each routed app's tap must start the
 * expected activity, and a page app must open a web screen whose view loads an address under the
 * server's base URL. openNetworkTab supplies the shared setup for all three tests. The driver
 * field turns an intent started by the main screen into the running activity, so a test can go on
 * to inspect it.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.conference.conflist.ConferenceListActivity;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.neusoft.snap.conference.start.JoinConferenceActivity;
import com.neusoft.snap.pingan.activity.ExpertActivity;
import com.neusoft.snap.pingan.activity.InviteCalenderActivity;
import com.neusoft.snap.pingan.activity.InviteListActivity;
import com.neusoft.snap.pingan.activity.PrefessionalBranchListActivity;
import com.neusoft.snap.pingan.activity.ProductListActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.neusoft.snap.train.activity.ReserveTrainActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The network tab: the micro-apps of the user's organisation, from the server, by category; a tap
 * opens the app's screen, or its page on the server.
 */
@RunWith(AppTestRunner.class)
public class LiteraryFederationFragmentTest {

    /**
     * JUnit creates a new test instance for each test method, so this driver and whatever it has
     * followed never carry over from one test to the next.
     */
    private final ScreenDriver driver = new ScreenDriver();

    /**
     * Permissions and login come before the main screen is started, so it opens in a logged-in
     * state; only then is the network tab's button clicked.
     */
    private MainTabActivity openNetworkTab() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_network_wenlian).performClick();
        return main;
    }

    @Test
    public void showsTheMicroAppsFromTheServer() {
        MainTabActivity main = openNetworkTab();
        // The list loads asynchronously, so the condition is polled for up to 5000 ms; the failure
        // message is the screen text captured before waiting starts, because Java evaluates that
        // argument first.
        assertTrue(ScreenDriver.describe(main), ScreenDriver.waitFor(() -> {
            String shown = ScreenDriver.describe(main);
            return shown.contains("市文联") && shown.contains("办公") && shown.contains("通知公告");
        }, 5000));
    }

    @Test
    public void routedAppsOpenTheirScreens() {
        MainTabActivity main = openNetworkTab();
        // The table's last entry is waited for, so every app in it is on screen before the first
        // click.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("视频会议"), 5000));
        // Each pair holds the shown app name and the activity its tap must start; the two
        // conference names both map to the same teleconference screen.
        Object[][] apps = {
            {"快速问答", ExpertActivity.class}, {"产品介绍", ProductListActivity.class},
            {"项目管理", ProjectListActivity.class}, {"专业团队", PrefessionalBranchListActivity.class},
            {"邀约列表", InviteListActivity.class}, {"邀约日历", InviteCalenderActivity.class},
            {"我的会议", ConferenceListActivity.class}, {"预约会议", ReserveConferenceActivity.class},
            {"加入会议", JoinConferenceActivity.class}, {"预约培训", ReserveTrainActivity.class},
            {"电话会议", TeleconfrenceActivity.class}, {"视频会议", TeleconfrenceActivity.class},
        };
        for (Object[] app : apps) {
            ScreenDriver.clickText(main.getWindow().getDecorView(), (String) app[0]);
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent from its own click; a click that starts nothing gives null and fails on
            // getComponent.
            Intent started = shadowOf(main).getNextStartedActivity();
            // The app name is the failure message, so a wrong route names the entry that broke.
            assertEquals((String) app[0], ((Class<?>) app[1]).getName(), started.getComponent().getClassName());
            // follow actually launches the intent, so the target screen must also start, not
            // merely be named in the intent.
            assertEquals(app[1], driver.follow(started).getClass());
        }
    }

    @Test
    public void pageAppLoadsItsFullAddress() {
        MainTabActivity main = openNetworkTab();
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("通知公告"), 5000));
        ScreenDriver.clickText(main.getWindow().getDecorView(), "通知公告");
        H5AppActivity page = (H5AppActivity) driver.follow(shadowOf(main).getNextStartedActivity());
        WebView web = page.findViewById(R.id.h5_web_view);
        // The web view must load the full address, the server base URL joined to the app's path,
        // not the path on its own.
        assertEquals(AppTestRunner.server().baseUrl() + "/co/microinfo/history", shadowOf(web).getLastLoadedUrl());
    }
}
