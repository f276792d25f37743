// Stand-in for the BizConf meeting SDK's Constants interface, which AudioServers implements (the SDK is
// a host that is not rebuilt); AudioServers uses none of its members.
package meeting.confcloud.cn.bizaudiosdk;

public interface Constants {
}
