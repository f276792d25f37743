/*
 * Pairs a return code with a list of per-association certification states, one
 * MemCertifyStateResponse per orgId. The list is stored by reference and is null until
 * setWenlianAuthc runs.
 */
package com.neusoft.snap.certify.MemCertifyState.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 认证状态接口的返回
 */
public class MemCertifyResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private List<MemCertifyStateResponse> wenlianAuthc;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<MemCertifyStateResponse> getWenlianAuthc() {
        return wenlianAuthc;
    }

    public void setWenlianAuthc(List<MemCertifyStateResponse> wenlianAuthc) {
        this.wenlianAuthc = wenlianAuthc;
    }
}
