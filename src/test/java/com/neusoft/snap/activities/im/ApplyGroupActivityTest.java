/*
 * Tests the preview screen for a group the user has not joined, which is reached by searching.
 * preview logs in, searches by name, taps the hit and waits for ApplyGroupActivity to load its
 * members. One test joins a discussion group straight away and lands in its chat. The other
 * applies to a team with a message through FriendVerifyRequestActivity. Both results are checked
 * on the server as another user, and each test logs out afterwards so the next login starts clean.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A group found by search and not yet joined: its preview, then joining a group or applying to a team. */
@RunWith(AppTestRunner.class)
public class ApplyGroupActivityTest {

    /** Searches for the name and taps the found group, as the group search does for groups the user is not in. */
    private static ApplyGroupActivity preview(ScreenDriver driver, String user, String name) {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn(user, "123456");
        Activity search = driver.start(SearchGroupActivity.class);
        ((EditText) search.findViewById(R.id.search_group_search_edit)).setText(name);
        ListView found = search.findViewById(R.id.search_group_listview);
        // Search results come in asynchronously, so the test waits for the name to appear before
        // tapping it.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(found, name) != null, 5000));
        ScreenDriver.clickText(found, name);
        ApplyGroupActivity apply = (ApplyGroupActivity) driver.followNext(3000);
        // Both groups in these tests are expected to list three members; the wait also makes sure
        // the preview has loaded before the caller taps a button.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(apply).contains("群成员(3)"), 5000));
        return apply;
    }

    @After
    public void logOut() {
        ScreenDriver.logOut();
    }

    @Test
    public void joinsADiscussionGroup() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        ApplyGroupActivity apply = preview(driver, "zhaoliu", "办公室群");
        ScreenDriver.clickText(apply.getWindow().getDecorView(), "加入群组");

        // Joining should open the group's chat on its own, within five seconds.
        Activity chat = driver.followNext(5000);
        assertEquals(TalkGroupChatActivity.class, chat.getClass());
        // g1 is the joined group's id; the server-side member check below uses the same id.
        assertEquals("g1", chat.getIntent().getStringExtra("discussionGroupId"));
        assertTrue(apply.isFinishing());
        // Membership is confirmed through the server's group API as zhangsan, so the join is
        // checked beyond what the screen shows.
        assertTrue(OtherUser.logIn("zhangsan", "123456").call("/snap-app-im/group/basic", "groupList", "g1")
                .contains("\"zhaoliu\""));
    }

    @Test
    public void appliesToATeamWithAMessage() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        ApplyGroupActivity apply = preview(driver, "wangwu", "创作团队");
        // The team preview must also show the team's description before applying.
        assertTrue(ScreenDriver.describe(apply).contains("文艺创作交流"));
        ScreenDriver.clickText(apply.getWindow().getDecorView(), "申请加入");

        FriendVerifyRequestActivity verify = (FriendVerifyRequestActivity) driver.followNext(3000);
        ((EditText) verify.findViewById(R.id.edit_msg)).setText("我是画家王五");
        verify.findViewById(R.id.right_layout).performClick();
        assertTrue(ScreenDriver.waitFor(verify::isFinishing, 5000));
        // The application is read back from lisi's pending list, which must hold both the message
        // and the team id t1.
        String applies = OtherUser.logIn("lisi", "123456").call("/snap-app-im/group/apply/list");
        assertTrue(applies, applies.contains("我是画家王五") && applies.contains("\"t1\""));
    }
}
