/*
 * Creates a meeting group whose meeting time is an hour in the past and opens its meeting records
 * as the creator. From there it enters the meeting's detail and then its QR code screen, and reads
 * the code back out of the shown bitmap with the app's own decoder. The decoded text must be the
 * sign-in URL for that meeting, built by UrlBuilder and pointing at the test server.
 */
package com.neusoft.snap.meetinggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordsActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MeetingGroupQrcodeActivityTest {

    @Test
    public void creatorShowsTheMeetingsSignInCode() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // 3600000 ms is one hour, so the meeting's time lies one hour before the test runs.
        MeetingInfo group = MeetingGroupFixture.create(null, "扫码会", "报告厅", System.currentTimeMillis() - 3600000L, "lisi");
        ScreenDriver driver = new ScreenDriver();
        // The records screen gets the group id and creator id as extras, both taken from the
        // fixture's returned info.
        MeetingRecordsActivity records = (MeetingRecordsActivity) driver.follow(new Intent(ScreenDriver.app(), MeetingRecordsActivity.class)
                .putExtra("TEAM_TEAM_ID", group.getGroupId()).putExtra("creatorId", group.getCreatorId()));
        ScreenDriver.settle(500);
        // The row is found by the theme the fixture built, "扫码会" plus its suffix.
        ScreenDriver.rowWithText(records.getWindow().getDecorView(), "扫码会议题").performClick();
        MeetingGroupMeetingDetailActivity detail = (MeetingGroupMeetingDetailActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("签到二维码"), 3000));
        detail.findViewById(R.id.meeting_detail_meeting_qrcode_layout).performClick();
        MeetingGroupQrcodeActivity qrcode = (MeetingGroupQrcodeActivity) driver.followNext(3000);

        // The image view must hold a BitmapDrawable, or this cast fails.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qrcode.findViewById(R.id.meeting_qrcode_img)).getDrawable()).getBitmap();
        // what the app's own scanner reads off it
        String content = ImageUtils.decodeQrCode(bitmap).getText();
        // The meeting id comes from the detail screen's "TEAM_DISCUSS_ID" extra, so the code must
        // match the meeting that was actually opened.
        String meetingId = detail.getIntent().getStringExtra("TEAM_DISCUSS_ID");
        assertEquals(UrlBuilder.getMeetingSignInUrlAlt() + "?groupId=" + meetingId + "&type=meeting", content);
        // The sign-in address must point at the test server's base URL, not at some other host.
        assertTrue(content.startsWith(AppTestRunner.server().baseUrl()));
    }
}
