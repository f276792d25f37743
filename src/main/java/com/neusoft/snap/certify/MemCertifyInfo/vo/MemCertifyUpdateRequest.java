/*
 * Collects everything a user fills in for member certification into one serializable form:
 * identity and contact fields, several ...Dict selections, the membership id and enrollment date,
 * an address, and attachments. Every field is private, with a plain getter and setter that store
 * the value as given and apply no checks or defaults. All string fields and the resources list are
 * null until set, and userBirthday reads 0. The list is kept by reference, so later changes to the
 * caller's list show through getResources.
 */
package com.neusoft.snap.certify.MemCertifyInfo.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 会员认证提交的表单
 */
public class MemCertifyUpdateRequest implements Serializable {

    /**
     * Declared explicitly so Java serialization uses this value instead of computing one from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String userIdentityCode;
    private String userMobilephone;
    private String userSexDict;
    /**
     * The only numeric field of the form. As a primitive long it reads 0 when never set, so a
     * value of 0 looks the same as a birthday that was never filled in.
     */
    private long userBirthday;
    private String nationDict;
    private String politicalStatusDict;
    private String hometownDict;
    private String currentAddressDict;
    private String titleTypeDict;
    private String orgDict;
    private String systemTypeDict;
    private String memberShipId;
    /**
     * The enrollment date arrives as three separate strings rather than one value. Nothing here
     * checks that year, month and day form a real date or that all three are set together.
     */
    private String enrollmentDateYear;
    private String enrollmentDateMonth;
    private String enrollmentDateDay;
    private String userAddress;
    private String userZip;
    /**
     * A single attachment name and path are stored alongside the resources list. The bean keeps
     * both forms independently and never syncs one with the other.
     */
    private String attachmentName;
    private String attachmentPath;
    /**
     * Each AttachmentRequest carries its own name and path. The list may be null, empty or hold
     * duplicates, since setResources stores whatever it receives.
     */
    private List<AttachmentRequest> resources;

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

    public String getUserIdentityCode() {
        return userIdentityCode;
    }

    public void setUserIdentityCode(String userIdentityCode) {
        this.userIdentityCode = userIdentityCode;
    }

    public String getUserMobilephone() {
        return userMobilephone;
    }

    public void setUserMobilephone(String userMobilephone) {
        this.userMobilephone = userMobilephone;
    }

    public String getUserSexDict() {
        return userSexDict;
    }

    public void setUserSexDict(String userSexDict) {
        this.userSexDict = userSexDict;
    }

    public long getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(long userBirthday) {
        this.userBirthday = userBirthday;
    }

    public String getNationDict() {
        return nationDict;
    }

    public void setNationDict(String nationDict) {
        this.nationDict = nationDict;
    }

    public String getPoliticalStatusDict() {
        return politicalStatusDict;
    }

    public void setPoliticalStatusDict(String politicalStatusDict) {
        this.politicalStatusDict = politicalStatusDict;
    }

    public String getHometownDict() {
        return hometownDict;
    }

    public void setHometownDict(String hometownDict) {
        this.hometownDict = hometownDict;
    }

    public String getCurrentAddressDict() {
        return currentAddressDict;
    }

    public void setCurrentAddressDict(String currentAddressDict) {
        this.currentAddressDict = currentAddressDict;
    }

    public String getTitleTypeDict() {
        return titleTypeDict;
    }

    public void setTitleTypeDict(String titleTypeDict) {
        this.titleTypeDict = titleTypeDict;
    }

    public String getOrgDict() {
        return orgDict;
    }

    public void setOrgDict(String orgDict) {
        this.orgDict = orgDict;
    }

    public String getSystemTypeDict() {
        return systemTypeDict;
    }

    public void setSystemTypeDict(String systemTypeDict) {
        this.systemTypeDict = systemTypeDict;
    }

    public String getMemberShipId() {
        return memberShipId;
    }

    public void setMemberShipId(String memberShipId) {
        this.memberShipId = memberShipId;
    }

    public String getEnrollmentDateYear() {
        return enrollmentDateYear;
    }

    public void setEnrollmentDateYear(String enrollmentDateYear) {
        this.enrollmentDateYear = enrollmentDateYear;
    }

    public String getEnrollmentDateMonth() {
        return enrollmentDateMonth;
    }

    public void setEnrollmentDateMonth(String enrollmentDateMonth) {
        this.enrollmentDateMonth = enrollmentDateMonth;
    }

    public String getEnrollmentDateDay() {
        return enrollmentDateDay;
    }

    public void setEnrollmentDateDay(String enrollmentDateDay) {
        this.enrollmentDateDay = enrollmentDateDay;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserZip() {
        return userZip;
    }

    public void setUserZip(String userZip) {
        this.userZip = userZip;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public List<AttachmentRequest> getResources() {
        return resources;
    }

    /**
     * Stores the reference without copying it, so the form and the caller share one list.
     */
    public void setResources(List<AttachmentRequest> resources) {
        this.resources = resources;
    }
}
