/*
 * Carries a return code and a message as two plain string fields. Both stay null until set, and
 * nothing here checks or interprets their values.
 */
package com.neusoft.snap.base;

import java.io.Serializable;

/**
 * 只有返回码和提示信息的接口返回
 */
public class SnapBaseResponse implements Serializable {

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
