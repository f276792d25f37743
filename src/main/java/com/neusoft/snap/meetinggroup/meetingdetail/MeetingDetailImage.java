/*
 * Serializable holder for a meeting's image list; setImages and getImages pass the same list
 * reference through, and a list that was never set stays null.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;
import java.util.List;

/**
 * 会议图片列表
 */
public class MeetingDetailImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MeetingDetailImgeInfo> images;

    public List<MeetingDetailImgeInfo> getImages() {
        return images;
    }

    public void setImages(List<MeetingDetailImgeInfo> images) {
        this.images = images;
    }
}
