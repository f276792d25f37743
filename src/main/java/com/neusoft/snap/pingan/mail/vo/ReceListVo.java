/*
 * Carries one mail from the folder list JSON to the list adapter and, as a Serializable intent
 * extra, on to the detail screen, with plain getters and setters for each field.
 */
package com.neusoft.snap.pingan.mail.vo;

import java.io.Serializable;

/**
 * 邮件列表中的一封邮件
 */
public class ReceListVo implements Serializable {

    /**
     * A fixed value keeps instances serialized before a field is added readable afterwards, with
     * the new field left at its default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sent as mailId when this mail is starred or deleted.
     */
    private String mailId;
    private String title;
    private String content;
    private String headerHtml;
    private String fromUserId;
    private String fromName;
    private String toUserId;
    private String ccUserId;
    private String sendTime;
    /**
     * Set to true on the client when the row is tapped, just before the detail screen opens.
     */
    private boolean isRead;
    /**
     * Flipped on the client only after the server accepts a star request; its current value
     * decides whether 0 or 1 is sent.
     */
    private boolean isStar;
    /**
     * Stored independently of attachmentNum; nothing in this class keeps the two in step.
     */
    private boolean hasAttachment;
    private int attachmentNum;

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeaderHtml() {
        return headerHtml;
    }

    public void setHeaderHtml(String headerHtml) {
        this.headerHtml = headerHtml;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getCcUserId() {
        return ccUserId;
    }

    public void setCcUserId(String ccUserId) {
        this.ccUserId = ccUserId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getAttachmentNum() {
        return attachmentNum;
    }

    public void setAttachmentNum(int attachmentNum) {
        this.attachmentNum = attachmentNum;
    }

    /**
     * The boolean getters use a get prefix on the Is names, unlike the is-prefixed boolean getters
     * in SearchResultBean.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIsStar() {
        return isStar;
    }

    public void setIsStar(boolean isStar) {
        this.isStar = isStar;
    }

    public boolean getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }
}
