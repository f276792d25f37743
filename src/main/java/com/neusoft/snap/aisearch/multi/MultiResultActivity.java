/*
 * Shows one category of AI search results for a message, either articles or groups. gotoActivity
 * puts the result type and message id into the intent. initData reads them back, sets the title
 * and picks the matching loader. Each loader posts the message id to its URL, shows the loading
 * view for the request, and on code "0" gives the returned list to a fresh adapter. Any other type
 * string leaves the title unset and sends no request.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 多结果列表：群名称、群文章
 */
public class MultiResultActivity extends NmafFragmentActivity {
    /**
     * Gets an adapter only after a successful load.
     */
    private RecyclerView mRecyclerView;;
    private SnapTitleBar titleBar;

    /**
     * The "AI_RESULT_TYPE" and "AI_RESULT_MSG_ID" keys must match the ones initData reads.
     */
    public static void gotoActivity(Context context, String resultType, String msgId){
        Intent intent = new Intent(context, MultiResultActivity.class);
        intent.putExtra("AI_RESULT_TYPE", resultType);
        intent.putExtra("AI_RESULT_MSG_ID", msgId);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_result);
        initView();
        initListener();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("AI_RESULT_TYPE");
        String msgId = intent.getStringExtra("AI_RESULT_MSG_ID");

        // Both "Microinfos" and "OhwyaaArticles" open the article list. TextUtils.equals accepts
        // null, so a missing type matches no branch and nothing loads.
        if (TextUtils.equals(type, "Microinfos") || TextUtils.equals(type, "OhwyaaArticles")){
            titleBar.setTitle(getString(R.string.ai_article_list));
            loadArticleResults(msgId);
        }else if (TextUtils.equals(type, "groups")){
            titleBar.setTitle(getString(R.string.ai_group_list));
            loadGroupResults(msgId);
        }
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.multi_result_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.multi_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The groups request sends only the message id.
     */
    private void loadGroupResults(String msgId) {

        RequestParams params = new RequestParams();
        params.put("msgId", msgId);
        String url = UrlBuilder.getMatchedGroupsUrl();

       HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {

           @Override
           public void onStart() {
               // Both callbacks below hide the loading view again.
               showLoading();
           }

           @Override
           public void onSuccess(JSONObject json) {
               hideLoading();
               // A null parse result or any code other than "0" leaves the list empty, with no
               // message shown.
               AIGroupResp resp = JsonUtils.fromJson(json.toString(),AIGroupResp.class);
               if (resp != null){
                   if (TextUtils.equals(resp.getCode(), "0")){
                       // A fresh adapter is built for each successful response.
                       GroupResultAdapter adapter = new GroupResultAdapter(MultiResultActivity.this);
                       adapter.setData(resp.getData());
                       mRecyclerView.setAdapter(adapter);
                   }
               }
           }
           @Override
           public void onFailure(Throwable e, String responseText) {
               hideLoading();
               ToastUtils.showToastOnUiThread(MultiResultActivity.this, getString(R.string.network_error));
           }
       });

    }
    /**
     * The articles request sends the message id and a tenantId parameter.
     */
    private void loadArticleResults(String msgId) {

        RequestParams params = new RequestParams();
        params.put("msgId", msgId);
        params.put("tenantId","");
        String url = UrlBuilder.getMatchedMicroinfosUrl();

       HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {

           @Override
           public void onStart() {
               showLoading();
           }

           @Override
           public void onSuccess(JSONObject json) {
               hideLoading();
               // Handled like the group response: only code "0" fills the list.
               AIArticleResp resp = JsonUtils.fromJson(json.toString(),AIArticleResp.class);
               if (resp != null){
                   if (TextUtils.equals(resp.getCode(), "0")){
                       ArticleAdapter adapter = new ArticleAdapter(MultiResultActivity.this);
                       adapter.setData(resp.getData());
                       mRecyclerView.setAdapter(adapter);
                   }
               }
           }
           @Override
           public void onFailure(Throwable e, String responseText) {
               hideLoading();
               // A failed request shows the network error toast and leaves the list unchanged.
               ToastUtils.showToastOnUiThread(MultiResultActivity.this, getString(R.string.network_error));
           }
       });

    }

}
