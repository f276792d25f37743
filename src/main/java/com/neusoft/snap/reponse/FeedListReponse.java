/*
 * Parses a feed list reply after the base Response parsing: the code field becomes result and each
 * object in feeds becomes a FeedListVO, in array order.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.FeedListVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态列表：result 为返回码（"0" 成功），feeds 中每项解析为一个 FeedListVO。
 */
public class FeedListReponse extends Response {

    private static final long serialVersionUID = 1L;

    private String result;

    private ArrayList<FeedListVO> feedList;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        result = JsonUtils.getString(jsonObject, "code");
        // Created before the feeds check, so a reply without feeds gives an empty list while
        // result is still read from code.
        feedList = new ArrayList<FeedListVO>();
        JSONArray feeds = JsonUtils.getJSONArray(jsonObject, "feeds");
        if (feeds == null) {
            return;
        }
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject item = JsonUtils.getJSONObjectAt(feeds, i);
            // Entries for which getJSONObjectAt returns null are skipped rather than added.
            if (item != null) {
                feedList.add(JsonUtils.fromJson(item.toString(), FeedListVO.class));
            }
        }
    }

    public String getResult() {
        return result;
    }

    public ArrayList<FeedListVO> getFeedList() {
        return feedList;
    }
}
