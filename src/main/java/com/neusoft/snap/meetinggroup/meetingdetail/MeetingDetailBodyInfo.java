/*
 * Carries one meeting's full detail as a Serializable bean: id, name, display content, organizer,
 * time and modify time, place, a meetingSwitchNow string, two directory numbers, video and voice
 * conference ids, member id and name arrays, the read, signed and leaved member arrays, and file
 * and image holders. It only stores and returns values, with no validation, defaults or derived
 * fields, so an unset reference reads as null and an unset number as 0. Serializing it also
 * serializes its MeetingDetailFile and MeetingDetailImage fields, which must themselves be
 * serializable.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;

/**
 * 会议内容：主题、时间地点、参会/已读/签到/请假成员、附件和图片
 */
public class MeetingDetailBodyInfo implements Serializable {

    /**
     * A fixed value keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String meetingId;
    private String meetingName;
    private String contentDisplay;
    private String userId;
    private String userName;
    /**
     * time and modifyTime are plain longs with no unit conversion here; an unset value reads as 0.
     */
    private long time;
    private long modifyTime;
    private String place;
    /**
     * Kept as a raw string; this class never parses or checks it.
     */
    private String meetingSwitchNow;
    /**
     * dirId and imageDir default to 0 when never set, which callers cannot tell apart from a real
     * 0.
     */
    private int dirId;
    private int imageDir;
    /**
     * Both conference ids are null unless set; nothing here links them to each other.
     */
    private String videoConferenceId;
    private String voiceConferenceId;
    /**
     * The member arrays are stored and returned as the same array objects, not copies, so editing
     * an element through a getter changes this bean; nothing keeps memberNames the same length as
     * members.
     */
    private String[] members;
    private String[] memberNames;
    private String[] readedMembers;
    private String[] signedMemebers;
    private String[] leavedMembers;
    /**
     * Like the arrays, files and images are held by reference and are null until set.
     */
    private MeetingDetailFile files;
    private MeetingDetailImage images;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getContentDisplay() {
        return contentDisplay;
    }

    public void setContentDisplay(String contentDisplay) {
        this.contentDisplay = contentDisplay;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getMeetingSwitchNow() {
        return meetingSwitchNow;
    }

    public void setMeetingSwitchNow(String meetingSwitchNow) {
        this.meetingSwitchNow = meetingSwitchNow;
    }

    public int getDirId() {
        return dirId;
    }

    public void setDirId(int dirId) {
        this.dirId = dirId;
    }

    public int getImageDir() {
        return imageDir;
    }

    public void setImageDir(int imageDir) {
        this.imageDir = imageDir;
    }

    public String getVideoConferenceId() {
        return videoConferenceId;
    }

    public void setVideoConferenceId(String videoConferenceId) {
        this.videoConferenceId = videoConferenceId;
    }

    public String getVoiceConferenceId() {
        return voiceConferenceId;
    }

    public void setVoiceConferenceId(String voiceConferenceId) {
        this.voiceConferenceId = voiceConferenceId;
    }

    public String[] getMembers() {
        return members;
    }

    public void setMembers(String[] members) {
        this.members = members;
    }

    public String[] getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(String[] memberNames) {
        this.memberNames = memberNames;
    }

    public String[] getReadedMembers() {
        return readedMembers;
    }

    public void setReadedMembers(String[] readedMembers) {
        this.readedMembers = readedMembers;
    }

    public String[] getSignedMemebers() {
        return signedMemebers;
    }

    public void setSignedMemebers(String[] signedMemebers) {
        this.signedMemebers = signedMemebers;
    }

    public String[] getLeavedMembers() {
        return leavedMembers;
    }

    public void setLeavedMembers(String[] leavedMembers) {
        this.leavedMembers = leavedMembers;
    }

    public MeetingDetailFile getFiles() {
        return files;
    }

    public void setFiles(MeetingDetailFile files) {
        this.files = files;
    }

    public MeetingDetailImage getImages() {
        return images;
    }

    public void setImages(MeetingDetailImage images) {
        this.images = images;
    }
}
