/*
 * Describes one meeting with its theme, two timestamps, creator name, team and discussion ids and
 * a switch value, through plain accessors that store what they get.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 团队会议列表中的一次会议
 */
public class MeetingVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String meetingId;
    private String theme;
    /**
     * time and createTime are separate longs; nothing here converts either one or keeps them in
     * any order relative to each other.
     */
    private long time;
    private long createTime;
    private String userName;
    private String teamId;
    /**
     * discussionId and teamId are independent, and setting one never fills the other.
     */
    private String discussionId;
    /**
     * meetingSwitch is a String rather than a boolean, so callers compare its text; no allowed
     * values are checked here.
     */
    private String meetingSwitch;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getMeetingSwitch() {
        return meetingSwitch;
    }

    public void setMeetingSwitch(String meetingSwitch) {
        this.meetingSwitch = meetingSwitch;
    }
}
