// Stand-in for the cloud-push SDK's ConnectionException (the SDK's jar is not available): a failed push
// connection.
package com.neusoft.saca.cloudpush.sdk.Exception;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
