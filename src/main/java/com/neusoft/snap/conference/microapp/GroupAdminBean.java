/*
 * Holds the group admin query response as four strings: code, msg, and the admin and creator
 * flags. The flags are never converted to booleans here, so a caller compares them with "1"
 * itself. An unset flag reads null.
 */
package com.neusoft.snap.conference.microapp;

import java.io.Serializable;

/**
 * 群管理员查询接口的返回，admin / creator 为 "1" 表示是
 */
public class GroupAdminBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    private String admin;
    private String creator;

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
}
