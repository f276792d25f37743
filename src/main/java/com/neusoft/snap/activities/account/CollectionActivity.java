/*
 * Shows saved items in a pull-to-refresh list that pages by time. onCreate binds the views, wires
 * the title bar and the refresh layout, then loads the first page. Pulling down reloads from
 * scratch through initData, while pulling up calls loadCollections with lastTime, the time of the
 * last item held. loadCollections replaces or extends the shared collections list and hands it to
 * the adapter, and each outcome ends the pull indicator. A UI event of type EditCollectRemark,
 * which the detail screen broadcasts after a delete, also reloads from the first page.
 */
package com.neusoft.snap.activities.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.adapters.CollectionAdapter;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrDefaultView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表界面
 *
 */
public class CollectionActivity extends NmafFragmentActivity {

    // data
    private List<CollectionResponse> collections = new ArrayList<CollectionResponse>();

    /**
     * Paging cursor: the time field of the last item in collections, or 0 when the list is empty;
     * 0 makes loadCollections fetch the first page.
     */
    private long lastTime;   // 最后收藏时间

    // view
    private SnapTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    private ListView mListView;

    // adapter
    private CollectionAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // initView must run first, because initListener and loadCollections dereference titleBar,
        // ptrLayout, mListView and adapter.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        // Resetting to 0 makes the request omit the time parameter, so the response replaces the
        // list instead of being appended.
        lastTime =0 ;
        loadCollections(0);
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // 设置刷新整体布局header和footer
        ptrLayout.setLastUpdateTimeRelateObject(this);
        PtrDefaultView header = new PtrDefaultView(getActivity());
        ptrLayout.setHeaderView(header);
        // The header is also added as a UI handler of the layout, while the footer is only set as
        // a view.
        ptrLayout.addPtrUIHandler(header);
        PtrDefaultView footer = new PtrDefaultView(getActivity());
        ptrLayout.setFooterView(footer);
        // 设置监听
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // If the list ended up empty, lastTime is 0 and this load-more acts like a
                // refresh, replacing the list.
                loadCollections(lastTime);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Delegates to the default check but passes mListView in place of the content view
                // it was given.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }
        });

    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.collection_title_bar);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.collection_ptr_layout);
        mListView = (ListView) findViewById(R.id.collection_listview);

        // adapter
        adapter = new CollectionAdapter(this);
        mListView.setAdapter(adapter);
    }

    /**
     * 加载收藏列表，time 大于 0 时加载该时间之后的下一页
     */
    private void loadCollections(final long time) {
        // Without a network this shows a toast, resets the pull indicator and sends no request.
        if(!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            ptrLayout.refreshComplete();
            return;
        }
        RequestParams params = new RequestParams();
        if (time > 0) {
            params.put("time", time);
        }
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getCollectionListUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                ptrLayout.refreshComplete();
                try {
                    // Only code "0" counts as success; any other code shows the server's msg text
                    // and leaves the list untouched.
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        List<CollectionResponse> res = JsonUtils.fromJsonArray(response.getString("result"), CollectionResponse.class);
                        if (res != null) {
                            // Example: with 20 items whose last time is T, the next page is
                            // requested with time=T, appended, and lastTime moves to the new last
                            // item's time; an empty page leaves lastTime at T.
                            if (time > 0) {
                                collections.addAll(res);
                            } else {
                                // The parsed list itself becomes collections, so later pages are
                                // appended into it.
                                collections = res;
                            }
                            if (collections.size() > 0) {
                                lastTime = collections.get(collections.size() - 1).time;
                            } else {
                                lastTime = 0;
                            }
                            adapter.setItems(collections);
                        } else {
                            // A null parse result keeps the current list and lastTime as they are.
                            ToastUtils.showToastOnUiThread(CollectionActivity.this, getString(R.string.no_more_data));
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(CollectionActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged; the pull indicator was already reset above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                hideLoading();
                ptrLayout.refreshComplete();
                ToastUtils.showToastOnUiThread(CollectionActivity.this, "获取收藏失败");
            }
        });
    }

    @UIEventHandler(UIEventType.EditCollectRemark)
    public void eventOnEditCollectRemark(UIEvent event) {
        // Reloads the whole list from the first page rather than patching the single changed item.
        initData();
    }
}
