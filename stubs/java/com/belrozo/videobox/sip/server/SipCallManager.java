// Stand-in for the meeting SDK's com.belrozo.videobox.sip.server.SipCallManager, its phone-call engine
// (the SDK is a host that is not rebuilt; no call is placed). It keeps the calls and the current one;
// the engine's side reports status changes and hang-ups through onCallStatusUpdate and
// onCallTerminate, which the listeners then hear.
package com.belrozo.videobox.sip.server;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SipCallManager {
    public static final int STATUS_ACCEPTED = 26;
    public static final int STATUS_CONNECTED = 28;
    public static final int STATUS_HOLD = 30;
    public static final int STATUS_REMOTE_HOLD = 31;
    /** answered again after a hold */
    public static final int STATUS_RECOVERED = 27;

    private static SipCallManager instance;

    private final Map<String, CmmSIPCallItem> calls = new LinkedHashMap<>();
    private final List<SIPCallEventListenerUI.CallEventListener> listeners = new ArrayList<>();
    private String currentCallId;

    public static synchronized SipCallManager getInstance() {
        if (instance == null) {
            instance = new SipCallManager();
        }
        return instance;
    }

    static boolean isActiveStatus(int status) {
        return status == STATUS_ACCEPTED || status == STATUS_RECOVERED || status == STATUS_CONNECTED
                || status == STATUS_HOLD || status == STATUS_REMOTE_HOLD;
    }

    public int getCallCount() {
        return calls.size();
    }

    public String getCurrentCallID() {
        return currentCallId;
    }

    public CmmSIPCallItem getCallItemByCallID(String callId) {
        return callId == null ? null : calls.get(callId);
    }

    /**
     * Seconds since the call was answered, 0 for a call not answered or unknown.
     */
    public long getCallDuration(String callId) {
        CmmSIPCallItem item = getCallItemByCallID(callId);
        if (item == null || item.getConnectTime() == 0) {
            return 0;
        }
        return (SystemClock.elapsedRealtime() - item.getConnectTime()) / 1000;
    }

    public boolean isCallConnected(CmmSIPCallItem item) {
        return item != null && (item.getCallStatus() == STATUS_CONNECTED || item.getCallStatus() == STATUS_RECOVERED);
    }

    public boolean isCallAccepted(CmmSIPCallItem item) {
        return item != null && item.getCallStatus() == STATUS_ACCEPTED;
    }

    public boolean isCallOnHold(CmmSIPCallItem item) {
        return item != null && (item.getCallStatus() == STATUS_HOLD || item.getCallStatus() == STATUS_REMOTE_HOLD);
    }

    public void addSIPCallEventListener(SIPCallEventListenerUI.CallEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSIPCallEventListener(SIPCallEventListenerUI.CallEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * A call changed status; an unknown id is a new call, which becomes the current one.
     */
    public void onCallStatusUpdate(String callId, int status) {
        CmmSIPCallItem item = calls.get(callId);
        if (item == null) {
            item = new CmmSIPCallItem();
            calls.put(callId, item);
            currentCallId = callId;
        }
        item.setCallStatus(status, SystemClock.elapsedRealtime());
        for (SIPCallEventListenerUI.CallEventListener l : new ArrayList<>(listeners)) {
            l.OnCallStatusUpdate(callId, status);
        }
    }

    /**
     * A call ended; the most recent remaining call becomes the current one.
     */
    public void onCallTerminate(String callId, int cause) {
        if (calls.remove(callId) == null) {
            return;
        }
        if (callId.equals(currentCallId)) {
            currentCallId = null;
            for (String id : calls.keySet()) {
                currentCallId = id;
            }
        }
        for (SIPCallEventListenerUI.CallEventListener l : new ArrayList<>(listeners)) {
            l.OnCallTerminate(callId, cause);
        }
    }
}
