/*
 * Lets a user reset a forgotten password by phone. Tapping the get-code button checks the phone
 * number and posts it to the send-verification endpoint; a zero "code" in the reply starts a
 * 90-second countdown that blocks further requests. Tapping submit checks the phone, the code, the
 * password format and that both passwords match, then posts the encoded password to the reset
 * endpoint and leaves the screen on success. A Timer thread decrements the shared time counter and
 * posts messages to a main-thread Handler, which updates the button label and, at zero, clears the
 * flags and cancels the timer; onDestroy cancels it too.
 */
package com.neusoft.snap.pingan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class FindPsdActivity extends NmafFragmentActivity implements View.OnClickListener {

    private EditText phoneInput,rePsdInput,newPsdInput,verifyCodeInput;
    private TextView getCodeButton;
    private Timer timer;
    private TimerTask countdownTask;
    private String sendCodeUrl = UrlBuilder.getWebUrl()+"findpassword/sendPhoneVerification";
    private String resetPsdUrl = UrlBuilder.getWebUrl()+"findpassword/phone/reset";
    /**
     * countingDown blocks new code requests while the label counts down. sendingCode is set before
     * a request goes out and is cleared on network failure, on an error reply, on a parse error,
     * or when the countdown ends.
     */
    private boolean countingDown = false,sendingCode = false;
    /**
     * Seconds left before another code may be requested. It is reset to 90 on each successful
     * send, decremented on the timer thread and read on the main thread.
     */
    private int time = 90;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_find_psd);

        initView();
    }

    private void initView() {
        ((TextView)(findViewById(R.id.pingan_head_tittle))).setText("找回密码");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        phoneInput = (EditText) findViewById(R.id.pingan_act_find_psd_phone);
        verifyCodeInput = (EditText) findViewById(R.id.pingan_act_find_psd_phone_test);
        newPsdInput = (EditText) findViewById(R.id.pingan_act_find_psd_new_psd);
        rePsdInput = (EditText) findViewById(R.id.pingan_act_find_psd__re_new_psd);

        newPsdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        rePsdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        getCodeButton = (TextView) findViewById(R.id.pingan_act_find_psd_get_phone_test);

        findViewById(R.id.pingan_act_find_psd_commit).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

    }

    /**
     * Created with no explicit Looper, so it binds to the thread that builds the activity, and
     * label updates from timer ticks run there. The handler reads time when it handles a message,
     * not when the message was sent. Example: the tick that takes time from 1 to 0 posts a
     * message, the handler finds 0, and it restores the label, the orange colour and both flags.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                if (time > 0){
                    Log.e("点击获取验证码","获取时间："+time);
                    countingDown = true;
                    getCodeButton.setText("再次获取"+time+"秒");
                }else {
                    countingDown = false;
                    sendingCode = false;
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setBackgroundColor(getResources().getColor(R.color.pingan_orange));
                    if (countdownTask != null){
                        countdownTask.cancel();
                        countdownTask =null;
                    }
                    if (timer != null){
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }
    };

    /**
     * 倒计时
     */
    public void startCountdown() {
        //开始计时
        countdownTask =new TimerTask() {
            @Override
            public void run() {
                if (time > 0){
                    time -- ;
                    Message msg = countdownHandler.obtainMessage();
                    msg.what = 1;
                    countdownHandler.sendMessage(msg);
                }
            }
        };
        // timer must be non-null here; sendMessage creates it just before this call. With delay 0
        // and a period of 1000 ms the first decrement happens at once, so the label first shows
        // 89. At zero the task stops posting but keeps being scheduled until the handler cancels
        // it.
        timer.schedule(countdownTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pingan_act_find_psd_commit: {
                String phoneStr = phoneInput.getText().toString().trim();
                String newPsdStr = newPsdInput.getText().toString().trim();
                if (phoneStr.length() > 0){
                    String testCodeStr = verifyCodeInput.getText().toString().trim();
                    if (testCodeStr.length() > 0){
                        if (newPsdStr.length() > 0){
                            if (CommonUtils.isValidPassword(newPsdStr)){
                                String rePsdStr = rePsdInput.getText().toString().trim();
                                // Both entries are trimmed before comparison, so surrounding
                                // spaces do not cause a mismatch.
                                if (newPsdStr.equals(rePsdStr)){
                                    resetPassword();
                                }else {
                                    showToast("两次输入的密码不相同,请重新输入");
                                }
                            }else {
                                showToast("密码格式错误,密码为8到16位的数字加字母");
                            }
                        }else {
                            showToast("新密码不能为空");
                        }
                    }else {
                        showToast("手机验证码不能为空");
                    }
                }else {
                    showToast("手机号码不能为空");
                }
                break;
            }
            case R.id.pingan_act_find_psd_get_phone_test:{
                String phoneStr = phoneInput.getText().toString().trim();
                if (phoneStr.length() > 0){
                    if (CommonUtils.isPhoneNumber(phoneStr)){
                        if (!countingDown){
                            // sendMessage sets sendingCode to true before issuing the request.
                            // Unless the response handler clears the flag before sendMessage
                            // returns, the loop therefore makes one call, and never more than
                            // five. If a request is already in flight, nothing is sent.
                            for (int i = 1;!sendingCode && i<6;i++){
                                sendMessage();
                            }
                        }
                    }else {
                        showToast("手机号输入错误");
                    }
                }else {
                    showToast("手机号码不能为空");
                }
                break;
            }
        }
    }

    private void sendMessage() {
        sendingCode = true;
        RequestParams params = new RequestParams();
        params.put("phoneNum",phoneInput.getText().toString().trim());
        HttpRequestUtils.sendAbsoluteRequest(sendCodeUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    Log.e("验证码返回",response.toString());
                    // Success is judged only by the "code" field through isZeroValue. For any
                    // other value the server's "msg" text is shown and the user may tap again.
                    if (CommonUtils.isZeroValue(jsonObject.getString("code"))){
                        // A fresh Timer is made for each successful send, because the handler
                        // cancels and discards the previous one when the countdown reaches zero.
                        timer = new Timer();
                        // The gray background marks the button as inactive. The handler restores
                        // the orange colour when time reaches 0.
                        getCodeButton.setBackgroundColor(getResources().getColor(R.color.pingan_orange_gray));
                        time = 90;
                        startCountdown();

                    }else {
                        sendingCode = false;
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Clearing the flag on a malformed reply lets the next tap send a new request.
                    sendingCode = false;
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                sendingCode = false;
            }
        });
    }

    private void resetPassword(){
        RequestParams params = new RequestParams();
        params.put("phoneNum",phoneInput.getText().toString().trim());
        params.put("newpwd",PasswordEncoder.encode(newPsdInput.getText().toString().trim()));
        // repeatpwd is encoded from the new-password field as well. Equality with the repeat field
        // was already checked in onClick before this method is reached.
        params.put("repeatpwd",PasswordEncoder.encode(newPsdInput.getText().toString().trim()));
        params.put("phoneVification",verifyCodeInput.getText().toString().trim());

        HttpRequestUtils.sendAbsoluteRequest(resetPsdUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    Log.e("注册返回",response.toString());
                    // Only a zero "code" counts as success. Any other value shows the server's
                    // "msg", and the screen stays open so the user can correct the input.
                    if (CommonUtils.isZeroValue(jsonObject.getString("code"))){
                        showToast("重置密码成功");
                        onBackPressed();
                        finish();
                    }else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Failures stay on this screen with the inputs kept, so the user can submit again.
                showToast("网络错误,找回密码 失败");
            }
        });

    }

    private void showToast(String info) {
        Toast.makeText(getApplicationContext(),info,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both stops the timer thread from posting ticks to the handler after the
        // activity is destroyed. Without this, the thread would keep running.
        if (countdownTask != null){
            countdownTask.cancel();
            countdownTask =null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
