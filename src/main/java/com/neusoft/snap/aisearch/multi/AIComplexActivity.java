/*
 * Shows every match for one AI search message in a single list, grouped by category. onCreate
 * binds the views, wires the back button and then calls initData. initData checks the network,
 * highlights the keyword in the tip line and posts the message id to the multiple-match URL. When
 * the response carries code "0", buildAiItems flattens the article, expert, group and contact
 * lists into header and item rows, and a new AIComplexAdapter shows them. initView must run before
 * initData, because initData writes to tipView and the response callback writes to mRecyclerView.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 按类别分组展示匹配结果
 * 排序：群文章->专家->群聊->通讯录
 */
public class AIComplexActivity extends NmafFragmentActivity {
    /**
     * Gets an adapter only after a successful response; until then the list stays blank.
     */
    private RecyclerView mRecyclerView;;
    private SnapTitleBar titleBar;
    /**
     * Holds the formatted tip with the search keyword highlighted.
     */
    private TextView tipView;

    /**
     * The "MSG_ID" and "KEY_WORD" extras are read back by initData under the same keys, so a
     * renamed key here must also be renamed there.
     */
    public static void gotoActivity(Context context, String msgId, String keyWord){
        Intent intent = new Intent(context, AIComplexActivity.class);
        intent.putExtra("MSG_ID", msgId);
        intent.putExtra("KEY_WORD", keyWord);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complex);
        initView();
        initListener();
        initData();
    }

    /**
     * With no network this shows a toast and returns, so the tip stays empty and no request is
     * sent.
     */
    private void initData() {
        if(!NetworkUtils.isNetworkAvailable()){
            ToastUtils.showToastOnUiThread(this,getString(R.string.network_error));
            return;
        }
        Intent intent = getIntent();
        String keyWord = intent.getStringExtra("KEY_WORD");
        // The keyword is put into the ai_multi_type_tip format string, and buildHighlightedTip
        // then searches that formatted text for the same keyword to color it.
        tipView.setText(buildHighlightedTip(String.format(getString(R.string.ai_multi_type_tip), keyWord), keyWord));
        loadAiComplexData(intent.getStringExtra("MSG_ID"));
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
        titleBar = (SnapTitleBar) findViewById(R.id.ai_complex_title);
        tipView = (TextView) findViewById(R.id.ai_complex_tip);
        mRecyclerView = (RecyclerView) findViewById(R.id.ai_complex_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
    /**
     * 高亮查询关键字
     */
    private SpannableString buildHighlightedTip(String content,String keyWord){
        // Only the first occurrence is colored. For example, content "Results for java" with
        // keyword "java" gives index 12 and len 4, so the span covers [12,16). An empty keyword is
        // found at index 0 and gives a zero-length span. When the keyword is absent, the text is
        // returned uncolored.
        SpannableString spanText = new SpannableString(content);
        int len = keyWord.length();
        int index = content.indexOf(keyWord);
        if (-1 == index){
            return spanText;
        }
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_text_color_black));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the keyword from taking
        // the color.
        spanText.setSpan(foregroundColorSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Sends only the message id; the server works out the matches from that message.
     */
    private void loadAiComplexData(String msgId) {

        RequestParams params = new RequestParams();
        params.put("msgId", msgId);
        String url = UrlBuilder.getMatchedMultipleUrl();

       // onStart shows the loading view, and both onSuccess and onFailure hide it, so every
       // request ends with the loading view hidden.
       HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {

           @Override
           public void onStart() {
               showLoading();
           }

           @Override
           public void onSuccess(int statusCode, JSONObject json) {
                hideLoading();
               // A null parse result or any code other than "0" leaves the list as it was, with no
               // message shown.
               AIComplexResp resp = JsonUtils.fromJson(json.toString(),AIComplexResp.class);
               if (resp != null){
                   if (TextUtils.equals(resp.getCode(), "0")){
                       // Each successful response builds a fresh adapter instead of updating the
                       // old one.
                       AIComplexAdapter adapter = new AIComplexAdapter(AIComplexActivity.this);
                       List<AIComplexVO> items = buildAiItems(resp.getExpert(),resp.getGroups(),resp.getArticles(),resp.getUser());

                       adapter.setData(items);
                       mRecyclerView.setAdapter(adapter);
                   }
               }
           }
           @Override
           public void onFailure(Throwable e, String responseText) {
               hideLoading();
               ToastUtils.showToastOnUiThread(AIComplexActivity.this, getString(R.string.network_error));
           }
       });

    }

    /**
     * 构建界面数据
     * showType：1 为分组标题，2 为条目
     * aiType：101 专家，102 群聊，103 文章，104 通讯录
     */
    private List<AIComplexVO> buildAiItems(List<ContactsInfoVO> experts, List<AIGroupVO> groups, List<AIArticleVO> articles,List<ContactsInfoVO> users){

        // Each non-null, non-empty list adds one header row (showType 1) and then one row per
        // element (showType 2) with its aiType. Null or empty lists add nothing. For example, 2
        // articles, no experts, 1 group and no users give 5 rows: article header, 2 articles,
        // group header, 1 group.
        List<AIComplexVO> items = new ArrayList<AIComplexVO>();
        // These two variables are reused, but every add receives a newly created object.
        AIComplexVO head = null;
        AIComplexVO itemVO = null;

        if (articles != null && !articles.isEmpty()){
            head = new AIComplexVO();
            head.setShowType(1);
            head.setName(getString(R.string.ai_article));
            items.add(head);
            for (AIArticleVO vo:articles){
                itemVO = new AIComplexVO();
                itemVO.setShowType(2);
                itemVO.setAiType(103);

                itemVO.setId(vo.getBlogId());
                itemVO.setName(vo.getBlogTitle());
                itemVO.setCreatorId(vo.getCreateTime());
                // The blog URL is kept because the adapter opens it when an article row is tapped.
                itemVO.setBlogUr(vo.getBlogUrl());
                items.add(itemVO);
            }

        }

        if (experts != null && !experts.isEmpty()){
            head = new AIComplexVO();
            head.setShowType(1);
            head.setName(getString(R.string.ai_key_word_expert));
            items.add(head);
            for (ContactsInfoVO vo:experts){
                itemVO = new AIComplexVO();
                itemVO.setShowType(2);
                itemVO.setAiType(101);
                // Expert rows are filled the same way as contact rows, with only aiType different;
                // the adapter handles 101 and 104 alike.
                itemVO.setId(vo.getUserId());
                itemVO.setName(vo.getName());
                items.add(itemVO);
            }
        }

        if (groups != null && !groups.isEmpty()){
            head = new AIComplexVO();
            head.setShowType(1);
            head.setName(getString(R.string.ai_group));
            items.add(head);
            for (AIGroupVO vo:groups){
                itemVO = new AIComplexVO();
                itemVO.setShowType(2);
                itemVO.setAiType(102);
                itemVO.setId(vo.getGroupId());
                itemVO.setName(vo.getGroupName());

                // Membership flag, group type and creator id are passed on because the adapter
                // needs them to open the group chat.
                itemVO.setBelongFlag(vo.isBelongFlag());
                itemVO.setGroupTyp(vo.getGroupType());
                itemVO.setCreatorId(vo.getCreatorId());
                items.add(itemVO);
            }
        }

        if (users != null && !users.isEmpty()){
            head = new AIComplexVO();
            head.setShowType(1);
            head.setName(getString(R.string.contacts));
            items.add(head);
            for (ContactsInfoVO vo:users){
                itemVO = new AIComplexVO();
                itemVO.setShowType(2);
                itemVO.setAiType(104);
                itemVO.setId(vo.getUserId());
                itemVO.setName(vo.getName());
                items.add(itemVO);
            }
        }
        // Row order is articles, experts, groups, contacts, matching the header comment.
        return items;
    }
}
