/*
 * Exercises the team home screen, reached from a team group chat opened through ChatScreens.open.
 * The first test publishes a discussion from the send screen and waits for it, with its author, on
 * the home list. It then opens the discussion and posts a comment. The second test creates a team
 * and 25 discussions through the server API, then calls the list's pull handler directly to check
 * paging. Each load-more adds up to 20 rows, and a refresh returns the list to the first 20.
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
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.im.ChatScreens;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

/** The team's home feed, opened from the team chat: a member starts a discussion, opens it and comments. */
@RunWith(AppTestRunner.class)
public class TeamMainActivityTest {

    @Test
    public void memberStartsADiscussionAndComments() {
        ScreenDriver driver = new ScreenDriver();
        Activity chat = ChatScreens.open(driver,
                host -> ContactUtils.openTeamGroupChat(host, "t1", "创作团队", "teamGroup", "", "lisi", 0));
        // The team home is opened from the chat's team button and taken as the next started
        // activity.
        chat.findViewById(R.id.talk_group_team_main_log).performClick();
        TeamMainActivity main = (TeamMainActivity) driver.followNext(2000);
        ListView feeds = main.findViewById(R.id.team_main_listview);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("创作团队"), 5000));

        main.findViewById(R.id.team_main_send_discuss_layout).performClick();
        TeamSendDiscussActivity send = (TeamSendDiscussActivity) driver.followNext(2000);
        ((EditText) send.findViewById(R.id.team_send_discuss_edit)).setText("下周选题讨论");
        ((SnapTitleBar) send.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The send screen finishing marks the discussion as published.
        assertTrue(ScreenDriver.waitFor(send::isFinishing, 5000));
        // the home reloads on the published event and shows the new discussion with its author
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(feeds, "下周选题讨论") != null, 5000));
        // The new row also shows the author's name 张三.
        assertTrue(ScreenDriver.visibleTexts(ScreenDriver.rowWithText(feeds, "下周选题讨论")).contains("张三"));

        ScreenDriver.rowWithText(feeds, "下周选题讨论").performClick();
        TeamDiscussDetailActivity detail = (TeamDiscussDetailActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("下周选题讨论"), 5000));
        ((EditText) detail.findViewById(R.id.team_discuss_comment_edit)).setText("我来写提纲");
        detail.findViewById(R.id.team_discuss_comment_send).performClick();
        ListView comments = detail.findViewById(R.id.team_discuss_detail_listview);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(comments, "我来写提纲") != null, 5000));
    }

    @Test
    public void loadMorePagesOnFromAnEmptyHomeAndPullDownReloadsTheFirstPage() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        // A one-element holder lets the chat-opening lambda pass the created team's ID back out.
        String[] team = new String[1];
        Activity chat = ChatScreens.open(driver, host -> {
            // The team is created through the API; its discussionGroupId serves both as the chat
            // ID and, later, as the teamId for publishing.
            team[0] = PanRequests.call(UrlBuilder.getApiUrl() + "team/create", "name", "分页团队", "ids", "lisi")
                    .optJSONObject("data").optString("discussionGroupId");
            ContactUtils.openTeamGroupChat(host, team[0], "分页团队", "teamGroup", "", "zhangsan", 0);
        });
        chat.findViewById(R.id.talk_group_team_main_log).performClick();
        TeamMainActivity main = (TeamMainActivity) driver.followNext(2000);
        ListView feeds = main.findViewById(R.id.team_main_listview);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("分页团队"), 5000));
        // The 25 discussions are published after the home has loaded, so they appear only through
        // later paging.
        for (int i = 1; i <= 25; i++) {
            PanRequests.call(UrlBuilder.getApiUrl() + "team/discussion/publish", "teamId", team[0], "text", "讨论" + i);
        }
        PtrFrameLayout frame = (PtrFrameLayout) feeds.getParent();
        // The handler is a private field read by reflection, so load-more and refresh can be
        // called without simulating drags.
        Field field = PtrFrameLayout.class.getDeclaredField("ptrHandler");
        field.setAccessible(true);
        PtrHandler handler = (PtrHandler) field.get(frame);

        // the footer's load-more brings the newest page, then the older discussions below it
        int rows = feeds.getAdapter().getCount();
        // rows is the count before paging; the first load-more adds 20 of the 25 discussions, the
        // second adds the remaining 5.
        handler.onLoadMore(frame);
        assertTrue(ScreenDriver.waitFor(() -> feeds.getAdapter().getCount() == rows + 20, 5000));
        handler.onLoadMore(frame);
        assertTrue(ScreenDriver.waitFor(() -> feeds.getAdapter().getCount() == rows + 25, 5000));
        // the header's pull-down starts again from the newest page
        handler.onRefreshBegin(frame);
        // After the refresh the list holds only the newest 20 again, and the older 5 are dropped.
        assertTrue(ScreenDriver.waitFor(() -> feeds.getAdapter().getCount() == rows + 20, 5000));
    }
}
