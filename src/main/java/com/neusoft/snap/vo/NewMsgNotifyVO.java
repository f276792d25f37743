/*
 * Wraps a code, a message and a settings object whose three values are all Strings, held as public
 * fields.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 消息提醒设置接口的返回
 */
public class NewMsgNotifyVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String msg;
    public NotifySetting data;

    public static class NotifySetting implements Serializable {

        public String notificationStatus;
        public String sound;
        public String vibration;
    }
}
