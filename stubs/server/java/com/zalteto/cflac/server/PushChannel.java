/*
 * Replacement of the app's backend (stubs/server): the cloud-push channel at the secondary URL
 * (UrlBuilder.getSecondaryUrl(), ".../CloudPushANC/"). The push SDK's WebSocketConnection turns its
 * ".../reg" address into ".../websocket?DT=<device token>[&VC=<verify code>]"; a device is registered
 * by its token when it connects there. A message pushed to a device goes out as
 * {"MsgId":n,"T":<MessageType value>,"C":<content>} and is kept until the device's receipt
 * "msgid:n" comes back, so one pushed while the device is away arrives when it connects again.
 * Heartbeat pings are answered with pongs by the websocket.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushChannel {
    static final String PATH = "/CloudPushANC/websocket";

    private static final class Device {
        WebSocket ws;
        final Map<Long, String> unacked = new LinkedHashMap<>();
        final List<Long> acked = new ArrayList<>();
    }

    private final Map<String, Device> devices = new HashMap<>();
    private long nextId = 1;

    /** Runs on the connection's thread until the device's socket closes. */
    void serve(Socket socket, InputStream in, Map<String, String> headers, String target) throws IOException {
        String token = query(target, "DT");
        if (token == null) {
            WebSocket.reject(socket, 400, "Bad Request");
            return;
        }
        WebSocket ws = new WebSocket(socket, in);
        ws.accept(headers.getOrDefault("sec-websocket-key", ""));
        Device d;
        synchronized (this) {
            d = devices.computeIfAbsent(token, k -> new Device());
            if (d.ws != null) {
                d.ws.close();
            }
            d.ws = ws;
            for (String m : d.unacked.values()) {
                ws.sendText(m);
            }
        }
        try {
            String text;
            while ((text = ws.readText()) != null) {
                if (text.startsWith("msgid:")) {
                    synchronized (this) {
                        Long id = Long.valueOf(text.substring("msgid:".length()).trim());
                        if (d.unacked.remove(id) != null) {
                            d.acked.add(id);
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            // the device went away or sent no receipt the channel knows
        } finally {
            synchronized (this) {
                if (d.ws == ws) {
                    d.ws = null;
                }
            }
            ws.close();
        }
    }

    private static String query(String target, String name) {
        int q = target.indexOf('?');
        if (q < 0) {
            return null;
        }
        for (String pair : target.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // ---- for tests acting as the push operator ----

    /** Pushes a message of the given MessageType value to the device; returns its MsgId. */
    public synchronized long push(String deviceToken, int type, String content) {
        long id = nextId++;
        JsonObject m = new JsonObject();
        m.addProperty("MsgId", id);
        m.addProperty("T", type);
        m.addProperty("C", content);
        String text = Json.GSON.toJson(m);
        Device d = devices.computeIfAbsent(deviceToken, k -> new Device());
        d.unacked.put(id, text);
        if (d.ws != null) {
            try {
                d.ws.sendText(text);
            } catch (IOException e) {
                // kept: it goes out when the device connects again
            }
        }
        return id;
    }

    public synchronized boolean isOnline(String deviceToken) {
        Device d = devices.get(deviceToken);
        return d != null && d.ws != null;
    }

    /** The MsgIds the device has sent receipts for, in order. */
    public synchronized List<Long> acked(String deviceToken) {
        Device d = devices.get(deviceToken);
        return d == null ? new ArrayList<Long>() : new ArrayList<>(d.acked);
    }

    /** Heartbeat pings received on the device's current connection. */
    public synchronized int pings(String deviceToken) {
        Device d = devices.get(deviceToken);
        return d == null || d.ws == null ? 0 : d.ws.pings;
    }

    /** Drops the device's connection without a close frame, as a lost network does. */
    public synchronized void drop(String deviceToken) {
        Device d = devices.get(deviceToken);
        if (d != null && d.ws != null) {
            d.ws.close();
        }
    }
}
