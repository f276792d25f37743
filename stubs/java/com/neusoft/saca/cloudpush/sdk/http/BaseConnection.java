// Stand-in for the cloud-push SDK's BaseConnection (the SDK's jar is not available): the push server's
// address, the device's credentials and the listener a connection reports to.
package com.neusoft.saca.cloudpush.sdk.http;

import android.net.Uri;

import com.neusoft.saca.cloudpush.sdk.Exception.ConnectionException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;

public abstract class BaseConnection {
    protected String url;
    protected String deviceToken;
    protected String verifyCode;
    protected OnConnectionListener onConnectionListener;

    public void setOnConnectionListener(OnConnectionListener listener) {
        this.onConnectionListener = listener;
    }

    /**
     * url with the device token (DT) and verify code (VC) added as query parameters.
     */
    protected String getPushServerURL(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (deviceToken != null) {
            builder.appendQueryParameter("DT", deviceToken);
        }
        if (verifyCode != null) {
            builder.appendQueryParameter("VC", verifyCode);
        }
        return builder.build().toString();
    }

    protected void onPushMessage(OnConnectionListener listener, String message) {
        if (listener != null) {
            listener.onPushMessage(message);
        }
    }

    protected void onSuccessful(OnConnectionListener listener, ConnectionType type) {
        if (listener != null) {
            listener.onSuccessful(type);
        }
    }

    protected void onPushError(OnConnectionListener listener, ConnectionException e, String message) {
        if (listener != null) {
            listener.onPushError(e, message);
        }
    }
}
