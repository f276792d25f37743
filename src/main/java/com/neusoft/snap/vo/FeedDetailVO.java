/*
 * Carries the full record of one feed entry as a serializable bean. Every value, including counts,
 * coordinates, flags and the creation time, is stored as a String exactly as supplied, and the
 * setters do no parsing or checking, so callers convert values themselves. Compared with
 * FeedListVO, it adds attachmentName, resourceType and four best-answer fields but has no image
 * sizes, scope id or avatar.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 动态详情
 */
public class FeedDetailVO implements Serializable {

    /**
     * Fixed version id keeps serialized instances readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No equals or hashCode is defined, so two instances with the same feedId are still distinct
     * in collections.
     */
    private String feedId;
    private String feedType;
    private String commendType;
    private String userId;
    private String userName;
    private String content;
    /**
     * Stored as unparsed text; this class defines no ordering on it.
     */
    private String createTime;
    private String attachmentName;
    private String imageUrl;
    private String mthumbnailUrl;
    /**
     * Latitude and longitude are text; Double.parseDouble throws on null or non-numeric input, so
     * guard before converting.
     */
    private String latitude;
    private String longitude;
    private String positionDes;
    private String resourceId;
    private String resourceType;
    private String scopeName;
    /**
     * Counts are text, so arithmetic needs parsing first: "4" plus one support is
     * String.valueOf(Integer.parseInt("4") + 1), which gives "5", whereas "4" + 1 gives "41".
     */
    private String supportAmount;
    /**
     * Flags are strings too, so test them with equals; == compares references and can fail for
     * equal text.
     */
    private String supportFlag;
    private String commentAmount;
    private String favoriteFlag;
    /**
     * The four best-answer fields have independent setters; nothing here keeps them consistent
     * with one another or with feedId.
     */
    private String bestAnswerId;
    private String bestAnswerTime;
    private String bestContent;
    private String bestUserName;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getCommendType() {
        return commendType;
    }

    public void setCommendType(String commendType) {
        this.commendType = commendType;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMthumbnailUrl() {
        return mthumbnailUrl;
    }

    public void setMthumbnailUrl(String mthumbnailUrl) {
        this.mthumbnailUrl = mthumbnailUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPositionDes() {
        return positionDes;
    }

    public void setPositionDes(String positionDes) {
        this.positionDes = positionDes;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public String getSupportAmount() {
        return supportAmount;
    }

    public void setSupportAmount(String supportAmount) {
        this.supportAmount = supportAmount;
    }

    public String getSupportFlag() {
        return supportFlag;
    }

    public void setSupportFlag(String supportFlag) {
        this.supportFlag = supportFlag;
    }

    public String getCommentAmount() {
        return commentAmount;
    }

    public void setCommentAmount(String commentAmount) {
        this.commentAmount = commentAmount;
    }

    public String getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(String favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public String getBestAnswerId() {
        return bestAnswerId;
    }

    public void setBestAnswerId(String bestAnswerId) {
        this.bestAnswerId = bestAnswerId;
    }

    public String getBestAnswerTime() {
        return bestAnswerTime;
    }

    public void setBestAnswerTime(String bestAnswerTime) {
        this.bestAnswerTime = bestAnswerTime;
    }

    public String getBestContent() {
        return bestContent;
    }

    public void setBestContent(String bestContent) {
        this.bestContent = bestContent;
    }

    public String getBestUserName() {
        return bestUserName;
    }

    public void setBestUserName(String bestUserName) {
        this.bestUserName = bestUserName;
    }
}
