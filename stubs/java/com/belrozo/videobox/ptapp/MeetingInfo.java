// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.MeetingInfo (the SDK is a host that is not
// rebuilt): a scheduled meeting of the signed-in account.
package com.belrozo.videobox.ptapp;

public class MeetingInfo {

    public enum MeetingType {
        NORMAL,
        REPEAT
    }

    private long meetingNumber;
    private MeetingType type = MeetingType.NORMAL;
    private boolean hostVideoOff;
    private boolean attendeeVideoOff;
    private boolean canJoinBeforeHost;
    private boolean usePmiAsMeetingID;
    private long startTime;
    private long duration;
    private String timeZoneId;

    public long getMeetingNumber() {
        return meetingNumber;
    }

    public MeetingType getType() {
        return type;
    }

    public boolean getHostVideoOff() {
        return hostVideoOff;
    }

    public boolean getAttendeeVideoOff() {
        return attendeeVideoOff;
    }

    public boolean getCanJoinBeforeHost() {
        return canJoinBeforeHost;
    }

    public boolean getUsePmiAsMeetingID() {
        return usePmiAsMeetingID;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }
}
