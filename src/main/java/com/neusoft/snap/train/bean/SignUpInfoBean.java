package com.neusoft.snap.train.bean;

import java.io.Serializable;

/**
 * 当前用户在培训群中的身份
 */
public class SignUpInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String identity;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
