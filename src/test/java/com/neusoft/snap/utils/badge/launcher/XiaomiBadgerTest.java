/*
 * Sets up a device whose manufacturer and home launcher are set through Robolectric's shadows,
 * then checks that badges reach the launcher as message-update broadcasts instead of
 * notifications. badgeTexts scans every broadcast the app sent, checks that each update names the
 * app's splash activity, and returns their texts in the order sent. The test sends a push badge,
 * then clears the count through BadgeManager, and reads the texts after each step.
 */
package com.neusoft.snap.utils.badge.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.badge.BadgeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** On a Xiaomi phone with MIUI's launcher, push badges go to the launcher as message-update broadcasts. */
@RunWith(AppTestRunner.class)
public class XiaomiBadgerTest {

    private static List<String> badgeTexts() {
        List<String> texts = new ArrayList<>();
        // The scan starts over on each call and covers every broadcast so far, so a later call
        // also returns the earlier texts.
        for (Intent sent : shadowOf(ScreenDriver.app()).getBroadcastIntents()) {
            if ("android.intent.action.APPLICATION_MESSAGE_UPDATE".equals(sent.getAction())) {
                // Every update must name the app's splash activity as its component, or the scan
                // fails at once.
                assertEquals(ScreenDriver.app().getPackageName() + "/com.neusoft.snap.activities.SplashActivity",
                        sent.getStringExtra("android.intent.extra.update_application_component_name"));
                texts.add(sent.getStringExtra("android.intent.extra.update_application_message_text"));
            }
        }
        return texts;
    }

    @Test
    public void pushBadgeAndLogoutClearReachTheMiuiLauncher() {
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName home = new ComponentName("com.miui.home", "com.miui.home.launcher.Launcher");
        ShadowPackageManager pm = shadowOf(ScreenDriver.app().getPackageManager());
        // A launcher activity is registered and given a filter for MAIN with the HOME and DEFAULT
        // categories, so it is what a home-screen lookup resolves to.
        pm.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, filter);
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");

        AppUtils.PushMessage push = new AppUtils.PushMessage();
        push.setContent("李四：明天开会");
        push.setSender("lisi");
        push.setBadge(5);
        // The badge count 5 is sent as the text "5".
        AppUtils.showNotification(push, false);
        assertEquals(1, badgeTexts().size());
        assertEquals("5", badgeTexts().get(0));
        // on Xiaomi the app posts no notification of its own
        NotificationManager nm = (NotificationManager) ScreenDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted here, only the broadcast.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // logging out clears the count
        BadgeManager.tryApplyBadge(ScreenDriver.app(), null, 0);
        // The cleared count arrives as an empty text, the second entry after the push's.
        assertEquals("", badgeTexts().get(1));
    }
}
