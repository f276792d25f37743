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
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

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
        assertEquals(create.getString(R.string.team_group_please_input_meeting_name), ShadowToast.getTextOfLatestToast());

        fill(driver, create, R.id.meeting_group_edit_name, TeamGroupEditActivity.class, "支部例会");
        // the time comes from the picker as the user confirms it
        MeetingTimeScreens.pick(driver, create, R.id.meeting_group_edit_date_layout, 2, 7);
        fill(driver, create, R.id.meeting_group_edit_pos, TeamGroupEditActivity.class, "三楼会议室");
        titleBar.getRightLayout().performClick();

        MeetingGroupChatActivity chat = (MeetingGroupChatActivity) driver.followNext(5000);
        String groupId = chat.getIntent().getStringExtra("discussionGroupId");
        assertTrue(create.isFinishing());
        assertTrue(AppTestRunner.server().requests().toString().contains("partyconference/create"));
        assertTrue(ScreenDriver.describe(chat), ScreenDriver.describe(chat).contains("支部例会"));
        assertTrue(groupId != null && !groupId.isEmpty());
    }

    /** Taps a row, checks the editor it starts and hands the typed value back. */
    private static void fill(ScreenDriver driver, Activity screen, int row, Class<?> editor, String value) {
        screen.findViewById(row).performClick();
        Intent started = driver.nextStarted();
        assertEquals(editor.getName(), started.getComponent().getClassName());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result_from_edit", value));
    }
}
