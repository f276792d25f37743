/*
 * Lets the user approve or reject a desktop login. The login is identified either by a scanned
 * code in the qrCodeStr extra or by the uids extra set by launch. onCreate extracts loginId and
 * defaults type, and every way out of the screen goes through sendConfirm: title back, Cancel,
 * system back and Confirm. sendConfirm clears the stored pending web-login value, sends status 1
 * or 0, and finishes once the server answers or the request fails. With no loginId it finishes
 * without sending anything.
 */
package com.neusoft.snap.activities.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 电脑端登录确认。登录请求来自扫描的网页登录二维码（qrCodeStr为"WEBIM,"加登录标识或确认地址），
 * 或来自服务端推送的登录请求（uids）。确认或取消都告知服务端，之后清掉保存的待确认请求。
 */
public class QrcodeLoginResultActivity extends NmafFragmentActivity {

    private String loginId;
    private String type;

    /**
     * @param uids 待确认的登录标识
     * @param type 登录端类型，如"pc"
     */
    public static void launch(Context context, String uids, String type) {
        Intent intent = new Intent(context, QrcodeLoginResultActivity.class);
        intent.putExtra("uids", uids);
        intent.putExtra("type", type);
        // NEW_TASK lets this screen be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_login_result);
        String qrCodeStr = getIntent().getStringExtra("qrCodeStr");
        if (qrCodeStr != null) {
            // Example: "WEBIM,abc" gives "abc", and "WEBIMabc" also gives "abc". qrCodeStr takes
            // precedence over uids when both are present.
            loginId = qrCodeStr.startsWith("WEBIM,") ? qrCodeStr.substring("WEBIM,".length()) : qrCodeStr.substring("WEBIM".length());
        } else {
            loginId = getIntent().getStringExtra("uids");
        }
        // An empty or missing type defaults to "pc".
        type = TextUtils.isEmpty(getIntent().getStringExtra("type")) ? "pc" : getIntent().getStringExtra("type");

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.qrcode_login_title_bar);
        titleBar.setTitle(getString(R.string.qrcode_login_title));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the title bar counts as a rejection, so the server is told the
                // outcome here as well.
                sendConfirm(false);
            }
        });
        findViewById(R.id.qrcode_login_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConfirm(true);
            }
        });
        findViewById(R.id.qrcode_login_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConfirm(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back is also a rejection and does not call super, so the screen closes only
        // through sendConfirm.
        sendConfirm(false);
    }

    /**
     * 登录标识本身是地址时向该地址确认，否则向服务端的网页登录确认接口确认
     */
    private void sendConfirm(final boolean confirm) {
        // The saved pending login is cleared before any request, so it is gone even when loginId
        // is empty or the request later fails.
        AppPreferences.getInstance().setWebLoginValue("");
        if (TextUtils.isEmpty(loginId)) {
            finish();
            return;
        }
        boolean isUrl = loginId.startsWith("http://") || loginId.startsWith("https://");
        String url = isUrl ? loginId : UrlBuilder.getApiUrl() + "webim/login/confirm";
        RequestParams params = new RequestParams();
        if (!isUrl) {
            params.put("uids", loginId);
        }
        params.put("type", type);
        // Status "1" confirms and "0" rejects.
        params.put("status", confirm ? "1" : "0");
        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                // Only code "0" counts as success. A successful rejection finishes without a
                // message, while any other code shows the server's msg before closing.
                if (TextUtils.equals(json.optString("code"), "0")) {
                    if (confirm) {
                        ToastUtils.showToastOnUiThread(QrcodeLoginResultActivity.this, "已确认登录");
                    }
                } else {
                    ToastUtils.showToastOnUiThread(QrcodeLoginResultActivity.this, json.optString("msg"));
                }
                finish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a network failure the screen still closes, and the pending value has already
                // been cleared.
                hideLoading();
                ToastUtils.showToastOnUiThread(QrcodeLoginResultActivity.this, getString(R.string.network_error));
                finish();
            }
        });
    }
}
