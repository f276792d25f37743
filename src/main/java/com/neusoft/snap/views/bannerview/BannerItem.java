/*
 * Holds the image address of one banner entry.
 */
package com.neusoft.snap.views.bannerview;

/**
 * 轮播图的一项
 */
public class BannerItem {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
