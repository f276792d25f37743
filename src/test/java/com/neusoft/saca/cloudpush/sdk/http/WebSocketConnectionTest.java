/*
 * Starts a WebSocketConnection directly with the device token and the push URL built from
 * UrlBuilder's secondary URL, and records everything its listener reports in a blocking queue. The
 * first test follows a session from connect through a pushed notification, its receipt and one
 * heartbeat, to a stop that must report nothing. The second test drops the device on the server
 * and expects an error report and a stopped connection. Each step waits up to five seconds for the
 * next report in order, so an unexpected extra report shows up as a wrong value in a later
 * assertion.
 */
package com.neusoft.saca.cloudpush.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.saca.cloudpush.sdk.Exception.ConnectionException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;
import com.neusoft.saca.cloudpush.sdk.message.MessageType;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.utils.AppUtils;
import com.zalteto.cflac.server.PushChannel;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The push channel, started as the push SDK's host starts it, against the replacement server. */
@RunWith(AppTestRunner.class)
public class WebSocketConnectionTest {

    /** the SDK host's listener: what the connection reports */
    static class Events implements OnConnectionListener {
        /**
         * A thread-safe queue, so reports added from any thread reach the polling test thread in
         * arrival order.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onPushMessage(String message) {
            events.add(message);
        }

        @Override
        public void onSuccessful(ConnectionType type) {
            // Reports the type's enum name, for example CONNECTION after a successful start.
            events.add(type.name());
        }

        @Override
        public void onPushError(ConnectionException e, String message) {
            // The prefix lets a test tell errors from pushed messages with startsWith.
            events.add("error " + message);
        }

        /**
         * Returns null when nothing arrives within five seconds, and the null then fails the
         * comparing assertion.
         */
        String next() throws InterruptedException {
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void pushedMessageArrivesIsAckedAndHeartbeatRunsUntilStopped() throws Exception {
        String token = AppUtils.getDeviceToken(ScreenDriver.app());
        PushChannel server = AppTestRunner.server().push();
        Events events = new Events();
        WebSocketConnection connection = new WebSocketConnection(UrlBuilder.getSecondaryUrl() + "reg", token);
        // Set before start so the connect report cannot be missed.
        connection.onConnectionListener = events;
        connection.start(false);
        assertEquals("CONNECTION", events.next());
        assertTrue(connection.isConnected());
        // A connection that is connected on the client side is not necessarily recorded by the
        // server yet, so the server's view is awaited separately.
        assertTrue(ScreenDriver.waitFor(() -> server.isOnline(token), 5000));

        long id = server.push(token, MessageType.NOTIFICATION.value(), "会议通知：明天九点开会");
        // The pushed message is JSON, with the type code under T and the content under C.
        JsonObject message = JsonParser.parseString(events.next()).getAsJsonObject();
        assertEquals(MessageType.NOTIFICATION, MessageType.valueOf(message.get("T").getAsInt()));
        assertEquals("会议通知：明天九点开会", message.get("C").getAsString());
        assertTrue("no receipt", ScreenDriver.waitFor(() -> server.acked(token).equals(Collections.singletonList(id)), 5000));

        // heartbeat returns true while connected, and the server should then count exactly one
        // ping.
        assertTrue(connection.heartbeat());
        // sendAck is expected to return 0 once the receipt above has gone out.
        assertEquals(0, connection.sendAck());
        assertTrue("no heartbeat ping", ScreenDriver.waitFor(() -> server.pings(token) == 1, 5000));

        connection.stop();
        assertTrue(connection.isStoped());
        // Once stopped, heartbeat reports false.
        assertFalse(connection.heartbeat());
        assertTrue(ScreenDriver.waitFor(() -> !server.isOnline(token), 5000));
        // a normal close is no error for the host
        assertTrue(events.events.isEmpty());
    }

    @Test
    public void lostConnectionIsReportedToTheHost() throws Exception {
        String token = AppUtils.getDeviceToken(ScreenDriver.app());
        Events events = new Events();
        WebSocketConnection connection = new WebSocketConnection(UrlBuilder.getSecondaryUrl() + "reg", token);
        connection.onConnectionListener = events;
        connection.start(false);
        assertEquals("CONNECTION", events.next());
        // the server drops only a device it has recorded
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().push().isOnline(token), 5000));

        // Dropped from the server side, which the connection must report to its listener as an
        // error.
        AppTestRunner.server().push().drop(token);
        assertTrue(events.next().startsWith("error "));
        // The connection stops after the error without the test calling stop.
        assertTrue(ScreenDriver.waitFor(connection::isStoped, 5000));
        assertFalse(connection.heartbeat());
    }
}
