/*
 * Checks that the screen-share service builds its media projection from the capture grant held by
 * the share manager. It also checks that the service releases the projection when it is destroyed
 * or when the app's task is removed. A fake binder stands in for the system's projection token and
 * records each transaction code, so the order of the start and stop calls can be asserted.
 */
package com.belrozo.videobox.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.belrozo.videobox.sdk.SipShareManager;
import com.neusoft.snap.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ScreenShareServiceTest {
    /**
     * These are the transaction codes the fake token records: the first call-transaction code for
     * start and the next one for stop.
     */
    private static final int START = IBinder.FIRST_CALL_TRANSACTION;
    private static final int STOP = IBinder.FIRST_CALL_TRANSACTION + 1;

    /** the system's projection token of a capture grant; records the calls the projection makes */
    static class ProjectionToken extends Binder {
        final List<Integer> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            calls.add(code);
            // The no-exception header is written only when a reply is wanted, so the caller can
            // read the reply. Returning true marks the call as handled.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }

    /**
     * Puts an Intent into the share manager singleton. The Intent carries a fresh token under the
     * projection extra key, which is where the service looks when it is created.
     */
    private static ProjectionToken grantCapture() {
        ProjectionToken token = new ProjectionToken();
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        SipShareManager.getInstance().setIntent(new Intent().putExtras(extras));
        return token;
    }

    @Test
    public void shareSessionRunsOnTheGrantedProjectionUntilTheServiceStops() {
        ProjectionToken token = grantCapture();
        ServiceController<ScreenShareService> controller = Robolectric.buildService(ScreenShareService.class).create();
        assertNotNull(ScreenShareService.getMediaProjection());
        assertEquals(Arrays.asList(START), token.calls);
        controller.destroy();
        assertEquals(Arrays.asList(START, STOP), token.calls);
        assertNull(ScreenShareService.getMediaProjection());

        // the grant was used up: a new start has no projection
        Robolectric.buildService(ScreenShareService.class).create().destroy();
        assertNull(ScreenShareService.getMediaProjection());

        // closing the app's task ends the share and the service
        ProjectionToken second = grantCapture();
        ScreenShareService service = Robolectric.buildService(ScreenShareService.class).create().get();
        // Passing null is enough here, because the service stops the projection and itself without
        // reading the intent.
        service.onTaskRemoved(null);
        assertEquals(Arrays.asList(START, STOP), second.calls);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
