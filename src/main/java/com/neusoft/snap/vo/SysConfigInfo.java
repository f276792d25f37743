/*
 * Carries one configuration entry as a serializable pair of strings, a key and a value, with plain
 * getters and setters and no checks, so either part may be null.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 服务端下发的系统配置项
 */
public class SysConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String paramKey;
    private String paramValue;

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
