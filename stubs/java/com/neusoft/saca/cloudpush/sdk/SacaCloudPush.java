// Stand-in for the cloud-push SDK's SacaCloudPush entry (the SDK's jar is not available): the device's
// push id, registering with the push service (the SDK's own WebSocketConnection to the push channel,
// reopened through ReconnectService's ACTION_RECONNECT alarm when it is lost), and leaving it.
package com.neusoft.saca.cloudpush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.neusoft.saca.cloudpush.sdk.Exception.ConnectionException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;
import com.neusoft.saca.cloudpush.sdk.http.OnConnectionListener;
import com.neusoft.saca.cloudpush.sdk.http.WebSocketConnection;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.reconnect.ReconnectService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SacaCloudPush {
    private static final String TAG = "SacaCloudPush";
    private static final String PREFS = "saca_cloud_push";
    private static final String KEY_UDID = "udid";
    private static final String ACTION_RECONNECT = "com.neusoft.saca.cloudpush.sdk.ACTION_RECONNECT";

    /** What the app is handed for each pushed message: its text. */
    public interface OnMessageListener {
        void onMessage(String content);
    }

    private static String pushUrl;
    private static OnMessageListener messageListener;
    private static WebSocketConnection connection;
    private static BroadcastReceiver reconnectReceiver;
    private static Context receiverContext;

    /**
     * The device's push id: made once and kept for the life of the installation.
     */
    public static synchronized String getUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }

    /**
     * Registers the device, under its udid, with the push service at serverUrl in place of an earlier
     * registration: opens the push channel and hands each pushed message to listener. A lost channel
     * sets ReconnectService's alarm, whose ACTION_RECONNECT opens it again.
     */
    public static synchronized void register(Context context, String serverUrl, OnMessageListener listener) {
        unRegister(context, serverUrl, false);
        final Context app = context.getApplicationContext();
        pushUrl = serverUrl;
        messageListener = listener;
        receiverContext = app;
        reconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                open(app);
            }
        };
        app.registerReceiver(reconnectReceiver, new IntentFilter(ACTION_RECONNECT));
        open(app);
    }

    private static synchronized void open(final Context app) {
        if (connection != null) {
            connection.stop();
        }
        final WebSocketConnection c = new WebSocketConnection(pushUrl + "reg", getUdid(app));
        c.setOnConnectionListener(new OnConnectionListener() {
            @Override
            public void onPushMessage(String message) {
                try {
                    messageListener.onMessage(new JSONObject(message).optString("C"));
                } catch (JSONException e) {
                    CPLog.e(TAG, "not a push message: " + message, e);
                }
            }

            @Override
            public void onSuccessful(ConnectionType type) {
            }

            @Override
            public void onPushError(ConnectionException e, String message) {
                new ReconnectService(app, false).run();
            }
        });
        connection = c;
        new Thread(new Runnable() {
            @Override
            public void run() {
                c.start(false);
            }
        }, TAG).start();
    }

    /**
     * Leaves the push service at serverUrl: the reconnect alarm is cancelled and the push channel
     * closed. flag is not used by this stand-in.
     */
    public static synchronized void unRegister(Context context, String serverUrl, boolean flag) {
        CPLog.d(TAG, "unRegister " + getUdid(context) + " from " + serverUrl);
        if (reconnectReceiver != null) {
            try {
                receiverContext.unregisterReceiver(reconnectReceiver);
            } catch (IllegalArgumentException e) {
                // registered with an application that is gone (a test host starts a new one)
            }
            reconnectReceiver = null;
        }
        new ReconnectService(context, true).run();
        if (connection != null) {
            connection.stop();
            connection = null;
        }
    }
}
