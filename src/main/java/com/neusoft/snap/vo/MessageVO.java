/*
 * Moves one chat message between a received message bean, local storage fields and an Android
 * Parcel. The bean constructor copies the ids, time and states, stores the whole bean as JSON in
 * body and sets ttl. The Parcel constructor and writeToParcel transfer all eleven fields in one
 * fixed order. oid, endDate and recordState are never filled from a bean, so they stay 0 until a
 * setter runs.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;

/**
 * 本地数据库中的一条聊天消息，body 为整条消息的 JSON。
 */
public class MessageVO implements Parcelable {

    private long oid;
    private String mid;
    private String bothId;
    private String body;
    private String mediaType;
    private long date;
    private long endDate;
    private long ttl;
    private int readState;
    private int sendState;
    private int recordState;

    public MessageVO() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * only one side shifts every later value into the wrong field.
     */
    protected MessageVO(Parcel in) {
        oid = in.readLong();
        mid = in.readString();
        bothId = in.readString();
        body = in.readString();
        mediaType = in.readString();
        date = in.readLong();
        endDate = in.readLong();
        ttl = in.readLong();
        readState = in.readInt();
        sendState = in.readInt();
        recordState = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(oid);
        dest.writeString(mid);
        dest.writeString(bothId);
        dest.writeString(body);
        dest.writeString(mediaType);
        dest.writeLong(date);
        dest.writeLong(endDate);
        dest.writeLong(ttl);
        dest.writeInt(readState);
        dest.writeInt(sendState);
        dest.writeInt(recordState);
    }

    /**
     * Android rebuilds instances through this public static CREATOR field, which hands each Parcel
     * to the protected constructor.
     */
    public static final Creator<MessageVO> CREATOR = new Creator<MessageVO>() {
        @Override
        public MessageVO createFromParcel(Parcel in) {
            return new MessageVO(in);
        }

        @Override
        public MessageVO[] newArray(int size) {
            return new MessageVO[size];
        }
    };

    /** 密聊消息阅读后保留的时长（毫秒） */
    public static final long SECURITY_TTL = 30000;

    /**
     * A null bean throws at bean.getId(). mediaType stays null when either attachment check below
     * finds null.
     */
    public MessageVO(ReceivedMessageBodyBean bean) {
        this.mid = bean.getId();
        // bothId is taken from MessageUtils.getChatTargetId rather than from a bean field, so it
        // holds whatever target that helper picks.
        this.bothId = MessageUtils.getChatTargetId(bean);
        this.body = JsonUtils.toJson2(bean);
        this.date = bean.getTime();
        // 媒体类型取附件来源（image、voice、file 等），纯文字消息没有附件时为空。
        if (bean.getMessage() != null && bean.getMessage().getFmfb() != null) {
            this.mediaType = bean.getMessage().getFmfb().getFrom();
        }
        this.readState = bean.getReadState();
        // sendState is filled from the bean's local message status, so the two classes use
        // different names for the same value.
        this.sendState = bean.getLocalMsgStatus();
        // Every message built from a bean gets SECURITY_TTL whatever its kind, so a plain text
        // message also gets 30000 ms.
        this.ttl = SECURITY_TTL;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getBothId() {
        return bothId;
    }

    public void setBothId(String bothId) {
        this.bothId = bothId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }
}
