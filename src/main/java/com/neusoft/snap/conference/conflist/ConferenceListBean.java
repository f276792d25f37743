/*
 * Models the response of a conference-list interface: a return code, a totalItems count and
 * DataBean entries, one per conference. The outer bean and each entry are serializable and hold
 * values only through plain getters and setters. totalItems is a separate field from data, so
 * nothing here keeps it equal to data.size().
 */
package com.neusoft.snap.conference.conflist;

import java.io.Serializable;
import java.util.List;

/**
 * 会议列表接口的返回
 */
public class ConferenceListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * Reads 0 when the field was never set, which looks the same as a real count of zero.
     */
    private int totalItems;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so an entry needs no outer ConferenceListBean instance to be built or
     * serialized. Because it declares no serialVersionUID, serialization uses the id the JVM
     * computes for it.
     */
    public static class DataBean implements Serializable {

        /**
         * A numeric id kept separate from the String confNumber; neither is derived from the other
         * in this bean.
         */
        private int confId;
        private String confName;
        private String confNumber;
        private String confPassword;
        private int confParties;
        private int duration;
        /**
         * A long that reads 0 when unset. The bean does no unit conversion, so callers get the
         * value exactly as stored.
         */
        private long startTime;
        private String status;
        /**
         * A primitive int named delete, which is a legal Java field name; it reads 0 when never
         * set.
         */
        private int delete;
        private String userId;
        private String groupId;
        private String groupName;
        /**
         * Kept as a raw string; the bean does not parse or validate it as a URL.
         */
        private String protocolHostStartUrl;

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
    }
}
