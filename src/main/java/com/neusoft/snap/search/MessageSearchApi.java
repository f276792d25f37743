/*
 * Declares the search contract that both fragments call. A paged, typed search delivers a
 * SearchResultBean through success, error and finish callbacks. The message and to-do searches
 * return MessageVO lists.
 */
package com.neusoft.snap.search;

import com.neusoft.snap.vo.MessageVO;

import java.util.List;

public interface MessageSearchApi {
    void searchPage(int pageIndex, String keyword, String searchType, SearchCallback callback);

    void searchNormalMessages(String keyword, MessageCallback callback);

    void prepareTodoSearch(String keyword, MessageSearchApi.StartListener listener);

    void searchLatestTodo(String keyword, MessageSearchApi.MessageCallback callback);

    void searchTodoMessages(String keyword, MessageSearchApi.MessageCallback callback);

    interface SearchCallback {

        void onSuccess(SearchResultBean searchResult);

        void onError(String errorMsg);

        /**
         * Both fragments use this apart from success or error, to stop refresh spinners or count
         * finished requests.
         */
        void onFinish();

    }

    interface MessageCallback {
        void onMessages(List<MessageVO> messages);
    }

    interface StartListener {
    }
}
