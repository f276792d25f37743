// Stand-in for the BizConf meeting SDK's BizConfEndClickListener (the SDK is a host that is not rebuilt).
package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import android.content.Context;

public interface BizConfEndClickListener {
    void onClickBizConfEndButton(Context context, boolean flag);
}
