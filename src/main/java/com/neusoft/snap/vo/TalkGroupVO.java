/*
 * Describes a chat group that can be picked as a target, and passes it between Android components
 * as a Parcelable. The parcel constructor reads the superclass fields first and then this class's
 * fields, in exactly the order writeToParcel writes them, so the two must change together. The
 * target accessors fall back to the group's own id and name when the superclass holds none.
 * Equality and hashing both rest on that resolved target id.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;

import java.util.List;

/**
 * 群组。type 为 "1" 讨论组、"3" 团队，或 groupMeeting / groupTraining；作为选人目标时按 type 得出会话类型。
 */
public class TalkGroupVO extends SelectBaseVO {

    private String id;
    private String name;
    private String type;
    private String avatar;
    private int count;
    private String creatorId;
    private String notifyStatus;
    private List<String> searchMatchMems;
    private boolean groupBelongFlag;

    public TalkGroupVO() {
    }

    /**
     * Reads must mirror writeToParcel field for field. A field added to only one side shifts every
     * later read and rebuilds the object wrongly.
     */
    protected TalkGroupVO(Parcel in) {
        super(in);
        id = in.readString();
        name = in.readString();
        type = in.readString();
        avatar = in.readString();
        count = in.readInt();
        creatorId = in.readString();
        notifyStatus = in.readString();
        // createStringArrayList pairs with writeStringList below, and a null list written there
        // comes back as null.
        searchMatchMems = in.createStringArrayList();
        // The boolean travels as one byte: 1 for true, 0 for false.
        groupBelongFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(avatar);
        dest.writeInt(count);
        dest.writeString(creatorId);
        dest.writeString(notifyStatus);
        dest.writeStringList(searchMatchMems);
        dest.writeByte((byte) (groupBelongFlag ? 1 : 0));
    }

    /**
     * Android finds this field by the name CREATOR and uses it to rebuild instances through the
     * parcel constructor.
     */
    public static final Creator<TalkGroupVO> CREATOR = new Creator<TalkGroupVO>() {
        @Override
        public TalkGroupVO createFromParcel(Parcel in) {
            return new TalkGroupVO(in);
        }

        @Override
        public TalkGroupVO[] newArray(int size) {
            return new TalkGroupVO[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(String notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public List<String> getSearchMatchMems() {
        return searchMatchMems;
    }

    public void setSearchMatchMems(List<String> searchMatchMems) {
        this.searchMatchMems = searchMatchMems;
    }

    public boolean isGroupBelongFlag() {
        return groupBelongFlag;
    }

    public void setGroupBelongFlag(boolean groupBelongFlag) {
        this.groupBelongFlag = groupBelongFlag;
    }

    @Override
    public String getTargetId() {
        // A target id already set on the superclass wins, and the group's own id is used only when
        // that is null.
        String targetId = super.getTargetId();
        return targetId != null ? targetId : id;
    }

    @Override
    public String getTargetName() {
        String targetName = super.getTargetName();
        return targetName != null ? targetName : name;
    }

    /**
     * 会话类型，与最近会话的 msgType 一致。
     */
    @Override
    public String getTargetType() {
        // Type "3" maps to "teamGroup", and the two named kinds pass through unchanged. Every
        // other value, including "1" and null, yields "group".
        if ("3".equals(type)) {
            return "teamGroup";
        } else if ("groupMeeting".equals(type) || "groupTraining".equals(type)) {
            return type;
        }
        return "group";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TalkGroupVO)) {
            return false;
        }
        // Two groups are equal when their resolved target ids match. A group with no target id
        // equals only itself, through the identity check above.
        String targetId = getTargetId();
        return targetId != null && targetId.equals(((TalkGroupVO) o).getTargetId());
    }

    @Override
    public int hashCode() {
        // Hashes the same resolved id that equals compares, so equal groups share a hash. A null
        // id hashes to 0.
        String targetId = getTargetId();
        return targetId == null ? 0 : targetId.hashCode();
    }
}
