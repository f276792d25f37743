/*
 * Checks that the meeting-count screen groups a group's meetings by calendar year. A fixture
 * creates one group with a meeting in one year, then adds two more meetings to that group in the
 * following year. The screen's list must then show one row per year with that year's meeting
 * count.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.meetinggroup.MeetingGroupFixture;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class MeetingCountDetailActivityTest {

    @Test
    public void countsTheGroupsMeetingsPerYear() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        Calendar lastYear = Calendar.getInstance();
        lastYear.set(2023, Calendar.JUNE, 1);
        // The first call passes no group id and returns the group that the later calls reuse. The
        // later calls pass an empty member string.
        MeetingInfo group = MeetingGroupFixture.create(null, "统计会", "一楼", lastYear.getTimeInMillis(), "lisi");
        lastYear.set(2024, Calendar.MARCH, 1);
        MeetingGroupFixture.create(group.getGroupId(), "统计会", "一楼", lastYear.getTimeInMillis(), "");
        // This meeting is one day later, so the two later meetings are distinct but fall in the
        // same year.
        MeetingGroupFixture.create(group.getGroupId(), "统计会", "一楼", lastYear.getTimeInMillis() + 86400000L, "");

        MeetingCountDetailActivity counts = (MeetingCountDetailActivity) new ScreenDriver().follow(
                new Intent(ScreenDriver.app(), MeetingCountDetailActivity.class).putExtra("TEAM_TEAM_ID", group.getGroupId())
                        .putExtra("GROUP_TYPE", "meeting").putExtra("count_detail_titile", "会议次数"));
        ListView list = counts.findViewById(R.id.meeting_count_detail_list);
        // Waits up to five seconds for the load; two rows means one per year.
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("[2023年召开会议, 1]", ScreenDriver.visibleTexts(list.getAdapter().getView(0, null, list)).toString());
        assertEquals("[2024年召开会议, 2]", ScreenDriver.visibleTexts(list.getAdapter().getView(1, null, list)).toString());
        assertTrue(ScreenDriver.describe(counts).contains("会议次数"));
    }
}
