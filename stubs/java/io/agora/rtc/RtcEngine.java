// Stand-in for the Agora real-time audio/video SDK (a device; plain stand-in): the engine holds
// its app id, the event handler and the call state (channel, mute, speaker, video). No media is
// sent or received, so no remote user ever joins.
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

    private final String appId;
    private final IRtcEngineEventHandler handler;
    private String channel;
    private boolean audioMuted;
    private boolean speakerphone;
    private boolean videoEnabled;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null) {
            throw new IllegalArgumentException("context and appId are needed");
        }
        return new RtcEngine(appId, handler);
    }

    /**
     * Returns 0 when joined, a negative value when the channel name is empty or a channel is
     * already joined.
     */
    public int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty() || channel != null) {
            return -1;
        }
        channel = channelName;
        return 0;
    }

    /**
     * Leaves the joined channel and reports it to the handler; returns a negative value when no
     * channel is joined.
     */
    public int leaveChannel() {
        if (channel == null) {
            return -1;
        }
        channel = null;
        if (handler != null) {
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }
}
