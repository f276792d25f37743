// Stand-in for the BizConf meeting SDK's BizVideoService (the SDK is a host that is not rebuilt): the
// app's entry to the meeting SDK, a thin facade over AudioServers.
package meeting.confcloud.cn.bizaudiosdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class BizVideoService {
    private static final String TAG = "BizVideoService";
    /** set by AudioServers when the channel's auth succeeds */
    public static boolean isAutoSuccessed = false;
    private static BizVideoService instance;

    private final AudioServers audioServers;

    private BizVideoService(Context context) {
        audioServers = AudioServers.getInstance(context);
    }

    public static synchronized BizVideoService getInstance(Context context) {
        if (instance == null) {
            instance = new BizVideoService(context);
        }
        return instance;
    }

    public void addActionListener(ActionListener listener) {
        audioServers.addActionListener(listener);
    }

    /**
     * The result comes to the action listener: 1007 once the SDK is initialized, else an error.
     */
    public void authSdk(String channelId, String channelKey) {
        audioServers.authSdk(channelId, channelKey);
    }

    public boolean isAutoSuccess() {
        return isAutoSuccessed;
    }

    public boolean isMeetingConnected(Context context) {
        return audioServers.isMeetingConnected();
    }

    public void joinMeeting(String userName, String meetingNo, String webinarToken, String cuid) {
        audioServers.joinMeeting(userName, meetingNo, webinarToken, cuid);
    }

    public void joinMeeting(String userName, String meetingNo, String password, String webinarToken, String cuid) {
        audioServers.joinMeeting(userName, meetingNo, password, webinarToken, cuid);
    }

    /**
     * Starts the meeting a host start URL names. The URL carries the meeting number (confno, or
     * the last path segment), the host's uid, uname and token, and optionally zak and cuid.
     */
    public void startMeetingUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "startMeetingUrl: no url");
            return;
        }
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical()) {
            Log.e(TAG, "startMeetingUrl: bad url " + url);
            return;
        }
        String meetingNo = uri.getQueryParameter("confno");
        if (TextUtils.isEmpty(meetingNo)) {
            meetingNo = uri.getLastPathSegment();
        }
        audioServers.startMeeting(nonNull(uri.getQueryParameter("uid")), nonNull(uri.getQueryParameter("uname")),
                nonNull(uri.getQueryParameter("token")), nonNull(meetingNo), nonNull(uri.getQueryParameter("cuid")),
                uri.getQueryParameter("zak"));
    }

    public void setMeetingSettingCloseCamera(boolean closeCamera) {
        audioServers.setMeetingSettingCloseCamera(closeCamera);
    }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean mute) {
        audioServers.setMuteMyMicrophoneWhenJoinMeeting(mute);
    }

    public void leaveCurrentMeeting(boolean end) {
        audioServers.leaveCurrentMeeting(end);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
