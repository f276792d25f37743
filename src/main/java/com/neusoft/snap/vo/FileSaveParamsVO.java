/*
 * Holds the values for one file-save entry, all as strings, with setters for later changes. No
 * no-argument constructor is declared, so all five values are given on creation.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 保存文件到网盘的参数，按 JSON 数组提交
 */
public class FileSaveParamsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String parentId;
    /**
     * Size travels as text, e.g. String.valueOf(2048L) gives "2048".
     */
    private String sizeInBytes;
    private String isImage;

    /**
     * All five parameters are Strings, so swapped arguments still compile; the order is id, name,
     * parentId, sizeInBytes, isImage.
     */
    public FileSaveParamsVO(String id, String name, String parentId, String sizeInBytes, String isImage) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.sizeInBytes = sizeInBytes;
        this.isImage = isImage;
    }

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(String sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public String getIsImage() {
        return isImage;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }
}
