/*
 * Finishes a WeChat-based login by collecting a mobile number, an SMS code and, for numbers that
 * are not registered, a name. start() sets the static loginMode and passes the WeChat unionId in
 * the Intent, and initData reads that extra back when the mode is WECHAT. Requesting a code starts
 * a 60-second countdown. A successful response sets `registered` from registerFlag, which shows or
 * hides the name field and decides whether submitLogin requires a name. submitLogin validates the
 * input and calls ImLoginManager.login. On success it loads groups and notification settings,
 * opens the main tab, broadcasts LoginSuc and finishes.
 */
package com.neusoft.snap.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ErrorDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.SmsCountDownTimer;
import com.neusoft.snap.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartLoginActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private EditText mobileInput;
    private EditText usernameInput;
    private EditText smsInput;
    private Button loginButton;
    private TextView smsButton;
    /**
     * Drives the SMS button's countdown; resetSmsButton stops it early when a code request fails,
     * so the user can ask again.
     */
    private SmsCountDownTimer countDownTimer;

    private View usernameLayout;

    /**
     * Null unless the activity was opened in WECHAT mode with the extra set; it is sent as
     * "unionID" at login.
     */
    private String unionId;
    /**
     * Remains false until an SMS response reports registerFlag true, so a name is required if the
     * user submits before requesting a code.
     */
    private boolean registered = false;

    /**
     * Static, so it is shared across instances and set only by start(). When the activity is
     * launched any other way, it may be null or hold the mode from an earlier start().
     */
    private static ThirdPartLoginMode loginMode;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdpart_login);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.third_part_login_title_bar);
        mobileInput = (EditText) findViewById(R.id.third_part_login_mobile);
        usernameInput = (EditText) findViewById(R.id.third_part_login_username);
        smsInput = (EditText) findViewById(R.id.third_part_login_sms);
        loginButton = (Button) findViewById(R.id.third_part_login_btn);
        smsButton = (TextView) findViewById(R.id.third_part_login_sms_btn);
        // 60000 ms total with a 1000 ms tick gives 60 one-second steps.
        countDownTimer = new SmsCountDownTimer(this, smsButton, 60000L,
            1000L, R.drawable.btn_third_part_login_smscode_selector,
            R.color.white);

        usernameLayout = findViewById(R.id.third_part_login_username_layout);
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The mobile number is trimmed first, so input made only of spaces counts as empty
                // and no countdown starts.
                if (TextUtils.isEmpty(getMobile())) {
                    ToastUtils.showToastOnUiThread(getActivity(),
                        getString(R.string.please_input_mobile));
                    return;
                }
                // The countdown starts before the request is sent; the failure paths undo it
                // through resetSmsButton.
                countDownTimer.start();
                requestSmsCode();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitLogin();
            }
        });
    }

    private void initData() {
        if (loginMode == ThirdPartLoginMode.WECHAT) {
            unionId = getIntent().getStringExtra("wechat_unionId");
        }
    }

    private void submitLogin() {
        // Disables the button first to block repeated submits; each early return below re-enables
        // it.
        loginButton.setEnabled(false);
        //判断手机号是否为空
        if (TextUtils.isEmpty(getMobile())) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.please_input_mobile));
            loginButton.setEnabled(true);
            return;
        }

        //判断验证码是否为空
        if (TextUtils.isEmpty(getSmsCode())) {
            ToastUtils.showToastOnUiThread(getActivity(),
                getString(R.string.please_input_sms_code));
            loginButton.setEnabled(true);
            return;
        }

        //没注册，判断姓名是否为空
        if (!registered) {
            if (TextUtils.isEmpty(getUserName())) {
                ToastUtils.showToastOnUiThread(getActivity(),
                    getString(R.string.please_input_username));
                loginButton.setEnabled(true);
                return;
            }
        }

        // The network check runs after input validation, so input errors are reported even when
        // offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            showErrorDialog(getResources().getString(R.string.network_error));
            loginButton.setEnabled(true);
            return;
        }

        // A non-cancelable loading view is used, so the user cannot dismiss it while the login
        // request is pending.
        showLoadingCanNotCelable();
        Map<String, String> params = new HashMap<>();
        params.put("loginType", "WECHAT_LOGIN");
        params.put("smsCode", getSmsCode());
        // The mobile number is sent under "username". "name" is always sent; for registered users
        // it may be an empty string.
        params.put("username", getMobile());
        params.put("unionID", unionId);
        params.put("name", getUserName());
        ImLoginManager.getInstance().login(params, new ImResultCallback() {
            @Override public void onSuccess(Object object) {
                loginButton.setEnabled(true);

                //加载群组信息
                GroupManager.getInstance().loadGroupList(new ImResultCallback() {
                    @Override public void onSuccess(Object object) {

                    }

                    @Override public void onError(int code, String error) {

                    }
                });
                ImLoginManager.getInstance().loadNotifySettings(getActivity());
                // Closes the database manager held for the application before the main tab opens.
                SnapDBManager.getInstance(SnapApplication.getInstance()).close();
                //进入主页面
                ContactUtils.openMainTab(getActivity());
                //登录成功
                UIEvent uiEvent = new UIEvent();
                uiEvent.setType(UIEventType.LoginSuc);
                UIEventManager.getInstance().broadcast(uiEvent);
                hideLoading();
                finish();
            }

            // The button is re-enabled on the callback's thread, while the dialog and the loading
            // view are handled on the UI thread.
            @Override public void onError(int code, final String error) {
                loginButton.setEnabled(true);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // When the activity is already finishing, both the dialog and hideLoading
                        // are skipped.
                        if (!ThirdPartLoginActivity.this.isFinishing()) {
                            showErrorDialog(error);
                            hideLoading();
                        }
                    }
                });
            }
        });
    }

    // load错误信息时候出现的对话框
    public void showErrorDialog(String str) {
        final ErrorDialog dialog = new ErrorDialog(ThirdPartLoginActivity.this.getActivity());
        // Not cancelable, so the confirm button is the only way to dismiss the dialog.
        dialog.setCancelable(false);
        dialog.setContent(str);
        dialog.setConfirmListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    private String getMobile() {
        return mobileInput.getText().toString().trim();
    }

    private String getUserName() {
        return usernameInput.getText().toString().trim();
    }

    private String getSmsCode() {
        return smsInput.getText().toString().trim();
    }

    private void requestSmsCode() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", getMobile());
        // The fixed "type" value tells the SMS endpoint the code is for a WeChat login.
        requestParams.put("type", "wechat_login");
        requestParams.put("tenantId", "zalteto");
        // This uses the cancelable loading view, unlike the one shown in submitLogin.
        showLoading();

        HttpRequestUtils.sendGet(UrlBuilder.getRegisterSmsCodeUrl(), requestParams,
            new JsonResponseHandler() {
                @Override public void onSuccess(JSONObject data) {
                    hideLoading();
                    try {
                        // The code field is compared as the string "0". Any other value, including
                        // a missing field, resets the countdown and shows the server's "msg".
                        if (!TextUtils.equals(JsonUtils.getString(data, "code"), "0")) {
                            resetSmsButton();
                            ToastUtils.showToastOnUiThread(getActivity(),
                                JsonUtils.getString(data, "msg"));
                            return;
                        }

                        // When registerFlag is absent it defaults to false, so the name field is
                        // shown and becomes required.
                        registered = JsonUtils.getBoolean(data, "registerFlag", false);
                        if (!registered) {
                            ToastUtils.showToastOnUiThread(getActivity(),
                                "验证码已经发送，但是您的手机未注册，请额外填写姓名");
                            usernameLayout.setVisibility(View.VISIBLE);
                        } else {
                            usernameLayout.setVisibility(View.GONE);
                            ToastUtils.showToastOnUiThread(getActivity(), "验证码已经发送");
                        }
                    } catch (Exception e) {
                        resetSmsButton();
                        ToastUtils.showToastOnUiThread(getActivity(), "获取验证码失败");
                        e.printStackTrace();
                    }
                }

                @Override public void onFailure(Throwable throwable, String message) {
                    resetSmsButton();
                    // The success path hides loading at its start; this failure path hides it
                    // here.
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), "获取验证码失败");
                }
            });
    }

    private void resetSmsButton() {
        // Guards against the timer not being created yet.
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
    }

    public static void start(Context context, String unionId) {
        // A null context or unionId returns silently without starting anything.
        if (context == null || unionId == null) {
            return;
        }

        // The mode is stored in the static field rather than in the Intent, so initData depends on
        // this being set before the activity starts.
        loginMode = ThirdPartLoginMode.WECHAT;
        Intent intent = new Intent(context, ThirdPartLoginActivity.class);
        intent.putExtra("wechat_unionId", unionId);
        context.startActivity(intent);
    }

    public enum ThirdPartLoginMode {
        WECHAT
    }
}
