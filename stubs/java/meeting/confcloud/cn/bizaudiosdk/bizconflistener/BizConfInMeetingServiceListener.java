// Stand-in for the BizConf meeting SDK's BizConfInMeetingServiceListener (the SDK is a host that is not
// rebuilt).
package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import us.zoom.sdk.h;

public interface BizConfInMeetingServiceListener {
    void onChatMessageReceived(h message);
}
