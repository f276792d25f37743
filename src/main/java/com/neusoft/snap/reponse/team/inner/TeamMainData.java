/*
 * Team home data in public fields: name, avatar, creator id and a list of TeamMainFeed items.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

/**
 * 团队主页：团队名称、头像、创建者和第一页动态
 */
public class TeamMainData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String teamName;
    public String avatar;
    public String creatorId;
    public List<TeamMainFeed> feeds;
}
