// Stand-in for the meeting SDK's com.belrozo.videobox.view.ScheduledMeetingItem (the SDK is a host that
// is not rebuilt): a scheduled meeting as the meeting lists show it. startTime is in milliseconds,
// duration in minutes.
package com.belrozo.videobox.view;

public class ScheduledMeetingItem {
    private String topic;
    private long meetingNo;
    private String personalLink;
    private long startTime;
    private long duration;
    private String timeZoneId;
    private boolean recurring;
    private boolean hostVideoOff;
    private boolean attendeeVideoOff;
    private boolean canJoinBeforeHost;
    private boolean usePmiAsMeetingID;
    private boolean mIsZoomMeeting;
    private boolean mIsCanStartMeetingForMySelf;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public long getMeetingNo() {
        return meetingNo;
    }

    public void setMeetingNo(long meetingNo) {
        this.meetingNo = meetingNo;
    }

    public String getPersonalLink() {
        return personalLink;
    }

    public void setPersonalLink(String personalLink) {
        this.personalLink = personalLink;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public boolean isHostVideoOff() {
        return hostVideoOff;
    }

    public void setHostVideoOff(boolean hostVideoOff) {
        this.hostVideoOff = hostVideoOff;
    }

    public boolean isAttendeeVideoOff() {
        return attendeeVideoOff;
    }

    public void setAttendeeVideoOff(boolean attendeeVideoOff) {
        this.attendeeVideoOff = attendeeVideoOff;
    }

    public boolean getCanJoinBeforeHost() {
        return canJoinBeforeHost;
    }

    public void setCanJoinBeforeHost(boolean canJoinBeforeHost) {
        this.canJoinBeforeHost = canJoinBeforeHost;
    }

    public boolean isUsePmiAsMeetingID() {
        return usePmiAsMeetingID;
    }

    public void setUsePmiAsMeetingID(boolean usePmiAsMeetingID) {
        this.usePmiAsMeetingID = usePmiAsMeetingID;
    }

    public boolean ismIsZoomMeeting() {
        return mIsZoomMeeting;
    }

    public void setmIsZoomMeeting(boolean mIsZoomMeeting) {
        this.mIsZoomMeeting = mIsZoomMeeting;
    }

    public boolean ismIsCanStartMeetingForMySelf() {
        return mIsCanStartMeetingForMySelf;
    }

    public void setmIsCanStartMeetingForMySelf(boolean mIsCanStartMeetingForMySelf) {
        this.mIsCanStartMeetingForMySelf = mIsCanStartMeetingForMySelf;
    }
}
