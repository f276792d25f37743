/*
 * Holds the share parameters that a page passes through the Cordova plugin: title, brief, url and
 * avatar strings. CordovaVO carries one of these as its parameter. This bean only stores the
 * strings and checks none of them.
 */
package com.neusoft.snap.cordova;

import java.io.Serializable;

/**
 * 网页分享的参数
 */
public class CordovaParamVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String brief;
    private String url;
    private String avatar;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
