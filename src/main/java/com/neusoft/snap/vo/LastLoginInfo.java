/*
 * Keeps a username and an auto-login flag as a serializable pair with plain accessors.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 上次登录的账号信息
 */
public class LastLoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    /**
     * Defaults to false, so a new instance reports no auto login until it is set.
     */
    private boolean autoLogin;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
