/*
 * Declares the two meeting network calls, create and edit. Each posts the given parameters,
 * returns a request handle the caller can cancel, and reports through MeetingCallback.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;

/**
 * 会议讨论组网络接口
 */
public interface MeetingGroupApi {

    RequestHandle createMeeting(RequestParams params, final MeetingCallback callback);

    RequestHandle editMeeting(RequestParams params, final MeetingCallback callback);


    interface MeetingCallback {

        void onStart();

        void onFinish();

        void onError(String errorMsg); //错误回调函数

        void onSuccess(MeetingInfo info); //成功回调函数

    }
}
