// Stand-in for the meeting SDK's com.belrozo.videobox.sip.server.CmmSIPCallItem (the SDK is a host that
// is not rebuilt): one phone call and its status.
package com.belrozo.videobox.sip.server;

public class CmmSIPCallItem {
    private int status;
    /** when the call was first answered, 0 before */
    private long connectTime;

    int getCallStatus() {
        return status;
    }

    void setCallStatus(int status, long now) {
        this.status = status;
        if (connectTime == 0 && SipCallManager.isActiveStatus(status)) {
            connectTime = now;
        }
    }

    long getConnectTime() {
        return connectTime;
    }
}
