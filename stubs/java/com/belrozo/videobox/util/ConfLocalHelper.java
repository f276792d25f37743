// Stand-in for the meeting SDK's com.belrozo.videobox.util.ConfLocalHelper (the SDK is a host that is
// not rebuilt).
package com.belrozo.videobox.util;

import com.belrozo.videobox.view.ScheduledMeetingItem;

import us.zoom.sdk.ap;

public class ConfLocalHelper {

    /**
     * True when item is the meeting in progress.
     */
    public static boolean isSameActiveCall(ScheduledMeetingItem item) {
        if (item == null || !ap.aCB().getInMeetingService().isMeetingConnected()) {
            return false;
        }
        return String.valueOf(item.getMeetingNo()).equals(ap.aCB().aCE().getCurrentMeetingNumber());
    }
}
