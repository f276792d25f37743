/*
 * Declares how one discussion's details are fetched by id, with Callback reporting start, finish,
 * an error message or the parsed result.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import com.neusoft.nmaf.network.http.RequestHandle;

public interface MeetingDetailModel {
    RequestHandle fetchDetail(String discussionId,
                        Callback callback);

    public interface Callback {
        void onStart();
        void onFinish();
        void onError(String message);
        void onSuccess(MeetingDetailInfo meetingDetailInfo);
    }
}
