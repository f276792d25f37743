/*
 * Public-field, serializable snapshot of a result code and bind flag; bindFlag defaults to false.
 */
package com.neusoft.snap.account.wechat;

import java.io.Serializable;

/**
 * 当前账号的微信绑定状态
 */
public class WeChatBindStatusBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public boolean bindFlag;
}
