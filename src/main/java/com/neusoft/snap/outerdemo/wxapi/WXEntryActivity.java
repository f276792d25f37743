/*
 * Relays WeChat SDK callbacks. When the activity is launched with a "wx_token_key" extra, it hands
 * the intent to an IWXAPI, which calls back onReq or onResp. On a response it first passes a
 * status message to ag.b. Every path finishes the activity.
 */
package com.neusoft.snap.outerdemo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalteto.cflac.R;
import com.neusoft.snap.utils.ag;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        Intent it = getIntent();
        // Without that extra, no IWXAPI is created and the activity closes straight away.
        if (it != null && it.hasExtra("wx_token_key")) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            // Passing this as the handler routes the SDK's callback to onReq or onResp below.
            api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String message;
        // Any code other than the three listed gets the generic message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                message = "发送成功";
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                message = "发送取消";
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                message = "发送被拒绝";
                break;
            default:
                message = "发送返回";
                break;
        }
        ag.b(this, message);
        finish();
    }
}
