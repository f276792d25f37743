// Stand-in for the obfuscated Java-WebSocket library's drafts.b, its Draft_75; this stand-in speaks RFC 6455 for it.
package org.java_websocket.drafts;

public class b extends Draft {
}
