/*
 * Reserves a conference with two invitees and opens its detail screen by group and conference id.
 * The test checks that the number, topic, reservation status and both invitees' names are shown.
 * It then checks that the edit action targets the reservation screen and that joining puts the
 * meeting SDK into a meeting with this number, after which the detail shows the running state.
 */
package com.neusoft.snap.conference.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ap;

@RunWith(AppTestRunner.class)
public class ConferenceDetailInfoActivtiyTest {

    @Test
    public void detailShowsTheConferenceAndTheCreatorStartsIt() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The invitee ids are joined with a comma in a single string; their display names are
        // expected on the detail below.
        ConferenceListBean.DataBean conf = ConferenceFixture.reserve("年度总结会", "", "lisi,wangwu");

        ScreenDriver driver = new ScreenDriver();
        Intent intent = new Intent(ScreenDriver.app(), ConferenceDetailInfoActivtiy.class);
        intent.putExtra("groupId", conf.getGroupId());
        // confId goes in as a string, so it is converted from the listed bean's value.
        intent.putExtra("confId", String.valueOf(conf.getConfId()));
        ConferenceDetailInfoActivtiy detail = (ConferenceDetailInfoActivtiy) driver.follow(intent);
        ScreenDriver.settle(1000);
        String shown = ScreenDriver.describe(detail);
        // describe flattens the screen to text; the whole dump is the failure message, so a
        // missing field shows what was there instead.
        assertTrue(shown, shown.contains(conf.getConfNumber()) && shown.contains("年度总结会")
                && shown.contains("预约成功") && shown.contains("李四") && shown.contains("王五"));

        detail.findViewById(R.id.conf_detail_edit_btn).performClick();
        // The edit intent is only inspected, so the detail stays current for the join click.
        Intent edit = driver.nextStarted();
        assertEquals(ReserveConferenceActivity.class.getName(), edit.getComponent().getClassName());

        detail.findViewById(R.id.conf_detail_join_btn).performClick();
        // Joining is asynchronous, so the status read through ap.aCB().aCE() is polled for up to 5
        // s until it reports being in a meeting.
        assertTrue(ScreenDriver.waitFor(
                () -> ap.aCB().aCE().getMeetingStatus() == MeetingStatus.MEETING_STATUS_INMEETING, 5000));
        assertEquals(conf.getConfNumber(), ap.aCB().aCE().getCurrentMeetingNumber());
        // After starting, the detail must switch its status text to the running one.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("正在召开"), 5000));
    }
}
