/*
 * Describes one link found in a message's text: where it starts, how long it is, its kind and
 * shown text, plus the type and sender of the message it came from. It is a plain Serializable
 * bean with no behaviour of its own.
 */
package com.neusoft.nmaf.im.beans;

import java.io.Serializable;

/**
 * 消息文本中的一个链接（网址、电话或指令），start为起始位置，end为长度
 */
public class ReceivedMessageLinkBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Position and length are stored as strings, so callers must parse them into numbers; both
     * default to empty, which does not parse as an integer.
     */
    private String start = "";
    private String end = "";
    private String type = "";
    private String text = "";
    private String messageType = "";
    private String sender = "";
    private String senderName = "";

    public ReceivedMessageLinkBean() {
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
