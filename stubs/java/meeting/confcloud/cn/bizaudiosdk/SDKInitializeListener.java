// Stand-in for the BizConf meeting SDK's SDKInitializeListener (the SDK is a host that is not rebuilt).
package meeting.confcloud.cn.bizaudiosdk;

public interface SDKInitializeListener {
    void onSDKInitializeResult(int errorCode, int internalErrorCode);
}
