/*
 * Public fields with no accessors or logic; groupMemberCount is an int that reads 0 until
 * assigned.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 群二维码页面需要的群信息
 */
public class GroupQRCodeVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public String groupId;
    public String groupName;
    public String groupType;
    public String avatarId;
    public int groupMemberCount;
}
