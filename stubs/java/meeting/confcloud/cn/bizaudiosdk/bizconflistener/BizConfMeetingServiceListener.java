// Stand-in for the BizConf meeting SDK's BizConfMeetingServiceListener (the SDK is a host that is not
// rebuilt).
package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import meeting.confcloud.cn.bizaudiosdk.menum.BizconfMeetingStatus;

public interface BizConfMeetingServiceListener {
    void onMeetingStatusChanged(BizconfMeetingStatus status, int errorCode, int internalErrorCode);
}
