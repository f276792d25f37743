/*
 * Relays real-time engine callbacks to whichever BaseEngineEventHandlerActivity was last
 * registered through setActivity. Each override reads the stored activity through getActivity and,
 * if one is set, calls the method of the same name on it with the same arguments. While no
 * activity is set, events are dropped silently.
 */
package com.neusoft.snap.activities.teleconfrence;

import io.agora.rtc.IRtcEngineEventHandler;

public class EngineEventRelay extends IRtcEngineEventHandler {

    /**
     * Single receiver of forwarded events; replacing it redirects every later callback, and
     * setting null mutes them.
     */
    private BaseEngineEventHandlerActivity activity;

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        BaseEngineEventHandlerActivity handlerActivity = getActivity();
        // The null check runs on each call, so events that arrive before registration or after
        // clearing are ignored instead of throwing.
        if (handlerActivity != null) handlerActivity.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        BaseEngineEventHandlerActivity handlerActivity = getActivity();
        if (handlerActivity != null) handlerActivity.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        BaseEngineEventHandlerActivity handlerActivity = getActivity();
        // Only the uid is passed on; the offline reason code stops here.
        if (handlerActivity != null) handlerActivity.onUserOffline(uid);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        BaseEngineEventHandlerActivity handlerActivity = getActivity();
        if (handlerActivity != null) handlerActivity.onUserMuteVideo(uid, muted);
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        BaseEngineEventHandlerActivity handlerActivity = getActivity();
        if (handlerActivity != null) handlerActivity.onRtcStats(stats);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        BaseEngineEventHandlerActivity handlerActivity = getActivity();
        if (handlerActivity != null) handlerActivity.onLeaveChannel(stats);
    }

    @Override
    public void onError(int err) {
        BaseEngineEventHandlerActivity handlerActivity = getActivity();
        if (handlerActivity != null) handlerActivity.onError(err);
    }

    public void setActivity(BaseEngineEventHandlerActivity activity) {
        this.activity = activity;
    }

    public BaseEngineEventHandlerActivity getActivity() {
        return this.activity;
    }
}
