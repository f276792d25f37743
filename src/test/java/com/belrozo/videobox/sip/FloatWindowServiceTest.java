/*
 * Checks the floating call window service. While a call is connected the window shows a running
 * call time. A click on the window opens the in-call screen and stops the service, and the end of
 * the last call stops any floating window that is open.
 */
package com.belrozo.videobox.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrozo.videobox.sip.server.SipCallManager;
import com.belrozo.videobox.view.sip.SipInCallActivity;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppTestRunner.class)
public class FloatWindowServiceTest {

    @Test
    public void floatingCallWindowCountsTheCallAndOpensTheCallScreen() {
        // a phone call is connected when the call screen goes to the background
        SipCallManager.getInstance().onCallStatusUpdate("call-1", SipCallManager.STATUS_CONNECTED);
        // startCommand(0, 1) passes no flags and start id 1. settle(2500) then lets the time
        // view's updates run before its text is checked.
        ServiceController<FloatWindowService> controller = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        FloatWindowService service = controller.get();
        ScreenDriver.settle(2500);
        assertFalse(service.timeView.getText().toString().isEmpty());

        service.floatView.performClick();
        Intent next = shadowOf(ScreenDriver.app()).getNextStartedActivity();
        assertEquals(SipInCallActivity.class.getName(), next.getComponent().getClassName());
        // The click both starts the in-call activity and stops the service, so the window does not
        // outlive the hand-off.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();

        // the last call ending also closes a floating window
        FloatWindowService again = Robolectric.buildService(FloatWindowService.class).create().get();
        // Ends the same call id that was marked connected above, which leaves no call, and the
        // second service stops itself in response.
        SipCallManager.getInstance().onCallTerminate("call-1", 0);
        assertTrue(shadowOf(again).isStoppedBySelf());
    }
}
