/*
 * The entry screen for certification, with two actions. The upper button opens the membership
 * state screen directly. The lower button asks the server for the current user's authentication
 * status. A code of "0" is then branched on the integer "authentication": 1 shows a success toast,
 * 2 shows an under-review toast, and any other value opens WorkerCertifyInfoActivity. A non-zero
 * code shows the server's "msg", and a transport failure shows the network error string.
 */
package com.neusoft.snap.certify;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.certify.MemCertifyState.MemCertifyStateActivity;
import com.neusoft.snap.certify.WorkerCertifyInfo.WorkerCertifyInfoActivity;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证入口页面
 */
public class WenLianCertifyActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private TextView upButton;
    private TextView downButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenlian_certify);
        initView();
        initListener();
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WenLianCertifyActivity.this,MemCertifyStateActivity.class));
            }
        });
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params=new RequestParams();
                // The user id is the only request parameter.
                params.put("userId", UserProfileManager.getInstance().getUserId2());
                HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getAuthenticationObtainUrl(),
                        params, new JsonResponseHandler(){
                            @Override
                            public void onStart() {
                                showLoading();
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                hideLoading();
                                try {
                                    // The code is compared as a string, so a numeric 0 in the JSON
                                    // also matches, because getString converts it.
                                    if(TextUtils.equals("0",response.getString("code"))){
                                        // getInt throws if "authentication" is missing or not
                                        // numeric. The catch below then only prints the trace, and
                                        // the user sees nothing, since loading is already hidden.
                                        String statu = String.valueOf(response.getInt("authentication"));
                                        if(TextUtils.equals(statu,"1")){//认证通过
                                            ToastUtils.showToastOnUiThread(getActivity(),"您已成功认证!");
                                        }else if(TextUtils.equals(statu,"2")){//审核中
                                            ToastUtils.showToastOnUiThread(getActivity(),"您的申请正在审核，请耐心等待!");
                                        }else{//未认证
                                            startActivity(new Intent(WenLianCertifyActivity.this, WorkerCertifyInfoActivity.class));
                                        }
                                    }else{
                                        // If "msg" is missing, getString throws and the error goes
                                        // to the catch without any toast.
                                        ToastUtils.showToastOnUiThread(getActivity(),response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                hideLoading();
                                // Failures are always reported with the generic network error, and
                                // the server content is ignored.
                                ToastUtils.showToastOnUiThread(getActivity(),getString(R.string.network_error));
                            }
                        });

            }
        });


    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.certify_title_bar);
        upButton = (TextView) findViewById(R.id.certify_up);
        downButton = (TextView) findViewById(R.id.certify_down);
    }
}
