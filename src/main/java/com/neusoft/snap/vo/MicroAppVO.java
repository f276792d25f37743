/*
 * Describes one app entry with its id, name, text, logo and redirect addresses, type data and
 * own-state value. The constructor sets all eight at once, and the setters can change them later.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 部门下的微应用
 */
public class MicroAppVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String name;
    private String introduction;
    private String logoUrl;
    private String redirectUri;
    /**
     * typePriority is a String, so any ordering by it compares text unless it is parsed first:
     * "10" comes before "9".
     */
    private String typePriority;
    private String typeName;
    /**
     * ownState is kept as raw text, and no allowed values are checked.
     */
    private String ownState;

    /**
     * There is no no-argument constructor. All eight parameters are Strings assigned in order
     * without checks, so swapping two, such as typePriority and typeName, compiles but stores the
     * wrong values.
     */
    public MicroAppVO(String appId, String name, String introduction, String logoUrl, String redirectUri, String typePriority, String typeName, String ownState) {
        this.appId = appId;
        this.name = name;
        this.introduction = introduction;
        this.logoUrl = logoUrl;
        this.redirectUri = redirectUri;
        this.typePriority = typePriority;
        this.typeName = typeName;
        this.ownState = ownState;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getTypePriority() {
        return typePriority;
    }

    public void setTypePriority(String typePriority) {
        this.typePriority = typePriority;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getOwnState() {
        return ownState;
    }

    public void setOwnState(String ownState) {
        this.ownState = ownState;
    }
}
