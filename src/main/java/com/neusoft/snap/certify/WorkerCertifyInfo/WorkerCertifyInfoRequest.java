/*
 * Gathers the fields of an artist certification submission into one serializable form: user id,
 * name, sex and organization selections, mobile phone, identity code and a free-text introduction.
 * All seven are strings that the setters store as given, with no trimming, length limit or format
 * check. Each one stays null until set.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import java.io.Serializable;

/**
 * 文艺工作者认证提交的表单
 */
public class WorkerCertifyInfoRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String userSexDict;
    private String userMobilephone;
    private String userOrgDict;
    private String userIdentityCode;
    /**
     * Free text with no length bound in this bean; whatever size of string the setter receives is
     * kept whole.
     */
    private String userIntroduction;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSexDict() {
        return userSexDict;
    }

    public void setUserSexDict(String userSexDict) {
        this.userSexDict = userSexDict;
    }

    public String getUserMobilephone() {
        return userMobilephone;
    }

    public void setUserMobilephone(String userMobilephone) {
        this.userMobilephone = userMobilephone;
    }

    public String getUserOrgDict() {
        return userOrgDict;
    }

    public void setUserOrgDict(String userOrgDict) {
        this.userOrgDict = userOrgDict;
    }

    public String getUserIdentityCode() {
        return userIdentityCode;
    }

    public void setUserIdentityCode(String userIdentityCode) {
        this.userIdentityCode = userIdentityCode;
    }

    public String getUserIntroduction() {
        return userIntroduction;
    }

    public void setUserIntroduction(String userIntroduction) {
        this.userIntroduction = userIntroduction;
    }
}
