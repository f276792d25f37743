// Stand-in for the Cordova web host's plug-in API: the page-side callback of one plug-in call.
package org.apache.cordova;

public class CallbackContext {

    private final String callbackId;

    public CallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
