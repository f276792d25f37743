/*
 * Serializable holder for the WeChat bind result, with a plain getter and setter per field and no
 * validation. Unset strings stay null and bindFlag stays false. The type stores only what its
 * setters receive, so which fields are filled depends entirely on the caller.
 */
package com.neusoft.snap.account.wechat;

import java.io.Serializable;

/**
 * 用微信授权码换得的绑定信息：已绑定时带账号密码，未绑定时带 unionID
 */
public class WeChatBindBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed instances readable as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    /**
     * The primitive boolean cannot be null, so an unset flag reads as false, the same as not
     * bound.
     */
    private boolean bindFlag;
    private String account;
    private String password;
    private String unionID;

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

    public boolean isBindFlag() {
        return bindFlag;
    }

    public void setBindFlag(boolean bindFlag) {
        this.bindFlag = bindFlag;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUnionID() {
        return unionID;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }
}
