// Stand-in for the Java-WebSocket library's Draft_75; this stand-in speaks RFC 6455 for it.
package org.java_websocket.drafts;

/**
 * The library's Draft_75 sends no Sec-WebSocket-Key or Sec-WebSocket-Version header.
 */
public class Draft_75 extends Draft {
}
