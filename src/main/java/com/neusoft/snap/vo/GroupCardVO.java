/*
 * Carries a group card's values as public mutable fields without accessors; groupCount is 0 until
 * set.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 群名片消息的内容
 */
public class GroupCardVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public String groupId;
    public String groupName;
    public String groupType;
    public String groupCoverUrl;
    public int groupCount;
}
