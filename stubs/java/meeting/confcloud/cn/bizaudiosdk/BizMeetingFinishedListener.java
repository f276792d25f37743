// Stand-in for the BizConf meeting SDK's BizMeetingFinishedListener (the SDK is a host that is not
// rebuilt).
package meeting.confcloud.cn.bizaudiosdk;

public interface BizMeetingFinishedListener {
    void inMeetingStatus();

    void onMeetingFinished();
}
