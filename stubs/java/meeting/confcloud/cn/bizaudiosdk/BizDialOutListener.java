// Stand-in for the BizConf meeting SDK's BizDialOutListener (the SDK is a host that is not rebuilt):
// only the type is used, as no phone call is placed.
package meeting.confcloud.cn.bizaudiosdk;

public interface BizDialOutListener {
}
