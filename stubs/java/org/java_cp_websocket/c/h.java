// Stand-in for the push SDK's websocket library (package org.java_cp_websocket, obfuscated; its jar is
// not available): c.h is the server's handshake answer.
package org.java_cp_websocket.c;

import java.util.Map;

public class h {
    private final int httpStatus;
    private final Map<String, String> fields;

    public h(int httpStatus, Map<String, String> fields) {
        this.httpStatus = httpStatus;
        this.fields = fields;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * A response header by its name in lower case; null when absent.
     */
    public String getFieldValue(String name) {
        return fields.get(name.toLowerCase());
    }
}
