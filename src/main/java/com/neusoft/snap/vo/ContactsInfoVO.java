/*
 * Holds one contact as read from server JSON by Gson and carried between Android components in a
 * Parcel, with the superclass SelectBaseVO writing and reading its own state first. The Parcel
 * constructor and writeToParcel form one pair: a Parcel keeps no field names, so both must walk
 * the same fields in the same order with the same read and write types. During JSON reading, the
 * nested JsonText adapter turns array or object values of three fields into their JSON text. The
 * target accessors fall back to the contact's own user id and name, and equality rests on userId
 * alone.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 联系人。deptInfos、outerDepts、notShowFields 以 JSON 字符串保存；作为选人目标时类型固定为 user。
 */
public class ContactsInfoVO extends SelectBaseVO {

    /**
     * Sole input to equals and hashCode, so changing it while the object is in a HashSet or is a
     * HashMap key leaves it in the wrong bucket; also the fallback target id.
     */
    private String userId;
    private String userName;
    private String name;
    private String pos;
    private String relation;
    private int vp;
    /**
     * Parcelled with the rest of the fields but never consulted by getTargetType.
     */
    private int type;
    private String mobilephone;
    private String telephone;
    private String gender;
    private String email;
    private String fax;
    private String birthday;
    private String address;
    private String region;
    private String workPlace;
    private String company;
    private String introduce;
    private String staffId;
    private String thirdUserId;
    private String authentication;
    /**
     * Routed through JsonText on reading: a JSON string is kept as it is, while an array such as
     * [1, 2] is stored as the compact text "[1,2]", so callers must parse it again themselves.
     */
    @JsonAdapter(JsonText.class)
    private String deptInfos;
    @JsonAdapter(JsonText.class)
    private String outerDepts;
    @JsonAdapter(JsonText.class)
    private String notShowFields;
    private String sortLetters;
    private String mobileContactName;
    private int hide;
    private int hideMobile;
    private int friendSwitch;
    /**
     * The four booleans travel through the Parcel as one byte each, 1 for true and 0 for false.
     */
    private boolean starFriend;
    private boolean teamAdmin;
    private boolean hasOuters;
    private boolean adminState;

    public ContactsInfoVO() {
    }

    /**
     * Rebuilds an instance in the order writeToParcel wrote it; super(in) must run first because
     * the superclass fields sit at the front of the Parcel. Any field added, removed or moved here
     * must change the same way in writeToParcel, or every later read takes another field's bytes.
     */
    protected ContactsInfoVO(Parcel in) {
        super(in);
        userId = in.readString();
        userName = in.readString();
        name = in.readString();
        pos = in.readString();
        relation = in.readString();
        vp = in.readInt();
        type = in.readInt();
        mobilephone = in.readString();
        telephone = in.readString();
        gender = in.readString();
        email = in.readString();
        fax = in.readString();
        birthday = in.readString();
        address = in.readString();
        region = in.readString();
        workPlace = in.readString();
        company = in.readString();
        introduce = in.readString();
        staffId = in.readString();
        thirdUserId = in.readString();
        authentication = in.readString();
        deptInfos = in.readString();
        outerDepts = in.readString();
        notShowFields = in.readString();
        sortLetters = in.readString();
        mobileContactName = in.readString();
        hide = in.readInt();
        hideMobile = in.readInt();
        friendSwitch = in.readInt();
        // Any non-zero byte reads as true, matching the 1 written for true.
        starFriend = in.readByte() != 0;
        teamAdmin = in.readByte() != 0;
        hasOuters = in.readByte() != 0;
        adminState = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, which the Parcel constructor relies on when it calls
        // super(in) before its own reads.
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(name);
        dest.writeString(pos);
        dest.writeString(relation);
        dest.writeInt(vp);
        dest.writeInt(type);
        dest.writeString(mobilephone);
        dest.writeString(telephone);
        dest.writeString(gender);
        dest.writeString(email);
        dest.writeString(fax);
        dest.writeString(birthday);
        dest.writeString(address);
        dest.writeString(region);
        dest.writeString(workPlace);
        dest.writeString(company);
        dest.writeString(introduce);
        dest.writeString(staffId);
        dest.writeString(thirdUserId);
        dest.writeString(authentication);
        dest.writeString(deptInfos);
        dest.writeString(outerDepts);
        dest.writeString(notShowFields);
        dest.writeString(sortLetters);
        dest.writeString(mobileContactName);
        dest.writeInt(hide);
        dest.writeInt(hideMobile);
        dest.writeInt(friendSwitch);
        dest.writeByte((byte) (starFriend ? 1 : 0));
        dest.writeByte((byte) (teamAdmin ? 1 : 0));
        dest.writeByte((byte) (hasOuters ? 1 : 0));
        dest.writeByte((byte) (adminState ? 1 : 0));
    }

    /**
     * Android uses this field to recreate instances: createFromParcel hands the Parcel to the
     * protected constructor, and newArray supplies a typed array of the requested size.
     */
    public static final Creator<ContactsInfoVO> CREATOR = new Creator<ContactsInfoVO>() {
        @Override
        public ContactsInfoVO createFromParcel(Parcel in) {
            return new ContactsInfoVO(in);
        }

        @Override
        public ContactsInfoVO[] newArray(int size) {
            return new ContactsInfoVO[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public int getVp() {
        return vp;
    }

    public void setVp(int vp) {
        this.vp = vp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getDeptInfos() {
        return deptInfos;
    }

    public void setDeptInfos(String deptInfos) {
        this.deptInfos = deptInfos;
    }

    public String getOuterDepts() {
        return outerDepts;
    }

    public void setOuterDepts(String outerDepts) {
        this.outerDepts = outerDepts;
    }

    public String getNotShowFields() {
        return notShowFields;
    }

    public void setNotShowFields(String notShowFields) {
        this.notShowFields = notShowFields;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getMobileContactName() {
        return mobileContactName;
    }

    public void setMobileContactName(String mobileContactName) {
        this.mobileContactName = mobileContactName;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getHideMobile() {
        return hideMobile;
    }

    public void setHideMobile(int hideMobile) {
        this.hideMobile = hideMobile;
    }

    public int getFriendSwitch() {
        return friendSwitch;
    }

    public void setFriendSwitch(int friendSwitch) {
        this.friendSwitch = friendSwitch;
    }

    public boolean getStarFriend() {
        return starFriend;
    }

    public void setStarFriend(boolean starFriend) {
        this.starFriend = starFriend;
    }

    public boolean getTeamAdmin() {
        return teamAdmin;
    }

    public void setTeamAdmin(boolean teamAdmin) {
        this.teamAdmin = teamAdmin;
    }

    public boolean isHasOuters() {
        return hasOuters;
    }

    public void setHasOuters(boolean hasOuters) {
        this.hasOuters = hasOuters;
    }

    public boolean isAdminState() {
        return adminState;
    }

    public void setAdminState(boolean adminState) {
        this.adminState = adminState;
    }

    /**
     * A target id set on the superclass wins; only when it is null does userId stand in, so a
     * contact with userId "u1" and no explicit target id reports "u1".
     */
    @Override
    public String getTargetId() {
        String targetId = super.getTargetId();
        return targetId != null ? targetId : userId;
    }

    /**
     * Same fallback as getTargetId, with userName standing in for a null superclass name.
     */
    @Override
    public String getTargetName() {
        String targetName = super.getTargetName();
        return targetName != null ? targetName : userName;
    }

    /**
     * Returns the constant whatever the type field holds, so every contact handled through the
     * base type counts as a user target.
     */
    @Override
    public String getTargetType() {
        return "user";
    }

    /**
     * 同一个用户即视为同一个联系人，选人列表按此增删。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactsInfoVO)) {
            return false;
        }
        // A contact whose userId is null equals only itself, even when compared with another
        // contact whose userId is also null; the instanceof test also lets subclass instances
        // compare equal by userId.
        return userId != null && userId.equals(((ContactsInfoVO) o).userId);
    }

    /**
     * A null userId hashes to 0; equal contacts share a userId and therefore a hash, as HashSet
     * and HashMap require.
     */
    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    /**
     * 服务端以数组返回的 deptInfos 等字段，读入时保存为其 JSON 字符串。
     */
    static class JsonText extends TypeAdapter<String> {
        /**
         * Writes the stored text back as a JSON string value, so a field that arrived as an array
         * goes out as a quoted string, not as the array it was read from.
         */
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            // A plain string is returned unchanged, so a value the server already sends as text is
            // not wrapped in extra quotes.
            if (in.peek() == JsonToken.STRING) {
                return in.nextString();
            }
            // Any other token (array, object, number, boolean or null) is read as a whole tree by
            // Gson's built-in JsonElement adapter, which consumes the entire value so the reader
            // stays in step; toString then gives compact JSON, e.g. the number 5 becomes "5".
            JsonElement value = TypeAdapters.JSON_ELEMENT.read(in);
            // JSON null yields a null field rather than the text null.
            return value.isJsonNull() ? null : value.toString();
        }
    }
}
