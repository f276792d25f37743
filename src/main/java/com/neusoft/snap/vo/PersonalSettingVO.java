/*
 * Holds four boolean switches for message alerts and voice playback behind is/set accessors, with
 * no logic between them.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 个人消息提醒设置
 */
public class PersonalSettingVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All four start false, so a fresh instance reports every switch off until a setter runs.
     */
    private boolean acceptNewMsgNotification;
    private boolean acceptNewMsgSound;
    private boolean acceptNewMsgVibrate;
    /**
     * The accessors repeat this exact spelling, isModeVoicePlaySpaker and setModeVoicePlaySpaker,
     * so code that finds them by name must use it as written.
     */
    private boolean modeVoicePlaySpaker;

    public boolean isAcceptNewMsgNotification() {
        return acceptNewMsgNotification;
    }

    public void setAcceptNewMsgNotification(boolean acceptNewMsgNotification) {
        this.acceptNewMsgNotification = acceptNewMsgNotification;
    }

    public boolean isAcceptNewMsgSound() {
        return acceptNewMsgSound;
    }

    public void setAcceptNewMsgSound(boolean acceptNewMsgSound) {
        this.acceptNewMsgSound = acceptNewMsgSound;
    }

    public boolean isAcceptNewMsgVibrate() {
        return acceptNewMsgVibrate;
    }

    public void setAcceptNewMsgVibrate(boolean acceptNewMsgVibrate) {
        this.acceptNewMsgVibrate = acceptNewMsgVibrate;
    }

    public boolean isModeVoicePlaySpaker() {
        return modeVoicePlaySpaker;
    }

    public void setModeVoicePlaySpaker(boolean modeVoicePlaySpaker) {
        this.modeVoicePlaySpaker = modeVoicePlaySpaker;
    }
}
