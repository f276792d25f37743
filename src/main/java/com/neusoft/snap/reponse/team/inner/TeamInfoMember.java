/*
 * Serializable team member with a public user id and display name.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/**
 * 团队成员
 */
public class TeamInfoMember implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String name;
}
