/*
 * Runs a remote group search for one page and keyword, and turns the JSON reply into TalkGroupVO
 * objects for a SearchGroupModelCallback. loadGroups builds the page URL, adds the keyword as the
 * "q" parameter and sends a GET. The response handler either passes the parsed list to
 * onGroupsLoaded or reports a fixed failure message through onLoadFailed. A reply counts as a
 * success only when its "code" field is 0; a missing code reads as -1 and so fails.
 */
package com.neusoft.snap.search.group;

import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchApi implements SearchGroupModel{
    @Override
    public void loadGroups(int pageCount, final String q, final SearchGroupModelCallback callback) {
        RequestParams params = new RequestParams();
        String url = UrlBuilder.getGroupSearchUrl(pageCount);
        params.put("q", q);
        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                int code = JsonUtils.getInt(response, "code", -1);
                if (code == 0) {
                    List<TalkGroupVO> groups = new ArrayList<>();
                    JSONArray groupArray = JsonUtils.getJSONArray(response, "groups");
                    // Each element of the "groups" array becomes one TalkGroupVO, in the order of
                    // the reply.
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject object = JsonUtils.getJSONObjectAt(groupArray, i);
                        TalkGroupVO vo = new TalkGroupVO();
                        vo.setId(JsonUtils.getString(object, "groupId"));
                        vo.setName(JsonUtils.getString(object, "groupName"));
                        vo.setType(JsonUtils.getString(object, "groupType"));
                        vo.setAvatar(JsonUtils.getString(object, "groupAvatar"));
                        // A missing member count becomes 0, and a missing belong flag becomes
                        // false.
                        vo.setCount(JsonUtils.getInt(object, "groupMemberAmount", 0));
                        vo.setCreatorId(JsonUtils.getString(object, "groupCreator"));
                        vo.setGroupBelongFlag(JsonUtils.getBoolean(object, "groupBelongFlag", false));
                        List<String> matchMems = new ArrayList<>();
                        // matchedMembers is optional: when it is absent the group gets an empty
                        // list. An entry that can't be read as a string is logged and left out, so
                        // one bad entry does not drop the whole group.
                        JSONArray matchArray = JsonUtils.getJSONArray(object, "matchedMembers");
                        if (matchArray != null) {
                            for (int j = 0; j < matchArray.length(); j++) {
                                try {
                                    matchMems.add(matchArray.getString(j));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        vo.setSearchMatchMems(matchMems);
                        groups.add(vo);
                    }

                    // The list can be empty even when code is 0; the callback decides how to show
                    // that.
                    callback.onGroupsLoaded(groups);
                } else {
                    callback.onLoadFailed("搜索群组失败");
                }
            }
            @Override
            public void onFailure(Throwable throwable, String s) {
                // A transport failure reports the same message as a non-zero code, so the callback
                // cannot tell the two apart.
                callback.onLoadFailed("搜索群组失败");
            }
        });
    }
}
