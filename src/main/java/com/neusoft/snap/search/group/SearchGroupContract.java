package com.neusoft.snap.search.group;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.List;

/**
 * 描述：搜索群消息的结果MVP的view层的接口
 *
 */
public interface SearchGroupContract {

    interface SearchGroupView extends BaseView {
        /**
         * 显示搜索结果
         *
         * @param groups  群聊天信息
         * @param keyword 关键字
         */
        void showSearchResult(List<TalkGroupVO> groups, String keyword);

        /**
         * 显示搜索中
         */
        void showSearching();

        /**
         * 显示搜索出错
         *
         * @param error 错误消息
         */
        void showSearchError(String error);

        /**
         * 显示网络错误
         */
        void showNetworkError();

        /**
         * 显示无搜索结果状态
         */
        void showNoResult();
    }
}
