// Stand-in for the cloud-push SDK's connection listener (the SDK's jar is not available): what a push
// connection reports to the push service.
package com.neusoft.saca.cloudpush.sdk.http;

import com.neusoft.saca.cloudpush.sdk.Exception.ConnectionException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;

public interface OnConnectionListener {
    void onPushMessage(String message);

    void onSuccessful(ConnectionType type);

    void onPushError(ConnectionException e, String message);
}
