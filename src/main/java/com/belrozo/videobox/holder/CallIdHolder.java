/*
 * Wraps one string, callId, which the constructor stores in a private field.
 */
package com.belrozo.videobox.holder;

public class CallIdHolder {
    private String callId;

    public CallIdHolder(String callId) {
        this.callId = callId;
    }
}
