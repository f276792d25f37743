// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.u, the meeting settings (the SDK is a host that
// is not rebuilt): it keeps the options the app sets for the next meeting.
package us.zoom.sdk;

public class u {
    private boolean autoConnectVoIP;
    private boolean muteMyMicrophone;
    private boolean turnOffMyVideo;
    private boolean disableVideoShare;
    private boolean disableHostLeaveMeeting;
    private boolean disableHintMessage;
    private boolean disableH323Callout;
    private boolean disableH323Callin;
    private boolean disableCaptionHidden;
    private boolean videoQuality720p;

    public void setAutoConnectVoIPWhenJoinMeeting(boolean b) {
        autoConnectVoIP = b;
    }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean b) {
        muteMyMicrophone = b;
    }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean b) {
        turnOffMyVideo = b;
    }

    /** auto-connect VoIP on entry */
    public boolean aCp() {
        return autoConnectVoIP;
    }

    /** mute my microphone on entry */
    public boolean aCq() {
        return muteMyMicrophone;
    }

    /**
     * Only stored: no method here reads these values back, whereas the SDK's meeting settings
     * change how the next meeting behaves.
     */
    public void fF(boolean b) {
        disableVideoShare = b;
    }

    public void fG(boolean b) {
        disableHostLeaveMeeting = b;
    }

    public void fH(boolean b) {
        disableHintMessage = b;
    }

    public void fI(boolean b) {
        disableH323Callout = b;
    }

    public void fJ(boolean b) {
        disableH323Callin = b;
    }

    public void fK(boolean b) {
        disableCaptionHidden = b;
    }

    public void fL(boolean b) {
        videoQuality720p = b;
    }
}
