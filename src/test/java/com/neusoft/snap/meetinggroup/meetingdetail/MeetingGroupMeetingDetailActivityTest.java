/*
 * Opens a meeting from the group's records list and checks its detail screen. The screen must show
 * the place, name, creator, read and sign-in counts, and the sign-in QR code entry. The test then
 * checks that the voice-call button starts the conference screen for this meeting.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupFixture;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordsActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MeetingGroupMeetingDetailActivityTest {

    @Test
    public void detailShowsTheMeetingWithReadStateAndStartsACall() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The meeting is one hour before now. With the creator plus one listed member, the counts
        // below are out of two.
        MeetingInfo group = MeetingGroupFixture.create(null, "学习会", "会议室甲", System.currentTimeMillis() - 3600000L, "lisi");
        ScreenDriver driver = new ScreenDriver();
        MeetingRecordsActivity records = (MeetingRecordsActivity) driver.follow(new Intent(ScreenDriver.app(), MeetingRecordsActivity.class)
                .putExtra("TEAM_TEAM_ID", group.getGroupId()).putExtra("creatorId", group.getCreatorId()));
        ScreenDriver.settle(500);
        // Record rows show the meeting name followed by a fixed suffix, so the row is found by
        // that combined text.
        ScreenDriver.rowWithText(records.getWindow().getDecorView(), "学习会议题").performClick();
        MeetingGroupMeetingDetailActivity detail = (MeetingGroupMeetingDetailActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("会议室甲"), 3000));
        String shown = ScreenDriver.describe(detail);
        // two members, the creator has read it now (opening the detail), nobody signed in yet
        assertTrue(shown, shown.contains("学习会") && shown.contains("张三") && shown.contains("已读 1/2")
                && shown.contains("已签到 0/2") && shown.contains("签到二维码"));

        detail.findViewById(R.id.meeting_detail_meeting_send_voice_textview).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(TeleconfrenceActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("voice", call.getStringExtra("type"));
        // The call is keyed by the same meeting id that the detail screen was opened with.
        assertEquals(detail.getIntent().getStringExtra("TEAM_DISCUSS_ID"), call.getStringExtra("meetingId"));
    }
}
