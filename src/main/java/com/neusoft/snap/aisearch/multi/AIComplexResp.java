/*
 * Holds the combined search reply: a code string and separate lists for experts, users, groups and
 * articles. Experts and users both use ContactsInfoVO, so one contact type serves both lists.
 * Every list starts as null and is set only through its setter.
 */
package com.neusoft.snap.aisearch.multi;

import com.neusoft.snap.vo.ContactsInfoVO;

import java.io.Serializable;
import java.util.List;

/**
 * 综合智能搜索接口的返回
 */
public class AIComplexResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * Has the same element type as user, so the two lists are told apart only by which field holds
     * them.
     */
    private List<ContactsInfoVO> expert;
    private List<ContactsInfoVO> user;
    private List<AIGroupVO> groups;
    private List<AIArticleVO> articles;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ContactsInfoVO> getExpert() {
        return expert;
    }

    public void setExpert(List<ContactsInfoVO> expert) {
        this.expert = expert;
    }

    public List<ContactsInfoVO> getUser() {
        return user;
    }

    public void setUser(List<ContactsInfoVO> user) {
        this.user = user;
    }

    public List<AIGroupVO> getGroups() {
        return groups;
    }

    public void setGroups(List<AIGroupVO> groups) {
        this.groups = groups;
    }

    public List<AIArticleVO> getArticles() {
        return articles;
    }

    public void setArticles(List<AIArticleVO> articles) {
        this.articles = articles;
    }
}
