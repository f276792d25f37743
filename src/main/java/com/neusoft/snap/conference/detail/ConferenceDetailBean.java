/*
 * Models the response of a conference detail interface: a return code and a single DataBean
 * describing one conference, including its group, sign-up settings, admin flags and member list.
 * DataBean repeats the conference fields of the list entry and adds detail-only ones, while its
 * nested MembersBean holds one member's id and name. Every class is serializable and stores values
 * only through plain getters and setters. No field is checked, derived or defaulted beyond Java's
 * own zero and null.
 */
package com.neusoft.snap.conference.detail;

import java.io.Serializable;
import java.util.List;

/**
 * 会议（含会议群、培训群）详情接口的返回
 */
public class ConferenceDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * One object rather than a list, unlike the list response, so a missing detail shows up as a
     * null data field.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested and serializable, but with no serialVersionUID of its own, so serialization
     * uses the JVM-computed id. MembersBean inside it is declared the same way.
     */
    public static class DataBean implements Serializable {

        private int confId;
        private String confName;
        private String confNumber;
        private String confPassword;
        private int confParties;
        private int duration;
        private long startTime;
        private String status;
        private int delete;
        /**
         * Stored as an opaque string; nothing in this bean reads or interprets it.
         */
        private String retain;
        private String userId;
        private String groupId;
        private String groupName;
        private String protocolHostStartUrl;
        private String introduce;
        private String lecturerName;
        /**
         * The sign-up state is a String while signUpEndTime is a long. The bean never relates the
         * two or compares the end time with startTime.
         */
        private String signUpState;
        private long signUpEndTime;
        /**
         * admin and creator are strings rather than booleans. GroupAdminBean documents the same
         * pair as "1" for yes, but here they stay strings and this bean does not convert them.
         */
        private String admin;
        private String creator;
        /**
         * adminFileUpload and userBanned are further string flags kept as given, with no
         * conversion to boolean.
         */
        private String adminFileUpload;
        private String userBanned;
        /**
         * A list of plain user id strings kept separate from members. Nothing ensures that each
         * admin id appears in members or that the list is free of duplicates.
         */
        private List<String> adminUserIds;
        /**
         * Each MembersBean pairs a userId with a name. The list reference is stored as given and
         * is null until setMembers runs.
         */
        private List<MembersBean> members;

        public int getConfId() {
            return confId;
        }

        public void setConfId(int confId) {
            this.confId = confId;
        }

        public String getConfName() {
            return confName;
        }

        public void setConfName(String confName) {
            this.confName = confName;
        }

        public String getConfNumber() {
            return confNumber;
        }

        public void setConfNumber(String confNumber) {
            this.confNumber = confNumber;
        }

        public String getConfPassword() {
            return confPassword;
        }

        public void setConfPassword(String confPassword) {
            this.confPassword = confPassword;
        }

        public int getConfParties() {
            return confParties;
        }

        public void setConfParties(int confParties) {
            this.confParties = confParties;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getDelete() {
            return delete;
        }

        public void setDelete(int delete) {
            this.delete = delete;
        }

        public String getRetain() {
            return retain;
        }

        public void setRetain(String retain) {
            this.retain = retain;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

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

        public String getProtocolHostStartUrl() {
            return protocolHostStartUrl;
        }

        public void setProtocolHostStartUrl(String protocolHostStartUrl) {
            this.protocolHostStartUrl = protocolHostStartUrl;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getLecturerName() {
            return lecturerName;
        }

        public void setLecturerName(String lecturerName) {
            this.lecturerName = lecturerName;
        }

        public String getSignUpState() {
            return signUpState;
        }

        public void setSignUpState(String signUpState) {
            this.signUpState = signUpState;
        }

        public long getSignUpEndTime() {
            return signUpEndTime;
        }

        public void setSignUpEndTime(long signUpEndTime) {
            this.signUpEndTime = signUpEndTime;
        }

        public String getAdmin() {
            return admin;
        }

        public void setAdmin(String admin) {
            this.admin = admin;
        }

        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getAdminFileUpload() {
            return adminFileUpload;
        }

        public void setAdminFileUpload(String adminFileUpload) {
            this.adminFileUpload = adminFileUpload;
        }

        public String getUserBanned() {
            return userBanned;
        }

        public void setUserBanned(String userBanned) {
            this.userBanned = userBanned;
        }

        public List<String> getAdminUserIds() {
            return adminUserIds;
        }

        public void setAdminUserIds(List<String> adminUserIds) {
            this.adminUserIds = adminUserIds;
        }

        public List<MembersBean> getMembers() {
            return members;
        }

        public void setMembers(List<MembersBean> members) {
            this.members = members;
        }

        /**
         * Nested inside DataBean, so its full name is ConferenceDetailBean.DataBean.MembersBean.
         * Because it is static, it can be built without a DataBean instance.
         */
        public static class MembersBean implements Serializable {

            private String userId;
            private String name;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
