// Stand-in for the meeting SDK's com.belrozo.videobox.util.ZmPtUtils (the SDK is a host that is not
// rebuilt): the meeting defaults the usage events report.
package com.belrozo.videobox.util;

import com.belrozo.videobox.ptapp.MeetingInfo;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.view.ScheduledMeetingItem;

public class ZmPtUtils {
    /** audio by VoIP and by telephone */
    private static final int AUDIO_OPTION_BOTH = 0;

    /**
     * A meeting others can enter before its host needs a password, unless it is the personal
     * meeting, which keeps its own.
     */
    public static boolean isRequiredPasswordForUpdateMeeting(boolean canJoinBeforeHost, boolean usePmi) {
        return canJoinBeforeHost && !usePmi;
    }

    /**
     * No account profile sets another default in this host, so every meeting offers both.
     */
    public static int getMeetingDefaultAudioOption(PTUserProfile profile, ScheduledMeetingItem item) {
        return AUDIO_OPTION_BOTH;
    }

    public static int getMeetingDefaultAudioOption(PTUserProfile profile, MeetingInfo item) {
        return AUDIO_OPTION_BOTH;
    }
}
