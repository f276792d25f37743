// Stand-in for the meeting SDK's com.belrozo.videobox.confapp.CmmAudioStatus (the SDK is a host that is
// not rebuilt): how a participant's audio is connected.
package com.belrozo.videobox.confapp;

public class CmmAudioStatus {
    public static final long AUDIO_TYPE_VOIP = 0;
    public static final long AUDIO_TYPE_NONE = 2;

    private final long audiotype;

    CmmAudioStatus(long audiotype) {
        this.audiotype = audiotype;
    }

    public long getAudiotype() {
        return audiotype;
    }
}
