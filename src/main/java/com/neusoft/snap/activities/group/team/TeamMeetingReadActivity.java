/*
 * Shows, as a grid, the members returned by the meeting read-status request, with the title taken
 * from the title_bar_title extra. initView sizes the grid and attaches a MemberAdapter, and
 * initData then sends a single request whose success handler passes a non-empty member list to
 * showMembers. The loading indicator is shown in onStart and hidden in both onSuccess and
 * onFailure, and the title bar's left button closes the screen.
 */
package com.neusoft.snap.activities.group.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.MemberAdapter;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadMember;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class TeamMeetingReadActivity extends TeamBaseActivity {
    //标题栏
    private SnapTitleBar titleBar;
    //成员列表
    private SnapIconTextGridView memberGridView;
    //adapter
    private MemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_read_layout);

        // initView must run before initData, because the response handler fills the adapter that
        // initView creates.
        initView();
        initData();
        initListener();
    }

    private void initView(){
        titleBar = (SnapTitleBar)findViewById(R.id.meeting_read_title_bar);
        titleBar.setTitle(getIntent().getStringExtra("title_bar_title"));

        memberGridView = (SnapIconTextGridView) findViewById(R.id.meeting_read_member_gridview);
        adapter = new MemberAdapter(this);
        memberGridView.setAdapter(adapter);

        //获取屏幕的宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Integer division gives one column per 220 pixels of width: 1080 pixels gives 4 columns,
        // and 720 gives 3.
        int columnsNum = screenWidth / 220;
        memberGridView.setNumColumns(columnsNum);
    }

    private void initData(){
        RequestParams params = new RequestParams();
        // The value of the TEAM_TEAM_ID extra is what this request sends as meetingId.
        params.put("meetingId", getIntent().getStringExtra("TEAM_TEAM_ID"));
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getDiscussionMeetingReadStatusUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();

                // The whole response body is mapped onto TeamMeetingReadResponse, which holds the
                // code and the member list.
                TeamMeetingReadResponse res = JsonUtils.fromJson(jsonObject.toString(), TeamMeetingReadResponse.class);

                // A null parse, a non-"0" code or an empty list leaves the grid unchanged with no
                // message; only onFailure shows a toast.
                if(res != null&& TextUtils.equals(res.code, "0")) {
                    if((res.data!=null)&&(!res.data.isEmpty())){
                        showMembers(res.data);
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                hideLoading();
                // The toast is posted through the UI-thread helper.
                ToastUtils.showToastOnUiThread(TeamMeetingReadActivity.this, getString(R.string.request_error));
            }
        });

    }

    /**
     * 显示成员列表
     */
    private void showMembers(List<TeamMeetingReadMember> members) {
        // Replaces the adapter's member list with the new one.
        adapter.setData(members);
    }

    private void initListener(){
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
