/*
 * Holds the article search reply: a code string and the list of found articles, with plain getters
 * and setters and no logic.
 */
package com.neusoft.snap.aisearch.multi;

import java.io.Serializable;
import java.util.List;

/**
 * 文章搜索接口的返回
 */
public class AIArticleResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * Null until set, since no default list is created.
     */
    private List<AIArticleVO> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<AIArticleVO> getData() {
        return data;
    }

    public void setData(List<AIArticleVO> data) {
        this.data = data;
    }
}
