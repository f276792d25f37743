/*
 * Models a conference sign-in list response: a return code, a totalItems count and DataBean
 * entries. Each entry holds a signed-in user's id, name and signInTime. Values pass through plain
 * getters and setters with no checks.
 */
package com.neusoft.snap.conference.signinstatitics;

import java.io.Serializable;
import java.util.List;

/**
 * 会议签到列表
 */
public class SignInListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * Set separately from data, so nothing here keeps it equal to data.size().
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

    public static class DataBean implements Serializable {

        private String userId;
        private String userName;
        /**
         * A long that reads 0 when unset; the bean neither converts it nor sorts entries by it.
         */
        private long signInTime;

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

        public long getSignInTime() {
            return signInTime;
        }

        public void setSignInTime(long signInTime) {
            this.signInTime = signInTime;
        }
    }
}
