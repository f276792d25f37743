// Stand-in for the Java-WebSocket library's DefaultSSLWebSocketClientFactory (1.3.0 API):
// the SSLContext a wss:// client opens its socket with.
package org.java_websocket.client;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;

public class DefaultSSLWebSocketClientFactory {
    private final SSLContext sslContext;

    public DefaultSSLWebSocketClientFactory(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    Socket createSocket(String host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }
}
