// Stand-in for the BizConf meeting SDK's BizconfMeetingStatus (the SDK is a host that is not rebuilt):
// the meeting states as the BizConf listeners see them.
package meeting.confcloud.cn.bizaudiosdk.menum;

import us.zoom.sdk.MeetingStatus;

public enum BizconfMeetingStatus {
    MEETING_STATUS_IDLE(MeetingStatus.MEETING_STATUS_IDLE),
    MEETING_STATUS_CONNECTING(MeetingStatus.MEETING_STATUS_CONNECTING),
    MEETING_STATUS_INMEETING(MeetingStatus.MEETING_STATUS_INMEETING),
    MEETING_STATUS_DISCONNECTING(MeetingStatus.MEETING_STATUS_DISCONNECTING);

    private final MeetingStatus mValue;

    BizconfMeetingStatus(MeetingStatus value) {
        this.mValue = value;
    }

    /**
     * null for a null status.
     */
    public static BizconfMeetingStatus getmValue(MeetingStatus status) {
        for (BizconfMeetingStatus s : values()) {
            if (s.mValue == status) {
                return s;
            }
        }
        return null;
    }
}
