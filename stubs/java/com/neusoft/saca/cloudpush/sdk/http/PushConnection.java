// Stand-in for the cloud-push SDK's PushConnection (the SDK's jar is not available): a connection to
// the push server.
package com.neusoft.saca.cloudpush.sdk.http;

public interface PushConnection {
    void start(boolean connected);

    void stop();

    boolean isStoped();

    boolean isConnected();

    /** returns 0 */
    int sendAck();

    /** the connection is still open */
    boolean heartbeat();
}
