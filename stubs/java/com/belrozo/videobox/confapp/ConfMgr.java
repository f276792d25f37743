// Stand-in for the meeting SDK's com.belrozo.videobox.confapp.ConfMgr (the SDK is a host that is not
// rebuilt): the conference in progress, read from the stand-in meeting service.
package com.belrozo.videobox.confapp;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.ap;
import us.zoom.sdk.r;

public class ConfMgr {
    private static ConfMgr instance;

    public static synchronized ConfMgr getInstance() {
        if (instance == null) {
            instance = new ConfMgr();
        }
        return instance;
    }

    /**
     * The local user in the meeting in progress, null outside a meeting. Its audio is VoIP when the
     * meeting was entered with audio connected or the settings connect VoIP on entry.
     */
    public CmmUser getMyself() {
        r meetingService = ap.aCB().aCE();
        if (!ap.aCB().getInMeetingService().isMeetingConnected()) {
            return null;
        }
        MeetingOptions options = meetingService.getMeetingOptions();
        boolean voip = (options != null && options.dlS) || ap.aCB().aCH().aCp();
        return new CmmUser(new CmmAudioStatus(voip ? CmmAudioStatus.AUDIO_TYPE_VOIP : CmmAudioStatus.AUDIO_TYPE_NONE));
    }
}
