// Stand-in for the meeting SDK's com.belrozo.videobox.sip.server.SIPCallEventListenerUI (the SDK is a
// host that is not rebuilt): the phone-call event listener types.
package com.belrozo.videobox.sip.server;

public class SIPCallEventListenerUI {

    public interface CallEventListener {
        void OnCallStatusUpdate(String callID, int status);

        void OnCallTerminate(String callID, int cause);
    }

    public static class CallEventListenerAdapter implements CallEventListener {
        @Override
        public void OnCallStatusUpdate(String callID, int status) {
        }

        @Override
        public void OnCallTerminate(String callID, int cause) {
        }
    }
}
