/*
 * Creates SnapService directly through Robolectric after logging in, then reads the alarm it
 * registered from the shadow AlarmManager and expects a repeat interval of 300000 ms, five
 * minutes. It then fakes the app's process as foreground and drops IM. It calls onStartCommand
 * with CMD=RESET and expects IM to reconnect and the test server to hold recorded frames.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.neusoft.nmaf.im.ImHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

/** The keep-alive service sets its 5-minute tick alarm, and a RESET command brings IM back. */
@RunWith(AppTestRunner.class)
public class SnapServiceTest {

    @Test
    public void startSetsTheTickAlarmAndResetReconnectsIm() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // Only create() runs, so the alarm checked next is one set during service creation.
        SnapService service = Robolectric.buildService(SnapService.class).create().get();
        ShadowAlarmManager.ScheduledAlarm tick = shadowOf((AlarmManager) ScreenDriver.app()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(300000L, tick.getIntervalMs());

        // the app is in the foreground and its IM channel has dropped
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                ScreenDriver.app().getPackageName(), 1, null);
        // The test puts the app's own process in the foreground before the reset, the state in
        // which it expects the reconnect.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) ScreenDriver.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        ImHelper.disconnectIm();
        assertTrue(ScreenDriver.waitFor(() -> !ImHelper.isImConnected(), 5000));

        // Flags 0 and start id 1 are plain values; only the CMD extra carries the command.
        service.onStartCommand(new Intent().putExtra("CMD", "RESET"), 0, 1);
        assertTrue("IM not reconnected", ScreenDriver.waitFor(ImHelper::isImConnected, 10000));
        // Besides the connected flag, the test server must have recorded at least one frame.
        assertFalse(AppTestRunner.server().frames().isEmpty());
    }
}
