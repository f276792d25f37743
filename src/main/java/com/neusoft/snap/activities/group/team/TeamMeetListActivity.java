/*
 * Shows a team's meetings in a pull-to-refresh list that is fetched page by page from the
 * meeting/list endpoint. initView and initListView wire up the list, the adapter and the empty-tip
 * view, then ask the list to refresh for the first load. onRefresh, the UpdateMeetListMsg event
 * and onLoadMore all call loadMeetings and share the pageNo counter with it: page 1 replaces the
 * adapter data, later pages append to it, and stepBack rolls pageNo back when a page cannot be
 * loaded. The title bar's right button opens TeamMeetEditActivity for the same team id, and a
 * GroupExitMsg for that id shows the exit dialog.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.MeetingAdapter;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.vo.MeetingVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamMeetListActivity extends TeamBaseActivity implements XListView.XListViewListener {
    //标题栏
    private SnapTitleBar titleBar;
    //列表
    private XListView listView;
    //暂无列表
    private SnapNoDataTip noDataTip;
    //适配器
    private MeetingAdapter adapter;
    //每页条数
    static int pageSize = 10;
    //每页页码
    public int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_meet_list);
        // The team id arrives as the TEAM_TEAM_ID extra and is kept in the inherited textValue
        // field, which getTeamId returns and the exit check compares against. It is set before
        // initView so that it is in place before the first refresh is requested.
        textValue = getIntent().getStringExtra("TEAM_TEAM_ID");
        initView();
        initListener();
    }

    public String getTeamId(){
        return textValue;
    }

    //收到退出群组的消息
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String content = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");

        // TextUtils.equals treats two nulls as equal and a single null as unequal, so only an exit
        // event for this team (or a null id on both sides) shows the dialog.
        if (TextUtils.equals(groupId, textValue)) {
            showGroupChangeInfoDialog(content);
        }
    }

    //收到会议列表更新消息
    @UIEventHandler(UIEventType.UpdateMeetListMsg)
    public void eventOnUpdateMeetList(UIEvent uiEvent) {
        listView.stopRefresh();
        // An update event always reloads from page 1, so the list is replaced rather than appended
        // to.
        pageNo = 1;
        loadMeetings(getTeamId(), pageNo, pageSize);
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TeamMeetEditActivity.class);
                // The editor gets the same TEAM_TEAM_ID key this screen was opened with.
                intent.putExtra("TEAM_TEAM_ID", getTeamId());
                startActivity(intent);
            }
        });
    }

    /**
     * A page that did not load is asked for again by the next load-more.
     */
    private void stepBack(int page) {
        // Page 1 is never stepped back, so pageNo never drops below 1. For example, a failed page
        // 3 sets pageNo to 2, and the next load-more asks for page 3 again.
        if(page > 1){
            pageNo = page - 1;
        }
    }

    private void loadMeetings(String teamId,int page,int size){
        // Without a network no request is sent, but the requested page is still undone so a later
        // load-more can retry it.
        if(!NetworkUtils.isNetworkAvailable()){
            stepBack(page);
            noDataTip.showTip(getString(R.string.network_error));
            return;
        }

        String url = UrlBuilder.getApiUrl() + "meeting/list";

        RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        // The page number and page size are sent as query parameters, and the page here is the
        // value the caller has already advanced.
        params.put("page", page);
        params.put("size", size);

        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                String code = JsonUtils.getString(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                // Only code "0" counts as success; any other code is treated like a failed
                // request, and the server's msg is shown in the tip.
                if(code.equals("0")){
                    JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "meetings");
                    // The meetings array is turned back into a string and parsed into MeetingVO
                    // objects.
                    List<MeetingVO> teamMeetList = JsonUtils.fromJsonArray(jsonArray.toString(), MeetingVO.class);
                    if(teamMeetList!=null && !teamMeetList.isEmpty()){
                        // The first page replaces whatever is shown, and later pages are appended
                        // below the current rows.
                        if(page==1){
                            adapter.setData(teamMeetList);
                        } else {
                            adapter.addData(teamMeetList);
                        }
                        //数量小于size，则不能多页
                        if(teamMeetList.size() < pageSize){
                            // A short page marks the end: with pageSize 10, a page of 10 keeps
                            // load-more enabled, while a page of 7 resets pageNo to 1 and turns
                            // load-more off.
                            pageNo = 1;
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty first page clears the list. An empty later page leaves the rows
                        // already shown and only updates the tip.
                        if(page==1){
                            adapter.setData(new ArrayList<MeetingVO>());
                        }
                        noDataTip.showTip("没有会议，请创建");
                    }
                } else {
                    stepBack(page);
                    noDataTip.showTip(msg);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                // A transport failure undoes the page like the other error paths, and the tip text
                // invites a tap, which triggers a refresh.
                stepBack(page);
                noDataTip.showTip("网络出现问题，点击重试");
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        titleBar = (SnapTitleBar) this.findViewById(R.id.team_meet_list_title_bar);
        listView = (XListView)this.findViewById(R.id.team_meet_list_listview);
        //暂无会议
        noDataTip = (SnapNoDataTip)this.findViewById(R.id.no_data_tip);
        noDataTip.setTipsClickListener(new SnapNoDataTip.TipClickListener() {
            @Override
            public void onTipClick() {
                //重新加载
                listView.autoRefresh();
            }
        });
        //无数据控件
        listView.setEmptyView(noDataTip);

        // The list is set up only after noDataTip exists, because the load it starts may write to
        // the tip.
        initListView();
    }

    private void initListView() {
        listView.setXListViewListener(this);
        adapter = new MeetingAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);//设置加载更多
        // Automatic load-more is off, so more pages load only when the user pulls at the bottom.
        listView.setAutoLoadEnable(false);//设置自动加载更多
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        // This starts the first load; no other code in this file requests data at startup.
        listView.autoRefresh();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A pull-down always restarts at page 1 and replaces the adapter data.
        listView.stopRefresh();
        pageNo = 1;
        loadMeetings(getTeamId(),pageNo,pageSize);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The footer is stopped at once; the request result is reported through the adapter and
        // the tip, not through the footer.
        listView.stopLoadMore();
        // pageNo moves ahead before the request is sent; loadMeetings moves it back on failure.
        pageNo = pageNo + 1;
        loadMeetings(getTeamId(),pageNo,pageSize);
    }
}
