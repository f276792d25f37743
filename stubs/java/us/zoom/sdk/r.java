// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.r, the meeting service (the SDK is a host that
// is not rebuilt). No meeting engine runs: a start or a join records its parameters, enters the meeting
// as its only participant and reports each status change to the listeners, on the main thread.
package us.zoom.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.BizDialOutListener;

public class r {
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_NOT_INITIALIZED = 1;
    private static final int RESULT_IN_MEETING = 2;
    private static final int RESULT_INVALID_PARAMETER = 3;

    /** the local user's id in every meeting */
    private static final long MY_USER_ID = 1;

    private final List<t> listeners = new ArrayList<>();
    private final List<BizDialOutListener> dialOutListeners = new ArrayList<>();
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    private String meetingNumber;
    private MeetingOptions options;
    private boolean dialOutInProgress;

    /**
     * Starts meeting params.dmF as its host. Neither the host's token nor a join password is
     * checked: no meeting server stands behind this stand-in.
     */
    public int a(Context context, an params, aj options) {
        if (params == null) {
            return RESULT_INVALID_PARAMETER;
        }
        return enter(params.dmF, params.displayName, options);
    }

    public int a(Context context, String meetingNo, String displayName, String password, p options) {
        return enter(meetingNo, displayName, options);
    }

    public int a(Context context, String meetingNo, String displayName, p options) {
        return enter(meetingNo, displayName, options);
    }

    public void a(t listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Kept for the dial-out screens; this stand-in places no phone call, so nothing is reported.
     */
    public void a(BizDialOutListener listener) {
        if (listener != null && !dialOutListeners.contains(listener)) {
            dialOutListeners.add(listener);
        }
    }

    /**
     * Calls a phone into the meeting in progress; false without a meeting, a number or while
     * another call-out runs.
     */
    public boolean dialOutUser(String number, String name, boolean firstCallout) {
        if (status != MeetingStatus.MEETING_STATUS_INMEETING || dialOutInProgress
                || number == null || number.length() == 0) {
            return false;
        }
        dialOutInProgress = true;
        return true;
    }

    /** a call-out is in progress */
    public boolean aCn() {
        return dialOutInProgress;
    }

    public boolean cancelDialOut(boolean firstCalloutCancel) {
        if (!dialOutInProgress) {
            return false;
        }
        dialOutInProgress = false;
        return true;
    }

    /**
     * Leaves the meeting in progress (and ends it when the local user hosts it and end is true).
     */
    public void leaveCurrentMeeting(boolean end) {
        if (status == MeetingStatus.MEETING_STATUS_IDLE) {
            return;
        }
        setStatus(MeetingStatus.MEETING_STATUS_DISCONNECTING);
        cancelDialOut(false);
        ap.aCB().getInMeetingService().meetingLeft();
        meetingNumber = null;
        options = null;
        setStatus(MeetingStatus.MEETING_STATUS_IDLE);
        for (final t l : new ArrayList<>(listeners)) {
            ap.post(new Runnable() {
                @Override
                public void run() {
                    l.onMeetingLeaveComplete(0);
                }
            });
        }
    }

    public MeetingStatus getMeetingStatus() {
        return status;
    }

    /** the number of the meeting in progress, null when idle */
    public String getCurrentMeetingNumber() {
        return meetingNumber;
    }

    /** the options of the meeting in progress, null when idle */
    public MeetingOptions getMeetingOptions() {
        return options;
    }

    private int enter(String meetingNo, String name, MeetingOptions options) {
        if (!ap.aCB().isInitialized()) {
            return RESULT_NOT_INITIALIZED;
        }
        if (status != MeetingStatus.MEETING_STATUS_IDLE) {
            return RESULT_IN_MEETING;
        }
        if (meetingNo == null || meetingNo.trim().length() == 0) {
            return RESULT_INVALID_PARAMETER;
        }
        this.meetingNumber = meetingNo.trim();
        this.options = options;
        setStatus(MeetingStatus.MEETING_STATUS_CONNECTING);
        setStatus(MeetingStatus.MEETING_STATUS_INMEETING);
        ap.aCB().getInMeetingService().userJoined(MY_USER_ID, name);
        return RESULT_SUCCESS;
    }

    private void setStatus(final MeetingStatus newStatus) {
        status = newStatus;
        for (final t l : new ArrayList<>(listeners)) {
            ap.post(new Runnable() {
                @Override
                public void run() {
                    l.onMeetingStatusChanged(newStatus, 0, 0);
                }
            });
        }
    }
}
