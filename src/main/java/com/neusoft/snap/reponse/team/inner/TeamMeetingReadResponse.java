/*
 * Public-field reply for a meeting's readers: a code string and the list of members.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

/**
 * 会议已读成员接口的返回
 */
public class TeamMeetingReadResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public List<TeamMeetingReadMember> data;
}
