package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.account.EditInfoActivity;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequestDetailActivity extends NmafFragmentActivity
{

    private SnapTitleBar titleBar;
    private Button applyButton;
    private TextView applyText;
    private TextView refuseText;
    private LinearLayout refuseLayout;
    private View buttonLayout;
    private LinearLayout applyLayout;
    private Button refuseButton;
    private ApplyGroupResponse applyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_request_detail);
        initView();
        initListener();
        initData();
    }

    private void initData()
    {
        applyInfo = (ApplyGroupResponse) getIntent().getSerializableExtra("APPLY_GROUP_REFUSE_INFO");
        if (applyInfo != null)
        {
            showApply(applyInfo);
        }
    }

    private void showApply(ApplyGroupResponse data)
    {
        applyLayout.setVisibility(View.VISIBLE);
        applyText.setText(TextUtils.isEmpty(data.message) ? "无申请理由" : data.message);

        buttonLayout.setVisibility(View.GONE);
        if (TextUtils.equals(data.status, "0"))
        {
            refuseLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        }
        else if (TextUtils.equals(data.status, "1"))
        {
            refuseLayout.setVisibility(View.GONE);
        }
        else if (TextUtils.equals(data.status, "2"))
        {
            refuseLayout.setVisibility(View.VISIBLE);
            refuseText.setText(TextUtils.isEmpty(data.rejectMessage) ? "无拒绝理由" : data.rejectMessage);
        }
        else if (TextUtils.equals(data.status, "3"))
        {
            refuseLayout.setVisibility(View.GONE);
        }
        else if (TextUtils.equals(data.status, "4"))
        {
            refuseLayout.setVisibility(View.GONE);
        }
        else if (TextUtils.equals(data.status, "5"))
        {
            refuseLayout.setVisibility(View.VISIBLE);
            refuseText.setText(TextUtils.isEmpty(data.rejectMessage) ? "无拒绝理由" : data.rejectMessage);
        }
    }


    private void initListener()
    {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (applyInfo != null)
                {
                    acceptApply(applyInfo.applyId);
                }
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (applyInfo != null)
                {
                    Intent intent = new Intent(GroupRequestDetailActivity.this, EditInfoActivity.class);
                    intent.putExtra("APPLY_GROUP_REFUSE_INFO", applyInfo);
                    startActivity(intent);
                }
            }
        });
    }

    private void initView()
    {
        this.titleBar = (SnapTitleBar) findViewById(R.id.apply_group_title_bar);
        this.applyLayout = (LinearLayout) findViewById(R.id.request_detail_apply_layout);
        this.applyText = (TextView) findViewById(R.id.request_detail_apply_et);
        this.refuseLayout = (LinearLayout) findViewById(R.id.request_detail_refuse_layout);
        this.refuseText = (TextView) findViewById(R.id.request_detail_refuse_et);
        this.buttonLayout = findViewById(R.id.request_detail_btn_layout);
        this.applyButton = (Button) findViewById(R.id.request_detail_apply_btn);
        this.refuseButton = (Button) findViewById(R.id.request_detail_refuse_btn);
    }

    private void acceptApply(String applyId)
    {
        if (! NetworkUtils.isNetworkConnected())
        {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }

        RequestParams params = new RequestParams();

        params.put("applyId", applyId);
        params.put("status", "1");
        params.put("message", "");

        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getGroupApplyUpdateUrl(), params, new JsonResponseHandler()
        {
            @Override
            public void onStart()
            {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                hideLoading();
                try
                {
                    ToastUtils.showToastOnUiThread(GroupRequestDetailActivity.this, response.getString("msg"));
                    if (TextUtils.equals("0", response.getString("code")))
                    {
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.RefreshGroupApplyList);
                        UIEventManager.getInstance().broadcast(event);
                        GroupRequestDetailActivity.this.finish();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString)
            {
                hideLoading();
            }
        });
    }

    @UIEventHandler(UIEventType.RefreshGroupApplyList)
    public void eventOnRefreshGroupApplyList(UIEvent event)
    {
        ApplyGroupResponse data = (ApplyGroupResponse) event.getData("ApplyGroupResponse");
        if (data != null)
        {
            showApply(data);
        }
    }
}
