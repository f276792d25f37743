/*
 * Creates a team from the group list. The team option is ticked and the name field opens the
 * editor, whose result is handed back to the creation screen by hand. The create button then opens
 * a member picker, where one friend is chosen. Saving opens the new team's chat, and the team is
 * then fetched from the server as that friend to check its name, its team type and a member count
 * of two.
 */
package com.neusoft.snap.activities.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.im.GroupListActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** Creating a team from my groups: its name typed in the editor, a friend picked, the team made on the server. */
@RunWith(AppTestRunner.class)
public class CreateGroupActivityTest {

    @Test
    public void createsATeamWithAPickedFriend() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity groups = driver.start(GroupListActivity.class);
        ScreenDriver.clickText(groups.getWindow().getDecorView(), "创建");
        // The creation screen is reached by its 创建 text on the group list.
        CreateGroupActivity create = (CreateGroupActivity) driver.followNext(3000);

        create.findViewById(R.id.create_group_team_chk).performClick();
        create.findViewById(R.id.create_group_team_name_et).performClick();
        TeamGroupEditActivity editor = (TeamGroupEditActivity) driver.followNext(3000);
        // The request intent is read from the creation screen so that the editor's result can be
        // returned against it.
        ShadowActivity.IntentForResult forName = shadowOf(create).getNextStartedActivityForResult();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("书法小组");
        editor.findViewById(R.id.right_layout).performClick();
        // Robolectric does not route an activity's result to its caller, so the editor's result
        // code and intent are passed on here.
        shadowOf(create).receiveResult(forName.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(ScreenDriver.describe(create).contains("书法小组"));

        // An 800 ms pause separates the earlier taps from the create tap.
        ScreenDriver.settle(800);
        create.findViewById(R.id.create_group_btn).performClick();
        Activity picker = driver.followNext(3000);
        // The picker loads its friends after it starts, so the row is polled before it is tapped.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "王五") != null, 5000));
        ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "王五").performClick();
        picker.findViewById(R.id.select_members_bottom_save).performClick();

        // The chat started after saving carries the team's name and discussionGroupId as extras.
        TalkGroupChatActivity chat = (TalkGroupChatActivity) driver.followNext(5000);
        assertEquals("书法小组", chat.getIntent().getStringExtra("name"));
        // The team id comes from the chat's discussionGroupId extra, and it is read through
        // wangwu's own session.
        String team = OtherUser.logIn("wangwu", "123456").call("/snap-app-im/team/detail",
                "teamId", chat.getIntent().getStringExtra("discussionGroupId"));
        // A memberCount of 2 is the creator plus the one picked friend.
        assertTrue(team, team.contains("\"teamName\":\"书法小组\"") && team.contains("\"type\":\"teamGroup\"")
                && team.contains("\"memberCount\":2"));
    }
}
