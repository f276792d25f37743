package com.neusoft.snap.train.activity;

import java.io.Serializable;

/**
 * 预约培训接口的返回
 */
public class ReserveConferenceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;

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
}
