/*
 * Holds the group search reply: a code string and a list of groups, with plain accessors and no
 * checks.
 */
package com.neusoft.snap.aisearch.multi;

import java.io.Serializable;
import java.util.List;

/**
 * 群组搜索接口的返回
 */
public class AIGroupResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * Null until setData is called.
     */
    private List<AIGroupVO> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<AIGroupVO> getData() {
        return data;
    }

    public void setData(List<AIGroupVO> data) {
        this.data = data;
    }
}
