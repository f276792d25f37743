/*
 * Holds one group found by the smart search as a plain serializable bean. Its five private fields
 * are read and written only through their own getters and setters. Nothing is checked, so any
 * field may be null unless a caller sets it.
 */
package com.neusoft.snap.aisearch.multi;

import java.io.Serializable;

/**
 * 智能搜索到的群组，belongFlag 表示当前用户是否在群中
 */
public class AIGroupVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private String groupName;
    private String groupType;
    private String creatorId;
    /**
     * As a primitive this reads false until setBelongFlag is called, and it can never hold null.
     */
    private boolean belongFlag;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public boolean isBelongFlag() {
        return belongFlag;
    }

    public void setBelongFlag(boolean belongFlag) {
        this.belongFlag = belongFlag;
    }
}
