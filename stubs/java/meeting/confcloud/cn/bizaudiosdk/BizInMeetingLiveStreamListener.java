// Stand-in for the BizConf meeting SDK's BizInMeetingLiveStreamListener (the SDK is a host that is not
// rebuilt).
package meeting.confcloud.cn.bizaudiosdk;

import us.zoom.sdk.InMeetingLiveStreamController;

public interface BizInMeetingLiveStreamListener {
    void onLiveStreamStatusChange(InMeetingLiveStreamController.MobileRTCLiveStreamStatus status);
}
