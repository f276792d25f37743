/*
 * Serializable holder for the group id and creator id of a newly created meeting group, which lets
 * it travel inside an Intent or Bundle.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import java.io.Serializable;

/**
 * 创建会议群后返回的群信息
 */
public class MeetingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private String creatorId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
