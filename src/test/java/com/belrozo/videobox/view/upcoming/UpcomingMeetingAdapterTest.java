/*
 * Checks the upcoming meeting list adapter. Each row shows the topic, the time, a description and
 * an action button whose label depends on the meeting. A meeting number set up as in progress
 * makes its row offer return instead of start or join. The test also checks that the adapter
 * recycles its own rows and does not reuse foreign views.
 */
package com.belrozo.videobox.view.upcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrozo.videobox.view.ScheduledMeetingItem;
import com.neusoft.snap.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.zoom.resources.R;
import us.zoom.sdk.ap;
import us.zoom.sdk.p;

@RunWith(AppTestRunner.class)
public class UpcomingMeetingAdapterTest {

    /**
     * Every meeting gets the same personal link and start time. Only the topic, the kind, the
     * number and whether the user can start it vary.
     */
    private static ScheduledMeetingItem meeting(String topic, boolean zoom, long number, boolean canStart) {
        ScheduledMeetingItem item = new ScheduledMeetingItem();
        item.setTopic(topic);
        item.setmIsZoomMeeting(zoom);
        item.setMeetingNo(number);
        item.setPersonalLink("zhangsan.room");
        item.setmIsCanStartMeetingForMySelf(canStart);
        item.setStartTime(1700000000000L);
        return item;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachMeetingWithItsAction() {
        Context context = RuntimeEnvironment.getApplication();
        // the meeting in progress
        ap.aCB().a(context, "key", "secret", "127.0.0.1", null, false);
        ap.aCB().aCE().a(context, "5556667777", "张三", (p) null);

        final List<View> clicked = new ArrayList<>();
        UpcomingMeetingAdapter adapter = new UpcomingMeetingAdapter(context, new UpcomingMeetingAdapter.ActionListener2() {
            @Override
            public void onActionClick(View v) {
                clicked.add(v);
            }
        });
        List<ScheduledMeetingItem> meetings = Arrays.asList(meeting("外部会议", false, 0, true),
                meeting("周会", true, 1234567890L, true), meeting("个人会议室", true, 0, false),
                meeting("正在开的会", true, 5556667777L, true));
        adapter.setMeetings(meetings);
        FrameLayout parent = new FrameLayout(context);

        // A non-meeting item gets the invalid-meeting description and no action button, though its
        // time is still filled in.
        View row = adapter.getView(0, null, parent);
        assertEquals("外部会议", text(row, R.id.txt_upcoming_meeting_title));
        assertEquals("不是有效的会议", text(row, R.id.txt_upcoming_meeting_desc));
        assertFalse(text(row, R.id.txt_upcoming_time).isEmpty());
        View button = row.findViewById(R.id.btnUpcomingAction);
        assertEquals(View.GONE, button.getVisibility());

        // the same row recycled for the next meetings
        assertSame(row, adapter.getView(1, row, parent));
        // Number 1234567890 is grouped 3-3-4 as "123 456 7890".
        assertEquals("会议号 123 456 7890", text(row, R.id.txt_upcoming_meeting_desc));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("开始", text(row, R.id.btnUpcomingAction));
        // The listener receives the button, and the button's tag is the meeting item, which is how
        // the click is tied to its meeting.
        button.performClick();
        assertSame(meetings.get(1), clicked.get(0).getTag());

        adapter.getView(2, row, parent);
        // With number 0 the personal link is shown instead, and because the user cannot start this
        // meeting the button reads join.
        assertEquals("会议号 zhangsan.room", text(row, R.id.txt_upcoming_meeting_desc));
        assertEquals("加入", text(row, R.id.btnUpcomingAction));

        adapter.getView(3, row, parent);
        // The in-progress number makes this button read return, which takes precedence over start.
        assertEquals("返回", text(row, R.id.btnUpcomingAction));

        // a row of another adapter is not reused
        View foreign = new TextView(context);
        // A convertView of another kind is not reused: a new row comes back, filled with meeting
        // 1.
        View fresh = adapter.getView(1, foreign, parent);
        assertEquals("周会", text(fresh, R.id.txt_upcoming_meeting_title));
    }
}
