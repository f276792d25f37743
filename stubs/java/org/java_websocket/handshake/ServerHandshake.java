// Stand-in for the Java-WebSocket library's ServerHandshake (1.3.0 API): status and headers of the
// server's 101 reply.
package org.java_websocket.handshake;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A concrete class with a public constructor in this stub, unlike Java-WebSocket, where
 * ServerHandshake is an interface.
 */
public class ServerHandshake {
    private final int httpStatus;
    private final String httpStatusMessage;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public ServerHandshake(int httpStatus, String httpStatusMessage) {
        this.httpStatus = httpStatus;
        this.httpStatusMessage = httpStatusMessage;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getHttpStatusMessage() {
        return httpStatusMessage;
    }

    public void put(String name, String value) {
        headers.put(name.toLowerCase(), value);
    }

    public String getFieldValue(String name) {
        String value = headers.get(name.toLowerCase());
        return value == null ? "" : value;
    }
}
