/*
 * Builds the comment list from the comments array after the base Response parsing, keeping the
 * array's order.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.CommentVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态的评论列表，按 comments 中的顺序。
 */
public class CommentResponse extends Response {

    private static final long serialVersionUID = 1L;

    private List<CommentVO> mCommentVOs;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // The list is created before the null check, so a reply without comments yields an empty
        // list, never null, and each parse replaces the earlier list.
        mCommentVOs = new ArrayList<CommentVO>();
        JSONArray comments = JsonUtils.getJSONArray(jsonObject, "comments");
        if (comments == null) {
            return;
        }
        for (int i = 0; i < comments.length(); i++) {
            JSONObject item = JsonUtils.getJSONObjectAt(comments, i);
            // Entries for which getJSONObjectAt returns null are skipped, so the list can be
            // shorter than the array.
            if (item != null) {
                mCommentVOs.add(JsonUtils.fromJson(item.toString(), CommentVO.class));
            }
        }
    }

    public List<CommentVO> getmCommentVOs() {
        return mCommentVOs;
    }
}
