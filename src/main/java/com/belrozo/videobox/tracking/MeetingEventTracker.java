/*
 * Builds and sends tracking events for meeting actions, each one through
 * TrackEvent.TrackEventBuilder and then TrackEvent.send. Each method sets the event's module,
 * action, scene type and reason numbers, and some methods choose these from their arguments. The
 * methods then attach typed values under numeric keys, taken from a meeting item, the current
 * conference user or plain flags. The schedule, edit, by-number and info methods share one set of
 * keys for meeting settings, and differ in the reason number and in where the settings come from.
 * Methods that look up state return without sending when an object they need is null.
 */
package com.belrozo.videobox.tracking;

import android.support.annotation.NonNull;

import com.belrozo.videobox.confapp.CmmAudioStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ShareOptionType;
import com.belrozo.videobox.ptapp.MeetingHelper;
import com.belrozo.videobox.ptapp.MeetingInfo;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.util.ZmPtUtils;
import com.belrozo.videobox.view.ScheduledMeetingItem;
import com.belrozo.videobox.view.video.AbsVideoScene;
import com.belrozo.videobox.view.video.CardVideoScene;
import com.belrozo.videobox.view.video.GalleryVideoScene;

import us.zoom.androidlib.util.StringUtil;

/**
 * Reports meeting events through MonitorLogService using numeric event keys.
 */
public class MeetingEventTracker {

    /**
     * Uses setBasic, so the reason sent is -1 rather than a chosen code.
     */
    public static void trackQuickStart() {
        new TrackEvent.TrackEventBuilder()
                .setBasic(0, 0, 2)
                .putBoolean(12, true)
                .build().send();
    }

    /**
     * Reads the settings from a ScheduledMeetingItem with reason 3. Keys 19 and 20 carry the
     * inverse of the video-off flags, so true means video is not off.
     */
    public static void trackScheduleMeeting(@NonNull ScheduledMeetingItem currentItem) {
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 0, 0, 3)
                .putBoolean(12, false)
                .putBoolean(18, currentItem.isRecurring())
                .putBoolean(19, !currentItem.isHostVideoOff())
                .putBoolean(20, !currentItem.isAttendeeVideoOff())
                .putBoolean(25, currentItem.getCanJoinBeforeHost())
                .putBoolean(27, currentItem.isUsePmiAsMeetingID())
                .putBoolean(22,
                        ZmPtUtils.isRequiredPasswordForUpdateMeeting(currentItem.getCanJoinBeforeHost(),
                                currentItem.isUsePmiAsMeetingID()))
                .putInt(21,
                        ZmPtUtils.getMeetingDefaultAudioOption(PTApp.getInstance().getCurrentUserProfile(), currentItem))
                .putLong(15, currentItem.getStartTime())
                .putLong(16, currentItem.getDuration())
                .putString(1, currentItem.getTimeZoneId())
                .build().send();
    }

    /**
     * Sends the same keys and values as trackScheduleMeeting; only the reason differs, 4 instead
     * of 3.
     */
    public static void trackEditMeeting(@NonNull ScheduledMeetingItem currentItem) {
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 0, 0, 4)
                .putBoolean(12, false)
                .putBoolean(18, currentItem.isRecurring())
                .putBoolean(19, !currentItem.isHostVideoOff())
                .putBoolean(20, !currentItem.isAttendeeVideoOff())
                .putBoolean(25, currentItem.getCanJoinBeforeHost())
                .putBoolean(27, currentItem.isUsePmiAsMeetingID())
                .putBoolean(22,
                        ZmPtUtils.isRequiredPasswordForUpdateMeeting(currentItem.getCanJoinBeforeHost(),
                                currentItem.isUsePmiAsMeetingID()))
                .putInt(21,
                        ZmPtUtils.getMeetingDefaultAudioOption(PTApp.getInstance().getCurrentUserProfile(), currentItem))
                .putLong(15, currentItem.getStartTime())
                .putLong(16, currentItem.getDuration())
                .putString(1, currentItem.getTimeZoneId())
                .build().send();
    }

    /**
     * Looks the meeting up by its number and sends nothing when PTApp, its MeetingHelper or the
     * meeting is null.
     */
    public static void trackMeetingByNumber(long meetingNo) {
        PTApp ptapp = PTApp.getInstance();
        if (ptapp == null) {
            return;
        }
        MeetingHelper meetingHelper = ptapp.getMeetingHelper();
        if (meetingHelper == null) {
            return;
        }
        MeetingInfo currentItem = meetingHelper.getMeetingItemByNumber(meetingNo);
        if (currentItem == null) {
            return;
        }

        // Key 18 is true only for MeetingType.REPEAT; every other type reports false.
        boolean isRepeat = currentItem.getType() == MeetingInfo.MeetingType.REPEAT;

        // Reason 3 is the same code trackScheduleMeeting sends, so both events arrive under one
        // reason.
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 0, 0, 3)
                .putBoolean(12, false)
                .putBoolean(18, isRepeat)
                .putBoolean(19, !currentItem.getHostVideoOff())
                .putBoolean(20, !currentItem.getAttendeeVideoOff())
                .putBoolean(25, currentItem.getCanJoinBeforeHost())
                .putBoolean(27, currentItem.getUsePmiAsMeetingID())
                .putBoolean(22,
                        ZmPtUtils.isRequiredPasswordForUpdateMeeting(currentItem.getCanJoinBeforeHost(),
                                currentItem.getUsePmiAsMeetingID()))
                .putInt(21,
                        ZmPtUtils.getMeetingDefaultAudioOption(PTApp.getInstance().getCurrentUserProfile(), currentItem))
                .putLong(15, currentItem.getStartTime())
                .putLong(16, currentItem.getDuration())
                .putString(1, currentItem.getTimeZoneId())
                .build().send();
    }

    /**
     * Reason is 0 when enabled and 1 when disabled. For example, isEnabled false gives setAll(0,
     * 0, 0, 1) with key 14 set to false.
     */
    public static void trackVideoToggle(boolean isEnabled, boolean isPMIMeeting) {
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 0, 0, !isEnabled ? 1 : 0)
                .putBoolean(12, false)
                .putBoolean(14, isEnabled)
                .putBoolean(27, isPMIMeeting)
                .build().send();
    }

    /**
     * Action is 0 when isMyMeeting is true and 2 otherwise. Key 14 carries the password flag here,
     * while in trackVideoToggle it carries the enabled flag.
     */
    public static void trackSessionOptions(boolean isMyMeeting, boolean isPMIMeeting, boolean isRequirePassword) {
        new TrackEvent.TrackEventBuilder()
                .setAll(0, isMyMeeting ? 0 : 2, 0, 2)
                .putBoolean(12, false)
                .putBoolean(13, isPMIMeeting)
                .putBoolean(14, isRequirePassword)
                .build().send();
    }

    /**
     * Sends the same setting keys as trackMeetingByNumber, but for a MeetingInfo supplied by the
     * caller. It uses setBasic, so the reason is -1, and the scene type is 1.
     */
    public static void trackMeetingInfo(@NonNull MeetingInfo currentItem, String schedulerName) {
        boolean isRepeat = currentItem.getType() == MeetingInfo.MeetingType.REPEAT;
        TrackEvent.TrackEventBuilder builder = new TrackEvent.TrackEventBuilder()
                .setBasic(0, 0, 1)
                .putBoolean(12, false)
                .putBoolean(18, isRepeat)
                .putBoolean(19, !currentItem.getHostVideoOff())
                .putBoolean(20, !currentItem.getAttendeeVideoOff())
                .putBoolean(25, currentItem.getCanJoinBeforeHost())
                .putBoolean(27, currentItem.getUsePmiAsMeetingID())
                .putBoolean(22,
                        ZmPtUtils.isRequiredPasswordForUpdateMeeting(currentItem.getCanJoinBeforeHost(),
                                currentItem.getUsePmiAsMeetingID()))
                .putInt(21,
                        ZmPtUtils.getMeetingDefaultAudioOption(PTApp.getInstance().getCurrentUserProfile(), currentItem))
                .putLong(15, currentItem.getStartTime())
                .putLong(16, currentItem.getDuration())
                .putString(1, currentItem.getTimeZoneId())
        ;
        // Key 26 is added only for a non-empty scheduler name, so receivers must treat it as
        // optional.
        if (!StringUtil.isEmptyOrNull(schedulerName)) {
            builder.putString(26, schedulerName);
        }
        builder.build().send();
    }

    /**
     * Reason is 6 when isStart is true and 7 otherwise, under action 1 and scene type 4.
     */
    public static void trackVideoState(boolean isStart) {
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 1, 4, isStart ? 6 : 7)
                .putBoolean(12, true)
                .build().send();
    }

    /**
     * Reason is 8 when muting and 9 otherwise, with the same module, action and scene type as
     * trackVideoState.
     */
    public static void trackMuteState(boolean isMute) {
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 1, 4, isMute ? 8 : 9)
                .putBoolean(12, true)
                .build().send();
    }

    /**
     * Reason is 15 when enabling and 16 otherwise. Key 35 records isMine, and this event sets no
     * key 12.
     */
    public static void trackOptionToggle(boolean isEnable, boolean isMine) {
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 1, 8, isEnable ? 15 : 16)
                .putBoolean(35, isMine)
                .build().send();
    }

    /**
     * Passes the caller's reason through unchanged, under action 1 and scene type 5, with no extra
     * keys.
     */
    public static void trackEventCode(int reason) {
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 1, 5, reason)
                .build().send();
    }

    /**
     * Sends nothing when there is no current user or no audio status. settingType must be non-null
     * because toString is called on it.
     */
    public static void trackShareOption(ShareOptionType settingType) {
        CmmUser me = ConfMgr.getInstance().getMyself();
        if (me == null) return;
        CmmAudioStatus audioStatus = me.getAudioStatusObj();
        if (audioStatus == null) {
            return;
        }
        // Key 13 is true for any audio type other than 2. For example, 0 or 1 gives true and 2
        // gives false.
        long audiotype = audioStatus.getAudiotype();
        new TrackEvent.TrackEventBuilder()
                .setAll(0, 1, 10, 19)
                .putBoolean(13, audiotype != 2L)
                .putString(38, settingType.toString())
                .build().send();

    }

    /**
     * 用于处理视频会议类型
     */
    public static void trackSceneType(AbsVideoScene videoScene) {
        // The value -1 stays only for scenes that are neither gallery nor card, and those are not
        // reported. A GalleryVideoScene sends reason 17 and a CardVideoScene sends 18. A null
        // scene fails both instanceof checks and also sends nothing.
        int reason = -1;
        if (videoScene instanceof GalleryVideoScene) {
            reason = 17;
        } else if (videoScene instanceof CardVideoScene) {
            reason = 18;
        }
        if (reason != -1) {
            new TrackEvent.TrackEventBuilder()
                    .setAll(0, 1, 9, reason)
                    .build().send();
        }
    }
}
