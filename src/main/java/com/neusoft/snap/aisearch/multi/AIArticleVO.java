/*
 * Carries one found article: its id, title, link and creation time, all kept as strings with plain
 * accessors and no checks or conversion.
 */
package com.neusoft.snap.aisearch.multi;

import java.io.Serializable;

/**
 * 智能搜索到的文章
 */
public class AIArticleVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String blogId;
    private String blogTitle;
    private String blogUrl;
    /**
     * Kept as a string, so any date parsing or formatting is left to the caller.
     */
    private String createTime;

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getBlogTitle() {
        return blogTitle;
    }

    public void setBlogTitle(String blogTitle) {
        this.blogTitle = blogTitle;
    }

    public String getBlogUrl() {
        return blogUrl;
    }

    public void setBlogUrl(String blogUrl) {
        this.blogUrl = blogUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
