/*
 * Serializable wrapper whose only content is the MeetingDetailBodyInfo body; the getter returns
 * whatever was last set, or null if nothing was.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;

/**
 * 会议详情，会议内容在 bodyParameter 中
 */
public class MeetingDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private MeetingDetailBodyInfo bodyParameter;

    public MeetingDetailBodyInfo getBodyParameter() {
        return bodyParameter;
    }

    public void setBodyParameter(MeetingDetailBodyInfo bodyParameter) {
        this.bodyParameter = bodyParameter;
    }
}
