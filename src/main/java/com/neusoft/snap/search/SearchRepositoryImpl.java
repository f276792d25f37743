/*
 * Answers two kinds of search: a local database query over chat message content, collapsed to one
 * row per conversation, and a paged server search whose JSON reply is parsed into a
 * SearchResultBean. Results go to callbacks supplied by the caller, and a null callback simply
 * drops the result. The server path reports through onSuccess or onError and then relays the HTTP
 * handler's finish notification.
 */
package com.neusoft.snap.search;

import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.vo.MessageVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索仓库的实现类
 */
public class SearchRepositoryImpl implements MessageSearchApi {
    @Override
    public void prepareTodoSearch(String keyword, StartListener startListener) {

    }

    @Override
    public void searchNormalMessages(String keyword, MessageCallback messageCallback) {
        List<String> messageCardTypes = new ArrayList<String>();
        messageCardTypes.add("");
        messageCardTypes.add("image");
        messageCardTypes.add("discussion");
        messageCardTypes.add("url");

        // A null result from the database counts as no hits, so the grouping below always works on
        // a list.
        List<MessageVO> messages = SnapDBManager.getInstance(SnapApplication.getInstance()).queryMessagesByContent(keyword);
        if (null == messages)
            messages = new ArrayList<MessageVO>();
        // One row per chat: its latest hit, which carries the chat's number of hits (msgCount) when
        // there are more, so the list opens them in SearchChatRecordShowActivity.
        Map<String, List<MessageVO>> chats = new LinkedHashMap<String, List<MessageVO>>();
        // LinkedHashMap keeps chats in the order their first hit appears, and each chat's list
        // keeps query order, so the row kept per chat is its first hit in query order. Example:
        // hits A1, B1, A2, A3 give chat A [A1, A2, A3] and chat B [B1].
        for (MessageVO vo : messages) {
            if (!chats.containsKey(vo.getBothId()))
                chats.put(vo.getBothId(), new ArrayList<MessageVO>());
            chats.get(vo.getBothId()).add(vo);
        }
        messages = new ArrayList<MessageVO>();
        for (List<MessageVO> hits : chats.values()) {
            MessageVO latest = hits.get(0);
            // Only chats with more than one hit get a count: in the example A1's JSON body gains
            // msgCount 3 while B1's body is left as it was.
            if (hits.size() > 1) {
                try {
                    latest.setBody(new JSONObject(latest.getBody()).put("msgCount", hits.size()).toString());
                } catch (JSONException e) {
                    // A body that is not valid JSON stays unchanged and the hit is still listed,
                    // just without the count.
                    e.printStackTrace();
                }
            }
            messages.add(latest);
        }
        if (null != messageCallback)
            messageCallback.onMessages(messages);
    }

    @Override
    public void searchLatestTodo(String todoId, MessageCallback messageCallback) {

    }

    @Override
    public void searchTodoMessages(String keyword, MessageCallback messageCallback) {

    }

    @Override
    public void searchPage(int page, String keyword, String type, final SearchCallback searchCallback) {
        RequestParams rp = new RequestParams();
        rp.put("q", keyword);
        rp.put("types", type);
        HttpRequestUtils.sendGet(UrlBuilder.getSearchAllUrl(page), rp, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                String code = JsonUtils.getString(response, "code");
                String text = JsonUtils.getString(response, "msg");
                // Only a code of "0" counts as success; any other code, including a missing one,
                // hands the server's msg text straight to onError.
                if (TextUtils.equals("0", code)) {
                    SearchResultBean bean = JsonUtils.fromJson(response.toString(), SearchResultBean.class);
                    // A reply that does not map onto SearchResultBean gets the generic
                    // search-failed string instead.
                    if (bean != null) {
                        if (searchCallback != null) {
                            searchCallback.onSuccess(bean);
                        }
                    } else {
                        if (searchCallback != null) {
                            searchCallback.onError(ResourceStringUtils.getString(R.string.search_failed));
                        }
                    }
                } else {
                    if (searchCallback != null) {
                        searchCallback.onError(text);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                // Transport failures never show the library's message, only the generic
                // search-failed string.
                super.onFailure(error, message);
                if (searchCallback != null) {
                    searchCallback.onError(ResourceStringUtils.getString(R.string.search_failed));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (searchCallback != null) {
                    searchCallback.onFinish();
                }
            }
        });
    }

}
