// Stand-in for the BizConf meeting SDK's WebServerOperation, its calls to the vendor's web service (a
// sign-in service that is not rebuilt; no network). auth signs the app's channel in: it answers
// success and hands the channel's own id and token back as the SDK credentials, which the meeting
// SDK stand-in accepts. The operation log is written to the device log.
package meeting.confcloud.cn.bizaudiosdk;

import android.content.Context;
import android.util.Log;

import meeting.confcloud.cn.bizaudiosdk.bean.GsonBeanAuthResult;

public class WebServerOperation {
    private static final String TAG = "WebServerOperation";
    private static final int STATUS_OK = 100;
    private static int lastAuthId;

    public GsonBeanAuthResult auth(String channelId, String token, String sdkVersion, Context context) {
        Log.i(TAG, "auth channel=" + channelId + " sdk=" + sdkVersion);
        GsonBeanAuthResult result = new GsonBeanAuthResult();
        result.setStatus(STATUS_OK);
        result.setData(new GsonBeanAuthResult.DataBean(++lastAuthId, channelId, token));
        return result;
    }

    public void recordOperationLog(String operation, String channelId, String meetingNo, String userName,
                                   String userId, String authId, String webinarToken, String cuid) {
        Log.i(TAG, operation + " channel=" + channelId + " meeting=" + meetingNo + " user=" + userName
                + " userId=" + userId + " authId=" + authId + " cuid=" + cuid);
    }
}
