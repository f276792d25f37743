package com.neusoft.snap.search.group;

import com.neusoft.snap.vo.TalkGroupVO;

import java.util.List;

/**
 * 描述：搜索群消息的结果MVP的datamodel层的接口
 *
 */
public interface SearchGroupModel {
    /**
     * 加载群消息
     *
     * @param start    开始
     * @param keyword  关键字
     * @param callback 返回的群聊天信息
     */
    void loadGroups(int start, String keyword
            , SearchGroupModelCallback callback);

    interface SearchGroupModelCallback {
        /**
         * 加载群聊天信息的返回值
         *
         * @param groups 群聊天信息
         */
        void onGroupsLoaded(List<TalkGroupVO> groups);

        /**
         * 加载群聊天信息失败
         *
         * @param error 失败原因
         */
        void onLoadFailed(String error);
    }
}
