// Stand-in for the Java-WebSocket library's Draft_10 (hybi-10): same framing as RFC 6455,
// announced as protocol version 8.
package org.java_websocket.drafts;

public class Draft_10 extends Draft {

    @Override
    protected String getVersion() {
        return "8";
    }
}
