/*
 * Serializable response body of the meeting record request, pairing the list of MeetingRecordInfo
 * entries with summary strings about the year, the creator and the allowed members. All values
 * pass through their accessors unchanged.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import java.io.Serializable;
import java.util.List;

/**
 * 会议记录接口的返回。nUserIds 为逗号分隔的可发起会议的成员 id。
 */
public class MeetingRecordResponseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * code is public and has no accessors, so callers read and write it directly.
     */
    public String code;
    private String year;
    /**
     * sum is a string, not a number, so callers must parse it before doing any arithmetic.
     */
    private String sum;
    private String creatorId;
    private String nUserIds;
    private List<MeetingRecordInfo> meetings;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public List<MeetingRecordInfo> getMeetings() {
        return meetings;
    }

    public void setMeetings(List<MeetingRecordInfo> meetings) {
        this.meetings = meetings;
    }

    public String getnUserIds() {
        return nUserIds;
    }

    public void setnUserIds(String nUserIds) {
        this.nUserIds = nUserIds;
    }
}
