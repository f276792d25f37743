/*
 * Second step of registration and password recovery: the user enters the SMS code that the
 * previous page already requested. The mobile, name and mode arrive as extras from
 * WenLianRegisteActivity and are passed on unchanged to SetPwdActivity along with the code. The
 * code itself is not checked here. A shared countdown timer drives the resend button; it starts on
 * entry, restarts on each resend and is reset whenever a resend fails.
 */
package com.neusoft.snap.activities.account;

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
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.SmsCountDownTimer;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 填写发到手机的短信验证码，之后到设置密码页面完成注册或重置密码
 */
public class VerifyCodeActivity extends NmafFragmentActivity {

    private String mobile;
    private String name;
    private boolean isRegister;
    private EditText codeEt;
    private SmsCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        mobile = getIntent().getStringExtra("REGISTE_MOBILE_NUM");
        name = getIntent().getStringExtra("REGISTE_NAME");
        // The extra keys must match the ones WenLianRegisteActivity writes. A missing IS_REGISTE
        // means registration mode.
        isRegister = getIntent().getBooleanExtra("IS_REGISTE", true);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.verify_code_title_bar);
        titleBar.setTitle(getString(R.string.verify_code_title));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.verify_code_mobile_tv)).setText(getString(R.string.verify_code_sent, mobile));
        codeEt = (EditText) findViewById(R.id.verify_code_et);
        TextView resendBtn = (TextView) findViewById(R.id.verify_code_resend_btn);
        countDownTimer = new SmsCountDownTimer(this, resendBtn, 1000 * 60, 1000, R.color.white, R.color.white);
        // 进入本页时验证码刚刚发出
        countDownTimer.start();
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer restarts before the request is sent, and both failure paths reset it,
                // so the button becomes usable again after an error.
                countDownTimer.start();
                resendSmsCode();
            }
        });
        findViewById(R.id.verify_code_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only check is that the trimmed text is not empty; any non-empty text is
                // forwarded as REGISTE_VERIFY_CODE_DATA.
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToastOnUiThread(VerifyCodeActivity.this, getString(R.string.please_input_sms_code));
                    return;
                }
                Intent intent = new Intent(VerifyCodeActivity.this, SetPwdActivity.class);
                intent.putExtra("REGISTE_MOBILE_NUM", mobile);
                intent.putExtra("REGISTE_NAME", name);
                intent.putExtra("REGISTE_VERIFY_CODE_DATA", code);
                intent.putExtra("IS_REGISTE", isRegister);
                startActivity(intent);
            }
        });
    }

    private void resendSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // The type and tenant values must match what WenLianRegisteActivity sent for the first
        // code, since this only repeats that request.
        params.put("type", isRegister ? "register" : "findpwd");
        params.put("tenantId", "zalteto");
        HttpRequestUtils.sendGet(UrlBuilder.getRegisterSmsCodeUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // optString gives an empty string for a missing key, so a reply without a code
                // counts as failure just like a code such as "1".
                if (!TextUtils.equals(json.optString("code"), "0")) {
                    countDownTimer.reset();
                    ToastUtils.showToastOnUiThread(VerifyCodeActivity.this, json.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // This also runs for a 2xx reply that is not JSON, because JsonResponseHandler
                // reports parse errors as failures.
                countDownTimer.reset();
                ToastUtils.showToastOnUiThread(VerifyCodeActivity.this, getString(R.string.network_error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped together with the page, so countdown updates no longer target the
        // closed screen.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
