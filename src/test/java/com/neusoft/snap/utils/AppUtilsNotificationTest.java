/*
 * Sends one push message through AppUtils.showNotification and checks both effects: a single
 * posted notification carrying the message text, and a badge-count broadcast carrying the push's
 * badge number. The broadcast is found by scanning every intent the app sent and keeping the last
 * one with the badge action.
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
import com.neusoft.snap.utils.badge.launcher.DefaultBadger;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** A push message from another user is posted as a notification and sets the launcher badge. */
@RunWith(AppTestRunner.class)
public class AppUtilsNotificationTest {

    @Test
    public void pushMessageIsNotifiedWithBadge() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        AppUtils.PushMessage push = new AppUtils.PushMessage();
        push.setContent("李四：明天开会");
        push.setSender("lisi");
        // The push points at a page on the test server, built from its base URL.
        push.setUrl(AppTestRunner.server().baseUrl() + "/co/microinfo/index");
        push.setBadge(3);
        // The second argument is false here.
        AppUtils.showNotification(push, false);

        NotificationManager nm = (NotificationManager) ScreenDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected, so a duplicate post fails the test.
        assertEquals(1, shown.size());
        assertEquals("李四：明天开会", shadowOf(shown.get(0)).getContentText().toString());
        Intent badge = null;
        // The last matching broadcast wins, so an earlier badge update does not hide the newest
        // count.
        for (Intent sent : shadowOf(ScreenDriver.app()).getBroadcastIntents()) {
            if (DefaultBadger.ACTION_BADGE_COUNT_UPDATE.equals(sent.getAction())) {
                badge = sent;
            }
        }
        // If no badge broadcast was sent, badge is still null and this line throws instead of
        // failing an assertion.
        assertEquals(3, badge.getIntExtra(DefaultBadger.EXTRA_BADGE_COUNT, 0));
    }
}
