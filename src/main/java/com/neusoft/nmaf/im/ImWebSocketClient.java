/*
 * Builds WebSocket clients for an IM server. Each client sends the stored cookies in its opening
 * handshake and passes socket events on to a callback that the caller supplies. Each
 * createDraftNNClient method picks a protocol draft whose handshake hook adds a "cookie" header
 * built from the cookie list, records the builder and then hands off to the library. createClient
 * wraps that draft in a WebSocketClient bound to the URI held at that moment. The URI is read when
 * the client is built, while the cookies are read only when the handshake is sent.
 */
package com.neusoft.nmaf.im;

import java.net.URI;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.drafts.Draft_75;
import org.java_websocket.drafts.Draft_76;
import org.java_websocket.handshake.ClientHandshakeBuilder;
import org.java_websocket.handshake.ServerHandshake;

public class ImWebSocketClient {

    /**
     * Target address given to every client built afterwards; changing it does not affect clients
     * already created.
     */
    private URI uri = null;
    /**
     * Read lazily by buildCookieHeader during each handshake, so replacing the list before
     * connecting changes the header that is sent.
     */
    private List<Cookie> cookies = null;
    /**
     * Holds the last handshake builder seen by any draft hook, written through setHandshake.
     */
    private ClientHandshakeBuilder handshake = null;

    /**
     * Receives the four socket events that the client from createClient forwards unchanged;
     * onClose gets the library's close code, reason and remote flag.
     */
    public interface WebSocketCallback {
        void onOpen();

        void onClose(int i, String s, boolean flag);

        void onMessage(String s);

        void onError(Exception e);

    }

    /**
     * Takes the address from Constant.getWebsocketUrl(); URI.create throws
     * IllegalArgumentException if that string is not a valid URI.
     */
    public ImWebSocketClient(List<Cookie> cookies) {
        this(URI.create(getServerUri()), cookies);
    }

    public ImWebSocketClient(URI uri, List<Cookie> cookies) {
        setUri(uri);
        setCookies(cookies);
    }

    /**
     * The override runs when the library prepares the client handshake, so the cookie header
     * reflects the cookie list at connect time rather than at creation time; the other three draft
     * methods repeat the same hook.
     */
    public WebSocketClient createDraft17Client(final WebSocketCallback callback) {
        return createClient(new Draft_17() {

            @Override
            public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder handshakedata) {
                handshakedata.put("cookie", buildCookieHeader());
                setHandshake(handshakedata);
                return super.postProcessHandshakeRequestAsClient(handshakedata);
            }

        }, callback);
    }


    public WebSocketClient createDraft10Client(final WebSocketCallback callback) {
        return createClient(new Draft_10() {

            @Override
            public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder handshakedata) {

                handshakedata.put("cookie", buildCookieHeader());
                setHandshake(handshakedata);
                return super.postProcessHandshakeRequestAsClient(handshakedata);
            }

        }, callback);
    }

    public WebSocketClient createDraft75Client(final WebSocketCallback callback) {
        return createClient(new Draft_75() {

            @Override
            public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder handshakedata) {

                handshakedata.put("cookie", buildCookieHeader());
                setHandshake(handshakedata);
                return super.postProcessHandshakeRequestAsClient(handshakedata);
            }

        }, callback);
    }

    public WebSocketClient createDraft76Client(final WebSocketCallback callback) {
        return createClient(new Draft_76() {

            @Override
            public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder handshakedata) {

                handshakedata.put("cookie", buildCookieHeader());
                setHandshake(handshakedata);
                return super.postProcessHandshakeRequestAsClient(handshakedata);
            }

        }, callback);
    }

    /**
     * The returned client is not connected yet, so the caller must start it. The callback must be
     * non-null because every event calls it directly.
     */
    protected WebSocketClient createClient(final Draft draft, final WebSocketCallback callback) {

        return new WebSocketClient(uri, draft) {

            @Override
            public void onOpen(ServerHandshake serverHandshake) {

                callback.onOpen();
            }

            @Override
            public void onMessage(String s) {

                callback.onMessage(s);
            }

            @Override
            public void onError(Exception e) {

                callback.onError(e);
            }

            @Override
            public void onClose(int i, String s, boolean flag) {

                callback.onClose(i, s, flag);
            }
        };
    }


    /**
     * Joins cookies whose path contains "snap-app-im" as name=value; pairs, then replaces the
     * final character with ']'. For example, matching cookies a=1 and b=2 give "[a=1;b=2]". A null
     * list gives an empty string.
     */
    private String buildCookieHeader() {
        if (cookies != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            for (Cookie cookie : cookies) {
                if (cookie.getPath().indexOf("snap-app-im") > -1) {
                    sb.append(cookie.getName());
                    sb.append("=");
                    sb.append(cookie.getValue());
                    sb.append(";");
                }
            }
            return sb.replace(sb.length() - 1, sb.length(), "]").toString();
        }
        return "";
    }


    private static String getServerUri() {

        return Constant.getWebsocketUrl();
    }

    public void setCookies (List<Cookie> cookies) {
        this.cookies = cookies;
    }

    public void setUri (URI uri) {
        this.uri = uri;
    }

    /**
     * Called from inside the draft hooks on the library's handshake path, not by user code in the
     * usual flow.
     */
    public void setHandshake (ClientHandshakeBuilder handshake) {
        this.handshake = handshake;
    }

}
