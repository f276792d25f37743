/*
 * Shows an introduction page for an organization: a title, a text from a string resource, and rows
 * linking to the organization's micro info page, official account, WeChat image, website and app
 * download. launch packs the resource id, title and OrgVO into the intent. onCreate reads them
 * with fallbacks, then bindLinkViews shows each link row only when the OrgVO has data for it. The
 * official account row works differently: it looks up an account id over the network using the
 * page title and then opens that account's detail screen.
 */
package com.neusoft.snap.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.OrgVO;

import org.json.JSONObject;

public class WenLianOrgIntroduceActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private TextView introduceText;
    /**
     * Never null after onCreate, because a placeholder is substituted when the extra is missing or
     * cannot be read.
     */
    private OrgVO org;
    /**
     * Title from the "title" extra. It labels the title bar and is also the name sent to the
     * account lookup, so it may be null when no title was passed.
     */
    private String mTitle;

    /**
     * The org travels as a Serializable extra and is read back in onCreate with
     * getSerializableExtra.
     */
    public static void launch(Context context, int introduceId, String title, OrgVO org) {
        Intent intent = new Intent(context, WenLianOrgIntroduceActivity.class);
        intent.putExtra("introduceId", introduceId);
        intent.putExtra("title", title);
        intent.putExtra("org", org);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_lian_org_introduce);
        titleBar = (SnapTitleBar) findViewById(R.id.org_introduce_title_bar);
        introduceText = (TextView) findViewById(R.id.org_introduce_tv);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button behaves like the system back key. The right button, marked as
                // done, calls finish directly.
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //完成
                finish();
            }
        });
        Intent intent = getIntent();

        int introduceId = intent.getIntExtra("introduceId", 0);

        // Reading the extra is wrapped, so a failed cast or deserialization falls back to a
        // placeholder built from empty strings and 0 instead of crashing. bindLinkViews can then
        // call the org getters without a null check.
        try {
            org = (OrgVO) intent.getSerializableExtra("org");
        } catch (Exception e) {
            org = new OrgVO("", "", "", 0);
            e.printStackTrace();
        }
        if (org == null) {
            org = new OrgVO("", "", "", 0);
        }

        mTitle = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(mTitle)) {
            titleBar.setTitle(mTitle);
        }
        // Only positive ids are treated as string resources. A value of 0, the default when the
        // extra is absent, leaves the layout's text unchanged.
        if (introduceId > 0) {
            introduceText.setText(getResources().getString(introduceId));
        }
        bindLinkViews();
    }

    /**
     * 绑定组织内容
     */
    private void bindLinkViews() {
        View microView = findViewById(R.id.org_microinfo);
        // Each link row is hidden when its field is empty, or for the WeChat row when the drawable
        // id is 0, so its listener can only fire for a row with data. The official account row
        // below has no such check and stays as laid out.
        microView.setVisibility(TextUtils.isEmpty(org.getMicroinfoUrl()) ? View.GONE : View.VISIBLE);
        microView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                H5AppActivity.gotoActivity(WenLianOrgIntroduceActivity.this.getActivity(), org.getMicroinfoUrl(), "");
            }
        });

        View officialAccountView = findViewById(R.id.org_wlh);
        officialAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 公众号详情
                openOfficialAccount();
            }
        });

        //微信公众号
        View orgWechatView = findViewById(R.id.org_wxgzh);
        orgWechatView.setVisibility(org.getWechatDrawable() == 0 ? View.GONE : View.VISIBLE);
        orgWechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawable id is handed to OrgWechatActivity, which displays the image and
                // offers to save it.
                OrgWechatActivity.launch(WenLianOrgIntroduceActivity.this.getActivity(), org.getWechatDrawable());
            }
        });

        //官方网站
        View orgWeb = findViewById(R.id.org_gfwz);
        orgWeb.setVisibility(TextUtils.isEmpty(org.getWebsiteUrl()) ? View.GONE : View.VISIBLE);
        orgWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                H5AppActivity.gotoActivity(WenLianOrgIntroduceActivity.this.getActivity(), org.getWebsiteUrl(), "");
            }
        });

        // 应用下载
        View orgAPP = findViewById(R.id.org_app);
        orgAPP.setVisibility(TextUtils.isEmpty(org.getAppUrl()) ? View.GONE : View.VISIBLE);
        orgAPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 应用下载
                AppDownLoadActivity.gotoActivity(WenLianOrgIntroduceActivity.this.getActivity(), org.getAppUrl(), "");
            }
        });
    }

    /**
     * 进入公众号详情
     */
    private void openOfficialAccount() {
        // Without a network, the lookup is skipped and only an error toast is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();
        // The account is looked up by the page title, not by any field of org.
        params.put("name", mTitle);
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getOrgSearchIdByNameUrl(), params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject body) {
                super.onSuccess(body);
                // Success means the body's "code" equals the string "0"; its "id" field then opens
                // the official account detail screen. Any other code shows the same failure toast
                // as a transport error.
                if (TextUtils.equals("0", JsonUtils.getString(body, "code"))) {

                    String id = JsonUtils.getString(body, "id");
                    OfficialAccountDetailActivity.start(WenLianOrgIntroduceActivity.this.getActivity(), id);
                } else {
                    Toast.makeText(WenLianOrgIntroduceActivity.this.getApplicationContext(),
                            "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures show the same toast as a non-"0" code, then pass on to the
                // base handler.
                Toast.makeText(WenLianOrgIntroduceActivity.this.getApplicationContext(),
                        "获取数据失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
        });
    }
}
