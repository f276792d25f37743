/*
 * Shows the feed list for one topic, taken from the "topic" intent extra and sent with every
 * request to the "feed/topic" API. loadFeeds does all the loading. initData calls it once with
 * "0", pull-to-refresh calls it with "1", and scrolling the footer into view calls it with "2".
 * Its callback fills feedList, the list the adapter shares. pageNum, hasMore and loading are the
 * paging state these calls read and update.
 */
package com.neusoft.snap.activities.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.FeedListAdapter;
import com.neusoft.snap.reponse.FeedListReponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FeedListVO;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicActivity extends NmafFragmentActivity implements View.OnClickListener {

    private TextView headText;
    private Button addTalkButton;
    private LinearLayout backLayout;
    private Button backButton;
    private PullToRefreshListViewGai listView;
    private View footerView;
    private TextView footerMoreText;
    private ProgressBar footerProgress;
    private RelativeLayout progressBar;

    private FeedListReponse feedResponse;
    private FeedListAdapter feedAdapter;
    /**
     * Holds the last page the server returned. It starts as an empty list so onFinish can clear
     * loading even when the first request fails before any page arrives.
     */
    private ArrayList<FeedListVO> newFeeds;
    /**
     * Backing list handed to FeedListAdapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps working on the same list object.
     */
    public ArrayList<FeedListVO> feedList;
    private String topicStr;

    /**
     * Paging state: pageNum is the last page requested, hasMore turns false once a short page
     * arrives, and loading blocks a second load-more while one is in flight.
     */
    private boolean hasMore = true;
    private int pageNum = 1;
    private boolean loading = false;

    private String apiPath = "feed/topic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.feed_topic_list);
        // The list and the progress overlay are looked up before initData, because the load it
        // starts shows and hides progressBar from its callbacks.
        listView = (PullToRefreshListViewGai) this.findViewById(R.id.PullListFeed);
        progressBar = (RelativeLayout) this.findViewById(R.id.progress_bar);
        topicStr = this.getIntent().getStringExtra("topic");
        initData();
        initViews();
    }

    private void initData() {
        feedList = new ArrayList<FeedListVO>();
        newFeeds = new ArrayList<FeedListVO>();
        loadFeeds("0");
    }

    private void initViews() {

        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        headText = (TextView) findViewById(R.id.head_text);
        headText.setText("话题：" + topicStr);
        addTalkButton = (Button) findViewById(R.id.btn_add_talk);
        addTalkButton.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        // 设置上拉加载更多监听
        footerView = this.getLayoutInflater().inflate(R.layout.listview_footer2, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        // The footer doubles as the load-more trigger: the scroll listener compares its position
        // with the last visible row.
        listView.addFooterView(footerView);
        listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            public void onRefresh() {
                loadFeeds("1");
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll events are forwarded to the list itself so its pull-to-refresh handling
                // still sees them.
                listView.onScrollStateChanged(view, scrollState);
                // Nothing is paged until the first page has filled feedList.
                if (feedList.size() == 0) {
                    return;
                }
                boolean loadMore;
                try {
                    // Any exception here is treated as the footer not being visible.
                    loadMore = view.getPositionForView(footerView) == view.getLastVisiblePosition();
                } catch (Exception e) {
                    loadMore = false;
                }
                // The footer switches to its loading text even when a load is already running;
                // only the request itself is guarded by loading.
                if (loadMore && hasMore) {// 更多
                    footerMoreText.setText(R.string.load_ing);
                    footerProgress.setVisibility(View.VISIBLE);
                    if (!loading) {
                        loadFeeds("2");
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * 加载数据
     * <p>
     * 参数loadType 0:首次打开页面加载数据 1:下拉刷新加载数据 2:上拉加载更多数据
     *
     * @param loadType 加载类型
     */

    private void loadFeeds(final String loadType) {
        // Set before the request so later scroll events cannot start an overlapping load-more.
        loading = true;
        RequestParams params = new RequestParams();
        params.put("topic", topicStr);
        if ("2".equals(loadType)) {// 上拉加载更多数据
            // Load-more advances the page before sending, e.g. pageNum 1 becomes 2 and "2" is
            // sent. Refresh resets it to 1, and the first load sends "1" without touching pageNum,
            // which starts at 1.
            pageNum = pageNum + 1;
            params.put("page", String.valueOf(pageNum));
        } else if ("1".equals(loadType)) {// 下拉刷新
            pageNum = 1;
            params.put("page", String.valueOf(pageNum));
        } else if ("0".equals(loadType)) {
            params.put("page", "1");
        }
        feedResponse = new FeedListReponse();
        HttpRequestUtils.postApi(apiPath, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Only result "0" counts as success; any other result leaves the list untouched.
                feedResponse.parseJson(response);
                if ("0".equals(feedResponse.getResult())) {
                    newFeeds = feedResponse.getFeedList();
                    if (newFeeds != null) {
                        // The first load creates the adapter, or refresh does if the first load
                        // failed. Load-more reuses it.
                        if ("0".equals(loadType)) {
                            feedList.clear();
                            feedList.addAll(newFeeds);
                            feedAdapter = new FeedListAdapter(TopicActivity.this, feedList, 1);
                            listView.setAdapter(feedAdapter);
                        } else if ("1".equals(loadType)) {
                            feedList.clear();
                            feedList.addAll(newFeeds);
                            if (feedAdapter == null) {
                                feedAdapter = new FeedListAdapter(TopicActivity.this, feedList, 1);
                                listView.setAdapter(feedAdapter);
                            } else {
                                feedAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Load-more appends to the existing list and relies on the adapter
                            // created by an earlier successful load.
                            feedList.addAll(newFeeds);
                            feedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(TopicActivity.this, "您的网络好像有问题哦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
                // When this request failed, newFeeds still holds the previous page, so these
                // checks run against that page.
                if (newFeeds != null) {
                    // Refresh and load-more both end the list's refresh state; the first load
                    // never started one.
                    if ("1".equals(loadType) || "2".equals(loadType)) {
                        listView.onRefreshComplete();
                    }
                    // A page shorter than 10 items is taken as the last one: the footer shows its
                    // done text and hasMore stops further load-more requests.
                    if (newFeeds.size() < 10) {
                        footerMoreText.setText(R.string.already_load_data);
                        footerProgress.setVisibility(View.GONE);
                        hasMore = false;
                    }
                    loading = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.back_layout:
                finish();
                break;
            default:
                break;
        }
    }
}
