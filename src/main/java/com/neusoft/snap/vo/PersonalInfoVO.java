/*
 * Carries one user's whole profile: identity, contact details, work and department data, privacy
 * and relation values, an avatar list and two lists of field names, plus two nested department
 * types. Everything is stored as given through accessors, and no field is derived from another.
 * Related values such as dept and deptInfos, or hasOuters and outerDepts, can therefore disagree.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 用户详细信息。UserInfoActivity 按字段名反射读写 name、gender、introduce、mobilephone、telephone、email、fax、workPlace、company，这些字段名不能改。
 */
public class PersonalInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    /**
     * Private with no getter or setter, so code outside this class can reach it only by reflection
     * on the field name.
     */
    private String name;
    private String pos;
    /**
     * pos and dept are single Strings, while per-department positions live in deptInfos instead.
     */
    private String dept;
    private String relation;
    /**
     * vp and type are ints that read 0 until set; no allowed values are defined here.
     */
    private int vp;
    private int type;
    private String mobilephone;
    private String telephone;
    private String gender;
    private String email;
    /**
     * emailValidated is a String, not a boolean, so its meaning rests on the stored text.
     */
    private String emailValidated;
    private String fax;
    /**
     * birthday is plain text with no date parsing or format check.
     */
    private String birthday;
    private String address;
    private String region;
    private String workPlace;
    private String company;
    private String introduce;
    private String hobbies;
    private String hometown;
    private String speciality;
    private String staffId;
    /**
     * authentication is a String kept as given, with no values checked here.
     */
    private String authentication;
    private boolean teamAdmin;
    private boolean starFriend;
    private boolean hasOuters;
    /**
     * hide, hideMobile and friendSwitch are ints rather than booleans, so any int can be stored,
     * not only 0 or 1.
     */
    private int hide;
    private int hideMobile;
    private int friendSwitch;
    /**
     * List fields start null and are stored by reference. Each getter returns the very list its
     * setter received, so changes made through either side are shared.
     */
    private List<String> avatars;
    private List<DepInfo> deptInfos;
    private List<OuterDepInfo> outerDepts;
    /**
     * modifiedFields and notShowFields hold field names as Strings. Nothing checks them against
     * this class's fields, so a misspelled name is kept silently.
     */
    private List<String> modifiedFields;
    private List<String> notShowFields;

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

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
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

    public String getEmailValidated() {
        return emailValidated;
    }

    public void setEmailValidated(String emailValidated) {
        this.emailValidated = emailValidated;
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

    public String getHobbies() {
        return hobbies;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    /**
     * Uses the get prefix for a boolean, unlike isStarFriend and isHasOuters, so code that looks
     * up accessors by name must use getTeamAdmin as written.
     */
    public boolean getTeamAdmin() {
        return teamAdmin;
    }

    public void setTeamAdmin(boolean teamAdmin) {
        this.teamAdmin = teamAdmin;
    }

    public boolean isStarFriend() {
        return starFriend;
    }

    public void setStarFriend(boolean starFriend) {
        this.starFriend = starFriend;
    }

    /**
     * Returns only the stored flag and does not look at outerDepts, so an empty or null list can
     * still come with true.
     */
    public boolean isHasOuters() {
        return hasOuters;
    }

    public void setHasOuters(boolean hasOuters) {
        this.hasOuters = hasOuters;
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

    public List<String> getAvatars() {
        return avatars;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    public List<DepInfo> getDeptInfos() {
        return deptInfos;
    }

    public void setDeptInfos(List<DepInfo> deptInfos) {
        this.deptInfos = deptInfos;
    }

    public List<OuterDepInfo> getOuterDepts() {
        return outerDepts;
    }

    public void setOuterDepts(List<OuterDepInfo> outerDepts) {
        this.outerDepts = outerDepts;
    }

    public List<String> getModifiedFields() {
        return modifiedFields;
    }

    /**
     * Whatever list is passed becomes the stored value, including null.
     */
    public void setModifiedFields(List<String> modifiedFields) {
        this.modifiedFields = modifiedFields;
    }

    public List<String> getNotShowFields() {
        return notShowFields;
    }

    public void setNotShowFields(List<String> notShowFields) {
        this.notShowFields = notShowFields;
    }

    /**
     * Public fields with no accessors. As a static nested class it holds no reference to the outer
     * object, and it implements Serializable so lists of it serialize with the profile.
     */
    public static class DepInfo implements Serializable {

        public String dept;
        public String parentDept;
        public String deptType;
        public String position;
    }

    /**
     * Same shape as DepInfo with orgRoot in place of deptType. Because it is a separate type, it
     * cannot be put in deptInfos.
     */
    public static class OuterDepInfo implements Serializable {

        public String orgRoot;
        public String dept;
        public String parentDept;
        public String position;
    }
}
