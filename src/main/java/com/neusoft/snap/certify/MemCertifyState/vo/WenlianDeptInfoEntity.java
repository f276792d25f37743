/*
 * Holds one association a user can certify with: its code, its name, an int resId and a state. All
 * fields go through plain getters and setters with no range checks.
 */
package com.neusoft.snap.certify.MemCertifyState.vo;

import java.io.Serializable;

/**
 * 可认证的协会。state：0 审核中、1 已认证、2 未认证（默认，可申请）。
 */
public class WenlianDeptInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deptCode;
    private String deptName;
    private int resId;
    /**
     * Starts at 2 rather than the int default of 0, so an entity nobody updates reads as not
     * certified instead of under review.
     */
    private int state = 2;

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
