/*
 * Public-field reply for a page of team home feeds: a code string and the TeamMainFeed items.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamMainFeed;

import java.io.Serializable;
import java.util.List;

/**
 * 团队主页动态分页接口的返回
 */
public class TeamMainFeedsResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public List<TeamMainFeed> feeds;
}
