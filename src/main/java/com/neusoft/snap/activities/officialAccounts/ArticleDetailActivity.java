/*
 * Shows one public-account article in a web view and lets the user send an action on that article
 * to the server. onCreate first sets up the title bar's right button, then reads the article
 * message from the intent, builds the article URL, syncs cookies, loads the page and creates a
 * menu dialog bound to that message. When the user picks an action in the dialog, it calls back
 * into onArticleAction, which posts the action to the server with the message time packed as JSON.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.os.Bundle;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.cordova.CordovaWebViewActivity;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.dialog.OfficialAccountDialog;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends CordovaWebViewActivity implements OfficialAccountDialog.ArticleActionListener {
    /**
     * Created only in initData, and only when the network is up and the intent carries an article;
     * otherwise it stays null, which the right-button handler checks.
     */
    private OfficialAccountDialog menuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before the data, so the right button is visible even when initData
        // returns early; a tap then does nothing because menuDialog is still null.
        initListener();
        initData();
    }

    //初始化数据
    private void initData() {
        // Without a network this returns before the intent is read, so no page is loaded and no
        // dialog is created.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        //打开网页
        OfficialAccountsMsgVO tempMsg = (OfficialAccountsMsgVO) getIntent().getSerializableExtra("OFFCIAL_ACCOUNT_ARTICLE");
        if (tempMsg != null) {
            // mUrl is set before loadUrl so that the field and the loaded page refer to the same
            // article.
            mUrl = UrlBuilder.getArticleDetailUrl(tempMsg.getArticleId(), tempMsg.getTime());
            titleBar.setTitle(tempMsg.getPubAccountName());
            synImCookies();
            loadUrl(mUrl);

            menuDialog = new OfficialAccountDialog();
            menuDialog.setMessage(tempMsg);
            menuDialog.setListener(ArticleDetailActivity.this);
        }

    }

    //初始化监听事件
    private void initListener() {
        titleBar.getRightLayout().setVisibility(View.VISIBLE);
        titleBar.getRightImage().setImageResource(R.drawable.ticon_chat_add_group);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无网络或无文章数据时对话框未创建
                if (menuDialog != null && !menuDialog.isAdded()) {
                    menuDialog.show(getSupportFragmentManager(), "official_account");
                }

            }
        });
    }

    @Override
    public void onArticleAction(String id, String type, long time) {
        submitReport(id, type, time);
    }

    // 提交操作日志
    private void submitReport(final String id, final String type, long time) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }

        // The request carries the article id, the action type and a JSON string holding the time.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("type", type);
        params.put("extraParams", buildExtraParams(time));
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getCollectionSaveUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // Whatever text the server returns in "msg" is toasted, whether it reports
                    // success or not; if "msg" is absent, the JSONException is caught and nothing
                    // is shown.
                    ToastUtils.showToastOnUiThread(ArticleDetailActivity.this, json.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastOnUiThread(ArticleDetailActivity.this, getString(R.string.network_error));
            }
        });
    }

    // 构造扩展抽象参数
    private String buildExtraParams(long time) {
        JSONObject ret;
        String extraParams = "";
        try {
            ret = new JSONObject();
            ret.put("time", time);
            extraParams = ret.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraParams;
    }
}
