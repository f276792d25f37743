// Stand-in for the meeting SDK's us.zoom.sdk.InMeetingAudioController (the SDK is a host that is not
// rebuilt): the mute-on-entry option of the meeting in progress.
package us.zoom.sdk;

public class InMeetingAudioController {

    /** No microphone is driven by this stand-in, so no error is ever reported. */
    public enum MobileRTCMicrophoneError {
    }

    private boolean muteOnEntry;

    /**
     * Sets whether new participants join muted; only a meeting in progress has the option.
     */
    public MobileRTCSDKError fu(boolean muteOnEntry) {
        if (!ap.aCB().getInMeetingService().isMeetingConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USAGE;
        }
        this.muteOnEntry = muteOnEntry;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }
}
