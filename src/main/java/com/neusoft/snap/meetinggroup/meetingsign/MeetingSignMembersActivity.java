/*
 * Shows in a grid the members who have signed in to one meeting. onCreate reads the meeting id and
 * the expected counts from the intent, sets up the title bar and the grid, then starts paging at
 * page 1. loadPage requests one page through ConferenceApi and calls itself for the next page from
 * the success callback, so pages are fetched strictly one after another and pile up in
 * signedMembers. Only when paging stops are the loading indicator hidden, the title corrected and
 * the adapter filled.
 */
package com.neusoft.snap.meetinggroup.meetingsign;

import android.os.Bundle;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.adapters.MemberAdapter;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.conference.signinstatitics.SignInListBean;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadMember;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议已签到成员宫格，按页取完该会议的签到列表
 */
public class MeetingSignMembersActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private MemberAdapter adapter;
    private final ConferenceApi conferenceApi = new ConferenceApiImpl();
    /**
     * Collects members across all pages; entries are only appended, so each page's members follow
     * the previous page's.
     */
    private final List<TeamMeetingReadMember> signedMembers = new ArrayList<>();
    private String meetingId;
    private int allMembers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_sign_members);

        meetingId = getIntent().getStringExtra("TEAM_TEAM_ID");
        allMembers = getIntent().getIntExtra("all_members", 0);
        int signedCount = getIntent().getIntExtra("signed_members", 0);

        titleBar = (SnapTitleBar) findViewById(R.id.meeting_sign_title_bar);
        // The first title uses the signed count passed in the intent; it is replaced by the count
        // actually loaded once all pages have arrived.
        titleBar.setTitle(getString(R.string.meeting_sign_members_title, signedCount, allMembers));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SnapIconTextGridView memberGridView = (SnapIconTextGridView) findViewById(R.id.meeting_sign_member_gridview);
        adapter = new MemberAdapter(this);
        // Right after this the column count is set to the screen width divided by 220, e.g. a
        // 1080-pixel width gives 4 columns, with a floor of 1 on narrow screens.
        memberGridView.setAdapter(adapter);
        // 与已读成员页相同：每列约220px
        memberGridView.setNumColumns(Math.max(1, getResources().getDisplayMetrics().widthPixels / 220));

        showLoading();
        loadPage(1);
    }

    /**
     * 取第pageNo页，未取完时接着取下一页，取完后显示
     */
    private void loadPage(final int pageNo) {
        conferenceApi.getSignInList(meetingId, pageNo, new ConferenceApi.SignInListListener() {
            @Override
            public void onError(String msg) {
                // An error on any page ends paging at once, and the adapter and the title keep
                // their previous state.
                hideLoading();
                ToastUtils.showToastOnUiThread(MeetingSignMembersActivity.this, msg);
            }

            @Override
            public void onSuccess(SignInListBean signInListBean) {
                for (SignInListBean.DataBean bean : signInListBean.getData()) {
                    TeamMeetingReadMember member = new TeamMeetingReadMember();
                    member.userId = bean.getUserId();
                    member.name = bean.getUserName();
                    signedMembers.add(member);
                }
                // Paging goes on while the page held entries and fewer members are held than
                // totalItems; e.g. totalItems 25 with 10 per page fetches pages 1, 2 and 3 (10,
                // 20, then 25 held) and stops. The empty-page check ends the loop when totalItems
                // exceeds what the server actually returns.
                if (!signInListBean.getData().isEmpty() && signedMembers.size() < signInListBean.getTotalItems()) {
                    loadPage(pageNo + 1);
                } else {
                    hideLoading();
                    titleBar.setTitle(getString(R.string.meeting_sign_members_title, signedMembers.size(), allMembers));
                    adapter.setData(signedMembers);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
