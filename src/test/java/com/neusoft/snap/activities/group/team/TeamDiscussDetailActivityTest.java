package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A discussion lisi starts shows as a card in the team chat, and the card opens the discussion. */
@RunWith(AppTestRunner.class)
public class TeamDiscussDetailActivityTest {

    @Test
    public void discussionCardInTheTeamChatOpensTheDiscussion() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUtils.openTeamGroupChat(host, "t1", "创作团队", "teamGroup", "", "lisi", 0);
        Activity chat = driver.follow(shadowOf(host).getNextStartedActivity());

        OtherUser.logIn("lisi", "123456").call("/snap-app-im/team/discussion/publish", "teamId", "t1", "text", "年度展览方案");
        ListView messages = chat.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(messages, "年度展览方案") != null, 5000));
        View card = ScreenDriver.rowWithText(messages, "年度展览方案").findViewById(R.id.team_layout);
        card.performClick();
        TeamDiscussDetailActivity detail = (TeamDiscussDetailActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("李四"), 5000));
        assertTrue(ScreenDriver.describe(detail).contains("年度展览方案"));
    }
}
