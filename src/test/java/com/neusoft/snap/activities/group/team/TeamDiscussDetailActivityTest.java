/*
 * Opens team t1's chat through ChatScreens, has lisi publish a discussion through the server, and
 * waits for it to arrive as a message row. Tapping the row's team card opens the discussion
 * detail, which must show 李四 and the discussion's text.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatScreens;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A discussion lisi starts shows as a card in the team chat, and the card opens the discussion. */
@RunWith(AppTestRunner.class)
public class TeamDiscussDetailActivityTest {

    @Test
    public void discussionCardInTheTeamChatOpensTheDiscussion() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        Activity chat = ChatScreens.open(driver,
                host -> ContactUtils.openTeamGroupChat(host, "t1", "创作团队", "teamGroup", "", "lisi", 0));

        // The discussion is published after the chat is open, so its row must arrive while the
        // screen is running.
        OtherUser.logIn("lisi", "123456").call("/snap-app-im/team/discussion/publish", "teamId", "t1", "text", "年度展览方案");
        ListView messages = chat.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(messages, "年度展览方案") != null, 5000));
        // The card is the team_layout view inside the message row, not the row itself.
        View card = ScreenDriver.rowWithText(messages, "年度展览方案").findViewById(R.id.team_layout);
        card.performClick();
        TeamDiscussDetailActivity detail = (TeamDiscussDetailActivity) driver.followNext(2000);
        // The detail loads after it starts; the author's name is polled first, then the text is
        // read.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("李四"), 5000));
        assertTrue(ScreenDriver.describe(detail).contains("年度展览方案"));
    }
}
