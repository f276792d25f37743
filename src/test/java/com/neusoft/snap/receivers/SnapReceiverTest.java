/*
 * Checks which command the main tabs' receiver sends to SnapService. The queue of started services
 * is drained first, so later reads see only what the receiver triggered. Three events are fired in
 * order: a connectivity broadcast with a network, the service's own destruction, and a
 * connectivity broadcast with no active network.
 */
package com.neusoft.snap.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.SnapService;
import com.neusoft.snap.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The main tabs' receiver restarts SnapService when the network comes back and when the service dies. */
@RunWith(AppTestRunner.class)
public class SnapReceiverTest {

    /**
     * Settles the main looper, then takes the next started-service intent. It asserts that the
     * intent targets SnapService and returns its CMD extra, or null when nothing was started.
     */
    private static String nextCommand() {
        ScreenDriver.settle(200);
        Intent started = shadowOf(ScreenDriver.app()).getNextStartedService();
        if (started == null) {
            return null;
        }
        assertEquals(SnapService.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("CMD");
    }

    @Test
    public void networkBackResetsAndServiceDeathRestartsIt() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        new ScreenDriver().start(MainTabActivity.class);
        // Empties the queue of services that the main tabs started while opening. Otherwise the
        // first nextCommand would read one of those instead of the receiver's command.
        while (shadowOf(ScreenDriver.app()).getNextStartedService() != null) {
            // what the start path started
        }

        // A connectivity broadcast while a network is active must produce a RESET command.
        ScreenDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("RESET", nextCommand());

        // Creating and then destroying the service runs its teardown, which must lead the receiver
        // to start it again with TICK.
        Robolectric.buildService(SnapService.class).create().destroy();
        assertEquals("TICK", nextCommand());

        // the network went away: nothing to reconnect
        shadowOf((ConnectivityManager) ScreenDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ScreenDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network, the broadcast must start no service at all, so nextCommand
        // returns null.
        assertNull(nextCommand());
    }
}
