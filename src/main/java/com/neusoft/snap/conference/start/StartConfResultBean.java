/*
 * Models the start or join conference response: a code, a msg, and a DataBean holding the
 * creatorId and a ResvDataBean with protocolHostStartUrl. Reaching the URL takes
 * getData().getResvData().getProtocolHostStartUrl(), so a null data or resvData ends the chain
 * with a NullPointerException.
 */
package com.neusoft.snap.conference.start;

import java.io.Serializable;

/**
 * 开始/加入会议接口的返回：创建人 id 和预约信息（主持人入会地址）
 */
public class StartConfResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private String creatorId;
        /**
         * May be null even when data is set, since nothing here requires the reservation part.
         */
        private ResvDataBean resvData;

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public ResvDataBean getResvData() {
            return resvData;
        }

        public void setResvData(ResvDataBean resvData) {
            this.resvData = resvData;
        }
    }

    /**
     * Declared beside DataBean in the outer class rather than inside it, so its name is
     * StartConfResultBean.ResvDataBean.
     */
    public static class ResvDataBean implements Serializable {

        private String protocolHostStartUrl;

        public String getProtocolHostStartUrl() {
            return protocolHostStartUrl;
        }

        public void setProtocolHostStartUrl(String protocolHostStartUrl) {
            this.protocolHostStartUrl = protocolHostStartUrl;
        }
    }
}
