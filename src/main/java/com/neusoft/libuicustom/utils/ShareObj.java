/*
 * Plain holder for a web page to share: title, description, link and a thumbnail as a resource id
 * or address.
 */
package com.neusoft.libuicustom.utils;

/**
 * 分享到第三方的网页内容
 */
public class ShareObj {
    public String title;
    public String description;
    public String webpageUrl;
    /** 缩略图资源id */
    public int thumbImgId;
    /** 缩略图网址 */
    public String thumbImgUrl;
}
