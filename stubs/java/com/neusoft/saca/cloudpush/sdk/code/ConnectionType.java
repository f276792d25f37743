// Stand-in for the cloud-push SDK's ConnectionType (the SDK's jar is not available): what a successful
// connection event reports.
package com.neusoft.saca.cloudpush.sdk.code;

public enum ConnectionType {
    CONNECTION
}
