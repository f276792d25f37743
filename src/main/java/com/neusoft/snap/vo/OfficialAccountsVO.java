/*
 * Holds one account entry with its identity, display text, organization, follow and notification
 * state and a sort key. All of it sits behind accessors that store values unchanged.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 公众号
 */
public class OfficialAccountsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String avatar;
    /**
     * type is a String kept as given, with no allowed values checked.
     */
    private String type;
    private String introduction;
    private String organization;
    /**
     * followStatus and notificationStatus are Strings, not booleans, so callers compare their
     * text; no values are checked here.
     */
    private String followStatus;
    private String notificationStatus;
    /**
     * sortLetters is only stored, never computed from name. It stays null until set and does not
     * follow later changes to name.
     */
    private String sortLetters;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
