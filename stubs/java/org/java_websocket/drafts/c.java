// Stand-in for the obfuscated Java-WebSocket library's drafts.c, its Draft_76; this stand-in speaks RFC 6455 for it.
package org.java_websocket.drafts;

public class c extends Draft {
}
