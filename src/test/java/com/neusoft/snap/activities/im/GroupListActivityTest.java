/*
 * Tests the my-groups screen for zhangsan. From the main tab it opens contacts, taps the groups
 * entry and waits for both of the server's groups to be listed. Tapping the team row must start
 * TalkGroupChatActivity with discussionGroupId t1 and the team_group_flag extra set.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** My groups, from the contacts tab: the user's groups and teams from the server; a row opens its chat, a team's as a team chat. */
@RunWith(AppTestRunner.class)
public class GroupListActivityTest {

    @Test
    public void listsMyGroupsAndOpensOne() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_address_list).performClick();
        // Gives the contacts tab time to lay out before its groups entry is tapped.
        ScreenDriver.settle(500);
        main.findViewById(R.id.talk_group).performClick();
        GroupListActivity groups = (GroupListActivity) driver.followNext(3000);

        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(groups.findViewById(R.id.imGroupList))
                .containsAll(java.util.List.of("办公室群", "创作团队")), 5000));
        // a team opens as a team chat
        ScreenDriver.rowWithText(groups.findViewById(R.id.imGroupList), "创作团队").performClick();
        // Only the intent of the started screen is checked, so the chat need not finish loading.
        Intent chat = driver.followNext(3000).getIntent();
        assertEquals(TalkGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("t1", chat.getStringExtra("discussionGroupId"));
        // The default false makes a missing extra fail as well as a false one.
        assertTrue(chat.getBooleanExtra("team_group_flag", false));
    }
}
