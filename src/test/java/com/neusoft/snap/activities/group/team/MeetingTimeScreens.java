/*
 * Runs the meeting time picker from a host screen for a date next year, and delivers the picker's
 * result back to the host by hand.
 */
package com.neusoft.snap.activities.group.team;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;

import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import java.util.Calendar;

/** The meeting time picker as a user confirms it: the host's time row opens it, 确定 hands its own result back. */
public final class MeetingTimeScreens {

    private MeetingTimeScreens() {
    }

    /** Picks month/day of next year from the host's time row; returns the picker's result. */
    public static Intent pick(ScreenDriver driver, Activity host, int timeRow, int month, int day) {
        // The tap only records the start; the picker is started from that recorded intent, and the
        // same intent later keys the host's result.
        host.findViewById(timeRow).performClick();
        Intent pickIntent = shadowOf(host).getNextStartedActivity();
        TeamMeetingTimeActivity pick = (TeamMeetingTimeActivity) driver.follow(pickIntent);
        ((DatePicker) pick.findViewById(R.id.datePicker)).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, month, day);
        pick.findViewById(R.id.right_layout).performClick();
        Intent result = shadowOf(pick).getResultIntent();
        // RESULT_OK is sent as given rather than read from the picker.
        shadowOf(host).receiveResult(pickIntent, Activity.RESULT_OK, result);
        return result;
    }
}
