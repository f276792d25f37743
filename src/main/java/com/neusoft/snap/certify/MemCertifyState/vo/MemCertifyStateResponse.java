/*
 * Holds an orgId with an int status. Because status is a primitive, it reads 0 when never set, so
 * an unset status looks the same as status 0.
 */
package com.neusoft.snap.certify.MemCertifyState.vo;

import java.io.Serializable;

/**
 * 一个协会的认证状态：0 审核中、1 已认证
 */
public class MemCertifyStateResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orgId;
    private int status;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
