/*
 * Checks the list of members who signed in to a meeting. The test creates a meeting an hour ago
 * with two extra members. It reads the meeting id from the detail intent that a records row
 * starts, then signs the logged-in user in through the conference API. It then opens the detail
 * directly and follows its signed-in entry. Counts are out of three: the creator plus the two
 * listed members.
 */
package com.neusoft.snap.meetinggroup.meetingsign;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.meetinggroup.MeetingGroupFixture;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordsActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MeetingSignMembersActivityTest {

    @Test
    public void signedMembersOfAMeetingAreListed() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MeetingInfo group = MeetingGroupFixture.create(null, "签到例会", "礼堂", System.currentTimeMillis() - 3600000L, "lisi,wangwu");
        ScreenDriver driver = new ScreenDriver();
        MeetingRecordsActivity records = (MeetingRecordsActivity) driver.follow(new Intent(ScreenDriver.app(), MeetingRecordsActivity.class)
                .putExtra("TEAM_TEAM_ID", group.getGroupId()).putExtra("creatorId", group.getCreatorId()));
        ScreenDriver.settle(500);
        ScreenDriver.rowWithText(records.getWindow().getDecorView(), "签到例会议题").performClick();
        // The detail intent is only read here, never followed, to get the meeting id that the
        // sign-in call needs.
        String meetingId = driver.nextStarted().getStringExtra("TEAM_DISCUSS_ID");

        // the member signs in to the meeting (what its sign-in QR code leads to)
        final boolean[] signed = new boolean[1];
        new ConferenceApiImpl().signIn(meetingId, new ConferenceApi.SignInListener() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess() {
                signed[0] = true;
            }
        });
        assertTrue(ScreenDriver.waitFor(() -> signed[0], 5000));

        MeetingGroupMeetingDetailActivity detail = (MeetingGroupMeetingDetailActivity) driver.follow(new Intent(ScreenDriver.app(),
                MeetingGroupMeetingDetailActivity.class).putExtra("TEAM_TEAM_ID", group.getGroupId()).putExtra("TEAM_DISCUSS_ID", meetingId));
        // One of the three members has signed in.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("已签到 1/3"), 3000));
        detail.findViewById(R.id.meeting_detail_meeting_signed_layout).performClick();
        MeetingSignMembersActivity signers = (MeetingSignMembersActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(signers).contains("已签到（1/3）"), 3000));
        String shown = ScreenDriver.describe(signers);
        // Only the user who signed in is listed; a member who did not sign in must be absent.
        assertTrue(shown, shown.contains("张三") && !shown.contains("李四"));
    }
}
