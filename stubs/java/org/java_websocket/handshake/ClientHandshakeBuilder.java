// Stand-in for the Java-WebSocket library's ClientHandshakeBuilder (1.3.0 API): the request path
// and the headers of the opening handshake.
package org.java_websocket.handshake;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A concrete class in this stub, unlike Java-WebSocket, where ClientHandshakeBuilder is an
 * interface that HandshakeImpl1Client implements.
 */
public class ClientHandshakeBuilder {
    private String resourceDescriptor = "/";
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void setResourceDescriptor(String resourceDescriptor) {
        this.resourceDescriptor = resourceDescriptor;
    }

    public String getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void put(String name, String value) {
        headers.put(name, value);
    }

    public String getFieldValue(String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return "";
    }

    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(headers);
    }
}
