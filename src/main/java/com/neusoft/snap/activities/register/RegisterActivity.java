/*
 * Registers a new account by mobile number using two requests. The get-code button starts a
 * 60-second countdown and asks the server for an SMS code. The countdown is reset if that request
 * fails, returns a code other than "0", or reports the number as already registered. The submit
 * button checks the network, then runs validateInput, then posts the mobile, code, name and
 * password. When the server answers "0", the page opens LoginActivity with the same mobile and
 * password and closes. Leaving through back reopens LoginActivity.
 */
package com.neusoft.snap.activities.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.SmsCountDownTimer;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 手机号注册：获取短信验证码，填写姓名和密码后注册，成功后用新账号登录
 */
public class RegisterActivity extends NmafFragmentActivity {

    private EditText mobileEt;
    private EditText codeEt;
    private EditText nameEt;
    private EditText pwdEt;
    private TextView getCodeBtn;
    private SmsCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.register_title_bar);
        titleBar.setTitle(getString(R.string.register_title));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mobileEt = (EditText) findViewById(R.id.register_mobile_et);
        codeEt = (EditText) findViewById(R.id.register_code_et);
        nameEt = (EditText) findViewById(R.id.register_name_et);
        pwdEt = (EditText) findViewById(R.id.register_pwd_et);
        getCodeBtn = (TextView) findViewById(R.id.register_get_code_btn);
        // The countdown runs 1000*60 ms in 1000 ms ticks, which is 60 one-second steps. Both
        // colour arguments use the same resource.
        countDownTimer = new SmsCountDownTimer(this, getCodeBtn, 1000 * 60, 1000, R.color.white, R.color.white);

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getMobile())) {
                    ToastUtils.showToastOnUiThread(RegisterActivity.this, "请输入手机号");
                    return;
                }
                // The countdown starts before the reply arrives. requestSmsCode resets it on every
                // outcome except a plain success.
                countDownTimer.start();
                requestSmsCode();
            }
        });
        findViewById(R.id.register_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the fields, so an offline user sees the network
                // error rather than a field prompt.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToastOnUiThread(RegisterActivity.this, getString(R.string.network_error));
                } else if (validateInput()) {
                    register();
                }
            }
        });
    }

    private String getMobile() {
        return mobileEt.getText().toString().trim();
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast for that field; the
     * method returns true only when every check passes. The password must be 6 to 20 letters or
     * digits and may not be all digits or all letters: "abc123" passes, "123456" and "abcdef"
     * fail, and "ab12" is too short. The password is not trimmed, so a leading space fails the
     * character class.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(getMobile())) {
            ToastUtils.showToastOnUiThread(this, "请输入手机号");
        } else if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.please_input_sms_code));
        } else if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
            ToastUtils.showToastOnUiThread(this, "请输入姓名");
        } else if (!pwdEt.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$")) {
            ToastUtils.showToastOnUiThread(this, "请输入字母和数字长度6-20位密码");
        } else {
            return true;
        }
        return false;
    }

    private void requestSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", getMobile());
        params.put("type", "register");
        params.put("tenantId", "zalteto");
        HttpRequestUtils.sendGet(UrlBuilder.getRegisterSmsCodeUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // A reply with code "0" and registerFlag false is the only case that leaves the
                // countdown running.
                if (!TextUtils.equals(json.optString("code"), "0")) {
                    countDownTimer.reset();
                    ToastUtils.showToastOnUiThread(RegisterActivity.this, json.optString("msg"));
                } else if (json.optBoolean("registerFlag")) {
                    countDownTimer.reset();
                    ToastUtils.showToastOnUiThread(RegisterActivity.this, "该手机号已注册，请直接登录");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                countDownTimer.reset();
                ToastUtils.showToastOnUiThread(RegisterActivity.this, getString(R.string.network_error));
            }
        });
    }

    private void register() {
        final String mobile = getMobile();
        // The password is kept untrimmed, so the value that was validated, the value sent and the
        // value handed to login are identical.
        final String pwd = pwdEt.getText().toString();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("userPwd", pwd);
        params.put("code", codeEt.getText().toString().trim());
        params.put("userName", nameEt.getText().toString().trim());
        params.put("appName", "zgwl");
        // onStart shows the loading indicator, and each result callback hides it before doing
        // anything else.
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getRegisterMobileUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                if (TextUtils.equals(json.optString("code"), "0")) {
                    ToastUtils.showToastOnUiThread(RegisterActivity.this, "注册成功");
                    // The mobile and password were captured before the request, so login uses the
                    // values that were submitted even if the fields were edited while waiting.
                    LoginActivity.startWithCredentials(RegisterActivity.this, mobile, pwd);
                    finish();
                } else {
                    ToastUtils.showToastOnUiThread(RegisterActivity.this, json.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ToastUtils.showToastOnUiThread(RegisterActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * 打开注册页时登录页已关闭，返回时重新打开登录页
     */
    @Override
    public void onBackPressed() {
        // The title-bar back button also routes here, so both ways out reopen the login page
        // before this one finishes.
        startActivity(new Intent(this, LoginActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops when the page is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
