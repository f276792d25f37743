// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.MeetingHelper (the SDK is a host that is not
// rebuilt): the scheduled meetings of the signed-in account.
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

public class MeetingHelper {
    private final List<MeetingInfo> meetings = new ArrayList<>();

    /**
     * null when the account has no meeting with that number.
     */
    public MeetingInfo getMeetingItemByNumber(long meetingNo) {
        for (MeetingInfo info : meetings) {
            if (info.getMeetingNumber() == meetingNo) {
                return info;
            }
        }
        return null;
    }
}
