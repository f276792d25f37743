// Stand-in for the Java-WebSocket library's Draft (1.3.0 API): the protocol version of the opening
// handshake. postProcessHandshakeRequestAsClient(handshake) adds the RFC 6455 headers and is the
// hook subclasses override to add their own (the IM client adds its cookie header there).
package org.java_websocket.drafts;

import android.util.Base64;

import org.java_websocket.handshake.ClientHandshakeBuilder;

import java.security.SecureRandom;

public abstract class Draft {

    /** Sec-WebSocket-Version sent in the handshake */
    protected String getVersion() {
        return "13";
    }

    public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder handshakedata) {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        handshakedata.put("Upgrade", "websocket");
        handshakedata.put("Connection", "Upgrade");
        handshakedata.put("Sec-WebSocket-Key", Base64.encodeToString(key, Base64.NO_WRAP));
        handshakedata.put("Sec-WebSocket-Version", getVersion());
        return handshakedata;
    }
}
