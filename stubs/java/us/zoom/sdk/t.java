// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.t, the meeting-service listener (the SDK is a
// host that is not rebuilt).
package us.zoom.sdk;

public interface t {
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);

    void onMeetingLeaveComplete(long ret);
}
