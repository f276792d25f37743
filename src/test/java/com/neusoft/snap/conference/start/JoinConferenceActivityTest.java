/*
 * Reserves a conference with a password and joins it from the join screen by number. A wrong
 * password must leave the meeting SDK idle. The right password must bring it into a meeting with
 * the reserved number.
 */
package com.neusoft.snap.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ap;

@RunWith(AppTestRunner.class)
public class JoinConferenceActivityTest {

    @Test
    public void joinByNumberEntersTheMeeting() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The reserved password is 8888; the first attempt below deliberately uses a different
        // one.
        ConferenceListBean.DataBean conf = ConferenceFixture.reserve("周例会", "8888", "lisi");

        JoinConferenceActivity join = new ScreenDriver().start(JoinConferenceActivity.class);
        ((EditText) join.findViewById(R.id.join_conf_number_edit)).setText(conf.getConfNumber());
        ((EditText) join.findViewById(R.id.join_conf_password_edit)).setText("1234");
        join.findViewById(R.id.join_conf_btn).performClick();
        // The test asserts that no meeting starts, which cannot be polled for, so it waits a fixed
        // 1500 ms before checking.
        ScreenDriver.settle(1500);
        // a wrong password is refused by the server: no meeting
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, ap.aCB().aCE().getMeetingStatus());

        ((EditText) join.findViewById(R.id.join_conf_password_edit)).setText("8888");
        join.findViewById(R.id.join_conf_btn).performClick();
        // With the right password the test polls up to 5 s for the in-meeting status read through
        // ap.aCB().aCE().
        assertTrue(ScreenDriver.waitFor(
                () -> ap.aCB().aCE().getMeetingStatus() == MeetingStatus.MEETING_STATUS_INMEETING, 5000));
        assertEquals(conf.getConfNumber(), ap.aCB().aCE().getCurrentMeetingNumber());
    }
}
