// Stand-in for the Java-WebSocket library's connection (what the client's getConnection() returns):
// the ready state of one client connection.
package org.java_websocket;

public class WebSocket {

    public enum READYSTATE {
        NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED
    }

    private volatile READYSTATE readyState = READYSTATE.NOT_YET_CONNECTED;

    public READYSTATE getReadyState() {
        return readyState;
    }

    public void setReadyState(READYSTATE readyState) {
        this.readyState = readyState;
    }

    public boolean isConnecting() {
        return readyState == READYSTATE.CONNECTING;
    }

    public boolean isOpen() {
        return readyState == READYSTATE.OPEN;
    }

    public boolean isClosing() {
        return readyState == READYSTATE.CLOSING;
    }

    public boolean isClosed() {
        return readyState == READYSTATE.CLOSED;
    }
}
