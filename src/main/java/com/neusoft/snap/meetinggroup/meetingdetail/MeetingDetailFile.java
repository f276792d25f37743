/*
 * Serializable holder for a meeting's attachment list; the setter stores and the getter returns
 * the same list reference, with no copying or null check.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;
import java.util.List;

/**
 * 会议附件列表
 */
public class MeetingDetailFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MeetingDetailFileInfo> files;

    public List<MeetingDetailFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<MeetingDetailFileInfo> files) {
        this.files = files;
    }
}
