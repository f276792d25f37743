package com.neusoft.snap.friend;

/**
 * 好友请求接口类
 *
 */
public interface FriendRequestApi {

    /**
     * 发送好友请求
     *
     * @param friendId    好友id
     * @param desc        描述信息
     * @param requestCallback 请求回调
     */

    void sendFriendRequest(String friendId, String desc, FriendRequestCallback requestCallback);

    /**
     * 请求回调函数
     */
    interface FriendRequestCallback {

        /**
         * 成功回调
         */
        void onSuccess();

        /**
         * 失败回调
         *
         * @param error 错误描述
         */
        void onError(String error);
    }
}
