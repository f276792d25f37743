/*
 * Serializable record of one comment: plain String fields for the comment id, the author's id,
 * name and avatar, the text and the time, filled through the no-argument constructor and setters.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 动态的一条评论
 */
public class CommentVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String commentId;
    private String userId;
    private String userName;
    /**
     * Stored as given; this class does not interpret the avatar value.
     */
    private String userAvatar;
    private String content;
    /**
     * Kept as a String; nothing here parses or validates it as a date.
     */
    private String commentTime;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }
}
