/*
 * Reads the feed object of a reply into a FeedDetailVO after the base Response parsing.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.FeedDetailVO;

import org.json.JSONObject;

/**
 * 动态详情：feed 对象解析为 FeedDetailVO，没有时为 null。
 */
public class FeedDetailResponse extends Response {

    private static final long serialVersionUID = 1L;

    private FeedDetailVO mFeedDetailVO;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        JSONObject feed = JsonUtils.getJSONObject(jsonObject, "feed");
        // A missing feed sets mFeedDetailVO to null, so callers must check it; every parse
        // overwrites the previous value either way.
        mFeedDetailVO = feed == null ? null : JsonUtils.fromJson(feed.toString(), FeedDetailVO.class);
    }

    public FeedDetailVO getmFeedDetailVO() {
        return mFeedDetailVO;
    }
}
