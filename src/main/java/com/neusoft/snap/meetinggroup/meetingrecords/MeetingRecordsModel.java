/*
 * Declares how a group's meeting records are fetched, with Callback reporting start, finish, an
 * error message or the parsed response.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import com.neusoft.nmaf.network.http.RequestHandle;

public interface MeetingRecordsModel {
    RequestHandle fetchRecords(String groupId, Callback callback);

    public interface Callback {
        void onStart();
        void onFinish();
        void onError(String errorMessage);
        void onSuccess(MeetingRecordResponseInfo meetingRecordResponseInfo);
    }
}
