/*
 * Public-field reply for team details: a code string plus a list of TeamInfo entries.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 团队详情接口的返回
 */
public class TeamInfoResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public List<TeamInfo> data;
}
