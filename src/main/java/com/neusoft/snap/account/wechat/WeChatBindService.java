package com.neusoft.snap.account.wechat;

/**
 * 微信绑定 service interface
 */
public interface WeChatBindService {

    /**
     * 判断微信是否绑定
     * @param callback
     */
    public void checkBindStatus(BindStatusCallback callback);

    /**
     * 获取微信信息
     * @param code
     * @param callback
     */
    public void fetchWeChatInfo(final String code, final WeChatInfoCallback callback);

    /**
     * 绑定
     * @param unionId
     * @param callback
     */
    public void bind(final String unionId, final BindResultCallback callback);

    /**
     * 解绑
     * @param callback
     */
    public void unbind(BindResultCallback callback);

    /**
     * 获取微信信息回调
     */
    public interface WeChatInfoCallback {

        /**
         * 信息加载成功
         * @param weChatBean
         */
        public void onInfoLoaded(WeChatBindBean weChatBean);

        /**
         * 加载微信信息出错
         */
        public void onError(String error);

    }

    /**
     * 绑定结果回调
     */
    public interface BindResultCallback {

        /**
         * 绑定成功
         */
        public void onSuccess();

        /**
         * 绑定失败
         */
        public void onError(String error);

    }

    /**
     * 绑定状态回调
     */
    public interface BindStatusCallback {

        /**
         * 绑定状态加载成功
         * @param bind
         */
        public void onBindStatus(boolean bind);

        /**
         * 加载绑定状态出错
         */
        public void onError(String error);

    }

}
