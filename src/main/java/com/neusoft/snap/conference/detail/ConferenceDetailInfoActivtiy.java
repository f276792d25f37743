/*
 * Shows one conference's details, fetched by group id and an optional conference id, and offers
 * the actions allowed on it. onCreate looks up the views, attaches click handlers, then builds the
 * avatar image options and sends the detail request. Each successful response replaces detailBean,
 * and every button handler reads its data later. bindDetail fills the texts and reveals buttons by
 * status string and by whether the current user is the creator or an admin. Joining goes through
 * the conference API and then the video SDK and reloads the detail afterwards, while cancelling
 * and calendar export each wait for a confirm dialog.
 */
package com.neusoft.snap.conference.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.permission.request.core.PermissionConstants;
import com.permission.request.core.PermissionRequest;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.conference.ConferenceUtils;
import com.neusoft.snap.conference.ShareDialogFragment;
import com.neusoft.snap.conference.conflist.ConferenceListActivity;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.neusoft.snap.train.activity.SigninStatisticsActivity;
import com.neusoft.snap.conference.start.StartConfResultBean;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupCalendarUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

/**
 * 会议详情页
 */

public class ConferenceDetailInfoActivtiy extends NmafFragmentActivity {

    /**
     * The right layout of this title bar opens the share dialog; initView hides it, and bindDetail
     * shows it again only for status "0" or "2".
     */
    private SnapTitleBar titleBar;
    private TextView nameText;
    private TextView numberText;
    private TextView partiesText;
    private TextView durationText;
    private TextView startTimeText;
    private TextView statusText;
    private TextView retainText;
    /**
     * Member avatar grid, filled by setMembers; its image callbacks pass each item's extra string
     * to Universal Image Loader as the image URI.
     */
    private SnapIconTextGridView gridView;
    private Button editButton;
    private Button joinButton;
    private Button groupButton;
    private Button signinStatisticsButton;
    private Button cancelButton;
    private Button againButton;
    private Button addCalendarButton;
    private ConferenceApi conferenceService;

    private ShareDialogFragment shareDialog;

    private DisplayImageOptions imageOptions;

    /**
     * Both ids are overwritten in initData by getStringExtra, which returns null when the extra is
     * absent, so confId is null when the screen was opened through launch rather than
     * launchWithConfId.
     */
    private String groupId = "";
    private String confId = "";
    final int requestCode = 100;
    /**
     * Holds the member list last passed to setMembers; the background builder in setMembers reads
     * its own parameter, not this field.
     */
    private List<ConferenceDetailBean.DataBean.MembersBean> members = new ArrayList<>();
    private ScrollView scrollView;
    /**
     * Starts as an empty instance and is replaced by each successful detail load, so the click
     * handlers always act on the most recent response.
     */
    private ConferenceDetailBean detailBean = new ConferenceDetailBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onference_detail_info);

        // The order is required: listeners need the views found by initView, and initData must run
        // last because the detail callback writes to those views and to shareDialog.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.conf_detail_titlebar);
        // Sharing stays hidden until a loaded conference has a status that allows joining.
        titleBar.hideRightLayout();
        numberText = (TextView) findViewById(R.id.conf_detail_number_tv);
        nameText = (TextView) findViewById(R.id.conf_detail_name_tv);
        partiesText = (TextView) findViewById(R.id.conf_detail_parties_tv);
        durationText = (TextView) findViewById(R.id.conf_detail_duration_tv);
        startTimeText = (TextView) findViewById(R.id.conf_detail_starttime);
        statusText = (TextView) findViewById(R.id.conf_detail_status_tv);
        gridView = (SnapIconTextGridView) findViewById(R.id.conf_detail_gridview);
        // The grid only reports which ImageView needs which URI, and Universal Image Loader does
        // the loading, caching and cancelling with imageOptions, which initData builds before any
        // grid item exists.
        gridView.setImageLoader(new SnapIconTextGridView.ImageLoader() {
            @Override
            public void onLoadImage(String extra, ImageView imageView) {
                ImageLoader.getInstance().displayImage(extra, imageView, imageOptions);
            }

            @Override
            public void onCancelImage(ImageView imageView) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });

        editButton = (Button) findViewById(R.id.conf_detail_edit_btn);
        joinButton = (Button) findViewById(R.id.conf_detail_join_btn);
        groupButton = (Button) findViewById(R.id.conf_detail_group_btn);
        againButton = (Button) findViewById(R.id.conf_detail_again_btn);
        addCalendarButton = (Button) findViewById(R.id.conf_detail_add_calendar_btn);
        signinStatisticsButton = (Button) findViewById(R.id.conf_detail_signin_statistics_btn);
        cancelButton = (Button) findViewById(R.id.conf_detail_cancel_btn);
        scrollView = (ScrollView) findViewById(R.id.conf_detail_scrollview);
        retainText = (TextView) findViewById(R.id.conf_detail_retain_tv);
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
                // The isAdded check stops a second tap from showing the same fragment twice while
                // it is already on screen.
                if (!shareDialog.isAdded()) {
                    shareDialog.show(getSupportFragmentManager(), "share_dialog");
                }
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful load, or after a failed one, data may be absent, so
                // the edit screen opens only once a conference has been bound.
                if (detailBean.getData() != null) {
                    //编辑
                    ReserveConferenceActivity.startEdit(getActivity(), detailBean.getData());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation is keyed by the numeric conference id from the loaded data, not by
                // the string confId taken from the intent.
                cancelConference(detailBean.getData().getConfId());
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入会议
                joinMeeting(detailBean);
            }
        });
        // The chat screen receives the group id, creator id and group name from the loaded detail,
        // with an empty avatar and an empty draft.
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //会议群聊
                Intent intent = new Intent();
                intent.putExtra("discussionGroupId", groupId);
                intent.putExtra("creatorId", detailBean.getData().getUserId());
                intent.putExtra("name", detailBean.getData().getGroupName());
                intent.putExtra("team_group_avatar", "");
                intent.putExtra("DRAFT", "");
                intent.setClass(getActivity(), MeetingGroupChatActivity.class);
                // These static ImHelper fields are set before the chat starts, so any IM code that
                // reads them sees this meeting group as the current chat target.
                ImHelper.chatTarget = groupId;
                ImHelper.chatType = "groupMeeting";
                startActivity(intent);
            }
        });
        signinStatisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //签到统计
                SigninStatisticsActivity.start(getActivity(), groupId);
            }
        });
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //再次举行
                ReserveConferenceActivity.startAgain(getActivity(), detailBean.getData());
            }
        });
        addCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加到日历
                addToCalendar(detailBean.getData());
            }
        });
    }

    private void initData() {
        // Loading, empty-URI and failed avatars all show the default person icon; RGB_565 uses two
        // bytes per pixel, and IN_SAMPLE_POWER_OF_2 downsamples by powers of two to save memory.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        groupId = getIntent().getStringExtra("groupId");
        confId = getIntent().getStringExtra("confId");
        // The service is created once and reused by the detail, start and cancel requests.
        if (conferenceService == null) {
            conferenceService = new ConferenceApiImpl();
        }
        // The share dialog exists before any click can reach it, and bindDetail passes it the
        // loaded detail.
        shareDialog = new ShareDialogFragment();
        loadDetail();
    }

    /**
     * Shows the loading indicator, then asks the conference API for the detail of groupId and
     * confId. It is called on creation and again after every join attempt, so the screen picks up
     * the conference's new state.
     */
    private void loadDetail() {
        showLoading();
        conferenceService.getConferenceDetail(groupId, confId, new ConferenceApi.ConferenceDetailListener() {
            @Override
            public void onSuccess(ConferenceDetailBean detailBean) {
                // The field is updated before binding so that the button handlers, which read the
                // field rather than this parameter, act on the same data that is displayed.
                ConferenceDetailInfoActivtiy.this.detailBean = detailBean;
                hideLoading();
                bindDetail(detailBean);
            }

            @Override
            public void onError(String error) {
                hideLoading();
                // On failure the previous detailBean and the displayed views are left as they
                // were, and only a toast reports the error.
                ToastUtils.showToastOnUiThread(getActivity(), error);
            }
        });
    }

    /**
     * Fills every field from the response and then reveals buttons. This method only ever sets
     * buttons to VISIBLE and never hides them, so their starting visibility comes from the layout,
     * and a button revealed by one load stays visible after later reloads.
     */
    private void bindDetail(ConferenceDetailBean detailBean) {
        titleBar.setTitle(detailBean.getData().getConfName());
        shareDialog.setConferenceDetail(detailBean);
        nameText.setText(detailBean.getData().getConfName());
        numberText.setText(detailBean.getData().getConfNumber());
        // The duration is shown in minutes with a fixed suffix, so a value of 30 shows as "30
        // 分钟".
        durationText.setText(detailBean.getData().getDuration() + "  分钟");
        // If the start time cannot be formatted, the exception is printed and the start time text
        // keeps its previous content, while the remaining fields are still bound.
        try {
            startTimeText.setText(ConferenceUtils.formatDateTime(detailBean.getData().getStartTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        partiesText.setText(detailBean.getData().getConfParties() + "  方");
        statusText.setText(ConferenceUtils.getConfStatusText(detailBean.getData().getStatus()));
        // Avatars are built in the background, so the grid may fill after the buttons below have
        // already appeared.
        setMembers(detailBean.getData().getMembers());

        //如果没有被删除，则显示会议群聊按钮
        if (detailBean.getData().getDelete() == 0) {
            groupButton.setVisibility(View.VISIBLE);
        }
        // Status "0" or "2" shows the join button and the share entry for every viewer; status "0"
        // alone also allows calendar export.
        if (TextUtils.equals("2", detailBean.getData().getStatus()) || TextUtils.equals("0", detailBean.getData().getStatus())) {
            //显示加入和分享
            joinButton.setVisibility(View.VISIBLE);
            titleBar.showRightLayout();
        }
        if (TextUtils.equals("0", detailBean.getData().getStatus())) {
            addCalendarButton.setVisibility(View.VISIBLE);
        }
        // The creator is identified by comparing the current user id with the conference's userId.
        // Only the creator gets edit (status "0" or "2"), cancel (status "0", "8" or "2"), signin
        // statistics, and hold-again (status "3", "9" or "8").
        if (TextUtils.equals(UserProfileManager.getInstance().getUserId2(), detailBean.getData().getUserId())) {
            if (TextUtils.equals("2", detailBean.getData().getStatus()) || TextUtils.equals("0", detailBean.getData().getStatus())) {
                editButton.setVisibility(View.VISIBLE);
            }
            if ("0".equals(detailBean.getData().getStatus()) || TextUtils.equals("8", detailBean.getData().getStatus()) || TextUtils.equals("2", detailBean.getData().getStatus())) {
                cancelButton.setVisibility(View.VISIBLE);
            }
            signinStatisticsButton.setVisibility(View.VISIBLE);
            if (TextUtils.equals("3", detailBean.getData().getStatus()) || TextUtils.equals("9", detailBean.getData().getStatus()) || TextUtils.equals("8", detailBean.getData().getStatus())) {
                againButton.setVisibility(View.VISIBLE);
            }
        }

        //会议管理员也可查看签到统计
        List<String> adminUserIds = detailBean.getData().getAdminUserIds();
        // A null admin list is skipped, so only the creator sees statistics in that case.
        if (adminUserIds != null && adminUserIds.contains(UserProfileManager.getInstance().getUserId2())) {
            signinStatisticsButton.setVisibility(View.VISIBLE);
        }

        // Only the retain value "1" counts as retained; null or any other value shows "否".
        boolean isRetained = TextUtils.equals("1", detailBean.getData().getRetain());
        retainText.setText(isRetained ? "是" : "否");

    }
    /**
     * Does nothing when the context is null or the group id is empty; confId is not passed, so the
     * detail request is made with a null confId.
     */
    public static void launch(Context context, String groupId) {
        if (context == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(context, ConferenceDetailInfoActivtiy.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }
    /**
     * The same guard as launch applies. confId may still be null or empty here, because only
     * groupId is checked.
     */
    public static void launchWithConfId(Context context, String groupId, String confId) {
        if (context == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(context, ConferenceDetailInfoActivtiy.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("confId", confId);
        context.startActivity(intent);
    }


    public void setMembers(List<ConferenceDetailBean.DataBean.MembersBean> members) {
        this.members = members;
        // Grid items are built on a new thread, and the grid itself is only touched inside
        // runOnUiThread, because views must be changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SnapIconTextGridView.GridItem> gridItems = new ArrayList<SnapIconTextGridView.GridItem>();
                int size = members.size();
                for (int i = 0; i < size; i++) {
                    ConferenceDetailBean.DataBean.MembersBean member = members.get(i);
                    SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                    gridItems.add(item);
                    boolean creatorVisible = false;
                    // A member is marked as creator when their userId matches the conference's
                    // userId, so only that member's cell shows the creator badge.
                    if (TextUtils.equals(member.getUserId(), detailBean.getData().getUserId())) {
                        creatorVisible = true;
                    }
                    item.setCreatorVisible(creatorVisible);
                    item.setData(member);
                    // The avatar URL is stored as the item's extra, which the grid passes back to
                    // onLoadImage when that cell needs its picture.
                    item.setExtra(UrlBuilder.getUserMobileMiddleAvatarUrl(member.getUserId()));
                    item.setTitle(member.getName());
                    item.setItemClickListener(itemClickListener);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The grid is cleared before adding, so a reload replaces the members
                        // instead of adding them twice.
                        gridView.clearData();
                        gridView.addData(gridItems);
                        try {
                            // With more than 10 members, the grid height is capped at two item
                            // rows plus 50 px and the grid is given the enclosing ScrollView. For
                            // example, an item height of 200 px gives a 450 px grid.
                            if (gridItems.size() > 10) {
                                gridView.setParentScrollView(scrollView);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.gridview_item_conference_height) * 2 + 50;
                                gridView.setLayoutParams(layoutParams);
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                        gridView.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
    /**
     * Every member cell gets this listener, and its body is empty, so tapping a member does
     * nothing.
     */
    SnapIconTextGridView.GridItem.ItemClickListener itemClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
        @Override
        public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
        }
    };

    /**
     * 加入
     */
    private void joinMeeting(final ConferenceDetailBean detailBean) {
        // Returns at once without a detail, so no request is sent and no loading indicator is
        // shown.
        if (detailBean == null || detailBean.getData() == null) {
            return;
        }

        showLoading();
        // The conference API call must succeed before the video SDK is used; its result bean is
        // not read, and only the number, password and host start URL from the loaded detail are
        // used.
        conferenceService.startConference(detailBean.getData().getConfNumber(), detailBean.getData().getConfPassword(), new ConferenceApi.StartConferenceListener() {
            @Override
            public void onSuccess(StartConfResultBean resultBean) {
                hideLoading();
                final BizVideoService videoService = BizVideoService.getInstance(getActivity());
                // The camera and microphone are set to stay on when joining, before either start
                // or join is called.
                videoService.setMeetingSettingCloseCamera(false);
                videoService.setMuteMyMicrophoneWhenJoinMeeting(false);
                final String userId = UserProfileManager.getInstance().getUserId2();
                final String creatorId = detailBean.getData().getUserId();
                final String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
                final String password = detailBean.getData().getConfPassword();
                final String confNumber = detailBean.getData().getConfNumber();
                final String startUrl = detailBean.getData().getProtocolHostStartUrl();
                // If the SDK has not been authorized, it is initialized first and the same
                // start-or-join step runs in the auth callback; otherwise that step runs
                // immediately.
                if (!videoService.isAutoSuccess()) {
                    // 未初始化
                    ConferenceUtils.initVideoSdk(getActivity(), new ConferenceUtils.AuthCallback() {
                        @Override
                        public void onAuthSuccess() {
                            try {
                                // The creator starts the meeting through the host start URL;
                                // everyone else joins by number under their user name, using the
                                // overload with a password only when the password is non-empty.
                                if (TextUtils.equals(userId, creatorId)) {
                                    videoService.startMeetingUrl(getActivity(), startUrl);
                                } else {
                                    if (TextUtils.isEmpty(password)) {
                                        videoService.joinMeeting(userName, confNumber, "", "");
                                    } else {
                                        videoService.joinMeeting(userName, confNumber, password, "", "");
                                    }
                                }
                                // The detail is reloaded after launching the meeting, so the
                                // status and buttons can reflect the conference's new state.
                                loadDetail();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAuthError(String error) {
                            // An auth failure only shows the error; the meeting is not started and
                            // the detail is not reloaded.
                            ToastUtils.showToastOnUiThread(getActivity(), error);
                        }
                    });
                } else {
                    try {
                        if (TextUtils.equals(userId, creatorId)) {
                            videoService.startMeetingUrl(getActivity(), startUrl);
                        } else {
                            if (TextUtils.isEmpty(password)) {
                                videoService.joinMeeting(userName, confNumber, "", "");
                            } else {
                                videoService.joinMeeting(userName, confNumber, password, "", "");
                            }
                        }
                        loadDetail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(String error) {
                hideLoading();
                // Appending an empty string makes a null error print as "null" instead of passing
                // null to the toast.
                ToastUtils.showToastOnUiThread(getActivity(), error + "");
            }
        });
    }

    /**
     * 取消
     */
    private void cancelConference(final int conferenceId) {
        // The cancel request is sent only after the user confirms in the dialog, and the dialog is
        // dismissed before the loading indicator appears.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setContent("确定取消本次会议？");
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showLoading();
                conferenceService.cancelConference(conferenceId, new ConferenceApi.ConferenceOpListener() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), "会议已取消");
                        // After cancelling, the conference list is opened and this screen is
                        // finished, so going back does not return to the cancelled conference.
                        Intent intent = new Intent(getActivity(), ConferenceListActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), error);
                    }
                });
            }
        });
        confirmDialog.show();
    }

    /**
     * The calendar title and body are prepared before the dialog opens. The body fills the share
     * text with the current user's name, the conference name, the formatted start time, the number
     * and the password.
     */
    private void addToCalendar(final ConferenceDetailBean.DataBean data) {
        final String title = String.format(getString(R.string.conference_calendar_title), data.getConfName());
        final String content = String.format(ResourceStringUtils.getString(R.string.conference_share_text), UserProfileManager.getInstance().getCurrentUser().getUserName(), data.getConfName(), ConferenceUtils.formatDateTime(data.getStartTime()), data.getConfNumber(), data.getConfPassword());
        final ConfirmDialog calendarDialog = new ConfirmDialog(getActivity());
        calendarDialog.setTitle(R.string.party_lecture_detail_add_to_calendar);
        calendarDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is written only after the calendar permission is granted; a denial
                // shows the permission explanation dialog instead.
                PermissionRequest.with(getActivity())
                        .permission(PermissionConstants.CALENDAR)
                        .callback(new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onGranted(int i) {
                                // The end time is the start plus the duration minutes in
                                // milliseconds, so a 30-minute meeting ends 30 × 60 × 1000 =
                                // 1,800,000 after its start.
                                MeetingGroupCalendarUtils.addEvent(getActivity(), title, content,
                                        data.getStartTime(), data.getStartTime() + data.getDuration() * 60 * 1000,
                                        new MeetingGroupCalendarUtils.CalendarEventCallback() {
                                            @Override
                                            public void onSuccess() {
                                                // The application context is used here, so the
                                                // result toast does not depend on this activity
                                                // still being shown.
                                                ToastUtils.showToastResId(SnapApplication.context,R.string.party_lecture_add_calendar_success);
                                            }

                                            @Override
                                            public void onFailure() {
                                                ToastUtils.showToastResId(SnapApplication.context,R.string.party_lecture_add_calendar_fail);
                                            }
                                        });
                            }

                            @Override
                            public void onDenied(int i) {
                                showPermissionDeniedDlg(getString(R.string.permission_calender_des), false);
                            }
                        });
            }
        });
        calendarDialog.show();
    }
}
