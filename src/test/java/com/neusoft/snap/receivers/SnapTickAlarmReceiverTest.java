/*
 * Creates SnapService so that it schedules its alarm, fires that alarm through the shadow
 * AlarmManager, and checks the result. The service's static tickCount must go up by one, and the
 * service must be started again with a RESET command.
 */
package com.neusoft.snap.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.SnapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** SnapService's 5-minute tick alarm reaches its receiver, which sends the service a RESET. */
@RunWith(AppTestRunner.class)
public class SnapTickAlarmReceiverTest {

    @Test
    public void tickAlarmCountsAndResetsTheService() {
        // The service is only created, not started or destroyed, so the alarm it schedules in
        // create is the one fired below.
        Robolectric.buildService(SnapService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ScreenDriver.app().getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns null if creating the service scheduled nothing, and the
        // fire call then fails.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Gives the alarm's broadcast and the service start it causes time to run on the looper.
        ScreenDriver.settle(200);

        // tickCount is a static counter on the service; the check expects exactly the one firing
        // above.
        assertEquals(1, SnapService.tickCount);
        Intent started = shadowOf(ScreenDriver.app()).getNextStartedService();
        assertEquals(SnapService.class.getName(), started.getComponent().getClassName());
        assertEquals("RESET", started.getStringExtra("CMD"));
    }
}
