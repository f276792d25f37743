// Stand-in for the BizConf meeting SDK's ActionListener (the SDK is a host that is not rebuilt): the
// action codes AudioServers reports (auth, initialization, network).
package meeting.confcloud.cn.bizaudiosdk;

public interface ActionListener {
    void onAction(int actionType, long code);
}
