/*
 * Builds the request parameters for a meeting and calls the app's MeetingGroupApiImpl, which
 * creates a new group when no id is given and otherwise edits the meeting of an existing group.
 * The callback stores either the returned info or the error text in one-element arrays, and create
 * polls until one of them is set. It therefore returns only after the asynchronous reply arrives,
 * and fails with the server's error message when the call does not succeed.
 */
package com.neusoft.snap.meetinggroup;

import static org.junit.Assert.assertTrue;

import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingGroupApi;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingGroupApiImpl;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;

/** Meeting groups the logged-in user creates through the app's own meeting group API. */
public class MeetingGroupFixture {

    /** Creates a meeting (a new meeting group when groupId is null) and returns the group's info. */
    public static MeetingInfo create(String groupId, String name, String place, long time, String ids) {
        RequestParams params = new RequestParams();
        params.put("meetingSwitch", "1");
        params.put("ids", ids);
        params.put("time", String.valueOf(time));
        params.put("place", place);
        // The theme is the meeting name plus a fixed suffix, and tests find the meeting's row by
        // that theme.
        params.put("theme", name + "议题");
        params.put("meetingName", name);
        if (groupId != null) {
            params.put("groupId", groupId);
        }
        // One-element arrays let the anonymous callback write results that this method reads
        // afterwards; a plain local variable couldn't be assigned from inside the callback.
        final MeetingInfo[] saved = new MeetingInfo[1];
        final String[] error = new String[1];
        MeetingGroupApi.MeetingCallback callback = new MeetingGroupApi.MeetingCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMsg) {
                error[0] = errorMsg;
            }

            @Override
            public void onSuccess(MeetingInfo info) {
                saved[0] = info;
            }
        };
        if (groupId == null) {
            new MeetingGroupApiImpl().createMeeting(params, callback);
        } else {
            new MeetingGroupApiImpl().editMeeting(params, callback);
        }
        // Up to 5000 ms for either outcome; if neither callback fires in time, this assertion
        // fails first.
        assertTrue(ScreenDriver.waitFor(() -> saved[0] != null || error[0] != null, 5000));
        // When the call failed, the error text becomes the failure message.
        assertTrue(String.valueOf(error[0]), saved[0] != null);
        return saved[0];
    }
}
