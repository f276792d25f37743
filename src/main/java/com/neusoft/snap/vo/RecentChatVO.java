/*
 * Describes one row of a recent-conversation list: the target, the last message in several forms,
 * its time and type, the unread count, send state, avatar data, a draft and recentAtMeInfos. An
 * empty constructor lets callers fill it through setters, and a fourteen-argument one sets most
 * fields at once.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 最近会话列表中的一项
 */
public class RecentChatVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String targetId;
    private String targetName;
    /**
     * message, messageJson and msgShow are three separate Strings. None is derived from another
     * here, so updating one leaves the others as they were.
     */
    private String message;
    private String subType;
    /**
     * langJson is stored as raw text; no JSON parsing happens in this class.
     */
    private String langJson;
    private long time;
    private String msgType;
    /**
     * Nothing here increments or resets unreadCount; it changes only through the constructor or
     * setUnreadCount.
     */
    private int unreadCount;
    private String discussionGroupId;
    private String dept;
    /**
     * pos, avatarUploadTime, msgShow, draft, draftTime and recentAtMeInfos are not constructor
     * parameters. After the long constructor they stay null or 0 until their setters run.
     */
    private String pos;
    private String creatorId;
    private int sendState;
    private String avatar;
    /**
     * avatarUploadTime is a String kept apart from avatar; nothing here compares or combines the
     * two.
     */
    private String avatarUploadTime;
    private String messageJson;
    private String msgShow;
    private String draft;
    /**
     * draftTime is separate from time, so a row can carry both a last-message time and a draft
     * time. This class does not choose between them.
     */
    private long draftTime;
    private String recentAtMeInfos;

    /**
     * Leaves every field null or 0, so callers fill it through setters.
     */
    public RecentChatVO() {
    }

    /**
     * Arguments are assigned as given with no checks. discussionGroupId, dept and creatorId are
     * adjacent Strings, so swapping two compiles but stores the wrong values, and pos has no slot
     * between dept and creatorId.
     */
    public RecentChatVO(String targetId, String targetName, String message, String subType, String langJson,
            long time, String msgType, int unreadCount, String discussionGroupId, String dept, String creatorId,
            int sendState, String avatar, String messageJson) {
        this.targetId = targetId;
        this.targetName = targetName;
        this.message = message;
        this.subType = subType;
        this.langJson = langJson;
        this.time = time;
        this.msgType = msgType;
        this.unreadCount = unreadCount;
        this.discussionGroupId = discussionGroupId;
        this.dept = dept;
        this.creatorId = creatorId;
        this.sendState = sendState;
        this.avatar = avatar;
        this.messageJson = messageJson;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getLangJson() {
        return langJson;
    }

    public void setLangJson(String langJson) {
        this.langJson = langJson;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getDiscussionGroupId() {
        return discussionGroupId;
    }

    public void setDiscussionGroupId(String discussionGroupId) {
        this.discussionGroupId = discussionGroupId;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarUploadTime() {
        return avatarUploadTime;
    }

    public void setAvatarUploadTime(String avatarUploadTime) {
        this.avatarUploadTime = avatarUploadTime;
    }

    public String getMessageJson() {
        return messageJson;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }

    public String getMsgShow() {
        return msgShow;
    }

    public void setMsgShow(String msgShow) {
        this.msgShow = msgShow;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public String getRecentAtMeInfos() {
        return recentAtMeInfos;
    }

    public void setRecentAtMeInfos(String recentAtMeInfos) {
        this.recentAtMeInfos = recentAtMeInfos;
    }
}
