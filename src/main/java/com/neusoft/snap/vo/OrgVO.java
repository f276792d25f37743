/*
 * Bundles three link Strings and an int drawable reference, all set together by the only
 * constructor.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 文联下属组织的介绍链接
 */
public class OrgVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String microinfoUrl;
    private String websiteUrl;
    private String appUrl;
    /**
     * An int, as Android passes resource ids; 0 is not a valid resource id.
     */
    private int wechatDrawable;

    /**
     * With no no-argument constructor, every instance must supply all four values. Null links are
     * stored without any check.
     */
    public OrgVO(String microinfoUrl, String websiteUrl, String appUrl, int wechatDrawable) {
        this.microinfoUrl = microinfoUrl;
        this.websiteUrl = websiteUrl;
        this.appUrl = appUrl;
        this.wechatDrawable = wechatDrawable;
    }

    public String getMicroinfoUrl() {
        return microinfoUrl;
    }

    public void setMicroinfoUrl(String microinfoUrl) {
        this.microinfoUrl = microinfoUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getWechatDrawable() {
        return wechatDrawable;
    }

    public void setWechatDrawable(int wechatDrawable) {
        this.wechatDrawable = wechatDrawable;
    }
}
