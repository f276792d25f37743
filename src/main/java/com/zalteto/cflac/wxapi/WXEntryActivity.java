/*
 * Receives WeChat SDK callbacks. onCreate passes the launching intent to an IWXAPI with this
 * activity as the event handler, and onResp then routes the result by error code and response
 * type. A successful share shows a toast. An authorization code is exchanged through
 * WeChatBindService for account info, which then either logs the user in or binds the union ID,
 * depending on the mode WeChatAccountUtil reports. Denial, cancellation and other error codes
 * clear that mode and close the activity.
 */
package com.zalteto.cflac.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.account.ThirdPartLoginActivity;
import com.neusoft.snap.account.wechat.WeChatAccountUtil;
import com.neusoft.snap.account.wechat.WeChatBindBean;
import com.neusoft.snap.account.wechat.WeChatBindService;
import com.neusoft.snap.account.wechat.WeChatBindServiceImpl;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends NmafFragmentActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        //初始化WXAPI
        Intent intent = getIntent();
        // Only an intent carrying the "wx_token_key" extra is handed to the SDK; any other launch
        // closes the activity at once.
        if (intent != null && intent.hasExtra("wx_token_key")) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            // handleIntent dispatches the SDK payload back to onReq or onResp on this same
            // activity.
            api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests from WeChat are not handled; the activity just closes.
        finish();
    }

    /**
     * 处理微信返回结果:
     * 登录（type=1）：获取到resp.code，根据当前状态进行微信登录或微信绑定；
     * <p>
     * 分享（type=2）：提示发送成功
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // Clearing the stored login/bind mode means a later, unrelated auth response is
                // not treated as belonging to this attempt.
                WeChatAccountUtil.clearState();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                WeChatAccountUtil.clearState();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                int type = baseResp.getType();
                // The response type tells apart the two flows that share this activity: a message
                // sent to WeChat and an authorization.
                if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == type) {
                    ToastUtils.showToastOnUiThread(this, "发送成功");
                    finish();
                } else if (ConstantsAPI.COMMAND_SENDAUTH == type) {
                    // For authorization responses the SDK result is a SendAuth.Resp, whose code is
                    // exchanged server-side for the user's WeChat info.
                    String code = ((SendAuth.Resp) baseResp).code;
                    final WeChatBindService bindService = new WeChatBindServiceImpl();
                    // The mode was set by whichever screen started the authorization. Login is
                    // checked first, so login wins if both modes report true.
                    if (WeChatAccountUtil.isLoginType()) {
                        // The loading indicator stays visible until a callback on either path
                        // hides it.
                        showLoading();
                        // 微信登录
                        bindService.fetchWeChatInfo(code, new WeChatBindService.WeChatInfoCallback() {
                            @Override
                            public void onInfoLoaded(WeChatBindBean info) {
                                hideLoading();
                                // An already bound WeChat account supplies stored credentials for
                                // a normal login. An unbound one sends the union ID to the
                                // third-party login screen instead.
                                if (info.isBindFlag()) {
                                    LoginActivity.startWithCredentials(getActivity(),
                                            info.getAccount(), info.getPassword());
                                } else {
                                    ThirdPartLoginActivity.start(getActivity(), info.getUnionID());
                                    overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
                                }
                                WeChatAccountUtil.clearState();
                                finish();
                            }

                            @Override
                            public void onError(String msg) {
                                hideLoading();
                                ToastUtils.showToastOnUiThread(getActivity(), msg);
                                finish();
                            }
                        });
                    } else if (WeChatAccountUtil.isBindType()) {
                        showLoading();
                        // 微信绑定
                        bindService.fetchWeChatInfo(code, new WeChatBindService.WeChatInfoCallback() {
                            @Override
                            public void onInfoLoaded(WeChatBindBean info) {
                                // Binding is chained after the info fetch because it needs the
                                // union ID. The loading indicator is hidden only when the bind
                                // itself reports back.
                                bindService.bind(info.getUnionID(), new WeChatBindService.BindResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        hideLoading();
                                        ToastUtils.showToastOnUiThread(getActivity(), "绑定成功");
                                        finish();
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        hideLoading();
                                        ToastUtils.showToastOnUiThread(getActivity(), msg);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(String msg) {
                                hideLoading();
                                ToastUtils.showToastOnUiThread(getActivity(), msg);
                                finish();
                            }
                        });
                    }
                }
                break;
            default:
                // Any error code other than denial, cancellation or success also resets the mode
                // and closes the activity.
                WeChatAccountUtil.clearState();
                finish();
                break;
        }
    }
}
