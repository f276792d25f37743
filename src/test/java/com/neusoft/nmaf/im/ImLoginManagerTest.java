/*
 * Walks the app from the splash screen through the guide pages and the login screen, then
 * exercises the cloud push channel that the login sets up against the shared server's push side.
 * The device token from AppUtils keys every check on the PushChannel: online state, pushed
 * messages and acknowledgements. Robolectric's notification and alarm manager shadows let the test
 * read the posted notification and fire its content intent. They also let it fire the SDK's
 * reconnect alarm by hand after the server drops the device. Logout at the end must take the
 * device offline.
 */
package com.neusoft.nmaf.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.neusoft.saca.cloudpush.sdk.message.MessageType;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.StartPathTest;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.utils.AppUtils;
import com.zalteto.cflac.R;
import com.zalteto.cflac.server.PushChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

/**
 * Login registers the device with the cloud push: a pushed message shows as a notification and is
 * acknowledged, the channel comes back on the reconnect alarm after it is lost, and logout closes it.
 */
@RunWith(AppTestRunner.class)
public class ImLoginManagerTest {

    @Test
    public void pushedMessageIsNotifiedUntilLogout() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver driver = new ScreenDriver();
        driver.start(SplashActivity.class);
        Activity guide = driver.followNext(3000);
        ((ViewGroup) guide.findViewById(R.id.ll)).getChildAt(3).performClick();
        // The 300 ms settle lets the main looper process the tap's work before the start button is
        // looked up and pressed.
        ScreenDriver.settle(300);
        guide.findViewById(R.id.start_btn).performClick();
        // The screen after the guide must offer the conversation button, whose tap starts the
        // login screen followed next.
        driver.followNext(3000).findViewById(R.id.btn_conversation).performClick();
        StartPathTest.logIn((LoginActivity) driver.followNext(3000), "zhangsan", "123456");
        // Waits up to 10 s for whatever the login starts, since the login chain runs over the
        // network first.
        driver.followNext(10000);
        // Waits until the loaded personal setting allows new-message notifications, because the
        // push below is checked through the notification it posts.
        assertTrue(ScreenDriver.waitFor(() -> UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgNotification(), 5000));

        String udid = AppUtils.getDeviceToken(ScreenDriver.app());
        PushChannel server = AppTestRunner.server().push();
        assertTrue("not registered", ScreenDriver.waitFor(() -> server.isOnline(udid), 5000));
        // The returned id is what the device's acknowledgement must echo back.
        long id = server.push(udid, MessageType.TXT.value(), "李四：明天开会");
        NotificationManager nm = (NotificationManager) ScreenDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one: a second notification for the same push would fail here.
        assertTrue("no notification", ScreenDriver.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 5000));
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("李四：明天开会", shadowOf(shown).getContentText().toString());
        shown.contentIntent.send();
        // nextStarted checks the current activity first and then the app, which is where a start
        // from a notification's intent lands.
        assertEquals(SplashActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        // The acked list must hold this id alone: one acknowledgement per push, none repeated.
        assertTrue("no receipt", ScreenDriver.waitFor(() -> server.acked(udid).equals(Collections.singletonList(id)), 5000));

        server.drop(udid);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ScreenDriver.app().getSystemService(Context.ALARM_SERVICE));
        // The server-side drop must lead to a scheduled reconnect alarm before it can be fired.
        assertTrue("no reconnect alarm", ScreenDriver.waitFor(() -> reconnectAlarm(alarms) != null, 5000));
        // Firing delivers the alarm's pending intent; the next check expects the device to be
        // online again as a result.
        alarms.fireAlarm(reconnectAlarm(alarms));
        assertTrue("not reconnected", ScreenDriver.waitFor(() -> server.isOnline(udid), 5000));

        ScreenDriver.logOut();
        assertTrue("still online", ScreenDriver.waitFor(() -> !server.isOnline(udid), 5000));
    }

    /**
     * Returns the first scheduled alarm whose pending intent carries the SDK's reconnect action,
     * or null; any other alarms the app sets are skipped.
     */
    private static ShadowAlarmManager.ScheduledAlarm reconnectAlarm(ShadowAlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            if ("com.neusoft.saca.cloudpush.sdk.ACTION_RECONNECT".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
