/*
 * Drives the create-meeting screen from end to end. A logged-in user first taps save with nothing
 * filled in. The user then fills the name, time and place through their editor screens, picks two
 * members, saves, and lands in the new group's chat. The editors never really run: each started
 * intent is answered through the shadow, so the create screen only sees the results it expects.
 * The final checks read both the opened chat and the test server's record of requests and group
 * members.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.group.team.MeetingTimeScreens;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class CreateMeetingGroupActivityTest {

    @Test
    public void createdMeetingGroupOpensItsChat() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        CreateMeetingGroupActivity create = driver.start(CreateMeetingGroupActivity.class);

        SnapTitleBar titleBar = create.findViewById(R.id.meeting_group_edit_title_bar);
        titleBar.getRightLayout().performClick();
        // Saving an empty form must be refused with the missing-name toast, and this happens
        // before any editor has been opened.
        assertEquals(create.getString(R.string.team_group_please_input_meeting_name), ShadowToast.getTextOfLatestToast());

        fill(driver, create, R.id.meeting_group_edit_name, TeamGroupEditActivity.class, "青年创作座谈会");
        // the time comes from the picker as the user confirms it
        MeetingTimeScreens.pick(driver, create, R.id.meeting_group_edit_date_layout, 2, 7);
        fill(driver, create, R.id.meeting_group_edit_pos, TeamGroupEditActivity.class, "三楼会议室");
        // the member row opens the member picker, which hands back 李四 and 王五
        create.findViewById(R.id.meeting_group_edit_member_layout).performClick();
        assertEquals(SelectMembersActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        List<SelectBaseVO> picked = new ArrayList<>();
        picked.add(contact("lisi", "李四"));
        picked.add(contact("wangwu", "王五"));
        // Pushing the selection through the helper takes the place of the picker's own confirm.
        // The settle gives the screen time to take in the list before save is tapped.
        SelectHelper.notifySelected(picked);
        ScreenDriver.settle(300);
        titleBar.getRightLayout().performClick();

        // Waits up to five seconds for the save request to return and the chat to start. The group
        // id this chat carries is what the member check below looks up.
        MeetingGroupChatActivity chat = (MeetingGroupChatActivity) driver.followNext(5000);
        String groupId = chat.getIntent().getStringExtra("discussionGroupId");
        assertTrue(create.isFinishing());
        assertTrue(AppTestRunner.server().requests().toString().contains("partyconference/create"));
        assertTrue(ScreenDriver.describe(chat), ScreenDriver.describe(chat).contains("青年创作座谈会"));
        // The creator comes first, followed by the picked members in the order they were chosen.
        assertEquals(Arrays.asList("zhangsan", "lisi", "wangwu"), AppTestRunner.server().groupMembers(groupId));
    }

    /**
     * Builds the smallest contact the picker needs to hand back: only the id and the display name
     * are set.
     */
    private static ContactsInfoVO contact(String userId, String userName) {
        ContactsInfoVO vo = new ContactsInfoVO();
        vo.setUserId(userId);
        vo.setUserName(userName);
        return vo;
    }

    /** Taps a row, checks the editor it starts and hands the typed value back. */
    private static void fill(ScreenDriver driver, Activity screen, int row, Class<?> editor, String value) {
        screen.findViewById(row).performClick();
        Intent started = driver.nextStarted();
        assertEquals(editor.getName(), started.getComponent().getClassName());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result_from_edit", value));
    }
}
