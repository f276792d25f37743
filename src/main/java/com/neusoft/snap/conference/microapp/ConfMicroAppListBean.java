/*
 * Models the list of micro apps a conference group can publish: a return code plus DataBean
 * entries. Each entry holds an id, an appId and a title as plain strings, set and read through
 * getters and setters.
 */
package com.neusoft.snap.conference.microapp;

import java.io.Serializable;
import java.util.List;

/**
 * 会议群可发布的微应用列表
 */
public class ConfMicroAppListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * id and appId are separate strings, and the bean never derives one from the other, so
         * whoever fills the entry must set both.
         */
        private String id;
        private String appId;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
