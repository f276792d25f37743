/*
 * Stores an image's id, address and two pairs of pixel sizes behind plain getters and setters that
 * assign values without any check.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 上传后的图片信息，由 JsonBeanUtils 按字段名解析，每个字段都要有 set 方法。
 */
public class ImageVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageId;
    private String url;
    /**
     * Sizes are ints that stay 0 when never set, so a 0 can mean missing rather than an empty
     * image.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * The mthumbnail pair is stored apart from imageWidth and imageHeight, and setting one pair
     * never changes the other.
     */
    private int mthumbnailWidth;
    private int mthumbnailHeight;

    public String getImageId() {
        return imageId;
    }

    /**
     * Renaming a field or its setter breaks name-based filling.
     */
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getMthumbnailWidth() {
        return mthumbnailWidth;
    }

    public void setMthumbnailWidth(int mthumbnailWidth) {
        this.mthumbnailWidth = mthumbnailWidth;
    }

    public int getMthumbnailHeight() {
        return mthumbnailHeight;
    }

    public void setMthumbnailHeight(int mthumbnailHeight) {
        this.mthumbnailHeight = mthumbnailHeight;
    }
}
