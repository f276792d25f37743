/*
 * Builds an about screen whose content waits on a network call. On creation it requests a notice
 * list over HTTP and parses the JSON reply into TipListData with Gson. Only when the request ends,
 * whether it succeeds or fails, does initView set up the title bar, the version line and the about
 * text. The marquee gets an adapter only after a successful parse, so noticeData is the one piece
 * of state shared between the callback and the view setup.
 */
package com.neusoft.snap.activities.im;

import com.neusoft.nmaf.common.UrlConfigHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.adapters.MarqueeAdapter;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.stx.xmarqueeview.XMarqueeView;

import org.json.JSONObject;

public class AboutActivity extends NmafFragmentActivity {
    SnapTitleBar titleBar;
    /**
     * Stays null until onSuccess stores the parsed reply, and initView checks this to decide
     * whether the marquee is filled.
     */
    private TipListData noticeData;
    private MarqueeAdapter noticeAdapter;
    private Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initView is not called here; both response callbacks call it, so the back action and
        // texts are only wired once the request has finished.
        initData();
    }

    private void initData(){
        gson = new Gson();
        // The address goes through UrlConfigHelper.server before it is sent.
        String url = UrlConfigHelper.server("http://203.0.113.15/snap-manager/rest/notification/getNoticeByPid?pid=8ae58f546cfab1b5016cfab261900001");
        HttpRequestUtils.sendGet(url, null, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Each showLoading here is matched by a hideLoading in both onSuccess and
                // onFailure, so the indicator is cleared on either outcome.
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideLoading();
                noticeData = new TipListData();
                // Gson maps the whole response object onto TipListData, and this result replaces
                // the instance created on the line above.
                TipListData da=gson.fromJson(response.toString(), TipListData.class);
                noticeData=da;
                initView();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                hideLoading();
                initView();
            }
        });

    }
    /**
     * Called from onSuccess and onFailure, so the title bar and texts are always set up; the
     * marquee is filled only when noticeData is present.
     */
    public void initView() {
        titleBar =(SnapTitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        TextView versionTV = ((TextView) findViewById(R.id.about_versison));
        // The version line joins the app name, one space and the value from
        // AppUtils.getAppVersion.
        versionTV.setText(getResources().getString(R.string.app_name) + " " + (AppUtils.getAppVersion(getActivity())));
        ((TextView) findViewById(R.id.about_content)).setText(getResources().getString(R.string.wen_lian_about));
        XMarqueeView tipView = (XMarqueeView) findViewById(R.id.marquee);
        if (noticeData != null) {
            noticeAdapter = new MarqueeAdapter(noticeData.getData(), this);
            tipView.setAdapter(noticeAdapter);
        }
    }
}
