/*
 * Lets the user enter and confirm a new password, then either registers a mobile account or resets
 * its password, depending on a flag in the launching Intent. On success it logs into IM with the
 * same mobile and password. onCreate binds views, wires listeners and then reads the Intent
 * extras, which are first used when the finish button fires. The finish button checks the network,
 * runs validateInput, then calls register2 or resetPassword. Both treat a response code of "0" as
 * success. The loading indicator shown when a request starts stays up into loginIm, whose
 * callbacks hide it, or is hidden on request failure.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.CommonDialog;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码页面
 */
public class SetPwdActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar; // 界面标题栏
    private EditText newPwdEt; // 新密码编辑框
    private CheckBox newPwdVisibleChk; // 控制新密码可见的复选框
    private EditText confirmPwdEt; // 确认新密码编辑框
    private CheckBox confirmPwdVisibleChk; // 控制确认新密码可见的复选框
    private SnapColorButton finishBtn; // 完成按钮

    /**
     * Sent, together with verifyCode, in both the register and reset requests.
     */
    private String mobile; // 手机号
    private String verifyCode; // 验证码
    /**
     * Defaults to true when the extra is absent, so a launch without it takes the registration
     * path.
     */
    private boolean isRegister; // 是否注册进入该页面
    /**
     * Sent as userName in the registration request.
     */
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);

        initView();
        initListener();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        mobile = intent.getStringExtra("REGISTE_MOBILE_NUM"); // 获取手机号
        mName = intent.getStringExtra("REGISTE_NAME"); // 获取姓名
        verifyCode = intent.getStringExtra("REGISTE_VERIFY_CODE_DATA"); // 获取校验码
        isRegister = intent.getBooleanExtra("IS_REGISTE", true); // 是否为注册
    }

    private void initListener() {

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /** 新密码的复选框监听 */
        newPwdVisibleChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                /** 若选中，明文显示 */
                int inputType = InputType.TYPE_CLASS_TEXT;
                if (!isChecked)  /** 未选中时，隐藏密码 */
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                newPwdEt.setInputType(inputType);
            }
        });


        // Same toggle as above for the confirmation field; each checkbox changes only its own
        // EditText.
        confirmPwdVisibleChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int inputType = InputType.TYPE_CLASS_TEXT;
                if (!isChecked)
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                confirmPwdEt.setInputType(inputType);
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, a tap only shows a toast, and no validation or request runs.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (validateInput()) {
                        if (isRegister) { // 注册流程
                            // Only the first field is sent on registration; validateInput has
                            // already required both fields to be equal.
                            register2(newPwdEt.getText().toString());
                        } else { // 重置密码流程
                            resetPassword(newPwdEt.getText().toString(), confirmPwdEt.getText().toString());
                        }
                    }
                } else {
                    ToastUtils.showToastOnUiThread(SetPwdActivity.this, getString(R.string.network_error));
                }
            }
        });
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.set_pwd_title_bar);
        newPwdEt = (EditText) findViewById(R.id.set_pwd_one_pwd_et);
        newPwdVisibleChk = (CheckBox) findViewById(R.id.set_pwd_one_visible_chk);
        confirmPwdEt = (EditText) findViewById(R.id.set_pwd_two_pwd_et);
        confirmPwdVisibleChk = (CheckBox) findViewById(R.id.set_pwd_two_visible_chk);
        finishBtn = (SnapColorButton) findViewById(R.id.set_pwd_finish_btn);

        newPwdEt.setFocusable(true);
        newPwdEt.setFocusableInTouchMode(true);
    }

    /**
     * Sends the mobile, both passwords and the verification code. On code "0" it toasts, starts
     * loginIm and finishes, leaving loginIm to hide the loading indicator. Any other code hides
     * loading and toasts the server's msg text.
     */
    private void resetPassword(final String pwd, String repeatPwd) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("newpwd", pwd);
        params.put("repeatpwd", repeatPwd);
        params.put("code", verifyCode);
        HttpRequestUtils.sendGet(UrlBuilder.getResetPasswordUrl(),params, new JsonResponseHandler(){
            @Override
            public void onStart() {
                showLoading();
            }
            @Override
            public void  onSuccess(JSONObject response){
                try{
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, "重置成功");
                        loginIm(mobile, pwd);
                        finish();
                    } else{
                        hideLoading();
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                hideLoading();
                ToastUtils.showToastOnUiThread(SetPwdActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * Registration request with the same success and failure handling as resetPassword, but sent
     * through sendAbsoluteRequest with one password, the name and a fixed app name.
     */
    private void register2(final String pwd) {
        RequestParams params = new RequestParams();
        params.put("mobile",mobile);
        params.put("userPwd", pwd);
        params.put("code", verifyCode);
        params.put("userName", isRegister ? mName : "");
        params.put("appName", "zgwl");
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getRegisterMobileUrl(), params,  new JsonResponseHandler(){
            @Override
            public void onStart() {
                showLoading();
            }
            @Override
            public void  onSuccess(JSONObject response){
                try{
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, "注册成功");
                        loginIm(mobile, pwd);
                        finish();
                    } else{
                        hideLoading();
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                hideLoading();
                ToastUtils.showToastOnUiThread(SetPwdActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * Logs into IM with the credentials just set. On success it starts a group list load whose
     * result is ignored, loads notification settings, closes the shared database manager, opens
     * the main tab and hides loading.
     */
    private void loginIm(final String mobile, final String pwd) {
        ImLoginManager.getInstance().login(mobile, pwd, new ImResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // Both callbacks are empty, so the group list result neither delays nor changes
                // opening the main tab.
                GroupManager.getInstance().loadGroupList(new ImResultCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
                ImLoginManager.getInstance().loadNotifySettings(SetPwdActivity.this.getActivity());
                SnapDBManager.getInstance(SnapApplication.getInstance()).close();
                ContactUtils.openMainTab(getActivity());
                hideLoading();
            }

            @Override
            public void onError(int i, final String s) {
                // The error is handed to the UI thread before any dialog or loading view is
                // touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the dialog and hides loading only while the activity is not
                        // finishing, so no dialog is attached to a closing window.
                        if (!isFinishing()) {
                            showErrorDialog(s);
                            hideLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so back or outside taps do not close it; only the OK button
     * dismisses it.
     */
    private void showErrorDialog(String msg) {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setContent(msg);
        dialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** 检测密码 */
    private boolean validateInput() {
        String pwd = newPwdEt.getText().toString();
        String confirmPwd = confirmPwdEt.getText().toString();
        // Equality is checked first, so two empty fields pass this test and fall through to the
        // empty check. For example, "abc123" against "abc124" stops here with the mismatch toast.
        if (!TextUtils.equals(pwd, confirmPwd)) {
            ToastUtils.showToastOnUiThread(this, "新密码和确认密码不匹配");
            return false;
        } else if (TextUtils.isEmpty(pwd)||TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showToastOnUiThread(this, "新密码和确认密码不能为空");
            return false;
        } else if (!isValidPassword(pwd)) {
            ToastUtils.showToastOnUiThread(this, "请输入字母和数字长度6-20位密码");
            return false;
        } else if(!isValidPassword(confirmPwd)){
            ToastUtils.showToastOnUiThread(this, "请输入字母和数字长度6-20位密码");
            return false;
        }
        return true;
    }

    /** 检测输入的密码 */
    private boolean isValidPassword(String pwd) {
        // 数字与字母组合6-20位
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        // The lookaheads reject strings that are all digits or all letters, and the class allows
        // only ASCII letters and digits, 6 to 20 long. For example, "abc123" passes, "123456" and
        // "abcdefg" fail, "abc12" is too short and "abc_123" has a disallowed character.
        return pwd.matches(regex);
    }

}
