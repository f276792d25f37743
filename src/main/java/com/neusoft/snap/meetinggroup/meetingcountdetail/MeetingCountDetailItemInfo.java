/*
 * Serializable pair of a year and the meeting count for it; both are strings, so callers must
 * parse sum before doing arithmetic.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import java.io.Serializable;

/**
 * 某一年的会议次数
 */
public class MeetingCountDetailItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String year;
    private String sum;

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
}
