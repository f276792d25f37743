/*
 * Serializable contact card content: user id and name come from the constructor, while the
 * department name stays null until setDepartName is called.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 名片消息的内容
 */
public class CardVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    /**
     * Optional; nothing here requires it to be set.
     */
    private String departName;

    public CardVO(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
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

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }
}
