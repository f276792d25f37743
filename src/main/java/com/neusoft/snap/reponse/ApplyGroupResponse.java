/*
 * Serializable record of one group join request whose fields, status included, are all public
 * Strings.
 */
package com.neusoft.snap.reponse;

import java.io.Serializable;

/**
 * 入群申请。status："0" 待处理、"1" 已同意、"2" 已拒绝、"3" 等待审核、"4"、"5" 见 GroupRequestAdapter。
 */
public class ApplyGroupResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String applyId;
    public String applyUserId;
    public String applyUserName;
    public String groupId;
    public String groupName;
    public String groupType;
    public String avatar;
    public String message;
    public String rejectMessage;
    /**
     * Status is compared as text, so callers must match the string codes listed above rather than
     * numbers.
     */
    public String status;
}
