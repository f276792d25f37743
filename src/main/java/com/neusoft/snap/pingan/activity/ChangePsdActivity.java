/*
 * Lets the user change their password. On commit the three masked inputs are checked locally, and
 * when all checks pass the old and new values are encoded and posted to the update-password
 * endpoint. The from extra, read once in onCreate, decides where the user goes after success: with
 * value 2 the main tab page is started before this one finishes, and otherwise it just finishes.
 * Server errors show the returned msg and network failures a fixed message, and the loading
 * indicator shows from the start of the request until either callback.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.pingan.views.PasswordEncoder;
import com.neusoft.snap.utils.HttpRequestUtils;

import org.json.JSONObject;

/**
 * 修改密码。from为2时由完善资料进入，修改成功后进入主页
 */
public class ChangePsdActivity extends NmafFragmentActivity implements View.OnClickListener {

    private String changePsdUrl = UrlBuilder.getWebUrl() + "mobile/userprofile/updatepassword";
    private EditText oldPsdInput, newPsdInput, rePsdInput;
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_change_psd);

        // Defaults to 0 when the extra is missing, which takes the plain finish path after
        // success.
        from = getIntent().getIntExtra("from", 0);

        ((TextView) findViewById(R.id.pingan_head_tittle)).setText("修改密码");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(this);

        oldPsdInput = (EditText) findViewById(R.id.pingan_act_change_psd_old);
        newPsdInput = (EditText) findViewById(R.id.pingan_act_change_psd_new);
        rePsdInput = (EditText) findViewById(R.id.pingan_act_change_psd_re_new);
        // Setting the input type in code masks all three fields whatever the layout declares.
        oldPsdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPsdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        rePsdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        findViewById(R.id.pingan_act_change_psd_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pingan_head_left_lin:
                onBackPressed();
                break;
            case R.id.pingan_act_change_psd_commit: {
                // Inputs are trimmed, so leading and trailing spaces never reach the checks or the
                // request; the confirmation field is trimmed the same way before it is compared.
                String oldPsd = oldPsdInput.getText().toString().trim();
                String newPsd = newPsdInput.getText().toString().trim();
                // 依次检查，只提示第一个不通过的
                if (oldPsd.length() == 0) {
                    showToast("原密码不能为空");
                } else if (newPsd.length() == 0) {
                    showToast("新密码不能为空");
                } else if (!CommonUtils.isValidPassword(newPsd)) {
                    showToast("密码格式错误,密码为8到16位的数字加字母");
                } else if (!newPsd.equals(rePsdInput.getText().toString().trim())) {
                    showToast("两次输入的密码不相同,请重新输入");
                } else {
                    changePassword(oldPsd, newPsd);
                }
                break;
            }
        }
    }

    private void changePassword(String oldPsd, String newPsd) {
        RequestParams params = new RequestParams();
        params.put("oldpwd", PasswordEncoder.encode(oldPsd));
        params.put("newpwd", PasswordEncoder.encode(newPsd));
        // repeatpwd is sent as the new password again because the confirmation was already checked
        // equal to it before this call.
        params.put("repeatpwd", PasswordEncoder.encode(newPsd));
        HttpRequestUtils.sendAbsoluteRequest(changePsdUrl, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                hideLoading();
                // Success is decided by CommonUtils.isZeroValue on the code field; any other code
                // shows the server's msg, which is an empty string if the response has none.
                if (CommonUtils.isZeroValue(response.optString("code"))) {
                    showToast("修改密码成功");
                    if (from == 2) {
                        startActivity(new Intent(ChangePsdActivity.this, MainTabActivity.class));
                    }
                    finish();
                } else {
                    showToast(response.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideLoading();
                showToast("网络错误,修改密码失败");
            }
        });
    }

    /**
     * The application context lets the toast outlive this activity, as with the success toast
     * shown just before finish.
     */
    private void showToast(String info) {
        Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
    }
}
