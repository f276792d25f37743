/*
 * Runs the login screen: onCreate clears any earlier IM login state, builds the views, starts an
 * update check, shows a random captcha picture and logs in at once if the launching intent carries
 * both a userName and a passWord extra. A manual login through login(View) must first pass the
 * swipe captcha. The seek bar drives SwipeCaptchaView, and a match sets captchaPassed. doLogin
 * checks the input and the network, then calls ImLoginManager; on success it loads groups and
 * notification settings, closes the database, opens the main tab and finishes. The code button
 * starts a 60-second countdown and asks the server for an SMS code, and a config event shows or
 * hides the register and forgot-password links.
 */
package com.neusoft.snap.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.mcxtzhang.captchalib.SwipeCaptchaView;
import com.neusoft.libuicustom.CustomDialog;
import com.neusoft.libuicustom.utils.WeChatShareHelper;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.UpdateManager;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.register.RegisterActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.SmsCountDownTimer;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.EditTextWithDel;
import com.neusoft.snap.vo.NewMsgNotifyVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.statusbar.helper.StatusBarHelper;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录组件
 *
 */
public class LoginActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * Pictures the swipe captcha can show; onCreate indexes this array with nextInt(length), so
     * each entry is equally likely and a new entry needs no other change.
     */
    private static final int[] swipePicIds = {
            R.drawable.login_swipe_pic_1, R.drawable.login_swipe_pic_2,
            R.drawable.login_swipe_pic_3, R.drawable.login_swipe_pic_4,
            R.drawable.login_swipe_pic_5, R.drawable.login_swipe_pic_6};

    //登录按钮
    private Button loginButton;
    private TextView getCodeButton;
    private EditTextWithDel usernameInput;
    private EditText passwordInput;
    //倒计时计时器
    private SmsCountDownTimer codeCountDown;
    private TextView registerText;
    private TextView forgetPwdText;
    private SwipeCaptchaView swipeCaptchaView;
    private SeekBar mSeekBar;
    private TextView swipeOkText;
    private TextView swipeTipText;
    /**
     * Set only in matchSuccess and never cleared in this class, so one successful swipe lets every
     * later manual login in this activity pass the captcha check.
     */
    private boolean captchaPassed;
    private ImageView wechatImage;
    /**
     * Parser for the notification-settings response in loadNotificationSettings.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view is built, so the screen starts with no earlier IM session,
        // including when intent credentials start an immediate login below.
        ImLoginManager.getInstance().clearLoginState();

        setContentView(R.layout.activity_login);
        initView();

        initListener();
        UpdateManager manager = new UpdateManager(getActivity());
        // 检查软件更新
        manager.checkUpdate();

        //获取随机滑动验证码图片
        Random random = new Random();
        // nextInt(6) returns 0 to 5, which matches the array bounds; for example, 2 selects
        // login_swipe_pic_3.
        int index = random.nextInt(swipePicIds.length);
        swipeCaptchaView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), swipePicIds[index]));
        //从使用者引用，拿到登录名和密码
        if (getIntent() != null) {
            String username = getIntent().getStringExtra("userName");
            String password = getIntent().getStringExtra("passWord");
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // Logins from the intent pass false and so skip the captcha; if either extra is
                // null or empty, nothing happens.
                doLogin(username, password, false);
            }
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        registerText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarHelper.setStatusBarStyle(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matched to the newest launch; with FLAG_ACTIVITY_SINGLE_TOP
        // from startWithCredentials, an instance already on top gets new credentials here instead
        // of in onCreate.
        setIntent(intent);
        //从使用者引用，拿到登录名和密码
        if (intent != null) {
            String username = intent.getStringExtra("userName");
            String password = intent.getStringExtra("passWord");
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                doLogin(username, password, false);
            }
        }
    }

    public void initView() {
        usernameInput = (EditTextWithDel) findViewById(R.id.loginusername);
        passwordInput = (EditText) findViewById(R.id.loginpassword);
        getCodeButton = (TextView) findViewById(R.id.getCodeBtn);

        UserProfileManager.getInstance().getLastLoginInfo();
        // A countdown of 60 000 ms that ticks every 1 000 ms, giving 60 ticks, is tied to the
        // get-code button; both colour arguments are white.
        codeCountDown = new SmsCountDownTimer(this, getCodeButton, 1000 * 60, 1000,
                R.color.white, R.color.white);//加倒计时的"获取验证码"按钮

        registerText = (TextView) findViewById(R.id.login_register);
        forgetPwdText = (TextView) findViewById(R.id.login_forget_pwd);
        registerText.setVisibility(View.VISIBLE);
        forgetPwdText.setVisibility(View.VISIBLE);
        //点击"获取验证码"的监听方法
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 手机号码不可为空
                if (usernameInput != null && TextUtils.isEmpty(usernameInput.getText())) {
                    ToastUtils.showToastOnUiThread(LoginActivity.this, "请输入手机号");
                    return;
                }
                // The countdown starts before the request is sent, so the button is held back even
                // if the request fails; only an empty number field stops both steps.
                codeCountDown.start();
                requestVerificationCode();
            }
        });
        loginButton = (Button) findViewById(R.id.loginBtn);

        swipeCaptchaView = (SwipeCaptchaView) findViewById(R.id.login_swipe_view);
        mSeekBar = (SeekBar) findViewById(R.id.login_seek_bar);
        swipeOkText = (TextView) findViewById(R.id.login_swipe_ok_tv);
        swipeTipText = (TextView) findViewById(R.id.login_swipe_tip);


        swipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView captchaView) {
                // On a match, the puzzle and slider are hidden so the user cannot swipe again, and
                // the OK text takes their place.
                swipeCaptchaView.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.GONE);
                swipeOkText.setVisibility(View.VISIBLE);
                captchaPassed = true;
            }

            @Override
            public void matchFailed(SwipeCaptchaView captchaView) {
                // On a miss, the puzzle and the slider return to the start and the tip shows
                // again, so the user retries from zero.
                captchaView.resetCaptcha();
                mSeekBar.setProgress(0);
                swipeTipText.setVisibility(View.VISIBLE);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider's progress goes straight to the captcha, so the slider's max must
                // equal the captcha's max swipe value, which onStartTrackingTouch sets.
                swipeCaptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The max is read at each touch start, before any progress is sent; this touch
                // also makes the puzzle visible and hides the tip.
                int maxSwipe = swipeCaptchaView.getMaxSwipeValue();
                mSeekBar.setMax(maxSwipe);
                swipeCaptchaView.setVisibility(View.VISIBLE);
                swipeTipText.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The match is checked only when the thumb is released, and the result comes back
                // through matchSuccess or matchFailed.
                swipeCaptchaView.matchCaptcha();
            }
        });
        wechatImage = (ImageView) findViewById(R.id.login_wechat_img);
        wechatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 激活微信登录
                AppPreferences.getInstance().setWeChatAuthMode("login");
                // The auth mode is written as "login" before the WeChat login starts, so it is
                // already set when that flow runs.
                WeChatShareHelper.getInstance(getActivity()).login(getActivity());
            }
        });
    }

    String getUserName() {
        return usernameInput.getText().toString();
    }

    String getPassword() {
        return passwordInput.getText().toString();
    }

    /**
     * The button is disabled first to block repeated taps; every early return in doLogin and both
     * login callbacks enable it again. true means the captcha must already be passed.
     */
    public void login(View view) {
        // 按钮置灰
        findViewById(R.id.loginBtn).setEnabled(false);

        doLogin(getUserName(), getPassword(), true);
    }

    /**
     * Opens RegisterActivity and finishes this screen, which removes it from the back stack.
     */
    public void register(View view) {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 直接登录
     *
     * @param username          用户名
     * @param password          密码
     * @param needCheckCaptcha  是否需要验证码
     */
    public void doLogin(final String username, final String password, boolean needCheckCaptcha) {
        // Checks run in order: empty fields, then the captcha (only when needCheckCaptcha is
        // true), then the network. Each failure shows a message and enables the button again
        // before returning, so a rejected attempt never leaves it disabled.
        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.login_no_name));
            loginButton.setEnabled(true);
            return;
        }

        if (needCheckCaptcha && !captchaPassed) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.login_captcha_oa));
            loginButton.setEnabled(true);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            showErrorDialog(getResources().getString(R.string.network_error));
            // 恢复可点击
            findViewById(R.id.loginBtn).setEnabled(true);
            return;
        }

        // check user name and password
        if (username.equals("") || password.equals("")) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入用户名或密码");
            // 恢复可点击
            findViewById(R.id.loginBtn).setEnabled(true);
            return;
        }

        // The loading indicator cannot be cancelled, so the user waits for one of the two
        // callbacks, and each of them hides it.
        showLoadingCanNotCelable();
        ImLoginManager.getInstance().login(username, password, new ImResultCallback() {
            @Override
            public void onSuccess(Object arg0) {
                // Groups are loaded with empty callbacks, so their success or failure does not
                // change the navigation that follows.
                findViewById(R.id.loginBtn).setEnabled(true);
                // 加载群组
                GroupManager.getInstance().loadGroups(new ImResultCallback() {
                    @Override
                    public void onSuccess(Object arg0) {

                    }

                    @Override
                    public void onError(int errorCode, String error) {

                    }
                });

                loadNotificationSettings();

                // The database is closed before the main tab opens; then the loading indicator is
                // hidden and this activity finishes.
                SnapDBManager.getInstance(SnapApplication.getInstance()).close();

                ContactUtils.openMainTab(getActivity());
                hideLoading();
                finish();
            }

            @Override
            public void onError(final int code, final String error) {
                // 恢复可点击
                findViewById(R.id.loginBtn).setEnabled(true);
                // reset status
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error dialog is built on the UI thread and skipped while the
                        // activity is finishing, so no dialog is attached to a closing window.
                        if (!isFinishing()) {
                            showErrorDialog(error);
                            hideLoading();
                        }
                    }
                });
            }
        });
    }

    private void loadNotificationSettings() {
        // The settings are fetched only when a network is available; with no network, no request
        // is sent and this code changes no setting.
        if (NetworkUtils.isNetworkAvailable()) {
            String uri = UrlBuilder.getUserMsgObtainUrl();
            ImHelper.getInstance().sendRequest(uri, null, new JsonResponseHandler() {
                @Override
                public void onSuccess(JSONObject json) {
                    NewMsgNotifyVO newMsgNotifyVO = gson.fromJson(json.toString(), NewMsgNotifyVO.class);
                    // A code of "0" means success. Each of the three flags is on only for the
                    // exact string "1": for example, notificationStatus "1", sound "0" and
                    // vibration null give notification on, sound off and vibrate off.
                    if (TextUtils.equals(newMsgNotifyVO.code, "0")) {
                        PersonalSettingVO setting = new PersonalSettingVO();
                        setting.setAcceptNewMsgNotification(
                                TextUtils.equals(newMsgNotifyVO.data.notificationStatus, "1"));
                        setting.setAcceptNewMsgSound(
                                TextUtils.equals(newMsgNotifyVO.data.sound, "1"));
                        setting.setAcceptNewMsgVibrate(
                                TextUtils.equals(newMsgNotifyVO.data.vibration, "1"));
                        UserProfileManager.getInstance().setPersonalSetting(setting);
                    } else {
                        ToastUtils.showToastOnUiThread(getActivity(), newMsgNotifyVO.msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String error_msg) {
                    ToastUtils.showToastOnUiThread(getActivity(), error_msg);
                }
            });
        }
    }

    public void showErrorDialog(String msg) {
        // The dialog cannot be cancelled, so the confirm button, which dismisses it, is the only
        // way out.
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setContent(msg);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on GetConfigInfoSuccess; both links start VISIBLE in initView until this event arrives.
     * INVISIBLE rather than GONE keeps each link's space in the layout.
     */
    @UIEventHandler(UIEventType.GetConfigInfoSuccess)
    public void eventOnGetConfigInfoSuccess(UIEvent uiEvent) {
        // 显示或隐藏“注册”
        if (UserProfileManager.getInstance().isRegisterable()) {
            registerText.setVisibility(View.VISIBLE);
        } else {
            registerText.setVisibility(View.INVISIBLE);
        }

        // 显示或隐藏“忘记密码”
        if (UserProfileManager.getInstance().isNeedChangePassword()) {
            forgetPwdText.setVisibility(View.VISIBLE);
        } else {
            forgetPwdText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the main tab and closes login instead of returning to the previous screen.
        ContactUtils.openMainTab(getActivity());
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Both links open WenLianRegisteActivity: IS_REGISTE is true for register and false for
        // forgot password, and login finishes in both cases.
        switch (v.getId()) {
            case R.id.login_register:
                Intent intent = new Intent(LoginActivity.this, WenLianRegisteActivity.class);
                intent.putExtra("IS_REGISTE", true);
                startActivity(intent);
                finish();
                break;
            case R.id.login_forget_pwd:
                Intent intentForget = new Intent(LoginActivity.this, WenLianRegisteActivity.class);
                intentForget.putExtra("IS_REGISTE", false);
                startActivity(intentForget);
                finish();
                break;
        }
    }

    /**
     * 向服务器发送获取验证码
     */
    private void requestVerificationCode() {
        String uri = UrlBuilder.getRegisterSmsCodeUrl();
        RequestParams params = new RequestParams();
        // The mobile number is read from the username field, and type is always "findpwd" in this
        // request.
        params.put("mobile", usernameInput.getText());
        params.put("type", "findpwd");
        params.put("tenantId", "zalteto");
        HttpRequestUtils.sendGet(uri, params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                try {
                    String code = json.getString("code");
                    // Feedback comes only from a code other than "0", which shows the server's
                    // msg; success stays silent because the countdown is already running. A
                    // missing key lands in the catch and is only logged.
                    if (!TextUtils.equals(code, "0")) {
                        ToastUtils.showToastOnUiThread(LoginActivity.this, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String error_msg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(LoginActivity.this,
                        getString(R.string.network_error));
            }
        });
    }

    public static void startWithCredentials(Context context, String userName, String password) {
        // A null context or empty credentials start nothing. NEW_TASK lets a non-activity context
        // launch this screen, and SINGLE_TOP sends a repeat launch to onNewIntent, which logs in
        // with these extras and no captcha.
        if (context == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("passWord", password);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
