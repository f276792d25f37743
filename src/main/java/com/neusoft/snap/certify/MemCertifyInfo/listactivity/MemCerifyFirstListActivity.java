/*
 * Shows the top level of a dictionary picker, chosen by a numeric type and title taken from the
 * launching intent. Types 7 and 8 fetch D_REGION, and type 9 fetches D_JSPOSITION. Only entries
 * whose parent code is one of those type names are listed. Tapping an entry opens
 * MemCerifySecondListActivity with that entry's name and code and the same type, and then this
 * screen finishes. initView must run before initData, because initData writes the title bar and
 * the reply fills the adapter.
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
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.base.SnapBaseActivity;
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

public class MemCerifyFirstListActivity extends SnapBaseActivity implements CertifyInfoAdapter.CertifyInfoListener {

	private RecyclerView recyclerView;
	
	private CertifyInfoAdapter adapter;

	/**
	 * certifyList holds the whole reply, and lists holds only the top-level entries that are
	 * shown.
	 */
	private List<CertifyInfoVo> certifyList = new ArrayList<CertifyInfoVo>();

	private SnapTitleBar titleBar;

	private int type;

	private List<CertifyInfoVo> lists = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cerify_list_layout);
		initView();
		initData(savedInstanceState);
		initListener();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The type extra is read as a string and parsed here; a missing or non-numeric value
		// throws NumberFormatException.
		type = Integer.valueOf(getIntent().getStringExtra("type"));
		titleBar.setTitle(getIntent().getStringExtra("title"));
		requestRegions();
	}
	
	private void requestRegions() {
		if (!NetworkUtils.isNetworkAvailable()){
			ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
			return ;
		}
		RequestParams requestParams = new RequestParams();
		switch (type) {
			case 7:
			case 8:
				requestParams.put("dictType", "D_REGION");
				break;
			case 9:
				requestParams.put("dictType", "D_JSPOSITION");
				break;
		}
		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getDictTreeListUrl(),
				requestParams, new JsonResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					}
					@Override
					public void onSuccess(JSONObject response) {
						// The indicator is hidden before parsing, so it disappears whatever the
						// parse gives.
						hideLoading();
						CertifyDataResVo certifyData = JsonUtils.fromJson(response.toString(),
								CertifyDataResVo.class);
						showCertifyList(certifyData);
					}

					@Override
					protected void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
					}
				});
	}

	@Override
	public void initView() {
		titleBar = (SnapTitleBar) findViewById(R.id.mem_certify_list_title_bar);
		recyclerView = (RecyclerView) findViewById(R.id.cerify_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// The adapter type is 0; selection relies on this activity's own type field instead.
		adapter = new CertifyInfoAdapter(0, this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDictSelected(int type, int position, CertifyInfoVo cerifyInfo) {
		Intent intent = new Intent(getActivity(), MemCerifySecondListActivity.class);
		intent.putExtra("title", cerifyInfo.getDictName());
		intent.putExtra("code", cerifyInfo.getDictCode());
		intent.putExtra("type", this.type);
		startActivity(intent);
		// Finishing here leaves only the current level on the back stack.
		finish();
	}

	private void showCertifyList(CertifyDataResVo certifyData) {
		certifyList = certifyData.getData();
		lists = new ArrayList<>();
		for (CertifyInfoVo certifyInfo : certifyList) {
			// Kept only if the parent code is the dict type name itself. An entry with dictPcode
			// "D_REGION" is shown, while its children, whose parent is a region code, are not.
			if(TextUtils.equals("D_JSPOSITION", certifyInfo.getDictPcode())){
				lists.add(certifyInfo);
			} else if (TextUtils.equals("D_REGION", certifyInfo.getDictPcode())){
				lists.add(certifyInfo);
			}
		}
		adapter.setCertifyInfos(lists);
		// The listener is set only once data arrives, so taps before the first reply do nothing.
		adapter.setListener(this);
	}
}
