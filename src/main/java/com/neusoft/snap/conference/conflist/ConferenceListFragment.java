/*
 * Shows video conferences, a page at a time, filtered by a status string taken from the fragment
 * arguments, in a RecyclerView inside a pull-to-refresh layout. Creating the view reads the
 * arguments, builds the views, attaches listeners and then loads page 1. Pull-down, the retry tip
 * and the load-more footer all go through loadConferences and share pageIndex and the conferences
 * list with it. A long press on a row opens an operations dialog whose buttons open the meeting
 * group chat, start or join the meeting through the video SDK, or cancel it after a confirm
 * dialog, and a successful join or cancel reloads page 1.
 */
package com.neusoft.snap.conference.conflist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.conference.ConferenceUtils;
import com.neusoft.snap.conference.start.StartConfResultBean;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

/**
 * 视频会议列表界面
 */

public class ConferenceListFragment extends BaseFragment {
    private View mContentView;
    /**
     * Status filter sent with every list request; it stays null when the fragment has no
     * arguments.
     */
    private String confStatus;

    /**
     * Error tip shown after a failed load; tapping it retries page 1.
     */
    private SnapNoDataTip noDataTip;
    private TextView noDataText;//无数据提示

    /**
     * Created lazily in initData, so every load and operation must run after initData.
     */
    private ConferenceApi conferenceService;

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based number of the last requested page; refresh, retry and initData reset it to 1, and
     * load-more advances it before the request.
     */
    private int pageIndex = 1;
    /**
     * Rows of all loaded pages; the adapter is given this same list, and long-press positions
     * index into it.
     */
    private List<ConferenceListBean.DataBean> conferences = new ArrayList<>();
    private ConferenceListAdapter adapter;

    //创建实例，传入会议状态
    public static ConferenceListFragment newInstance(String confStatus) {
        ConferenceListFragment fragment = new ConferenceListFragment();
        Bundle args = new Bundle();
        args.putString("confStatus", confStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach, which runs before onCreateView, so initView can use it for the layout
     * manager and the adapter.
     */
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_conference_list, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            confStatus = bundle.getString("confStatus");
        }

        // Order matters: initListener needs the views from initView, and the first load in
        // initData touches noDataText and refreshLayout.
        initView();
        initListener();
        initData();
        return mContentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * 初始化视图
     */
    private void initView() {

        noDataTip = (SnapNoDataTip) mContentView.findViewById(R.id.no_data_tip);
        noDataText = (TextView) mContentView.findViewById(R.id.no_data_text);

        refreshLayout = (SmartRefreshLayout) mContentView.findViewById(R.id.conf_list_refresh_layout);

        //设置 Header 为 Material风格
        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        //设置Footer经典风格
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        // Load-more stays off until a successful load shows that the server has more items than
        // the list holds.
        refreshLayout.setEnableLoadMore(false);
        // With a trigger rate of 1, a pull must reach the full header height before a refresh
        // fires.
        refreshLayout.setHeaderTriggerRate(1);

        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.conf_list_recyclerView);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ConferenceListAdapter(mContext);
        // The long press passes the adapter position to showOperateDialog, which relies on it
        // being an index into conferences.
        adapter.setItemLongClickListener(new ConferenceListAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                showOperateDialog(position);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 初始化监听
     */
    private void initListener() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout swipeRefreshLayout) {
                // Pull-down restarts at page 1 with refresh set, so the success path clears old
                // rows and onFinish closes the header.
                pageIndex = 1;
                loadConferences(pageIndex, true, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout swipeRefreshLayout) {
                // The counter advances before the request is sent; loadMore=true makes onFinish
                // close the footer.
                pageIndex++;
                loadConferences(pageIndex, false, true);
            }
        });

        noDataTip.setTipsClickListener(new SnapNoDataTip.TipClickListener() {
            @Override
            public void onTipClick() {
                // Retry hides the tip and reloads page 1 the same way a pull-down does.
                noDataTip.setVisibility(View.GONE);
                pageIndex = 1;
                loadConferences(pageIndex, true, false);
            }
        });
    }

    /**
     * Reloads from page 1 with neither flag set, so onFinish closes no indicator; it runs at start
     * and after a join or cancel.
     */
    private void initData() {
        if (conferenceService == null) {
            conferenceService = new ConferenceApiImpl();
        }

        pageIndex = 1;
        // The list is emptied before the response arrives, but the adapter only learns of it when
        // the success callback calls setData.
        conferences.clear();
        loadConferences(pageIndex, false, false);
    }

    /**
     * page is the 1-based page to fetch; refresh and loadMore choose which indicator onFinish
     * closes, and refresh also clears the list on success.
     */
    private void loadConferences(final int page, final boolean refresh, final boolean loadMore) {

        // Each request first hides both empty states and shows the list, so an earlier error
        // screen disappears while loading.
        noDataText.setVisibility(View.GONE);
        noDataTip.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        conferenceService.getConferenceList(confStatus, page, new ConferenceApi.ConferenceListListener() {
            @Override
            public void onSuccess(ConferenceListBean responses) {
                if (refresh) {
                    refreshLayout.finishRefresh();
                    conferences.clear();
                }

                // Any page-1 response replaces the list even when refresh is false, as on the
                // first load from initData; later pages are appended.
                if (page == 1) {
                    conferences.clear();
                }

                conferences.addAll(responses.getData());
                adapter.setData(conferences);

                int listSize = conferences.size();
                int totalSize = responses.getTotalItems();
                // The empty text appears only when no row has been loaded at all, not when a later
                // page comes back empty.
                if (listSize == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                }
                // Example: with totalItems 25 and pages of 10 rows, page 1 gives listSize 10 < 25
                // and enables load-more, page 2 gives 20 and keeps it, and page 3 gives 25 and
                // disables it.
                if (listSize < totalSize) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }

                // Equal counts mark the footer as having no more data. Any other count, including
                // a list larger than the total, clears that mark so the footer can load again once
                // it is enabled.
                if (listSize == totalSize) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setNoMoreData(false);
                }
            }

            @Override
            public void onError(String errMsg) {
                // On failure the whole list area is replaced by the retry tip, whatever page was
                // requested.
                ToastUtils.showToastOnUiThread(mContext, errMsg);
                noDataTip.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // Only the indicator the caller opened is closed; the initial load opens none.
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else if (loadMore) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void showOperateDialog(int position) {
        // position comes from the adapter; the null check covers a null row in the list, not an
        // index out of range.
        final ConferenceListBean.DataBean item = conferences.get(position);
        if (item == null) {
            return;
        }

        final Dialog dialog = new Dialog(mContext, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_conf_item_operate);

        TextView confTitle = (TextView) dialog.findViewById(R.id.conf_operate_title);
        View gotoGroup = dialog.findViewById(R.id.conf_operate_goto_group);
        View joinConf = dialog.findViewById(R.id.conf_operate_join);
        View cancelConf = dialog.findViewById(R.id.conf_operate_cancel);

        String userId = UserProfileManager.getInstance().getUserId2();
        String creatorId = item.getUserId();
        confTitle.setText(item.getConfName());

        // Cancel is offered only when the current user id equals the row's creator id and the
        // status is 0, 8 or 2. Visibility is only ever set to shown here, so each button otherwise
        // keeps its setting from the layout.
        if (TextUtils.equals(userId, creatorId) && (TextUtils.equals("0", item.getStatus())
                || TextUtils.equals("8", item.getStatus())
                || TextUtils.equals("2", item.getStatus()))) {
            cancelConf.setVisibility(View.VISIBLE);
        }
        // The group chat entry shows only when getDelete() returns 0.
        if (item.getDelete() == 0) {
            gotoGroup.setVisibility(View.VISIBLE);
        }

        // Join shows for status 2 or 0, so a status-8 meeting can be cancelled here but not
        // joined.
        if (TextUtils.equals("2", item.getStatus()) || TextUtils.equals("0", item.getStatus())) {
            joinConf.setVisibility(View.VISIBLE);
        }

        gotoGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent in = new Intent();
                // Extras for the chat screen; the avatar and the draft are sent as empty strings.
                in.putExtra("discussionGroupId", item.getGroupId());
                in.putExtra("creatorId", item.getUserId());
                in.putExtra("name", item.getGroupName());
                in.putExtra("team_group_avatar", "");
                in.putExtra("DRAFT", "");
                in.setClass(context, MeetingGroupChatActivity.class);
                // ImHelper's static chatTarget and chatType are set to this group id and
                // "groupMeeting" before the activity starts.
                ImHelper.chatTarget = item.getGroupId();
                ImHelper.chatType = "groupMeeting";
                startActivity(in);
            }
        });

        joinConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //加入会议
                joinConference(item);
            }
        });

        cancelConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //取消会议
                cancelConference(item.getConfId());
            }
        });

        dialog.show();
    }

    /**
     * 加入会议
     */
    private void joinConference(final ConferenceListBean.DataBean item) {
        if (item == null) {
            return;
        }

        // The server call with the meeting number and password must succeed before the video SDK
        // is used; both callbacks hide the loading indicator.
        showLoading();
        conferenceService.startConference(item.getConfNumber(), item.getConfPassword(), new ConferenceApi.StartConferenceListener() {
            @Override
            public void onSuccess(StartConfResultBean data) {
                hideLoading();
                final BizVideoService videoService = BizVideoService.getInstance(context);
                videoService.setMeetingSettingCloseCamera(false);//默认打开摄像头
                videoService.setMuteMyMicrophoneWhenJoinMeeting(false);//默认加入会议自动解除静音

                //获取参会人信息
                final String userId = UserProfileManager.getInstance().getUserId2();
                final String creatorId = item.getUserId();
                final String joinName = UserProfileManager.getInstance().getCurrentUser().getUserName();
                final String joinPassword = item.getConfPassword();
                final String joinNumber = item.getConfNumber();
                final String hostUrl = item.getProtocolHostStartUrl();

                //登录视频会议SDK
                if (!videoService.isAutoSuccess()) {//未登录，初始化视频SDK
                    // When the SDK is not yet authorised, it is initialised first and the
                    // start-or-join step runs only in onAuthSuccess; an auth failure only shows
                    // the message.
                    ConferenceUtils.initVideoSdk(context, new ConferenceUtils.AuthCallback() {
                        @Override
                        public void onAuthSuccess() {//登录成功
                            try {
                                if (TextUtils.equals(userId, creatorId)) {//登录用户是创建者就开启会议
                                    videoService.startMeetingUrl(context, hostUrl);
                                } else {//否则就加入会议
                                    // The four-argument joinMeeting is used when the row has no
                                    // password, and the five-argument one otherwise.
                                    if (TextUtils.isEmpty(joinPassword)) {
                                        videoService.joinMeeting(joinName, joinNumber, "", "");
                                    } else {
                                        videoService.joinMeeting(joinName, joinNumber, joinPassword, "", "");
                                    }
                                }
                                // The list reloads only if the SDK call returns without throwing;
                                // an exception is printed and the reload is skipped.
                                initData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAuthError(String message) {//登录失败
                            ToastUtils.showToastOnUiThread(mContext, message);
                        }
                    });
                } else {//已登录
                    // This is the same start-or-join step as the auth-success branch above, so a
                    // change to one branch must be made in the other as well.
                    try {
                        if (TextUtils.equals(userId, creatorId)) {//登录用户是创建者就开启会议
                            videoService.startMeetingUrl(context, hostUrl);
                        } else {//否则就加入会议
                            if (TextUtils.isEmpty(joinPassword)) {
                                videoService.joinMeeting(joinName, joinNumber, "", "");
                            } else {
                                videoService.joinMeeting(joinName, joinNumber, joinPassword, "", "");
                            }
                        }
                        initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errMsg) {
                hideLoading();
                // Prefixing an empty string turns a null message into the text "null" instead of
                // passing null.
                ToastUtils.showToastOnUiThread(mContext, "" + errMsg);
            }
        });

    }

    /**
     * Asks for confirmation first; the request runs only from the confirm button, which dismisses
     * the dialog before showing the loading indicator.
     */
    private void cancelConference(final int confId) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.setContent("确定取消本次会议？");
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showLoading();
                conferenceService.cancelConference(confId, new ConferenceApi.ConferenceOpListener() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(context, "会议已取消");
                        // Success reloads page 1 so the list shows the meeting's new state; on
                        // error the list is left unchanged.
                        initData();
                    }

                    @Override
                    public void onError(String errMsg) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(context, errMsg);
                    }
                });
            }
        });
        confirmDialog.show();
    }
}
