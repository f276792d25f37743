// Stand-in for the meeting SDK's in-meeting service (the SDK is a host that is not rebuilt): the
// participants of the meeting in progress, its controllers and its lock, and the in-meeting listeners.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMeetingService {
    private final List<n> listeners = new ArrayList<>();
    private final Map<Long, InMeetingUserInfo> users = new LinkedHashMap<>();
    private final InMeetingAudioController audioController = new InMeetingAudioController();
    private final InMeetingChatController chatController = new InMeetingChatController();
    private final InMeetingLiveStreamController liveStreamController = new InMeetingLiveStreamController();
    private boolean locked;

    public void a(n listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public InMeetingAudioController aCa() {
        return audioController;
    }

    public InMeetingChatController aCb() {
        return chatController;
    }

    public InMeetingLiveStreamController aCc() {
        return liveStreamController;
    }

    /**
     * The ids of the participants, in the order they joined.
     */
    public List<Long> aCd() {
        return new ArrayList<>(users.keySet());
    }

    /**
     * null for a user who is not in the meeting.
     */
    public InMeetingUserInfo cp(long userId) {
        return users.get(userId);
    }

    /**
     * Locks or unlocks the meeting in progress.
     */
    public MobileRTCSDKError fv(boolean lock) {
        if (!isMeetingConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USAGE;
        }
        locked = lock;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public boolean isMeetingConnected() {
        return ap.aCB().aCE().getMeetingStatus() == MeetingStatus.MEETING_STATUS_INMEETING;
    }

    void userJoined(long userId, String userName) {
        users.put(userId, new InMeetingUserInfo(userName));
        final List<Long> joined = new ArrayList<>();
        joined.add(userId);
        for (final n l : new ArrayList<>(listeners)) {
            ap.post(new Runnable() {
                @Override
                public void run() {
                    l.onMeetingUserJoin(joined);
                }
            });
        }
    }

    /**
     * The local user left: every participant leaves its view of the meeting.
     */
    void meetingLeft() {
        final List<Long> left = aCd();
        users.clear();
        locked = false;
        liveStreamController.onMeetingEnded();
        if (left.isEmpty()) {
            return;
        }
        for (final n l : new ArrayList<>(listeners)) {
            ap.post(new Runnable() {
                @Override
                public void run() {
                    l.onMeetingUserLeave(left);
                }
            });
        }
    }
}
