/*
 * Checks the events the meeting tracker sends to the monitor, read back from the Robolectric log
 * under the MonitorLog tag. Each event prints module, action, scene and reason numbers plus typed
 * maps of keyed values, so the tests compare the printed form. Calling sentEvents before an action
 * empties the log, so only that action's events are compared.
 */
package com.belrozo.videobox.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrozo.videobox.confapp.meeting.confhelper.ShareOptionType;
import com.belrozo.videobox.ptapp.MeetingInfo;
import com.belrozo.videobox.view.ScheduledMeetingItem;
import com.belrozo.videobox.view.video.CardVideoScene;
import com.belrozo.videobox.view.video.GalleryVideoScene;
import com.neusoft.snap.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MeetingEventTrackerTest {

    /** the events the monitor received since the last call */
    private static List<String> sentEvents() {
        List<String> events = new ArrayList<>();
        // Collects the messages in log order, then clears the log so the next call sees only newer
        // events.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MonitorLog")) {
            events.add(item.msg);
        }
        ShadowLog.clear();
        return events;
    }

    @Test
    public void schedulingAMeetingSendsItsSettings() {
        ScheduledMeetingItem item = new ScheduledMeetingItem();
        item.setRecurring(true);
        item.setHostVideoOff(true);
        item.setCanJoinBeforeHost(true);
        item.setStartTime(1700000000000L);
        item.setDuration(60);
        item.setTimeZoneId("Asia/Shanghai");
        // Drains events left over from setup, so only the scheduling event is compared.
        sentEvents();
        MeetingEventTracker.trackScheduleMeeting(item);
        // Within each map the keys print in ascending order. The start time and duration travel as
        // longs, and the time zone id is the only string.
        assertEquals("[module=0 action=0 scene=0 reason=3"
                + " bool={12=false, 18=true, 19=false, 20=true, 22=true, 25=true, 27=false} int={21=0}"
                + " long={15=1700000000000, 16=60} string={1=Asia/Shanghai} double={}]", sentEvents().toString());
    }

    @Test
    public void eventsCarryTheirReasonsAndSkipWhatIsMissing() {
        sentEvents();
        MeetingEventTracker.trackMeetingInfo(new MeetingInfo(), "");
        MeetingEventTracker.trackMeetingInfo(new MeetingInfo(), "李四");
        MeetingEventTracker.trackSceneType(new GalleryVideoScene());
        MeetingEventTracker.trackSceneType(new CardVideoScene());
        MeetingEventTracker.trackVideoToggle(false, true);
        List<String> events = sentEvents();
        assertEquals(5, events.size());
        // An empty MeetingInfo gives reason -1 with a null value under key 1, and an empty name
        // adds no key 26.
        assertTrue(events.get(0), events.get(0).contains("reason=-1") && events.get(0).contains("string={1=null}"));
        assertTrue(events.get(1), events.get(1).contains("string={1=null, 26=李四}"));
        // The two scene kinds share scene 9 and differ only by reason, 17 and 18.
        assertTrue(events.get(2), events.get(2).contains("scene=9 reason=17"));
        assertTrue(events.get(3), events.get(3).contains("scene=9 reason=18"));
        assertTrue(events.get(4), events.get(4).contains("reason=1 bool={12=false, 14=false, 27=true}"));

        // nothing is sent for another scene, outside a meeting or for a meeting the account lacks
        MeetingEventTracker.trackSceneType(null);
        MeetingEventTracker.trackShareOption(new ShareOptionType());
        MeetingEventTracker.trackMeetingByNumber(1234567890L);
        assertEquals(0, sentEvents().size());
    }
}
