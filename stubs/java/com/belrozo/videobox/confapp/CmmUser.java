// Stand-in for the meeting SDK's com.belrozo.videobox.confapp.CmmUser (the SDK is a host that is not
// rebuilt): a participant of the meeting in progress.
package com.belrozo.videobox.confapp;

public class CmmUser {
    private final CmmAudioStatus audioStatus;

    CmmUser(CmmAudioStatus audioStatus) {
        this.audioStatus = audioStatus;
    }

    public CmmAudioStatus getAudioStatusObj() {
        return audioStatus;
    }
}
