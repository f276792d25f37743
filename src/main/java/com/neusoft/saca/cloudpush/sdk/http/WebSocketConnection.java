/*
 * Wraps a WebSocket client behind the push connection interface. The constructors turn the push
 * server's HTTP registration URL into a WebSocket URL. start() builds a client whose callbacks
 * pass received messages, opens, abnormal closes and errors to the inherited onConnectionListener,
 * and it answers each message with an acknowledgement carrying that message's MsgId. isStoped,
 * isConnected and heartbeat all read the current client and treat a null client as not connected,
 * so they only mean something after start().
 */
package com.neusoft.saca.cloudpush.sdk.http;

import com.neusoft.saca.cloudpush.sdk.Exception.ConnectionException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.java_cp_websocket.a.a;
import org.java_cp_websocket.c.h;

/**
 * 描述：webSocket连接
 */
public class WebSocketConnection extends BaseConnection implements PushConnection {

    private static final String TAG = "WebSocketConnection";

    /**
     * Stays null until pushConnect assigns it, which is why every status method checks for null
     * first.
     */
    private a ws_client;

    private Calendar heartbeatTime = Calendar.getInstance();

    public WebSocketConnection(String pushServerURL) {
        super();
        initWs(pushServerURL);
    }

    public WebSocketConnection(String pushServerURL, String deviceToken) {
        super();
        initWs(pushServerURL);
        super.deviceToken = deviceToken;
    }

    public WebSocketConnection(String pushServerURL, String deviceToken, String verifyCode) {
        super();
        initWs(pushServerURL);
        super.deviceToken = deviceToken;
        super.verifyCode = verifyCode;
    }

    private void initWs(String pushServerURL) {
        if(pushServerURL!=null) {
            url = pushServerURL.replace("http://", "ws://").replace("https://", "wss://").replace("/reg", "/websocket");
        }
    }

    @Override
    public void start(boolean connected) {
        CPLog.d(TAG, "start: "+url);
        // The result is only logged; failures reach callers through the listener callbacks or the
        // log.
        boolean result = pushConnect();

        CPLog.d(TAG, "result=" + result);
    }

    /**
     * 执行WebSocket连接动作
     */
    private boolean pushConnect() {
        try {
            CPLog.d(TAG, "start: "+url);
            // The URL goes through getPushServerURL before parsing; a URISyntaxException skips
            // building the client and returns false.
            ws_client = new a(new URI(getPushServerURL(url))) {

                @Override
                public void onMessage(String message) {
                    // The listener is notified before the acknowledgement is sent, so it sees the
                    // message even when the ack fails.
                    onPushMessage(onConnectionListener, message);
                    CPLog.d(TAG, "onMessage recv msg: " + message);

                    //回执消息
                    try {
                        // Only the length of the prefix is skipped; its text is not checked. For
                        // {"MsgId":123,"T":1} the rest is 123,"T":1} and "msgid:123" is sent. A
                        // message shorter than the prefix, or with no comma after it, throws a
                        // StringIndexOutOfBoundsException, which is caught below, so no ack is
                        // sent.
                        String rest = message.substring("{\"MsgId\":".length());
                        this.send("msgid:" + rest.substring(0, rest.indexOf(",")));
                    } catch(IndexOutOfBoundsException e) {
                        CPLog.e(TAG, "onMessage recv msg error: " + message, e);
                    }
                }

                @Override
                public void onOpen(h handshakedata) {
                    CPLog.d(TAG, "onOpen recv msg: " + getURI());
                    onSuccessful(onConnectionListener, ConnectionType.CONNECTION);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // The listener hears only about non-1000 closes; a normal close is just
                    // logged.
                    if (code == 1000) {
                        // Normal Close (Normal non-error situation.)
                        CPLog.d(TAG, "normal onClose: " + getURI() + "; Code: " + code + " " + reason);
                    } else {
                        CPLog.d(TAG, "except onClose: "    + getURI() + "; Code: " + code + " " + reason);
                        String errMsg = "websocket Code: " + code + " " + reason;
                        onPushError(onConnectionListener,
                                new ConnectionException(errMsg), errMsg);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    String errMsg = "socket connect to server error: " + url;
                    CPLog.e(TAG, "onOpen recv msg: ", ex);
                    // The ConnectionException carries the exception's own message, while errMsg
                    // names the URL that failed.
                    onPushError(onConnectionListener, new ConnectionException(ex.getMessage()), errMsg);
                }
            };

            // An interruption is only printed and the method still returns true, so true means the
            // client was built, not that it opened.
            try {
                ws_client.connectBlocking();
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return true;

        } catch (URISyntaxException e) {
            CPLog.e(TAG, "url: " + url + " is not a valid WebSocket URI");
            return false;
        }
    }

    @Override
    public boolean isStoped() {
        if (ws_client != null)
            return ws_client.isClosed();
        else
            return true;
    }

    @Override
    public int sendAck() {
        // A ping goes out only when a client exists; the return value is 0 in every case.
        if (ws_client != null)
            ws_client.sendPing();
        return 0;
    }

    @Override
    public boolean heartbeat() {
        // Nothing is sent here; the result reflects only the client's open state.
        if (ws_client == null || ! ws_client.isOpen()) {
            CPLog.d(TAG, "websocket is closed. ");
            return false;
        }

        return true;
    }

    @Override
    public void stop() {
        if (ws_client != null) {
            CPLog.d(TAG, "close websocket connect");
            try {
                // The reference is kept after closing, so later isStoped and isConnected calls
                // read the closed client.
                ws_client.closeBlocking();
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean isConnected() {
        if (ws_client != null)
            return ws_client.isOpen();
        else
            return false;
    }
}
