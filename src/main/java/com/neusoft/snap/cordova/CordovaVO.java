/*
 * Pairs a sel string with one CordovaParamVO. Nothing here compares sel with anything, so matching
 * it against constants such as CordovaConstants.SEL_SHARE is left to the caller.
 */
package com.neusoft.snap.cordova;

import java.io.Serializable;

/**
 * Cordova 插件调用：sel 为动作，parameter 为参数
 */
public class CordovaVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sel;
    private CordovaParamVO parameter;

    public String getSel() {
        return sel;
    }

    public void setSel(String sel) {
        this.sel = sel;
    }

    public CordovaParamVO getParameter() {
        return parameter;
    }

    public void setParameter(CordovaParamVO parameter) {
        this.parameter = parameter;
    }
}
