// Stand-in for the obfuscated Java-WebSocket client library's SSL socket factory holder
// (org.java_websocket.a.a): the SSLContext a wss:// client opens its socket with.
package org.java_websocket.a;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;

public class a {
    private final SSLContext sslContext;

    public a(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    Socket createSocket(String host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }
}
