/*
 * Discussion text plus image ids held as one comma-separated string that callers must split.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/**
 * 讨论内容：文字和以逗号分隔的图片 id
 */
public class TeamDiscussContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String text;
    public String imgList;
}
