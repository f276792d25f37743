// Stand-in for the meeting SDK's us.zoom.sdk.MeetingStatus (the SDK is a host that is not rebuilt):
// the states the stand-in meeting service reports.
package us.zoom.sdk;

public enum MeetingStatus {
    MEETING_STATUS_IDLE,
    MEETING_STATUS_CONNECTING,
    MEETING_STATUS_INMEETING,
    MEETING_STATUS_DISCONNECTING
}
