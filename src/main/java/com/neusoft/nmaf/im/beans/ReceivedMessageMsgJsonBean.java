/*
 * Carries the fields of a received message's JSON payload as public, freely assignable fields with
 * no methods or checks.
 */
package com.neusoft.nmaf.im.beans;

import java.io.Serializable;

public class ReceivedMessageMsgJsonBean implements Serializable {
    /**
     * The three time values are primitive longs, so an unassigned one reads as 0 rather than null.
     */
    public long createTime;
    public String content;
    public long modifyTime;
    public long time;
    public String chatroomMsg;
    public String meetingId;
    public String meetingName;
    public String redirectUri;
    public String userName;
    public String userId;
    public String avatar;
    public String redirectWebUri;
    public String operation;
    public String theme;
    public String meetingSwitch;
    public String place;
    public String members;
    public String memberNames;
    public String referUsers;
    public String teamId;
    public String comment;
    public String description;
    public String title;
    public String appName;
    public String appId;
}
