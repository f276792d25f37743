/*
 * Serializable member who has read a meeting, with a public user id and name.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/**
 * 会议已读成员
 */
public class TeamMeetingReadMember implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String name;
}
