/*
 * Serializable bean for one entry in the meeting record list; every field passes straight through
 * a plain getter and setter with no validation or conversion.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import java.io.Serializable;

/**
 * 一次会议记录。meetingSwitch 为 "2" 表示会议已结束。
 */
public class MeetingRecordInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String theme;
    /**
     * time and createTime are boxed Long values, so either can be null, and unboxing a null one
     * into a long throws NullPointerException.
     */
    private Long time;
    private Long createTime;
    private String userName;
    private String teamId;
    private String discussionId;
    /**
     * meetingSwitch is kept as a string, so a check of the meeting state must compare text with
     * equals, not a number; a null value matches no state.
     */
    private String meetingSwitch;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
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
