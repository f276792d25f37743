// Stand-in for the Agora real-time audio/video SDK (a device; plain stand-in): the engine's
// events, all empty here.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Call statistics. */
    public static class RtcStats {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int err) {
    }
}
