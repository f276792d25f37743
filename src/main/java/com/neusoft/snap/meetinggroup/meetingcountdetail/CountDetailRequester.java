package com.neusoft.snap.meetinggroup.meetingcountdetail;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.List;

/**
 * 会议次数明细Requester
 */
public interface CountDetailRequester {
    /**
     * 请求会议次数明细
     *
     * @param type     类型
     * @param groupId  群组ID
     * @param callback 回调
     */
    RequestHandle requestCountDetail(String type, String groupId, CountDetailCallback callback);

    /**
     * 会议次数明细 回调接口
     */
    public interface CountDetailCallback {
        /**
         * 数据加载开始
         */
        void onStart();

        /**
         * 数据加载结束
         */
        void onFinish();

        /**
         * 数据加载失败
         */
        void onError(String error);

        /**
         * 数据加载成功
         *
         * @param datas 明细列表
         */
        void onDataLoaded(List<MeetingCountDetailItemInfo> datas);
    }
}
