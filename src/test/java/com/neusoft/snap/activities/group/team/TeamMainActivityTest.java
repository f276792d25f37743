/*
 * Walks a team's home feed from the team group chat to a commented discussion. The test opens the
 * team chat and taps its log entry to reach TeamMainActivity. From there it publishes a discussion
 * through TeamSendDiscussActivity, opens it from the feed in TeamDiscussDetailActivity and posts a
 * comment there. Every check waits with a timeout on what a screen shows, so a failure stops at
 * the first screen that did not update.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatScreens;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The team's home feed, opened from the team chat: a member starts a discussion, opens it and comments. */
@RunWith(AppTestRunner.class)
public class TeamMainActivityTest {

    @Test
    public void memberStartsADiscussionAndComments() {
        ScreenDriver driver = new ScreenDriver();
        Activity chat = ChatScreens.open(driver,
                host -> ContactUtils.openTeamGroupChat(host, "t1", "创作团队", "teamGroup", "", "lisi", 0));
        // The log entry sits in the chat screen, so the home feed can only be reached once the
        // team chat is open.
        chat.findViewById(R.id.talk_group_team_main_log).performClick();
        TeamMainActivity main = (TeamMainActivity) driver.followNext(2000);
        // The feed list is looked up once here and queried again after the send screen closes, so
        // the same home activity has to stay alive while the feed reloads.
        ListView feeds = main.findViewById(R.id.team_main_listview);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("创作团队"), 5000));

        main.findViewById(R.id.team_main_send_discuss_layout).performClick();
        TeamSendDiscussActivity send = (TeamSendDiscussActivity) driver.followNext(2000);
        ((EditText) send.findViewById(R.id.team_send_discuss_edit)).setText("下周选题讨论");
        ((SnapTitleBar) send.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // A finishing send screen shows the publish tap was accepted, and only then is the feed
        // checked.
        assertTrue(ScreenDriver.waitFor(send::isFinishing, 5000));
        // the home reloads on the published event and shows the new discussion with its author
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(feeds, "下周选题讨论") != null, 5000));
        // Matching on text alone could hit any row, so the row must also carry the author's name.
        assertTrue(ScreenDriver.visibleTexts(ScreenDriver.rowWithText(feeds, "下周选题讨论")).contains("张三"));

        ScreenDriver.rowWithText(feeds, "下周选题讨论").performClick();
        // Each cast fails with a ClassCastException if a tap opens some other screen.
        TeamDiscussDetailActivity detail = (TeamDiscussDetailActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("下周选题讨论"), 5000));
        ((EditText) detail.findViewById(R.id.team_discuss_comment_edit)).setText("我来写提纲");
        detail.findViewById(R.id.team_discuss_comment_send).performClick();
        ListView comments = detail.findViewById(R.id.team_discuss_detail_listview);
        // The comment counts as posted only when it shows up as a row in the detail's own list.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(comments, "我来写提纲") != null, 5000));
    }
}
