/*
 * One team home feed with ids for the team, the discussion and its author, plus the author's
 * details.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/**
 * 团队主页的一条动态，bodyParameter 为讨论内容的 JSON。
 */
public class TeamMainFeed implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String teamId;
    public String discussId;
    public String sourceUserId;
    public String sourceUserName;
    public String sourceUserPosition;
    public String sourceUserDept;
    public String sourceUserCompany;
    /**
     * Kept as raw JSON text; callers parse it into discussion content themselves.
     */
    public String bodyParameter;
}
