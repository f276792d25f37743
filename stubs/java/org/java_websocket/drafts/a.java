// Stand-in for the obfuscated Java-WebSocket library's drafts.a, its Draft_17 (RFC 6455, version 13).
package org.java_websocket.drafts;

public class a extends Draft {
}
