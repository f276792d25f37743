/*
 * One comment on a team discussion: author id and name, text and a numeric time value.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/**
 * 讨论的一条评论
 */
public class TeamDiscussComment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String commenter;
    public String commenterName;
    public String content;
    public long time;
}
