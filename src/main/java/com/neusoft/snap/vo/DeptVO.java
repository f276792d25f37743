/*
 * Plain serializable department record: an id and a name plus two boolean flags, with accessors
 * and no other behaviour.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 部门
 */
public class DeptVO implements Serializable {

    /**
     * Fixed version id, so Java serialization still accepts streams written before compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private String deptId;
    private String deptName;
    private boolean isAdmin;
    private boolean isPersonalMicroApp;

    public DeptVO() {
    }

    /**
     * Sets only the id and the name; both flags start false.
     */
    public DeptVO(String deptId, String deptName) {
        this.deptId = deptId;
        this.deptName = deptName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isPersonalMicroApp() {
        return isPersonalMicroApp;
    }

    public void setIsPersonalMicroApp(boolean isPersonalMicroApp) {
        this.isPersonalMicroApp = isPersonalMicroApp;
    }
}
