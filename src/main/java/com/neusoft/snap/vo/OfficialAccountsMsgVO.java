/*
 * Describes one pushed article together with the id, name and avatar of the sending account, so a
 * single object carries both article and sender data through plain accessors.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 公众号推送的一篇文章
 */
public class OfficialAccountsMsgVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String articleId;
    private String title;
    private String brief;
    /**
     * avatar belongs to the article and pubAccountAvatar to the account. They are separate fields,
     * so setting one never touches the other.
     */
    private String avatar;
    /**
     * time is a long stored as given; no unit conversion or formatting happens here.
     */
    private long time;
    /**
     * The account id, name and avatar are plain Strings on each article, not a link to any account
     * object.
     */
    private String pubAccountId;
    private String pubAccountName;
    private String pubAccountAvatar;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPubAccountId() {
        return pubAccountId;
    }

    public void setPubAccountId(String pubAccountId) {
        this.pubAccountId = pubAccountId;
    }

    public String getPubAccountName() {
        return pubAccountName;
    }

    public void setPubAccountName(String pubAccountName) {
        this.pubAccountName = pubAccountName;
    }

    public String getPubAccountAvatar() {
        return pubAccountAvatar;
    }

    public void setPubAccountAvatar(String pubAccountAvatar) {
        this.pubAccountAvatar = pubAccountAvatar;
    }
}
