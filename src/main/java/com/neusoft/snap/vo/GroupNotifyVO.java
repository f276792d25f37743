/*
 * Holds a reply made of a code, a message and a nested status, all as public fields that callers
 * read and write directly.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 群消息免打扰状态接口的返回
 */
public class GroupNotifyVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String msg;
    public NotifyStatus data;

    public static class NotifyStatus implements Serializable {

        public int status;
    }
}
