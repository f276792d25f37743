/*
 * Shows the region entries whose parent code equals the "code" extra and reports the tapped entry
 * back through a broadcast UI event, then closes. onCreate builds the views first, then reads the
 * intent extras and starts the dictionary-tree request, then wires the back button. The HTTP
 * callback filters the whole returned tree on the client side and fills the adapter, and the
 * adapter calls back into onCertifyInfoClick. The "type" and "title" extras are kept in fields so
 * the click handler can label the event. When nothing matches, one entry made from the passed
 * title and code is shown, so the list always has at least one row after a successful load.
 */
package com.neusoft.snap.certify.MemCertifyInfo.listactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.certify.MemCertifyInfo.MemCertifyInfoActivity;
import com.neusoft.snap.certify.MemCertifyInfo.adapter.CertifyInfoAdapter;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

// 地域文联选择
public class MemCerifyThirdListActivity extends SnapBaseActivity implements CertifyInfoAdapter.CertifyInfoListener{

    private RecyclerView recyclerView;
    private CertifyInfoAdapter adapter;
    /**
     * Starts empty and is replaced as a whole by the response list in showCertifyList, which then
     * filters it.
     */
    private List<CertifyInfoVo> certifyList = new ArrayList<>();
    private SnapTitleBar titleBar;
    /**
     * Read from the "type" extra. Only 7 and 8 add a "cerify_type" value to the broadcast event.
     */
    private int type;
    private String title;

    /**
     *请求网络获取数据
     */
    public void initData(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is absent, and 0 matches neither 7 nor 8.
        type = this.getIntent().getIntExtra("type", 0);
        title = this.getIntent().getStringExtra("title");
        // titleBar is only set by initView, so onCreate must call initView before initData.
        titleBar.setTitle(title);
        requestRegions();
    }

    private void requestRegions() {
        // With no network the screen shows a toast and keeps an empty list. Nothing retries the
        // request later.
        if (!NetworkUtils.isNetworkAvailable()){
            ToastUtils.showToastOnUiThread(this, this.getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();
        // Asks for the whole region dictionary. Narrowing it to one parent code happens locally in
        // showCertifyList.
        params.put("dictType", "D_REGION");
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getDictTreeListUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The loading indicator is hidden before the response is parsed and displayed.
                hideLoading();

                CertifyDataResVo vo = JsonUtils.fromJson(jsonObject.toString(), CertifyDataResVo.class);
                showCertifyList(vo);
            }

            @Override
            protected void onFailure(int i, Header[] headers, Throwable throwable, JSONArray jsonArray)
            {
                // Both failure overloads hide the loading indicator. Neither one shows an error
                // message to the user.
                hideLoading();
                super.onFailure(i, headers, throwable, jsonArray);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
            }
        });
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.mem_certify_list_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.cerify_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The click listener is not attached here. showCertifyList attaches it once data has
        // arrived.
        adapter = new CertifyInfoAdapter(0, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up views by id.
        setContentView(R.layout.cerify_list_layout);
        initView();
        initData(savedInstanceState);
        initListener();
    }

    /**
     * Keeps only the entries whose dictPcode equals the "code" extra. For example, with code "A"
     * and entries whose parent codes are "A", "A" and "B", two rows are shown. With no match, one
     * row is shown, named by the title and carrying the code itself.
     */
    private void showCertifyList(CertifyDataResVo vo){
        certifyList = vo.getData();
        List<CertifyInfoVo> curInfoList = new ArrayList<>();
        for(CertifyInfoVo certifyInfo : certifyList){
            // TextUtils.equals treats two nulls as equal. So if the "code" extra is missing,
            // entries with a null parent code match.
            if(TextUtils.equals(this.getIntent().getStringExtra("code"), certifyInfo.getDictPcode())){
                curInfoList.add(certifyInfo);
            }
        }
        if(curInfoList.isEmpty()){
            CertifyInfoVo vo1 = new CertifyInfoVo();
            vo1.setDictName(title);
            vo1.setDictCode(this.getIntent().getStringExtra("code"));
            curInfoList.add(vo1);
        }
        adapter.setDataList(curInfoList);
        adapter.setCertifyInfoListener(this);
    }

    @Override
    public void onCertifyInfoClick(int position, int subPosition, CertifyInfoVo vo) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MemCertifyInfoActivity.class);
        UIEvent event = new UIEvent();
        event.setType(UIEventType.WenLianRegistMsg);
        event.putData("cerify_info", vo);
        event.putData("cerify_title", title);
        // Type 7 tags the event "palace" and type 8 tags it "now_palace". Any other type sends the
        // event without a "cerify_type" key.
        if(type == 7){
            event.putData("cerify_type", "palace");
        }else if(type == 8){
            event.putData("cerify_type", "now_palace");
        }
        UIEventManager.getInstance().broadcast(event);
        finish();
    }

}
