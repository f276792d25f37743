/*
 * Holds one chosen conversation target as an id, name, type and avatar address, and can travel
 * either as an Android Parcel or through Java serialization. writeToParcel and the Parcel
 * constructor move the four Strings in one fixed order.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 选人结果的公共部分：联系人和群组都以 targetId/targetName/targetType 表示一个会话目标。
 */
public class SelectBaseVO implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String targetId;
    private String targetName;
    private String targetType;
    private String avatarUrl;

    public SelectBaseVO() {
    }

    /**
     * Reads id, name, type and avatar address in the order writeToParcel writes them, and any
     * mismatch silently puts values in the wrong fields. Because it is protected, a subclass
     * constructor can call it.
     */
    protected SelectBaseVO(Parcel in) {
        targetId = in.readString();
        targetName = in.readString();
        targetType = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // Only Strings are written, with no file descriptors, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        dest.writeString(targetName);
        dest.writeString(targetType);
        dest.writeString(avatarUrl);
    }

    /**
     * Always builds a SelectBaseVO, so an object read back through this CREATOR is the base type
     * and has only these four fields.
     */
    public static final Creator<SelectBaseVO> CREATOR = new Creator<SelectBaseVO>() {
        @Override
        public SelectBaseVO createFromParcel(Parcel in) {
            return new SelectBaseVO(in);
        }

        @Override
        public SelectBaseVO[] newArray(int size) {
            return new SelectBaseVO[size];
        }
    };

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
