// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.n, the in-meeting service listener (the SDK is
// a host that is not rebuilt): the callbacks AudioServers implements.
package us.zoom.sdk;

import java.util.List;

public interface n {
    void onActiveVideoUserChanged(long userId);

    void onActiveSpeakerVideoUserChanged(long userId);

    void onSpotlightVideoChanged(boolean on);

    void onUserVideoStatusChanged(long userId);

    void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError error);

    void onUserAudioStatusChanged(long userId);

    void onHostAskUnMute(long userId);

    void onUserAudioTypeChanged(long userId);

    void onMyAudioSourceTypeChanged(int type);

    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);

    void onMeetingHostChanged(long userId);

    void onMeetingCoHostChanged(long userId);

    void onUserNetworkQualityChanged(long userId);

    void onMeetingFail(int errorCode, int internalErrorCode);

    void onMeetingUserJoin(List<Long> userList);

    void onMeetingUserUpdated(long userId);

    void onWebinarNeedRegister();

    void onJoinWebinarNeedUserNameAndEmail(i handler);

    void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, i handler);

    void onMeetingNeedColseOtherMeeting(i handler);

    void onMeetingUserLeave(List<Long> userList);

    void onMeetingSecureKeyNotification(byte[] key);

    void onChatMessageReceived(h message);

    void onSilentModeChanged(boolean inSilentMode);
}
