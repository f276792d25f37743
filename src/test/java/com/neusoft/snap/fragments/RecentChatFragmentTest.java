/*
 * Logs in, opens the conversation tab and has the test server deliver messages to the user: first
 * from another user, then into a meeting group created through MeetingGroupFixture. Each step
 * polls the tab's text until a row shows both the sender or group name and the message.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupFixture;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The conversation tab: a message that arrives for the logged-in user shows its conversation, a
 * group's titled with the group's name.
 */
@RunWith(AppTestRunner.class)
public class RecentChatFragmentTest {

    @Test
    public void arrivingMessageShowsItsConversation() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = new ScreenDriver().start(MainTabActivity.class);
        main.findViewById(R.id.btn_conversation).performClick();
        ScreenDriver.settle(300);

        // The server posts a message from another user to the logged-in user, and the tab must
        // show it with no action from the test.
        AppTestRunner.server().post("lisi", "zhangsan", "晚上开会");
        assertTrue(ScreenDriver.describe(main), ScreenDriver.waitFor(() -> {
            String shown = ScreenDriver.describe(main);
            return shown.contains("李四") && shown.contains("晚上开会");
        }, 8000));

        // a meeting group's row is titled with the group's name
        MeetingInfo group = MeetingGroupFixture.create(null, "党小组会", "二楼", System.currentTimeMillis(), "lisi");
        assertTrue(ScreenDriver.describe(main), ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("党小组会"), 5000));
        // Settling after the row appears lets the tab finish refreshing before the group message
        // arrives.
        ScreenDriver.settle(300);
        AppTestRunner.server().post("lisi", group.getGroupId(), "材料已发群里");
        assertTrue(ScreenDriver.describe(main), ScreenDriver.waitFor(() -> {
            // The row is found by the message text and then checked for the group name, so the
            // title must sit in that same row, not anywhere else on screen.
            View row = ScreenDriver.rowWithText(main.getWindow().getDecorView(), "材料已发群里");
            return row != null && ScreenDriver.visibleTexts(row).contains("党小组会");
        }, 8000));
    }
}
