// Stand-in for the Java-WebSocket library's Draft_17 (RFC 6455, version 13).
package org.java_websocket.drafts;

public class Draft_17 extends Draft {
}
