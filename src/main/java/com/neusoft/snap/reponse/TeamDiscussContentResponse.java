/*
 * Wrapper whose single public field holds the parsed content of a team discussion message.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;

import java.io.Serializable;

/**
 * 团队讨论消息 msgJson 的内容
 */
public class TeamDiscussContentResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public TeamDiscussContent content;
}
