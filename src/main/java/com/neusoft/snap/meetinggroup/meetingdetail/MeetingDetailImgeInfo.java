/*
 * Serializable bean holding only the uid of one meeting image, set and read without any checks.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;

/**
 * 会议图片
 */
public class MeetingDetailImgeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
