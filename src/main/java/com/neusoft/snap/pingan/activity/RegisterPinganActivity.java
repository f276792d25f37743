/*
 * Collects company, phone, verification-code and password input for a registration form and posts
 * it to a web endpoint once every field passes client-side checks. Tapping the code link posts the
 * phone number to a send-code endpoint. A zero response code starts a Timer that ticks every
 * second on a background thread and hands each tick to a Handler, which rewrites the link text
 * until the count reaches zero and then tears the timer down. The flags codeSent, codeSending and
 * registering are shared between click handling and the network callbacks, so a second code
 * request or registration does not start while one is pending. The agreement popup sets the agree
 * checkbox and dims the window while it is shown, and the commit path will not register unless
 * that checkbox is checked.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.pingan.views.PasswordEncoder;
import com.neusoft.snap.utils.HttpRequestUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the code link, the commit button, the agreement text and the
 * second password field. onClick dispatches on view id.
 */
public class RegisterPinganActivity extends NmafFragmentActivity implements OnClickListener {

    private EditText companyNameInput;
    private EditText companyNumInput;
    private EditText phoneInput;
    private TextView getCodeText;
    private EditText verificationCodeInput;
    private EditText passwordInput;
    private EditText rePasswordInput;

    private CheckBox agreeCheckBox;
    private TextView agreementText;
    private Button commitButton;
    // 注册url
    private String registerUrl = UrlBuilder.getWebUrl() + "register/new_reg/outside";
    // 发送验证码的url
    private String sendCodeUrl = UrlBuilder.getWebUrl() + "register/sendPhoneCode.ajax";
    // 是否已经发送过验证码
    private boolean codeSent = false;
    // 是否正在发送验证码
    private boolean codeSending = false;
    // 是否正在请求注册
    private boolean registering = false;
    /**
     * Created once in initAgreementPopup as a focusable popup sized to its content; its dismiss
     * listener restores the window alpha.
     */
    private PopupWindow agreementPopup;
    private View agreementView;
    /**
     * This is a second inflation of the layout and is never attached to the window; it serves only
     * as a reference copy of the layout and is not used as the popup anchor.
     */
    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_register);

        initView();
        initAgreementPopup();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pingan_activity_register, null);

        TextView titleText = (TextView) findViewById(R.id.pingan_head_tittle);
        titleText.setText("注册");

        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterPinganActivity.this.onBackPressed();
            }
        });

        companyNameInput = (EditText) findViewById(R.id.pingan_act_register_company_name);
        companyNumInput = (EditText) findViewById(R.id.pingan_act_register_company_num);
        phoneInput = (EditText) findViewById(R.id.pingan_act_register_phone);
        getCodeText = (TextView) findViewById(R.id.pingan_act_register_get_phone_test);
        verificationCodeInput = (EditText) findViewById(R.id.pingan_act_register_phone_test);
        passwordInput = (EditText) findViewById(R.id.pingan_act_register_password);
        rePasswordInput = (EditText) findViewById(R.id.pingan_act_register_re_password);
        agreeCheckBox = (CheckBox) findViewById(R.id.pingan_act_register_check_box);
        agreementText = (TextView) findViewById(R.id.pingan_act_register_agreement);
        commitButton = (Button) findViewById(R.id.pingan_act_register_commit);

        // 设置密码为不可见
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        rePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Registering this activity as the listener routes these taps into onClick, which tells
        // them apart by view id.
        getCodeText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // The second password field's id has no case in onClick, so a tap on it reaches the
        // default branch and does nothing.
        rePasswordInput.setOnClickListener(this);

    }

    /** 初始化协议显示框 */
    private void initAgreementPopup() {
        agreementView = getLayoutInflater().inflate(R.layout.pingan_activity_agreement, null);
        // 创建一个按内容自适应宽高、可获取焦点的PopupWindow
        agreementPopup = new PopupWindow(agreementView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Binding the dismiss listener here clears the dim added in onClick whether the user
        // refuses, agrees or closes the popup some other way.
        bindPopupDismiss(agreementPopup);

        TextView refuse = (TextView) agreementView.findViewById(R.id.pingan_act_agree_refuse);
        TextView agree = (TextView) agreementView.findViewById(R.id.pingan_act_agree_agree);

        refuse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementPopup.dismiss();
                // Refusing unchecks the box, so the commit path stops at the agreement check until
                // the user agrees.
                agreeCheckBox.setChecked(false);
            }
        });
        agree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementPopup.dismiss();
                // Agreeing checks the box for the user, which is the last condition the commit
                // path tests before calling doRegister.
                agreeCheckBox.setChecked(true);
            }
        });
    }

    /**
     * 设置PopupWindow显示时界面层叠背景
     *
     * @param dimmed 是否暗化
     */
    private void setWindowDimmed(boolean dimmed) {
        // Only the alpha of the activity window's attributes changes, and the attributes must be
        // set back on the window for the new alpha to take effect.
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();

        if (dimmed) {
            attrs.alpha = 0.4f;
            this.getWindow().setAttributes(attrs);
        } else {
            attrs.alpha = 1f;
            this.getWindow().setAttributes(attrs);
        }
    }

    /**
     * Created anew in the send-code success callback just before startCountdown, which needs it to
     * be non-null. It is cancelled and cleared when the count ends or the activity is destroyed.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Seconds left in the resend countdown, reset to 90 on each successful code request. The timer
     * thread decrements it and the handler reads it on the main thread.
     */
    private int time = 90;
    /**
     * Created during activity construction, so it is bound to the main looper and can update
     * getCodeText, which the timer thread must not touch. Only message what 1 is handled.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // While time is above zero, the link shows the seconds left and codeSent stays
                // true, so further taps on the link are ignored. For example, the first tick
                // lowers 90 to 89 and shows 再次获取89秒.
                if (time > 0) {
                    Log.e("点击获取验证码","获取时间："+time);
                    codeSent = true;
                    getCodeText.setText("再次获取" + time + "秒");
                } else {
                    // 关闭计时
                    codeSent = false;
                    // Clearing both flags re-enables the link. Cancelling and nulling the task and
                    // timer lets the next successful request create new ones.
                    codeSending = false;
                    getCodeText.setText("获取验证码");
                    getCodeText.setBackgroundColor(getResources().getColor(R.color.pingan_orange));
                    if (countdownTask != null) {
                        countdownTask.cancel();
                        countdownTask = null;
                    }
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }
            }
        }
    };

    /**
     * Schedules a tick at once and then one every second. Each tick decrements time only while it
     * is above zero and posts message 1. Starting at 90, the ninetieth tick posts with time at 0,
     * and the handler then ends the countdown.
     */
    public void startCountdown() {
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                if (time > 0) {
                    time--;
                    Message message = timerHandler.obtainMessage();
                    message.what = 1;
                    timerHandler.sendMessage(message);
                }
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pingan_act_register_agreement:
                // The anchor view only supplies the window to attach to; Gravity.CENTER puts the
                // popup in the middle, and the dim is applied right after showing.
                agreementPopup.showAtLocation(agreementText, Gravity.CENTER, 0, 0);
                setWindowDimmed(true);
                break;
            case R.id.pingan_act_register_get_phone_test:
                String phoneNum = phoneInput.getText().toString().trim();
                if (phoneNum.length() > 0) {
                    if (!CommonUtils.isPhoneNumber(phoneNum)) {
                        showToast("手机号输入错误");
                    } else {
                        if (!codeSent) {// 没有发送过验证码
                            int count = 1;
                            // Each pass calls sendMessage only while codeSending is false, and
                            // sendMessage sets it to true at once. A further pass happens only if
                            // a callback has already cleared the flag, and count caps the passes
                            // at five.
                            while (!codeSending && count < 6) {// 不在发送中时才发起请求
                                sendMessage();
                                count++;
                            }
                        }
                    }
                } else {
                    showToast("手机号码不能为空");
                }
                break;
            case R.id.pingan_act_register_commit:
                // Checks run in a fixed order, and each runs only while canRegister is still true,
                // so the user sees a toast for the first failing field only.
                boolean canRegister = true;      //是否可以进行注册
                boolean isChecked = agreeCheckBox.isChecked();
                String password = passwordInput.getText().toString().trim();
                String rePassword = rePasswordInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();

                // code1 holds the text of the organization-code field and code2 the text of the
                // company-name field.
                String code1 = companyNumInput.getText().toString().trim();
                String code2 = companyNameInput.getText().toString().trim();

                // 校验名称
                if (code2.length() <= 0) {
                    canRegister = false;
                    showToast("公司名称不能为空");
                }
                //校验组织机构代码
                if (canRegister) {
                    if (code1.length() <= 0) {
                        canRegister = false;
                        showToast("组织机构代码/统一社会信用代码不能为空");
                    } else {
                        // Only lengths 10 and 18 reach checkCompanyCode, which shows its own toast
                        // when a check fails, so no toast is added here in that case.
                        if (code1.length() == 10 || code1.length() == 18) {         //机构代码  8+1    信用代码18
                            if (!checkCompanyCode(code1)) {     //代码校验不通过
                                canRegister = false;
                            }
                        } else {            //长度不正确
                            canRegister = false;
                            showToast("组织机构代码/统一社会信用代码不正确");
                        }
                    }
                }

                // 校验手机号
                if (canRegister) {
                    if (phone.length() > 0) {
                        if (!CommonUtils.isPhoneNumber(phone)) {
                            canRegister = false;
                            showToast("手机号输入错误");
                        }
                    } else {
                        canRegister = false;
                        showToast("手机号码不能为空");
                    }
                }
                // 验证码
                if (canRegister) {
                    // Only the presence of the code is checked here; its value is sent unverified
                    // in the registration request.
                    if (verificationCodeInput.getText().toString().trim().length() <= 0) {
                        canRegister = false;
                        showToast("手机验证码不能为空");
                    }
                }

                // 校验密码
                if (canRegister) {
                    if (password.length() > 0) {
                        if (!CommonUtils.isValidPassword(password)) {
                            canRegister = false;
                            showToast("密码格式错误,密码为8到16位的数字加字母");
                        }
                    } else {
                        canRegister = false;
                        showToast("密码不能为空");
                    }
                }
                // 校验重复密码
                if (canRegister) {
                    if (rePassword.length() > 0) {
                        // Both values were trimmed above, so entries that differ only by
                        // surrounding spaces count as equal.
                        if (!password.equals(rePassword)) {
                            canRegister = false;
                            showToast("重复密码输入错误");
                        }
                    } else {
                        canRegister = false;
                        showToast("请再次输入密码");
                    }
                }
                // 是否同意协议,请求注册
                if (canRegister) {
                    if (isChecked) {
                        // registering blocks a second request while one is in flight. doRegister
                        // sets it, and its callbacks clear it on every outcome other than success.
                        if (!registering)
                            doRegister();
                    } else {
                        showToast("请阅读示例银行服务协议");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验组织机构代码/统一信用代码
     *
     * @param code1 10位组织机构代码或18位统一社会信用代码
     * @return 校验是否通过
     */
    private boolean checkCompanyCode(String code1) {
        // A length other than 10 or 18 passes unchecked and returns true, but onClick only passes
        // those two lengths.
        boolean canRegister = true;
        if (code1.length() == 10) {         //机构代码
            if (!CommonUtils.isSerialCode(code1)) {
                canRegister = false;
                showToast("组织机构代码错误");
            }
        } else if (code1.length() == 18) {      //信用代码
            if (!CommonUtils.isIdCard(code1)) {
                canRegister = false;
                showToast("统一社会信用代码错误");
            }
        }
        return canRegister;
    }

    /**
     * 发送验证码
     */
    private void sendMessage() {
        // Set before the request so that onClick's loop and later taps see a send in progress. It
        // is cleared by a non-zero code, a network failure, or the handler when the countdown
        // ends.
        codeSending = true;
        RequestParams params = new RequestParams();
        params.put("phoneNum", phoneInput.getText().toString().trim());

        HttpRequestUtils.postAbsolute(sendCodeUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Log.e("验证码返回", response.toString());
                    // The response is re-parsed from its string form, and code is tested with
                    // CommonUtils.isZeroValue. Any other code shows the server's msg text.
                    if (CommonUtils.isZeroValue(jsonObject.getString("code"))) {
                        // A new Timer is needed on each successful send because the handler
                        // cancels and nulls the old one when a countdown ends. time is reset to 90
                        // before the first tick.
                        countdownTimer = new Timer();
                        getCodeText.setBackgroundColor(getResources().getColor(R.color.pingan_orange_gray));
                        time = 90;
                        startCountdown();
                    } else {
                        codeSending = false;
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // 返回数据格式异常时忽略
                }
            }

            @Override
            public void onFailure(Throwable throwable, String error) {
                super.onFailure(throwable, error);
                codeSending = false;
            }
        });
    }

    /**
     * 注册请求
     */
    private void doRegister() {
        // Set before the request so that a second commit tap cannot start another registration.
        registering = true;
        RequestParams params = new RequestParams();
        String s = companyNumInput.getText().toString().trim();
        // A 10-character code is sent as orgNoOld with its character at index 8 removed, so
        // ABCDEFGH-X becomes ABCDEFGHX. An 18-character code goes unchanged as orgNoNew.
        if (s.length() == 10) {
            params.put("orgNoOld", s.substring(0, 8) + s.substring(9));
        } else if (s.length() == 18) {
            params.put("orgNoNew", s);
        }

        // The trimmed phone number serves as both userId and userName. The password goes through
        // PasswordEncoder.encode rather than being sent as typed.
        params.put("userId", phoneInput.getText().toString().trim());
        params.put("userName", phoneInput.getText().toString().trim());
        params.put("userPwd", PasswordEncoder.encode(passwordInput.getText().toString().trim()));
        params.put("verificationCode", verificationCodeInput.getText().toString().trim());
        params.put("orgName", companyNameInput.getText().toString().trim());

        HttpRequestUtils.postAbsolute(registerUrl, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Log.e("注册返回", response.toString());
                    // On success the screen is left, so registering is not reset on this path.
                    if (CommonUtils.isZeroValue(jsonObject.getString("code"))) {
                        showToast("注册成功");
                        RegisterPinganActivity.this.onBackPressed();
                        RegisterPinganActivity.this.finish();
                    } else {
                        showToast(jsonObject.getString("msg"));
                        registering = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    registering = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String error) {
                super.onFailure(throwable, error);
                showToast("网络错误,注册失败");
                registering = false;
            }
        });
    }

    private void showToast(String text) {
        // All validation and server messages in this class go through here as short toasts built
        // on the application context.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and timer stops further ticks from posting, so no new message
        // reaches the handler to update getCodeText after destruction.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

    }

    /**
     * 监听PopupWindow消失时层叠背景关闭
     *
     * @param popup 协议弹窗
     */
    private void bindPopupDismiss(PopupWindow popup) {
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDimmed(false);
            }
        });
    }
}
