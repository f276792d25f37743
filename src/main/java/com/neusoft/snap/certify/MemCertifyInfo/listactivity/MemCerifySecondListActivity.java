/*
 * Shows the second level of the dictionary picker. It takes the type, title and parent code chosen
 * on the first screen, fetches the same dictionary tree again and lists the entries whose parent
 * code matches. For types 7 and 8, a tap opens MemCerifyThirdListActivity one level deeper. For
 * type 9, the choice is broadcast as a UIEvent and this screen closes. A parent with no children
 * is offered as the single row, so a choice can still be made.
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

public class MemCerifySecondListActivity extends SnapBaseActivity implements CertifyInfoAdapter.CertifyInfoListener {

	private RecyclerView recyclerView;

	private CertifyInfoAdapter adapter;

	private List<CertifyInfoVo> certifyList = new ArrayList<CertifyInfoVo>();

	private SnapTitleBar titleBar;

	private int type;

	/**
	 * The parent entry's name, used as the screen title, the cerify_title in the broadcast and the
	 * name of the row made for a parent without children.
	 */
	private String title;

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
		// Read as an int, to match the first screen's putExtra(int); a missing extra gives 0,
		// which falls to the D_REGION branch.
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		titleBar.setTitle(title);
		requestRegions();
	}

	private void requestRegions() {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
			return;
		}
		RequestParams requestParams = new RequestParams();
		// Type 9 asks for D_JSPOSITION, and every other type, including 7 and 8, asks for
		// D_REGION.
		if (type == 9) {
			requestParams.put("dictType", "D_JSPOSITION");
		} else {
			requestParams.put("dictType", "D_REGION");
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
						hideLoading();
						CertifyDataResVo certifyData = JsonUtils.fromJson(response.toString(),
								CertifyDataResVo.class);
						showCertifyList(certifyData);
					}

					@Override
					protected void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					// Unlike the first screen, this failure path also shows the network error
					// toast.
					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						ToastUtils.showToastOnUiThread(MemCerifySecondListActivity.this, getString(R.string.network_error));
					}
				});
	}

	@Override
	public void initView() {
		titleBar = (SnapTitleBar) findViewById(R.id.mem_certify_list_title_bar);
		recyclerView = (RecyclerView) findViewById(R.id.cerify_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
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
		// Decided by the screen's own type from the intent, not by the callback argument, which is
		// always 0 from the adapter.
		switch (this.type) {
			case 7:
			case 8:
				// The chosen entry becomes the next parent, and its name and code are forwarded
				// with the type unchanged.
				Intent intent = new Intent(getActivity(), MemCerifyThirdListActivity.class);
				intent.putExtra("title", cerifyInfo.getDictName());
				intent.putExtra("code", cerifyInfo.getDictCode());
				intent.putExtra("type", this.type);
				startActivity(intent);
				finish();
				break;
			case 9:
				// A WenLianRegistMsg event carries the chosen entry, the marker "job" and the
				// parent title to whatever UIEventManager listeners are registered.
				UIEvent event = new UIEvent();
				event.setType(UIEventType.WenLianRegistMsg);
				event.putData("cerify_info", cerifyInfo);
				event.putData("cerify_type", "job");
				event.putData("cerify_title", title);
				UIEventManager.getInstance().broadcast(event);
				Intent intent1 = new Intent();
				intent1.setClass(this, MemCertifyInfoActivity.class);
				// The first list already finished itself, so closing here returns to the screen
				// that opened the picker.
				finish();
		}
	}

	private void showCertifyList(CertifyDataResVo certifyData) {
		certifyList = certifyData.getData();
		List<CertifyInfoVo> lists = new ArrayList<>();
		// Matches children by parent code; with code "X", only entries whose dictPcode is "X" are
		// kept.
		String parentCode = getIntent().getStringExtra("code");
		for (CertifyInfoVo certifyInfo : certifyList) {
			if (TextUtils.equals(parentCode, certifyInfo.getDictPcode())) {
				lists.add(certifyInfo);
			}
		}
		// no children: offer the parent itself as the only choice
		if (lists.isEmpty()) {
			// The made-up row carries the parent's own title and code, so choosing it continues
			// with the values the first screen sent.
			CertifyInfoVo certifyInfoVo = new CertifyInfoVo();
			certifyInfoVo.setDictName(title);
			certifyInfoVo.setDictCode(parentCode);
			lists.add(certifyInfoVo);
		}
		adapter.setCertifyInfos(lists);
		// The listener is attached only after data arrives, so rows cannot be tapped into a
		// callback before that.
		adapter.setListener(this);
	}
}
