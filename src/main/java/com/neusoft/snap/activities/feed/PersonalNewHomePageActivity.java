/*
 * Shows one user's published feeds in a pull-to-refresh list, under a header that holds the
 * avatar, the name and an empty-list hint. onCreate builds the header and adapter, registers the
 * detail-page receiver and loads the first page. Pull-to-refresh and load-more both go through
 * loadFeeds, which pages by sending the feedId of the last loaded item and uses the loading flag
 * to allow one request at a time. The receiver and the request callback both edit the single
 * feedList the adapter displays, so each change ends with notifyDataSetChanged. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.neusoft.snap.activities.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.FeedListAdapter;
import com.neusoft.snap.reponse.FeedListReponse;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FeedListVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 个人主页：某个用户发布的动态。动态详情页返回时发出的android.intent.action.personal_new广播
 * 用来更新（type 0：评论数、赞数、收藏和点赞状态）或删除（type 1）position处的动态。
 */
public class PersonalNewHomePageActivity extends NmafFragmentActivity implements XListView.IXListViewListener {

    /** 每页条数，不足一页说明没有更多 */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListViewGai listView;
    private TextView nameView;
    private TextView emptyView;

    /**
     * The adapter is given this same list instance, so it is only changed in place (clear, addAll,
     * remove) and never reassigned; a new list would leave the adapter showing the old one.
     */
    private final ArrayList<FeedListVO> feedList = new ArrayList<FeedListVO>();
    private FeedListAdapter adapter;

    private String userId;
    private String userName;
    /**
     * Set before a request is sent and cleared only in onFinish, so a refresh and a load-more can
     * never be in flight together; a second call while busy is dropped silently.
     */
    private boolean loading = false;

    private final BroadcastReceiver personalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 2 matches neither branch below, so a broadcast with no type only redraws
            // the list.
            int type = intent.getIntExtra("type", 2);
            int position = intent.getIntExtra("position", -1);
            // Positions are indexes into feedList, and a missing position (-1) or a stale one is
            // ignored. For example, a delete for position 5 after a refresh shrank the list to 3
            // items changes nothing.
            if (position < 0 || position >= feedList.size()) {
                return;
            }
            if (type == 0) {
                FeedListVO feed = feedList.get(position);
                feed.setCommentAmount(intent.getStringExtra("commentCount"));
                feed.setSupportAmount(intent.getStringExtra("zanCount"));
                feed.setFavoriteFlag(intent.getStringExtra("favor"));
                feed.setSupportFlag(intent.getStringExtra("support"));
            } else if (type == 1) {
                // Removing shifts every later item down one index, so positions held for later
                // items now point one item further on.
                feedList.remove(position);
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_new_home_page);

        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        boolean isFromContact = getIntent().getBooleanExtra("isFromContact", false);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.personal_home_title));
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListViewGai) findViewById(R.id.personal_feed_listview);
        // Inflated against listView so its layout params fit the list, but not attached here,
        // because addHeaderView attaches it below.
        View headerView = LayoutInflater.from(this).inflate(R.layout.personal_home_header, listView, false);
        nameView = (TextView) headerView.findViewById(R.id.personal_home_name);
        emptyView = (TextView) headerView.findViewById(R.id.personal_home_empty);
        ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileMiddleAvatarUrl(userId),
                (CircleImageView) headerView.findViewById(R.id.personal_home_avatar));
        nameView.setText(userName);
        listView.addHeaderView(headerView);

        adapter = new FeedListAdapter(this, feedList, 0, true, isFromContact);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only after a full page arrives in loadFeeds.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));

        IntentFilter filter = new IntentFilter("android.intent.action.personal_new");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // inside this app reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(personalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(personalReceiver, filter);
        }

        loadFeeds(false);
    }

    @Override
    public void onRefresh() {
        loadFeeds(false);
    }

    @Override
    public void onLoadMore() {
        loadFeeds(true);
    }

    /**
     * @param more true时从已加载的最后一条之后取下一页，否则重新取第一页
     */
    private void loadFeeds(final boolean more) {
        if (loading) {
            return;
        }
        loading = true;
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // If more is true but nothing is loaded yet, no feedId is sent, so the server returns the
        // first page and it is appended to the empty list.
        if (more && !feedList.isEmpty()) {
            params.put("feedId", feedList.get(feedList.size() - 1).getFeedId());
        }
        HttpRequestUtils.postApi("feed/personal/former", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                FeedListReponse response = new FeedListReponse();
                response.parseJson(data);
                // Any result other than "0" keeps the current list as it is; onFinish still clears
                // loading.
                if (!"0".equals(response.getResult())) {
                    ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.request_error));
                    return;
                }
                ArrayList<FeedListVO> page = response.getFeedList();
                // A refresh replaces the list, and load-more appends the new page after the items
                // already loaded.
                if (!more) {
                    feedList.clear();
                }
                feedList.addAll(page);
                adapter.notifyDataSetChanged();
                // With PAGE_SIZE 10, a page of 10 turns load-more on and a page of 7 turns it off.
                // If exactly 10 items remain, the next load returns 0 items and turns it off then.
                listView.setPullLoadEnable(page.size() >= PAGE_SIZE);
                emptyView.setVisibility(feedList.isEmpty() ? View.VISIBLE : View.GONE);
                // Fills the name from the first feed when the intent carried none; once userName
                // is non-empty this no longer runs.
                if (TextUtils.isEmpty(userName) && !feedList.isEmpty()) {
                    userName = feedList.get(0).getUserName();
                    nameView.setText(userName);
                }
            }

            @Override
            public void onFailure(Throwable e, String error) {
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.request_error));
            }

            @Override
            public void onFinish() {
                // Only this callback resets loading, and it stops both the refresh header and the
                // load-more footer, because either one may have started the request.
                loading = false;
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in onCreate; leaving it out would leak the receiver after
        // the activity is gone.
        unregisterReceiver(personalReceiver);
        super.onDestroy();
    }
}
