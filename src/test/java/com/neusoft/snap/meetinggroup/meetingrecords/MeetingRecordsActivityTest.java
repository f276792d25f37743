/*
 * Checks the meeting records screen for a group. It must list the group's meeting with its creator
 * and a count of one. The creator then convenes the group again through the create screen in edit
 * mode, after which the count must reach two. Finally a row is tapped to open that meeting's
 * detail. The editors are not run: the time comes through MeetingTimeScreens and the place is
 * answered directly through the shadow, so only the intents and results passed between screens are
 * exercised.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.group.team.MeetingTimeScreens;
import com.neusoft.snap.meetinggroup.MeetingGroupFixture;
import com.neusoft.snap.meetinggroup.createmeetinggroup.CreateMeetingGroupActivity;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.neusoft.snap.AppTestRunner;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MeetingRecordsActivityTest {

    @Test
    public void recordsListTheGroupsMeetingsAndTheCreatorConvenesAnother() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MeetingInfo group = MeetingGroupFixture.create(null, "党小组会", "二楼", System.currentTimeMillis(), "lisi");
        ScreenDriver driver = new ScreenDriver();
        MeetingRecordsActivity records = (MeetingRecordsActivity) driver.follow(new Intent(ScreenDriver.app(), MeetingRecordsActivity.class)
                .putExtra("TEAM_TEAM_ID", group.getGroupId()).putExtra("creatorId", group.getCreatorId()));
        ScreenDriver.settle(500);
        String shown = ScreenDriver.describe(records);
        assertTrue(shown, shown.contains("党小组会议题") && shown.contains("张三"));
        // The counter text is the number of meetings held so far.
        assertEquals("1", ((android.widget.TextView) records.findViewById(R.id.meeting_group_detail_text)).getText().toString());

        // the creator convenes the group again from the records (the create screen in edit mode)
        View convene = records.findViewById(R.id.meeting_group_detail_recreate_meeting_layout);
        // The convene entry must be visible to the creator, whose id the intent carries.
        assertEquals(View.VISIBLE, convene.getVisibility());
        convene.performClick();
        CreateMeetingGroupActivity edit = (CreateMeetingGroupActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.describe(edit).contains("编辑会议"));
        // The picked value is read back so that the check below does not depend on how the time is
        // formatted.
        String picked = MeetingTimeScreens.pick(driver, edit, R.id.meeting_group_edit_date_layout, 2, 7)
                .getStringExtra("result_from_edit");
        assertTrue(ScreenDriver.describe(edit), ScreenDriver.describe(edit).contains(picked));
        edit.findViewById(R.id.meeting_group_edit_pos).performClick();
        // The place editor's started intent is answered at once with RESULT_OK and the new place,
        // under the same key used for every row.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_from_edit", "五楼"));
        ((SnapTitleBar) edit.findViewById(R.id.meeting_group_edit_title_bar)).getRightLayout().performClick();
        assertTrue(ScreenDriver.waitFor(edit::isFinishing, 5000));
        assertTrue(AppTestRunner.server().requests().toString().contains("partyconference/recreate"));
        // The records screen must refresh on its own after the edit screen closes, with the
        // counter reaching two within five seconds.
        assertTrue(ScreenDriver.waitFor(() -> "2".equals(((android.widget.TextView) records.findViewById(R.id.meeting_group_detail_text))
                .getText().toString()), 5000));

        View row = ScreenDriver.rowWithText(records.getWindow().getDecorView(), "党小组会议题");
        row.performClick();
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(MeetingGroupMeetingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(group.getGroupId(), detail.getStringExtra("TEAM_TEAM_ID"));
        // A non-empty meeting id shows that the row passes on which meeting to show, not only
        // which group.
        assertFalse(detail.getStringExtra("TEAM_DISCUSS_ID").isEmpty());
    }
}
