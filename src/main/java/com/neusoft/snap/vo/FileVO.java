/*
 * Describes one stored file or directory as a serializable bean with string fields, plus identity
 * and ordering rules for collecting and sorting such entries. equals matches on id together with
 * fileType, while hashCode uses id alone, which stays consistent because equal entries share an
 * id. compareTo puts directories before files and orders files by uploadTime text, newest first.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 网盘中的文件或目录，fileType 为 "dir" 或 "file"。
 */
public class FileVO implements Serializable, Comparable<FileVO> {

    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String name;
    /**
     * Only the exact value "dir" marks a directory for compareTo; null or any other value counts
     * as a file.
     */
    private String fileType;
    private String type;
    private String isImage;
    private String owner;
    private String creator;
    private String creatorName;
    private String publisherName;
    private String description;
    private String path;
    private String preview;
    private String compressed;
    private String sizeInBytes;
    /**
     * compareTo compares this value as text, so the order is right only when the values sort the
     * same by character as by number.
     */
    private String uploadTime;
    private String fileAmount;
    private String orderNumber;
    private String parent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsImage() {
        return isImage;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getCompressed() {
        return compressed;
    }

    public void setCompressed(String compressed) {
        this.compressed = compressed;
    }

    public String getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(String sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getFileAmount() {
        return fileAmount;
    }

    public void setFileAmount(String fileAmount) {
        this.fileAmount = fileAmount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * 同一类型下 id 相同即为同一文件，多选列表按此判断是否选中。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileVO)) {
            return false;
        }
        FileVO other = (FileVO) o;
        // An entry with a null id equals only itself. Id "7" as a dir and id "7" as a file are
        // unequal, yet they land in the same hash bucket. Two null fileTypes count as the same
        // type.
        return id != null && id.equals(other.id)
                && (fileType == null ? other.fileType == null : fileType.equals(other.fileType));
    }

    /**
     * Leaves fileType out, which is allowed because equal objects still get equal hashes.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * 目录在前；文件按上传时间从新到旧，没有上传时间的排在最后。
     */
    @Override
    public int compareTo(FileVO another) {
        boolean dir = "dir".equals(fileType);
        boolean anotherDir = "dir".equals(another.fileType);
        if (dir != anotherDir) {
            // A negative result puts this entry before the other, so a directory precedes any
            // file.
            return dir ? -1 : 1;
        }
        if (dir) {
            // Directories tie with each other, so a stable sort such as List.sort keeps their
            // incoming order.
            return 0;
        }
        if (uploadTime == null || another.uploadTime == null) {
            // Missing upload times go last: a null here returns 1, a null only on the other side
            // returns -1, and two nulls tie.
            return uploadTime == null ? (another.uploadTime == null ? 0 : 1) : -1;
        }
        // The arguments are reversed to put the newest first: this "150" against another "200"
        // gives a positive result, so "200" sorts first; as plain text, "9" sorts before "10".
        return another.uploadTime.compareTo(uploadTime);
    }
}
