/*
 * Describes one mail attachment and carries it between Android components as a Parcelable. It
 * holds ids, name, size and type labels, source, network-disk id, upload id, upload or download
 * state, and a flag for whether the file comes from a reply, a forward or the full attachment
 * list. writeToParcel and the CREATOR's readFromParcel must handle the same eleven fields in the
 * same order and with the same read and write types. A mismatch anywhere shifts every later field
 * when the object is rebuilt.
 */
package com.neusoft.snap.pingan.mail.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class MailFileVo implements Parcelable {
    // 传递文件数据的类,邮件文件类
    private String id // 序列号
            ,        mailId /* 邮件id */,
            title /*
                 * 名称(例:aaa.txt)
				 */,
            attSize /*
				 * 大小(例:106.63K, 1.83M)
				 */,
            attType /*
				 * 类型(例:txt, word, excel)
				 */,
            source/* 来源(例:sina网盘) */,
            panUrl/* 网盘url(文件在网盘系统中的唯一识别号) */;
    private int type/* 类型，0：已上传，1：手机文件 */,
            loading/* loading: 正在上传(1), 正在下载(0) */;
    private String url;// 文件上传完成后返回id,文件名
    private int replyFile; // 当这个值为1的时候,为回复邮件中的文件,为0的时候,为转发邮件中的文件,为2的时候为全部附件

    public int getReplyFile() {
        return replyFile;
    }

    public void setReplyFile(int replyFile) {
        this.replyFile = replyFile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLoading() {
        return loading;
    }

    public void setLoading(int loading) {
        this.loading = loading;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPanUrl() {
        return panUrl;
    }

    public void setPanUrl(String panUrl) {
        this.panUrl = panUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAttType() {
        return attType;
    }

    public void setAttType(String attType) {
        this.attType = attType;
    }

    public String getAttSize() {
        return attSize;
    }

    public void setAttSize(String attSize) {
        this.attSize = attSize;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is seven strings, the int type, the string url, then the ints loading and
        // replyFile; readFromParcel reads in exactly this sequence.
        dest.writeString(id);
        dest.writeString(mailId);
        dest.writeString(title);
        dest.writeString(attSize);
        dest.writeString(attType);
        dest.writeString(source);
        dest.writeString(panUrl);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeInt(loading);
        dest.writeInt(replyFile);
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<MailFileVo> CREATOR = new Creator() {
        @Override
        public MailFileVo[] newArray(int size) {
            // A negative requested size is turned into an empty array instead of throwing
            // NegativeArraySizeException.
            return new MailFileVo[size < 0 ? 0 : size];
        }

        public MailFileVo readFromParcel(Parcel in) {
            // Builds an instance through the implicit no-argument constructor and fills it with
            // setters. Each read must match the type and position used in writeToParcel.
            MailFileVo p = new MailFileVo();
            p.setId(in.readString());
            p.setMailId(in.readString());
            p.setTitle(in.readString());
            p.setAttSize(in.readString());
            p.setAttType(in.readString());
            p.setSource(in.readString());
            p.setPanUrl(in.readString());
            p.setType(in.readInt());
            p.setUrl(in.readString());
            p.setLoading(in.readInt());
            p.setReplyFile(in.readInt());
            return p;
        }

        @Override
        public Object createFromParcel(Parcel in) {
            // Delegates to readFromParcel so the field order is kept in one place on the read
            // side.
            return readFromParcel(in);
        }
    };

    @Override
    public String toString() {
        // The labels "tittle" and "isReplyFile" differ from the field names title and replyFile.
        // Anything that reads this text must use the labels as printed.
        return "MailFileVo [id=" + id + ", mailId=" + mailId + ", tittle="
                + title + ", attSize=" + attSize + ", attType=" + attType
                + ", source=" + source + ", panUrl=" + panUrl + ", type="
                + type + ", url=" + url + ", loading=" + loading
                + ", isReplyFile=" + replyFile + "]";
    }
}
