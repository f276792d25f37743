/*
 * Shows a team's home page: a list header with the team title, a background image and an entry for
 * posting a discussion, above a list of team feeds. The team id comes from the launching intent,
 * is kept in textValue and is sent with every request. loadTeamMain fetches the team details
 * together with the first feeds, while loadFeeds pages further feeds using the id of the last
 * loaded feed as a cursor. Pull-down refresh, a new intent and several UI events all go through
 * loadTeamMain; pull-up goes through loadFeeds. Both request paths share feeds and lastFeedId with
 * the adapter.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.adapters.TeamFeedAdapter;
import com.neusoft.snap.reponse.TeamMainFeedsResponse;
import com.neusoft.snap.reponse.TeamMainResponse;
import com.neusoft.snap.reponse.team.inner.TeamMainData;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.statusbar.library.StatusBarUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 团队主页
 */
public class TeamMainActivity extends TeamBaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh container around the list; its handler starts both reloads and paging, and
     * every request callback calls refreshComplete on it to end the pull.
     */
    private PtrClassicFrameLayout ptrLayout;

    private ListView mListView;

    /**
     * This and the following views live in the inflated list header, not the activity layout, so
     * they scroll away with the feeds.
     */
    private ImageView bgImage;

    private LinearLayout sendDiscussLayout;

    private CircleImageView sendDiscussImage;

    private TextView titleView;

    private ImageView backButton;

    private ImageView teamInfoButton;

    /**
     * Built in initView without memory or disk cache, so the current user's avatar is fetched
     * again each time it is displayed.
     */
    private DisplayImageOptions avatarOptions;

    private DisplayImageOptions bgOptions;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private TeamFeedAdapter feedAdapter;

    /**
     * Paging cursor: null before the first load, empty when the last home load returned no feeds,
     * otherwise the id of the last item in feeds. loadFeeds treats null and empty alike.
     */
    private String lastFeedId;

    /**
     * The list the adapter shows; paging appends to it in place. It is non-empty whenever
     * lastFeedId is non-empty, because the home load sets both together.
     */
    private List<TeamMainFeed> feeds;

    /**
     * Stays empty until bindTeamData runs, so the extras passed from onClick are never null.
     */
    private String teamName = "";

    private String creatorId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_main);

        // Order matters: initView finds the views that initListeners wires and initData fills, and
        // initData may start a request whose callbacks use ptrLayout and mListView.
        initView();

        initListeners();

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // textValue, declared in the base class, holds the team id; every request and the intents
        // built in onClick read it.
        textValue = getIntent().getStringExtra("TEAM_TEAM_ID");
        feedAdapter = new TeamFeedAdapter(TeamMainActivity.this);
        feedAdapter.setTeamId(textValue);
        mListView.setAdapter(feedAdapter);

        String sendDiscussImageUrl = UrlBuilder.getUserMobileSmallAvatarUrl(UserProfileManager.getInstance().getCurrentUser().getUserId());
        imageLoader.displayImage(sendDiscussImageUrl, sendDiscussImage, avatarOptions);

        // Without a network the first load is skipped and only a toast is shown; pulling down
        // later retries through loadTeamMain.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        if (isNetworkAvailable) {
            loadTeamMain();
        } else {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        teamInfoButton.setOnClickListener(this);

        sendDiscussLayout.setOnClickListener(this);

        ptrLayout.setLastUpdateTimeRelateObject(this);
        // Header and footer use the same default view type, but only the header is added as a UI
        // handler, so it alone receives pull-state updates.
        PtrDefaultView header = new PtrDefaultView(getActivity());
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        PtrDefaultView footer = new PtrDefaultView(getActivity());
        ptrLayout.setFooterView(footer);
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadTeamMain();
            }

            @Override
            public void onLoadMore(PtrFrameLayout ptrFrameLayout) {
                // When the cursor is null or empty, loadFeeds sends no feedId and replaces the
                // list instead of appending to it.
                loadFeeds(lastFeedId);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The content argument is replaced by mListView, so whether a pull may start is
                // judged from the list itself.
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

        });
    }

    private void initView() {
        avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
        // The background is cached and decoded with power-of-two downsampling and RGB_565, which
        // stores 2 bytes per pixel instead of 4.
        bgOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.team_main_ptr_layout);
        mListView = (ListView) findViewById(R.id.team_main_listview);

        // Inflated with the list as parent but not attached, so the list's layout params apply
        // before addHeaderView adds it as the first row.
        View headerView = LayoutInflater.from(this).inflate(R.layout.team_main_listview_header, mListView, false);
        bgImage = (ImageView) headerView.findViewById(R.id.team_main_bg_layout);
        sendDiscussLayout = (LinearLayout) headerView.findViewById(R.id.team_main_send_discuss_layout);
        sendDiscussImage = (CircleImageView) headerView.findViewById(R.id.team_main_send_discuss_img);
        titleView = (TextView) headerView.findViewById(R.id.team_main_title);
        backButton = (ImageView) headerView.findViewById(R.id.team_main_back);
        teamInfoButton = (ImageView) headerView.findViewById(R.id.team_main_team_info);
        StatusBarUtils.setTranslucentForImageView(this, 0, headerView.findViewById(R.id.team_main_title_bar));
        mListView.addHeaderView(headerView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for another team: the new id replaces textValue, the adapter is
        // told, and a home load that returns data replaces the old team's feeds and cursor.
        textValue = intent.getStringExtra("TEAM_TEAM_ID");
        feedAdapter.setTeamId(textValue);
        loadTeamMain();
    }

    private void loadTeamMain() {
        RequestParams params = new RequestParams();
        params.put("teamId", textValue);
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getTeamHomeUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                // Only the home load calls showLoading; the paging request in loadFeeds shows no
                // loading state.
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // refreshComplete comes first in both callbacks, so the pull indicator ends
                // whatever the response contains.
                ptrLayout.refreshComplete();
                TeamMainResponse teamMainResponse = JsonUtils.fromJson(response.toString(), TeamMainResponse.class);
                // Only code "0" counts as success; a null parse result or any other code shows the
                // request error toast.
                if (teamMainResponse != null && TextUtils.equals(teamMainResponse.code, "0")) {
                    // Only the first data entry is used; an empty data array leaves the page and
                    // cursor unchanged and just hides loading.
                    if (teamMainResponse.data != null && !teamMainResponse.data.isEmpty()) {
                        TeamMainData teamMainData = teamMainResponse.data.get(0);
                        bindTeamData(teamMainData);

                        List<TeamMainFeed> feeds = teamMainData.feeds;
                        mListView.setAdapter(feedAdapter);
                        // Stored in the field so that later pages are appended to the same list
                        // the adapter was given.
                        TeamMainActivity.this.feeds = feeds;

                        feedAdapter.setData(feeds);
                        if (feeds != null && !feeds.isEmpty()) {
                            // The id of the last loaded feed becomes the cursor that the next
                            // load-more sends as feedId; for feeds with ids a, b and c it becomes
                            // "c".
                            lastFeedId = feeds.get(TeamMainActivity.this.feeds.size() - 1).id;
                        } else {
                            lastFeedId = "";
                        }
                    }
                } else {
                    ToastUtils.showToastOnUiThread(TeamMainActivity.this, getString(R.string.request_error));
                }
                // Runs after both the success and the error-code branch, so loading is hidden
                // whenever a response arrives.
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                ptrLayout.refreshComplete();
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamMainActivity.this, getString(R.string.request_error));
            }
        });
    }

    private void bindTeamData(TeamMainData teamMainData) {
        // Both values are kept for the intents built in onClick.
        teamName = teamMainData.teamName;
        creatorId = teamMainData.creatorId;

        // An empty name leaves the title as it was rather than hiding it.
        if (!TextUtils.isEmpty(teamName)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(teamName);
        }

        if (!TextUtils.isEmpty(teamMainData.avatar)) {
            // The team's avatar id goes through the original-size avatar URL and is shown as the
            // header background.
            String bgImageUrl = UrlBuilder.getUserOriginalAvatarUrl(teamMainData.avatar);
            imageLoader.displayImage(bgImageUrl, bgImage, bgOptions);
        }
    }

    private void loadFeeds(final String feedId) {
        RequestParams params = new RequestParams();
        params.put("teamId", textValue);
        // A missing cursor omits feedId; for example, loadFeeds(null) asks for the first page.
        if (!TextUtils.isEmpty(feedId)) {
            params.put("feedId", feedId);
        }
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getTeamFeedsUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ptrLayout.refreshComplete();
                TeamMainFeedsResponse feedsResponse = JsonUtils.fromJson(response.toString(), TeamMainFeedsResponse.class);
                if (feedsResponse != null && TextUtils.equals(feedsResponse.code, "0")) {
                    // An empty page changes nothing, so the cursor stays and the next pull-up asks
                    // from the same position.
                    if (feedsResponse.feeds != null && !feedsResponse.feeds.isEmpty()) {
                        List<TeamMainFeed> feedList = feedsResponse.feeds;
                        if (feedList != null && !feedList.isEmpty()) {
                            // Without a cursor the response replaces the list; with one it is
                            // appended. Either way the cursor moves to the new last item.
                            if (TextUtils.isEmpty(feedId)) {
                                feeds = feedList;
                            } else {
                                feeds.addAll(feedList);
                            }
                            // For example, feeds a, b and c followed by a page d and e gives a
                            // through e and the cursor "e".
                            lastFeedId = feeds.get(feeds.size() - 1).id;
                            feedAdapter.setData(feeds);
                        }
                    }
                } else {
                    ToastUtils.showToastOnUiThread(TeamMainActivity.this, getString(R.string.request_error));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                ptrLayout.refreshComplete();
                ToastUtils.showToastOnUiThread(TeamMainActivity.this, getString(R.string.request_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.team_main_back:
                finish();
                break;
            case R.id.team_main_team_info:
                intent = new Intent(TeamMainActivity.this, TeamInfoActivity.class);
                // Team info receives the name and id; posting a discussion also receives
                // creatorId, which is empty until the home load succeeds.
                intent.putExtra("TEAM_TEAM_NAME", teamName);
                intent.putExtra("TEAM_TEAM_ID", textValue);
                startActivity(intent);
                break;
            case R.id.team_main_send_discuss_layout:
                intent = new Intent(TeamMainActivity.this, TeamSendDiscussActivity.class);
                intent.putExtra("TEAM_TEAM_ID", textValue);
                intent.putExtra("TEAM_TEAM_NAME", teamName);
                intent.putExtra("creatorId", creatorId);
                startActivity(intent);
                break;
        }
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        // Exit events for other teams are ignored; for this team the reason text is passed to
        // showGroupChangeInfoDialog.
        String exitMsg = (String) event.getData("group_exit_reason_msg");
        String teamId = (String) event.getData("groupId");
        if (TextUtils.equals(teamId, textValue)) {
            showGroupChangeInfoDialog(exitMsg);
        }
    }

    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupNameChanged(UIEvent event) {
        String teamId = (String) event.getData("groupId");
        if (TextUtils.equals(teamId, textValue)) {
            loadTeamMain();
        }
    }

    @UIEventHandler(UIEventType.UpdateTeamMainMsg)
    public void eventOnUpdateMain(UIEvent event) {
        // Reloads for every such event, without checking the team id.
        loadTeamMain();
    }
}
