/*
 * Checks TeamMeetingTimeActivity as a date-and-time picker that returns its choice as a formatted
 * string in the result_from_edit extra. The first test reaches it from the start-time field of
 * ReserveConferenceActivity, picks a date and time, and feeds the result back to the reserve
 * screen by hand. The second test starts the picker directly and shows that a date in the past is
 * turned back to the current one.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class TeamMeetingTimeActivityTest {

    @Test
    public void pickedTimeBecomesTheConferenceStart() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        ReserveConferenceActivity reserve = driver.start(ReserveConferenceActivity.class);
        reserve.findViewById(R.id.reserve_conf_name_starttime).performClick();
        // The intent is kept because the same object has to be passed back with the result later
        // on.
        Intent pickIntent = driver.nextStarted();
        TeamMeetingTimeActivity pick = (TeamMeetingTimeActivity) driver.follow(pickIntent);

        // Using next year keeps the picked time in the future, so the picker's rule against past
        // times leaves it as set.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        TimePicker time = pick.findViewById(R.id.timePicker);
        ((DatePicker) pick.findViewById(R.id.datePicker)).updateDate(nextYear, 2, 7);
        time.setHour(9);
        time.setMinute(5);
        pick.findViewById(R.id.right_layout).performClick();

        ShadowActivity shadow = shadowOf(pick);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String result = shadow.getResultIntent().getStringExtra("result_from_edit");
        // DatePicker months start at zero, so month 2 is March; day 7 at 9 h 5 min therefore comes
        // back as nextYear + "-03-07 09:05", with hour and minute padded to two digits.
        assertEquals(nextYear + "-03-07 09:05", result);

        // Nothing hands the result to the reserve screen on its own here, so it is delivered by
        // hand with the original request intent.
        shadowOf(reserve).receiveResult(pickIntent, Activity.RESULT_OK, shadow.getResultIntent());
        assertTrue(ScreenDriver.describe(reserve).contains(result));
    }

    @Test
    public void aTimeInThePastIsTurnedBackToNow() {
        TeamMeetingTimeActivity pick = new ScreenDriver().start(TeamMeetingTimeActivity.class);
        Calendar now = Calendar.getInstance();
        DatePicker date = pick.findViewById(R.id.datePicker);
        date.updateDate(now.get(Calendar.YEAR) - 1, 0, 1);
        // The past date is pushed back at once: the year already reads the current one before
        // anything is confirmed.
        assertEquals(now.get(Calendar.YEAR), date.getYear());
        pick.findViewById(R.id.right_layout).performClick();
        String result = shadowOf(pick).getResultIntent().getStringExtra("result_from_edit");
        // Only the year is compared, since the minute of "now" can move while the test runs.
        assertTrue(result, result.startsWith(String.valueOf(now.get(Calendar.YEAR))));
    }
}
