/*
 * Creating NotificationService is enough for it to post its alert; the test reads that alert from
 * the shadow notification manager by id and checks its title and the activity its tap opens.
 */
package com.neusoft.snap.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The alert service posts its alert, whose tap opens the main tabs. */
@RunWith(AppTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void alertOpensMainTabs() {
        // Only create is run, so the alert is posted from the service's creation and not from a
        // start command.
        Robolectric.buildService(NotificationService.class).create();
        NotificationManager nm = (NotificationManager) ScreenDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert is looked up under id 1; another id would return no notification.
        Notification alert = shadowOf(nm).getNotification(1);
        assertEquals("预警信息", shadowOf(alert).getContentTitle().toString());
        // The saved intent is the one the pending intent wraps, so its component is where a tap
        // leads.
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.class.getName(), tap.getComponent().getClassName());
    }
}
