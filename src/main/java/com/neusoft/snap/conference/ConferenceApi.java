package com.neusoft.snap.conference;

import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.conference.microapp.ConfMicroAppListBean;
import com.neusoft.snap.conference.reservation.ReserveConferenceBean;
import com.neusoft.snap.conference.signinstatitics.SignInListBean;
import com.neusoft.snap.conference.start.StartConfResultBean;

/**
 * 会议操作Api接口
 */

public interface ConferenceApi {

    /**
     * 创建新会议或者再次召开会议
     *
     * @param isRecall     再次召开
     * @param confId       会议的confId，仅在再次召开时使用
     * @param confName     会议名
     * @param confPassword 会议密码
     * @param startTime    会议开始时间
     * @param duration     会议时长
     * @param confParties  与会人数
     * @param ids          与会人ids
     * @param retain       为true时传1，否则传0
     * @param listener     创建会议和再次召开回调
     */
    void reserveConference(boolean isRecall, int confId, String confName, String confPassword,
                           long startTime, int duration, int confParties, String ids, boolean retain,
                           ReserveConferenceListener listener);

    /**
     * 创建新会议或者再次召开会议回调
     */
    interface ReserveConferenceListener {
        /**
         * 失败时回调
         *
         * @param msg 失败原因
         */
        void onError(String msg);

        /**
         * 成功时回调
         *
         * @param reserveConference 会议Bean
         */
        void onSuccess(ReserveConferenceBean reserveConference);
    }

    /**
     * 开始会议
     *
     * @param confNumber 会议号码
     * @param password   会议密码
     * @param listener   回调
     */
    void startConference(String confNumber, String password, StartConferenceListener listener);

    /**
     * 开始会议后回调
     */
    interface StartConferenceListener {
        /**
         * 获取会议信息失败时回调
         *
         * @param msg 失败原因
         */
        void onError(String msg);

        /**
         * 成功获取会议信息后回调
         *
         * @param conferenceBean 会议Bean
         */
        void onSuccess(StartConfResultBean conferenceBean);
    }

    /**
     * 获取对应类型的会议列表
     *
     * @param conferenceType       会议类型，用于确定请求的url
     * @param pageNo               会议列表页数
     * @param conferenceListener   回调
     */
    void getConferenceList(String conferenceType, int pageNo, ConferenceListListener conferenceListener);

    /**
     * 获取对应类型的会议列表回调
     */
    interface ConferenceListListener {
        /**
         * 获取会议列表失败时回调
         *
         * @param msg 失败原因
         */
        void onError(String msg);

        /**
         * 成功获取会议列表回调
         *
         * @param conferenceMessageList 会议信息Bean
         */
        void onSuccess(ConferenceListBean conferenceMessageList);

        /**
         * 获取会议列表结束
         */
        void onFinish();
    }

    /**
     * 通过会议的groupId获取会议对应的信息
     *
     * @param groupId          groupId
     * @param confId           confId
     * @param conferenceDetailListener 回调
     */
    void getConferenceDetail(String groupId, String confId, ConferenceDetailListener conferenceDetailListener);

    /**
     * 获取会议信息回调接口
     */

    interface ConferenceDetailListener {
        /**
         * 获取会议信息失败回调
         *
         * @param msg 失败原因
         */
        void onError(String msg);

        /**
         * 获取会议信息成功回调
         *
         * @param conferenceBean 会议Bean
         */
        void onSuccess(ConferenceDetailBean conferenceBean);
    }

    /**
     * 保存修改会议的信息
     *
     * @param accessType    会议的修改类型
     * @param confId        会议id
     * @param confName      会议名
     * @param confPassword  会议密码
     * @param startTime     会议开始时间
     * @param duration      会议时长
     * @param confParties   与会人数
     * @param ids           与会人员列表
     * @param retain        为true时传1，否则传0
     * @param operateListener 回调
     */
    void editConference(String accessType, int confId, String confName, String confPassword, long startTime,
                        int duration, int confParties, String ids, boolean retain, ConferenceOpListener operateListener);

    /**
     * 会议操作回调
     */
    interface ConferenceOpListener {
        /**
         * 操作失败回调
         *
         * @param msg 失败原因
         */
        void onError(String msg);

        /**
         * 操作成功回调
         */
        void onSuccess();
    }

    /**
     * 取消预约会议
     *
     * @param confId         会议id
     * @param operateListener 回调
     */
    void cancelConference(int confId, ConferenceOpListener operateListener);

    /**
     * 获取会议签到列表
     *
     * @param groupId  groupId
     * @param pageNo   页数
     * @param listener 回调
     */
    void getSignInList(String groupId, int pageNo, SignInListListener listener);

    /**
     * 获取会议签到列表回调
     */
    interface SignInListListener {
        /**
         * @param msg 失败原因
         */
        void onError(String msg);

        /**
         * @param signInListBean 签到列表Bean
         */
        void onSuccess(SignInListBean signInListBean);

        /**
         * 获取会议签到列表回调结束
         */
        void onFinish();
    }

    /**
     * 会议签到
     *
     * @param groupId  groupId
     * @param listener 回调
     */
    void signIn(String groupId, SignInListener listener);

    /**
     * 签到回调
     */
    interface SignInListener {
        /**
         * 签到失败回调
         *
         * @param msg 回调原因
         */
        void onError(String msg);

        /**
         * 签到成功回调
         */
        void onSuccess();
    }

    /**
     * 获取签到状态
     *
     * @param groupId  groupId
     * @param listener 回调
     */
    void getSignInStatus(String groupId, SignInStatusListener listener);

    /**
     * 获取签到状态回调
     */
    interface SignInStatusListener {
        /**
         * 获取签到状态失败回调
         *
         * @param msg 回调原因
         */
        void onError(String msg);

        /**
         * 获取签到状态成功回调
         *
         * @param isSignIned 是否签到过
         */
        void onResult(boolean isSignIned);
    }

    /**
     * 获取会议预约权限
     *
     * @param accounts 用户id
     * @param listener 回调
     */
    void getReservePermission(String accounts, ReservePermissionListener listener);

    /**
     * 获取预约权限回调
     */
    interface ReservePermissionListener {
        /**
         * 获取预约权限失败回调
         *
         * @param msg 回调原因
         */
        void onError(String msg);

        /**
         * 获取预约权限成功回调
         *
         * @param haveAuth 判断是否有会议预约权限
         */
        void onResult(boolean haveAuth);
    }

    /**
     * 获取剩余并发方数
     *
     * @param startTime     会议开始时间
     * @param duration      会议时长
     * @param conferenceId  会议号码，可为空
     * @param listener      监听器
     */
    void getRemainingParties(long startTime, long duration,
                             String conferenceId, RemainPartiesListener listener);

    /**
     * 获取剩余并发方数回调
     */
    interface RemainPartiesListener {
        /**
         * 获取剩余并发方数失败回调
         *
         * @param msg 回调原因
         */
        void onError(String msg);

        /**
         * 获取剩余并发方数
         *
         * @param remainParties 剩余并发方数
         */
        void onRemainingCount(int remainParties);
    }

    /**
     * 获取当前会议微应用的列表
     *
     * @param groupId  groupId
     * @param listener 回调
     */
    void getMicroAppList(String groupId, MicroAppListListener listener);

    /**
     * 获取当前会议微应用列表的回调
     */
    interface MicroAppListListener {
        /**
         * 获取当前会议微应用的列表失败回调
         *
         * @param msg 回调原因
         */
        void onError(String msg);

        /**
         * 获取当前会议微应用的列表成功回调
         *
         * @param confMicroAppList 当前会议微应用的列表
         */
        void onSuccess(ConfMicroAppListBean confMicroAppList);

        /**
         * 获取当前会议微应用的列表结束回调
         */
        void onFinish();
    }

    /**
     * 判断当前用户是否是管理员或创建者
     *
     * @param groupId  groupId
     * @param listener 回调
     */
    void checkGroupAdmin(String groupId, GroupAdminListener listener);

    /**
     * 判断当前用户是否是管理员回调
     */
    interface GroupAdminListener {
        /**
         * 管理员失败回调
         *
         * @param msg 回调原因
         */
        void onError(String msg);

        /**
         * 管理员成功回调
         *
         * @param isAdmin 是否是管理员或创建者
         */
        void onResult(boolean isAdmin);
    }

    /**
     * 发布微应用
     *
     * @param voteAppId 微应用id
     * @param listener  回调
     */
    void publish(String voteAppId, PublishListener listener);

    /**
     * 发布微应用的回调
     */
    interface PublishListener {
        /**
         * 发布微应用的失败回调
         *
         * @param msg 回调原因
         */
        void onError(String msg);

        /**
         * 发布微应用的成功回调
         */
        void onSuccess();
    }
}
