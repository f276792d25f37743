/*
 * Serializable bean for one meeting attachment, filled through its setters and read back through
 * matching getters with no checks or conversion.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;

/**
 * 会议附件
 */
public class MeetingDetailFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private String type;
    private String description;
    /**
     * sizeInBytes is an int, so it holds at most 2,147,483,647 bytes (about 2 GB), and uploadTime
     * is kept as the raw string without being parsed.
     */
    private int sizeInBytes;
    private String uploadTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(int sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
