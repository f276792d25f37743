/*
 * Tests the meeting notices list. lisi creates a meeting through the server API with zhangsan
 * among its members, then zhangsan opens the list from a plain host. The list must show the theme
 * and the publisher's name.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The meeting notices list shows the meetings of the user's groups, with their theme and publisher. */
@RunWith(AppTestRunner.class)
public class MeetingMsgListActivityTest {

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void showsMeetingsTheUserIsIn() throws Exception {
        // The meeting is created before zhangsan logs in, so the list has to load it from the
        // server.
        OtherUser.logIn("lisi", "123456").call("/co/partyconference/create", "ids", "zhangsan",
                "meetingName", "支部会议", "theme", "季度工作总结", "place", "三楼会议室", "meetingSwitch", "3");

        MeetingMsgListActivity list = (MeetingMsgListActivity) ChatScreens.open(new ScreenDriver(), host ->
                host.startActivity(new Intent(host, MeetingMsgListActivity.class)));
        // describe is passed as the message so a failure shows what the screen held.
        assertTrue(ScreenDriver.describe(list), ScreenDriver.waitFor(() -> ScreenDriver.describe(list)
                .contains("季度工作总结") && ScreenDriver.describe(list).contains("李四"), 5000));
    }
}
