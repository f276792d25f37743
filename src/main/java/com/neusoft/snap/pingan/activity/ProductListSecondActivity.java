/*
 * Shows a paged list of products for one category, with three products packed into each list row.
 * onCreate reads the category (from) and the return mode (where) from the intent, builds the
 * header and the list, then requests the first page. loadData posts the category and page number;
 * its response handler turns the flat JSON array into row maps, appends them to data, and then
 * either creates the adapter (first load) or notifies it (next page). The loading and hasMore
 * flags, checked by the scroll listener, keep a second page request from starting while one is
 * still pending.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.adapter.ProductAdapter;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListSecondActivity extends NmafFragmentActivity {

	private PullToRefreshListViewGai listView;
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;

	/**
	 * Endpoint formed by appending the path to the prefix held in CommonUtils.imKey.
	 */
	private String requestUrl = CommonUtils.imKey+ "mobile/featureproduct/list";// 请求的数据的url
	private ProductAdapter adapter;
	/**
	 * Backing list shared with the adapter; each map is one display row holding up to three
	 * products under keys "1" to "9". Rows are only appended, so later pages extend the list the
	 * adapter already holds.
	 */
	private List<HashMap<String, String>> data;
	private boolean loading = false;
	/**
	 * Cleared when a page load starts and set back to true on each completion path, so the scroll
	 * listener cannot start another page load while one is pending.
	 */
	private boolean hasMore = true;
	/**
	 * Return mode from the intent: 1 means a plain back, and any other value makes onBackPressed
	 * reopen ProductListActivity.
	 */
	private int where;
	/**
	 * Sent as the page parameter and incremented only after a first or next-page load adds rows,
	 * so a failed page is requested again with the same number.
	 */
	private int page = 1; // 请求第几页数据
	private int from; // 产品分类 1：支付结算类 2：现金管理类 3：优化财务报表类 4：资金增值类 5：
						// 进出口贸易融资类 6：资本市场融资类 7：特色类业务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_product_list_second);
		data = new ArrayList<HashMap<String, String>>();
		from = getIntent().getIntExtra("from", 0);
		where = getIntent().getIntExtra("where", 0);
		Log.e("传过来的数据", "from:" + from+"  where:"+where);
		// initView must run after from is read because it picks the title from it; initListView
		// must run before loadData because the response handler uses listView and footerView.
		initView();
		initListView();
		loadData(1);
	}

	/**
	 * Called only from the first-page branch of loadData, after the adapter has been created.
	 */
	private void setItemClickListener() {
		adapter.setListener(new ProductAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position, String name, String id) {
				Log.e("回调的位置", "position:" + position + " name: " + name
						+ " id:" + id);
				Intent intent = new Intent();
				// The name and id strings passed by the adapter are used as keys into the row map
				// at that position, and the values found there are forwarded to ProductActivity.
				intent.putExtra("id", data.get(position).get(id));
				intent.putExtra("name", data.get(position).get(name));
				intent.setClass(ProductListSecondActivity.this,
						ProductActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		TextView head_tittle = (TextView) findViewById(R.id.pingan_head_tittle);
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// Category codes 1 to 7 each get a title; any other value, including the default 0, sets
		// no text.
		switch (from) {
		case 1:
			head_tittle.setText("支付结算类");
			break;
		case 2:
			head_tittle.setText("现金管理类");
			break;
		case 3:
			head_tittle.setText("优化财务报表类");
			break;
		case 4:
			head_tittle.setText("资金增值类");
			break;
		case 5:
			head_tittle.setText("进出口贸易融资类");
			break;
		case 6:
			head_tittle.setText("资本市场融资类");
			break;
		case 7:
			head_tittle.setText("特色类业务");
			break;
		}
	}

	private void initListView() {
		listView = (PullToRefreshListViewGai) findViewById(R.id.product_second_list);

		// The footer is inflated without a parent and added hidden; loadData shows it during a
		// page load and when it shows the all-loaded message.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer2,
				null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// 下面是对listview的各个动作的监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event so the pull-to-refresh list's own scroll handling still runs
				// alongside this listener.
				listView.onScrollStateChanged(view, scrollState);
				if (data.size() == 0)
					return;
				int lastPosition = 0;
				boolean isLastRow = false;
				// The bottom is reached when the footer's position equals the last visible
				// position; any exception leaves isLastRow false, so no load starts.
				try {
					lastPosition = view.getPositionForView(footerView);
					isLastRow = (lastPosition == view.getLastVisiblePosition());
				} catch (Exception e) {
				}

				// The footer text switches to the loading message even while a request is running,
				// but loadData(2) is called only when loading is false.
				if (isLastRow && hasMore) {
					footerText.setText(R.string.load_ing);
					if (!loading)
						loadData(2);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Type 3 only closes the refresh indicator in loadData; no request is sent.
				loadData(3);
			}
		});
	}

	// 显示listview的状态
	private void showEmptyState(int type) {
		View emptyView = (View) findViewById(R.id.pingan_activity_product_second_list_lv_empty);
		TextView emptyTextView = (TextView) findViewById(R.id.pingan_activity_product_second_list_txt_empty);
		if (type == 0) {
			// 正在获取产品
			emptyTextView.setText("正在获取相关产品");
		} else if (type == 1) {
			// 没有相关产品
			emptyTextView.setText("没有获取到相关产品");
		} else if (type == 2) {
			// 获取相关产品失败
			emptyTextView.setText("获取相关产品失败");
		}
		// The chosen message appears only while the adapter is empty, because the view is
		// installed as the list's empty view.
		listView.setEmptyView(emptyView);
	}

	// 请求数据
	/**
	 * @param type
	 *            请求的类型 1:代表第一次进入时获取数据 2：代表翻页加载时用的 3：代表下拉刷新
	 */
	private void loadData(final int type) {

		// Set before branching, so every path, including the early refresh return, has to clear it
		// again.
		loading = true;
		if (type == 2) {
			footerView.setVisibility(View.VISIBLE);
			hasMore = false;
		} else if (type == 3) {
			listView.onRefreshComplete();
			loading = false;
			return;
		}

		RequestParams params = new RequestParams();
		// The category code is sent as type, and page is the next page to fetch.
		params.put("type", String.valueOf(from));
		params.put("page", page);
		Log.e("请求的数据", "参数：" + params+"   url:"+requestUrl);

		HttpRequestUtils.sendAbsoluteRequest(requestUrl, params,
				new JsonResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.e("支行列表", response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							String code = jsonObject.getString("code");
							Log.e("code： ", code);
							if (CommonUtils.isZeroValue(code)) {
								JSONArray array = jsonObject
										.getJSONArray("data");
								if (array.length() == 0) {
									// On the first load an adapter is still created over the empty
									// list, so the empty view can show the no-products message.
									if (type == 1 || type == 4) {
										adapter = new ProductAdapter(
												ProductListSecondActivity.this,
												data);
										listView.setAdapter(adapter);
										showEmptyState(1);
									} else {
										// For a page load, the footer stays visible with its
										// spinner hidden and shows the all-loaded text.
										footerView.setVisibility(View.VISIBLE);
										footerProgress.setVisibility(View.GONE);
										footerText.setText(getResources()
												.getString(
														R.string.already_load_data)); // 没有数据可以加载时
										hasMore = true;
										listView.onRefreshComplete();
									}
									loading = false;
									return;
								} else {

									// 将1维的json列表由3个一组变成二维，放入data中

									int len = array.length() / 3;
									if (array.length() % 3 > 0) {
										len += 1;
									}
									Log.e("数据返回成功 ", "len: " + len);
									int index = 0;
									for (int i = 0; i < len; i++) {
										HashMap<String, String> index_map = new HashMap<String, String>();

										for (int j = i * 3; j < (i + 1) * 3
												&& j < array.length(); j++) {
											JSONObject object = (JSONObject) array
													.get(j);
											// index starts at 0 and rises with j, so index % 3 is
											// the product's slot in its row. Slot 0 fills keys
											// 1-3, slot 1 fills keys 4-6 and slot 2 fills keys
											// 7-9, each with name, productId and imgPath in that
											// order.
											if (index % 3 == 0) {
												index_map.put("1",
														object.getString("name"));
												index_map.put("2", object
														.getString("productId"));
												index_map
														.put("3",
																object.getString("imgPath"));
											} else if (index % 3 == 1) {
												index_map.put("4",
														object.getString("name"));
												index_map.put("5", object
														.getString("productId"));
												index_map
														.put("6",
																object.getString("imgPath"));
											} else if (index % 3 == 2) {
												index_map.put("7",
														object.getString("name"));
												index_map.put("8", object
														.getString("productId"));
												index_map
														.put("9",
																object.getString("imgPath"));
											}
											index++;
										}
										data.add(index_map);
										Log.e("data长度", "" + data.size());

									}
									
									// The first load creates the adapter and attaches the item
									// click listener; a page load only notifies the existing
									// adapter, which already shares data.
									if (type == 1) {
										adapter = new ProductAdapter(
												ProductListSecondActivity.this,
												data);
										listView.setAdapter(adapter);
										Log.e("获取数据之后","设置回调:"+data.size());
										setItemClickListener();
										page++;
									} else if (type == 2) {
										page++;
										adapter.notifyDataSetChanged();
										footerView
												.setVisibility(View.GONE);
									}

									hasMore = true;
									listView.onRefreshComplete();
									loading = false;
								}
							} else {
								// A non-zero code only shows a toast and resets the flags; rows
								// already loaded stay in place.
								Toast.makeText(getApplicationContext(),
										"获取数据出错,后台正在努力中", Toast.LENGTH_SHORT).show();
								hasMore = true;
								footerView.setVisibility(View.GONE);
								loading = false;
							}
						} catch (JSONException e) {
							// A missing key or wrong type ends parsing; rows built before the
							// failing item stay in data.
							e.printStackTrace();
							Log.e("json解析错误", "json解析错误");
							hasMore = true;
							footerView.setVisibility(View.GONE);
							loading = false;
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hasMore = true;
						footerView.setVisibility(View.GONE);
						// The failure text is visible only if no rows have been loaded.
						showEmptyState(2);
						loading = false;
					}

				});
	}
	@Override
	public void onBackPressed() {
		if(where == 1){
			super.onBackPressed();
		}else{
			Intent intent = new Intent();
			intent.putExtra("where", 2);
			intent.setClass(ProductListSecondActivity.this, ProductListActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
