/*
 * Tests how ReconnectService schedules the push SDK's reconnect alarm, read through Robolectric's
 * alarm manager shadow. In the first test, a receiver registered for the reconnect action takes
 * the host's part. When the fired alarm reaches it, it replaces the connection field with a new
 * started connection. The test then checks that the new connection heartbeats and acknowledges a
 * message pushed while it was down. The second test drives the service's delay to its cap and
 * checks that a stopped service or a missing active network leaves no alarm.
 */
package com.neusoft.saca.cloudpush.sdk.reconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.saca.cloudpush.sdk.http.WebSocketConnection;
import com.neusoft.saca.cloudpush.sdk.message.MessageType;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.utils.AppUtils;
import com.zalteto.cflac.server.PushChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

/** The push SDK's reconnect alarm, with the test as the SDK host that reconnects when it fires. */
@RunWith(AppTestRunner.class)
public class ReconnectServiceTest {
    private static final String ACTION_RECONNECT = "com.neusoft.saca.cloudpush.sdk.ACTION_RECONNECT";

    private final Context app = ScreenDriver.app();
    private final String token = AppUtils.getDeviceToken(app);
    private final String pushUrl = UrlBuilder.getSecondaryUrl() + "reg";
    /**
     * Replaced by the receiver on reconnect, so the lambdas read this field rather than a captured
     * local.
     */
    private WebSocketConnection connection;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void droppedChannelReconnectsOnTheAlarmAndGetsWhatWasPushedMeanwhile() {
        PushChannel server = AppTestRunner.server().push();
        connection = new WebSocketConnection(pushUrl, token);
        connection.start(false);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connection = new WebSocketConnection(pushUrl, token);
                connection.start(false);
            }
        }, new IntentFilter(ACTION_RECONNECT));

        assertTrue(ScreenDriver.waitFor(() -> server.isOnline(token), 5000));
        server.drop(token);
        // Waits until the connection itself has noticed the drop; heartbeat is false once it has
        // stopped.
        assertTrue(ScreenDriver.waitFor(() -> !connection.heartbeat(), 5000));
        // A service built with false as its second argument schedules the alarm; the second test
        // shows that true leaves none.
        new ReconnectService(app, false).run();
        // Pushed while nothing is connected, so it can only reach the device after the reconnect.
        long id = server.push(token, MessageType.TXT.value(), "离线时的推送");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // Due 60000 ms after now on the elapsed-realtime clock, the first delay.
        assertEquals(60000, alarm.triggerAtTime - SystemClock.elapsedRealtime());
        // Firing sends the reconnect broadcast to the receiver above, which swaps in and starts a
        // new connection.
        alarms().fireAlarm(alarm);
        assertTrue(ScreenDriver.waitFor(() -> connection.heartbeat(), 5000));
        assertTrue("not delivered after reconnecting",
                ScreenDriver.waitFor(() -> server.acked(token).equals(Collections.singletonList(id)), 5000));
        connection.stop();
    }

    @Test
    public void delayGrowsToFifteenMinutesAndStopOrNoNetworkLeavesNoAlarm() {
        ReconnectService service = new ReconnectService(app, false);
        // Each setInterval(0) call is expected to grow the delay; 20 calls are enough for it to
        // reach its 15-minute cap.
        for (int i = 0; i < 20; i++) {
            service.setInterval(0);
        }
        service.run();
        assertEquals(15 * 60000, alarms().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
        assertEquals(1, alarms().getScheduledAlarms().size());

        new ReconnectService(app, true).run();
        // Null here means this run also removed the alarm the previous service scheduled, not just
        // that it added none.
        assertNull(alarms().peekNextScheduledAlarm());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, a run of the same service leaves the alarm list empty.
        service.run();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
