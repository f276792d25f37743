/*
 * Represents one entry of a feed list as a serializable bean whose every field, numbers included,
 * is a String stored unchanged by plain setters. It shares most fields with FeedDetailVO but adds
 * the author avatar URL, width and height for the image and its thumbnail, and the scope id and
 * type; attachment and bestAnswer are single strings here. No equals, hashCode or ordering is
 * defined, so the caller decides list order.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 动态列表中的一条动态
 */
public class FeedListVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Without equals or hashCode, duplicate checks by feedId must compare this value explicitly;
     * list contains() and remove() fall back to object identity.
     */
    private String feedId;
    private String feedType;
    private String commendType;
    private String userId;
    private String userName;
    private String userAvatarUrl;
    private String content;
    /**
     * Stored unparsed; nothing in this class sorts by it.
     */
    private String createTime;
    /**
     * A single text value; nothing here splits or parses it.
     */
    private String attachment;
    private String bestAnswer;
    /**
     * Kept separately from imageUrl; nothing links one to the other or derives one from the other.
     */
    private String imageId;
    private String imageUrl;
    /**
     * Width and height are text, so parse them before layout math: "640" and "480" parsed and
     * divided as floats give a ratio of about 1.33, while integer division gives 1.
     */
    private String imageWidth;
    private String imageHeight;
    private String mthumbnailUrl;
    /**
     * Thumbnail sizes follow the same rule and are independent of imageWidth and imageHeight;
     * nothing keeps the two pairs in proportion.
     */
    private String mthumbnailWidth;
    private String mthumbnailHeight;
    /**
     * Coordinates are strings; Double.parseDouble throws on null or non-numeric text, so guard
     * before converting.
     */
    private String latitude;
    private String longitude;
    private String positionDes;
    private String resourceId;
    /**
     * scopeId, scopeName and scopeType are set separately; nothing checks that they describe the
     * same scope.
     */
    private String scopeId;
    private String scopeName;
    private String scopeType;
    /**
     * Counts are kept as text: to add one, parse, add and convert back, since "9" + 1 gives "91".
     */
    private String supportAmount;
    /**
     * Flags are strings; compare them with equals rather than ==.
     */
    private String supportFlag;
    private String commentAmount;
    private String favoriteFlag;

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

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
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

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getBestAnswer() {
        return bestAnswer;
    }

    public void setBestAnswer(String bestAnswer) {
        this.bestAnswer = bestAnswer;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getMthumbnailUrl() {
        return mthumbnailUrl;
    }

    public void setMthumbnailUrl(String mthumbnailUrl) {
        this.mthumbnailUrl = mthumbnailUrl;
    }

    public String getMthumbnailWidth() {
        return mthumbnailWidth;
    }

    public void setMthumbnailWidth(String mthumbnailWidth) {
        this.mthumbnailWidth = mthumbnailWidth;
    }

    public String getMthumbnailHeight() {
        return mthumbnailHeight;
    }

    public void setMthumbnailHeight(String mthumbnailHeight) {
        this.mthumbnailHeight = mthumbnailHeight;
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

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public String getScopeType() {
        return scopeType;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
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
}
