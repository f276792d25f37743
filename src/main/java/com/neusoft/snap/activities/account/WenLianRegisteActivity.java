/*
 * First step of registration or password recovery. It checks the inputs and the network, then
 * requests an SMS code from the endpoint that also reports whether the mobile is registered. Only
 * when that flag fits the mode does it open VerifyCodeActivity with the mobile, name and mode.
 * Both back paths reopen LoginActivity.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 注册（IS_REGISTE为true，填手机号和姓名）或找回密码（只填手机号）的第一步：发送短信验证码后进入验证码页面
 */
public class WenLianRegisteActivity extends NmafFragmentActivity {

    private EditText mobileEt;
    private EditText nameEt;
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenlian_registe);
        // Registration is the default mode when the extra is missing.
        isRegister = getIntent().getBooleanExtra("IS_REGISTE", true);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.wenlian_registe_title_bar);
        titleBar.setTitle(getString(isRegister ? R.string.wenlian_registe_title : R.string.wenlian_find_pwd_title));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mobileEt = (EditText) findViewById(R.id.wenlian_registe_mobile_et);
        nameEt = (EditText) findViewById(R.id.wenlian_registe_name_et);
        // In recovery mode the name field is hidden and nothing is read from it, so REGISTE_NAME
        // is passed on as an empty string.
        nameEt.setVisibility(isRegister ? View.VISIBLE : View.GONE);
        findViewById(R.id.wenlian_registe_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        final String mobile = mobileEt.getText().toString().trim();
        final String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToastOnUiThread(this, "请输入手机号");
            return;
        }
        if (isRegister && TextUtils.isEmpty(name)) {
            ToastUtils.showToastOnUiThread(this, "请输入姓名");
            return;
        }
        // The network is checked before sending, so an offline user gets the network message at
        // once instead of after a failed request.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", isRegister ? "register" : "findpwd");
        params.put("tenantId", "zalteto");
        HttpRequestUtils.sendGet(UrlBuilder.getRegisterSmsCodeUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                // optBoolean gives false when registerFlag is missing, which treats the mobile as
                // unregistered.
                boolean registered = json.optBoolean("registerFlag");
                // Worked case: code "0" with registerFlag false in registration mode opens
                // VerifyCodeActivity. The same reply in recovery mode only shows the
                // not-registered message. A non-zero code shows the server's msg whatever the flag
                // says.
                if (!TextUtils.equals(json.optString("code"), "0")) {
                    ToastUtils.showToastOnUiThread(WenLianRegisteActivity.this, json.optString("msg"));
                } else if (isRegister && registered) {
                    ToastUtils.showToastOnUiThread(WenLianRegisteActivity.this, "该手机号已注册，请直接登录");
                } else if (!isRegister && !registered) {
                    ToastUtils.showToastOnUiThread(WenLianRegisteActivity.this, "该手机号未注册");
                } else {
                    Intent intent = new Intent(WenLianRegisteActivity.this, VerifyCodeActivity.class);
                    intent.putExtra("REGISTE_MOBILE_NUM", mobile);
                    intent.putExtra("REGISTE_NAME", name);
                    intent.putExtra("IS_REGISTE", isRegister);
                    // This page is not finished, so returning from VerifyCodeActivity comes back
                    // here with the inputs kept.
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Loading is hidden on both paths because no onFinish override exists; any new
                // callback path must hide it too.
                hideLoading();
                ToastUtils.showToastOnUiThread(WenLianRegisteActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * 打开本页时登录页已关闭，返回时重新打开登录页
     */
    @Override
    public void onBackPressed() {
        // LoginActivity is started before super finishes this page, and the title bar's left
        // button also goes through here.
        startActivity(new Intent(this, LoginActivity.class));
        super.onBackPressed();
    }
}
