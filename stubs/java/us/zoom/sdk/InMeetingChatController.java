// Stand-in for the meeting SDK's us.zoom.sdk.InMeetingChatController (the SDK is a host that is not
// rebuilt): sending chat in the meeting in progress. No chat server stands behind it, so a message is
// only checked against the meeting's state.
package us.zoom.sdk;

public class InMeetingChatController {

    public enum MobileRTCChatGroup {
    }

    /**
     * Sends content to one participant: the meeting must be in progress and the user in it.
     */
    public MobileRTCSDKError g(long userId, String content) {
        InMeetingService service = ap.aCB().getInMeetingService();
        if (!service.isMeetingConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USAGE;
        }
        if (service.cp(userId) == null || content == null || content.length() == 0) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError a(MobileRTCChatGroup group, String content) {
        if (!ap.aCB().getInMeetingService().isMeetingConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USAGE;
        }
        if (group == null || content == null || content.length() == 0) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }
}
