/*
 * Describes one row of a combined search list: two int codes, showType and aiType, plus id, name,
 * creator id, blogUr, groupTyp and belongFlag. The class only stores these values and does not
 * check or relate them, so whoever builds the rows must keep them consistent.
 */
package com.neusoft.snap.aisearch.multi;

import java.io.Serializable;

/**
 * 综合搜索列表的一行：分组标题或专家、用户、群组、文章中的一项
 */
public class AIComplexVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Int fields default to 0 and belongFlag to false until they are set.
     */
    private int showType;
    private int aiType;
    private String id;
    private String name;
    private String creatorId;
    private String blogUr;
    private String groupTyp;
    private boolean belongFlag;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getAiType() {
        return aiType;
    }

    public void setAiType(int aiType) {
        this.aiType = aiType;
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

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getBlogUr() {
        return blogUr;
    }

    public void setBlogUr(String blogUr) {
        this.blogUr = blogUr;
    }

    public String getGroupTyp() {
        return groupTyp;
    }

    public void setGroupTyp(String groupTyp) {
        this.groupTyp = groupTyp;
    }

    public boolean isBelongFlag() {
        return belongFlag;
    }

    public void setBelongFlag(boolean belongFlag) {
        this.belongFlag = belongFlag;
    }
}
