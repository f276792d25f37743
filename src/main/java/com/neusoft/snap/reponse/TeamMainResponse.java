/*
 * Public-field reply for the team home page: a code string plus a list of TeamMainData.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamMainData;

import java.io.Serializable;
import java.util.List;

/**
 * 团队主页接口的返回
 */
public class TeamMainResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public List<TeamMainData> data;
}
