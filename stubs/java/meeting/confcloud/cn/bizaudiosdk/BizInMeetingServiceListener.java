// Stand-in for the BizConf meeting SDK's BizInMeetingServiceListener (the SDK is a host that is not
// rebuilt): participants joining and leaving.
package meeting.confcloud.cn.bizaudiosdk;

public interface BizInMeetingServiceListener {
    void getMeetingUserJoin(Long userId);

    void getMeetingUserLeave(Long userId);
}
