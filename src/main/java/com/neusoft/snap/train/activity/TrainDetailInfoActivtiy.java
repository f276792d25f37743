/*
 * Shows the details of one training session, identified by the "trainId" intent extra, and lets
 * the user act on it. onCreate binds the views, wires the button listeners, then starts a chain of
 * network calls. The sign-up info arrives first and stores the user's identity; only then are the
 * conference detail fetch and the sign-up button refresh started, and these two run side by side.
 * The detail response is kept in conferenceDetail, which most click handlers and the member grid
 * builder read. showConferenceDetail reveals buttons by status code, creator id and admin list,
 * and member grid items are built on a worker thread and applied on the UI thread.
 */
package com.neusoft.snap.train.activity;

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
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.meetinggroup.MeetingGroupCalendarUtils;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.conference.ShareDialogFragment;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.train.TrainHelper;
import com.neusoft.snap.train.bean.SignUpInfoBean;
import com.neusoft.snap.train.start.StartConfResultBean;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.permission.request.core.PermissionConstants;
import com.permission.request.core.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

/**
 * Fields below titleBar are bound once in initView; trainApi, trainId, displayOptions and
 * shareDialog are set in initData before any network call starts.
 */
public class TrainDetailInfoActivtiy extends NmafFragmentActivity{
    private SnapTitleBar titleBar;
    private TextView confNumberTv;
    private TextView confNameTv;
    private TextView partiesTv;
    private TextView durationTv;
    private TextView startTimeTv;
    private TextView statusTv;
    private TextView signUpStateTv;
    private TextView retainTv;
    private TextView introduceTv;
    private TextView lecturerTv;
    private TextView signUpEndTimeTv;
    private SnapIconTextGridView gridView;
    private Button editBtn;
    private Button signUpBtn;
    private Button addCalendarBtn;
    private Button joinBtn;
    private Button groupBtn;
    private Button signinStatisticsBtn;
    private Button againBtn;
    private Button cancelBtn;
    private ScrollView scrollView;
    private LinearLayout bottomLayout;
    private TrainApi trainApi;
    private String trainId;
    private DisplayImageOptions displayOptions;
    private ShareDialogFragment shareDialog;
    final int defaultRequestCode = 100;
    /**
     * Replaced wholesale by setMembers with the list from the latest detail response.
     */
    private List<ConferenceDetailBean.DataBean.MembersBean> members = new ArrayList<>();
    /**
     * Starts as a newly constructed bean and is replaced on each successful fetch in
     * loadConferenceDetail; click handlers and setMembers read whatever it holds at that moment.
     */
    private ConferenceDetailBean conferenceDetail = new ConferenceDetailBean();
    /**
     * Set from the sign-up info response before refreshSignUpButton is called; its callback
     * compares it with "ohter".
     */
    private String identity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_detail_info);
        // Views must be bound before listeners are attached and before any callback writes to
        // them; initData starts the asynchronous loading last.
        initView();
        initListener();
        initData();
    }
    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.conf_detail_titlebar);
        // The right (share) layout stays hidden until showConferenceDetail finds status "0" or
        // "2", and by then shareDialog already holds the conference detail.
        titleBar.hideRightLayout();
        confNumberTv = (TextView) findViewById(R.id.conf_detail_number_tv);
        confNameTv = (TextView) findViewById(R.id.conf_detail_name_tv);
        partiesTv = (TextView) findViewById(R.id.conf_detail_parties_tv);
        durationTv = (TextView) findViewById(R.id.conf_detail_duration_tv);
        startTimeTv = (TextView) findViewById(R.id.conf_detail_starttime);
        statusTv = (TextView) findViewById(R.id.conf_detail_status_tv);
        signUpStateTv = (TextView) findViewById(R.id.conf_detail_sign_up_state_tv);
        gridView = (SnapIconTextGridView) findViewById(R.id.conf_detail_gridview);
        // Grid icons are loaded through the image loader with displayOptions; grid data only
        // arrive after a fetch, which starts after initData has built those options.
        gridView.setImageLoader(new SnapIconTextGridView.IconImageLoader() {

            @Override
            public void onLoadImage(String url, ImageView iconImageView) {
                ImageLoader.getInstance().displayImage(url, iconImageView, displayOptions);
            }

            @Override
            public void onCancelImage(ImageView iconImageView) {
                // Cancelling the pending display stops a reused icon view from later receiving an
                // image requested for an earlier item.
                ImageLoader.getInstance().cancelDisplayTask(iconImageView);
            }
        });
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_all);
        signUpBtn = (Button) findViewById(R.id.train_detail_signup_btn);
        editBtn = (Button) findViewById(R.id.conf_detail_edit_btn);
        joinBtn = (Button) findViewById(R.id.conf_detail_join_btn);
        groupBtn = (Button)findViewById(R.id.conf_detail_group_btn);
        againBtn = (Button)findViewById(R.id.conf_detail_again_btn);
        addCalendarBtn = (Button) findViewById(R.id.conf_detail_add_calendar_btn);
        signinStatisticsBtn = (Button)findViewById(R.id.conf_detail_signin_statistics_btn);
        cancelBtn = (Button)findViewById(R.id.conf_detail_cancel_btn);
        scrollView = (ScrollView)findViewById(R.id.conf_detail_scrollview);
        retainTv = (TextView)findViewById(R.id.conf_detail_retain_tv);
        introduceTv = (TextView)findViewById(R.id.train_detail_introduce_tv);
        lecturerTv = (TextView)findViewById(R.id.train_detail_lecturer_tv);
        signUpEndTimeTv = (TextView)findViewById(R.id.train_detail_sign_up_end_time);
    }
    private void initListener(){
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing a fragment that is already added makes the FragmentManager throw, so a
                // second tap while the dialog is open is ignored.
                if (!shareDialog.isAdded()) {
                    shareDialog.show(getSupportFragmentManager(), "share_dialog");
                }
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is possible only once detail data exist; until then the tap does
                // nothing.
                if(conferenceDetail.getData() != null){
                    ReserveTrainActivity.startEdit(getActivity(), conferenceDetail.getData());
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a confirmation dialog; no request is sent until the user confirms.
                cancelTrain(conferenceDetail.getData().getConfId());
            }
        });
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinMeeting(conferenceDetail);
            }
        });
        groupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The training id doubles as the discussion group id, and the group name and
                // creator come from the loaded detail; avatar and draft are passed empty.
                Intent notifyi = new Intent();
                notifyi.putExtra("discussionGroupId", trainId);
                notifyi.putExtra("creatorId", conferenceDetail.getData().getUserId());
                notifyi.putExtra("name", conferenceDetail.getData().getGroupName());
                notifyi.putExtra("team_group_avatar","");
                notifyi.putExtra("DRAFT", "");
                notifyi.setClass(TrainDetailInfoActivtiy.this.getActivity(), MeetingGroupChatActivity.class);
                // The shared static chat target and chat type are set before the chat screen is
                // launched.
                ImHelper.chatTarget = trainId;
                ImHelper.chatType = "groupTraining";
                startActivity(notifyi);
            }
        });
        signinStatisticsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens sign-in statistics for this training by its id.
                SigninStatisticsActivity.start(getActivity(), trainId);
            }
        });
        againBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reservation screen prefilled with the current training's data.
                ReserveTrainActivity.startAgain(getActivity(), conferenceDetail.getData());
            }
        });
        addCalendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation, then for calendar permission, before inserting the event.
                addToCalendar(conferenceDetail.getData());
            }
        });
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }
    private void initData() {
        // Stays null if the extra is missing, and is passed unchanged to every trainApi call and
        // to the group chat intent.
        trainId = getIntent().getStringExtra("trainId");
        // The same placeholder drawable is used for empty URLs, while loading and on failure;
        // images are cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//缩放类型
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();
        // A client is created only when none is set yet, so an instance already assigned is kept.
        if(trainApi == null){
            trainApi = new TrainApiClient();
        }
        // Created before any fetch so that showConferenceDetail can hand it the data and the share
        // button can show it.
        shareDialog = new ShareDialogFragment();
        // Only the sign-up info is requested here; every other load is triggered from its
        // callback.
        loadSignUpInfo();
    }
    private void loadSignUpInfo(){
        trainApi.fetchSignUpInfo(trainId, new TrainApi.SignUpInfoCallback() {
            @Override
            public void onSignUpInfoLoaded(SignUpInfoBean signUpInfoBean) {
                // identity must be assigned before refreshSignUpButton runs, because that callback
                // reads it; both follow-up requests start at once and may finish in either order.
                hideLoading();
                identity = signUpInfoBean.getIdentity();
                loadConferenceDetail();
                refreshSignUpButton();
            }

            @Override
            public void onError(String errorMessage) {
                // On failure the chain stops: neither the detail fetch nor the button refresh is
                // started, and only a toast is shown.
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), errorMessage);
            }
        });
    }
    private void loadConferenceDetail(){
        trainApi.fetchConferenceDetail(trainId, new TrainApi.ConferenceDetailCallback() {

            @Override
            public void onConferenceDetailLoaded(ConferenceDetailBean detailBean) {
                // Stored before rendering, because showConferenceDetail's sign-up state switch and
                // setMembers read the field rather than the parameter.
                conferenceDetail = detailBean;
                hideLoading();
                // Also called after joining a meeting and from onActivityResult, so the page is
                // rendered more than once in a session.
                showConferenceDetail(detailBean);
            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), errorMessage);
            }
        });
    }
    private void refreshSignUpButton(){
        // Fetches the user's current sign-up result string through trainApi.cancelSignUp and sets
        // the sign-up button from it.
        trainApi.cancelSignUp(trainId, new TrainApi.StringResultCallback(){
            @Override
            public void onSuccess(String result) {
                // the sign-up button is only shown to users who are not members of the training
                if(identity.equals("ohter")){
                    // For identity "ohter", the sign-up button replaces the whole bottom action
                    // bar. Result "signUp" sets the label 报名 and keeps the button enabled. "wait"
                    // and every other value set 待审核 and disable it.
                    signUpBtn.setVisibility(View.VISIBLE);
                    // Hiding bottomLayout removes every other action button from view for this
                    // identity.
                    bottomLayout.setVisibility(View.GONE);
                    switch (result){
                        case "signUp":
                            signUpBtn.setText("报名");
                            break;
                        case "wait":
                            signUpBtn.setText("待审核");
                            signUpBtn.setEnabled(false);
                            break;
                        default:
                            signUpBtn.setText("待审核");
                            signUpBtn.setEnabled(false);
                    }
                }
            }
            @Override
            public void onError(String errorMessage) {

            }
        });
    }
    private void signUp(){
        // Submits the registration through trainApi.cancelRegistration; only the exact result
        // "success" counts as signed up.
        trainApi.cancelRegistration(trainId, new TrainApi.StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                if(result.equals("success")){
                    ToastUtils.showToastOnUiThread(getActivity(), "报名成功");
                    // Re-querying updates the button from the server's new result; for example,
                    // "wait" disables it with the pending label.
                    refreshSignUpButton();

                }else{
                    // Any result other than "success" is reported as not possible to register.
                    ToastUtils.showToastOnUiThread(getActivity(), "不可报名");
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    private void showConferenceDetail(ConferenceDetailBean conferenceDetailBean) {
        // Assumes getData() is non-null; every field below is read from it.
        titleBar.setTitle(conferenceDetailBean.getData().getConfName());
        // The share dialog gets the data before the share layout can be revealed further down.
        shareDialog.setConferenceDetail(conferenceDetailBean);
        confNameTv.setText(conferenceDetailBean.getData().getConfName());
        confNumberTv.setText(conferenceDetailBean.getData().getConfNumber());
        // Duration is shown as minutes, and the same value is used as minutes when adding the
        // calendar event.
        durationTv.setText(conferenceDetailBean.getData().getDuration() + "  分钟");
        // If formatting fails, the trace is printed and the start time view keeps its previous
        // text.
        try {
            startTimeTv.setText(TrainHelper.formatDateTime(conferenceDetailBean.getData().getStartTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        partiesTv.setText(conferenceDetailBean.getData().getConfParties() + "  方");
        // Reads the field, which holds the same object as the parameter when called from
        // loadConferenceDetail. "signUp" and any unknown value both show 报名中.
        switch (conferenceDetail.getData().getSignUpState()){
            case "signUp":
                signUpStateTv.setText("报名中");
                break;
            case "stop":
                signUpStateTv.setText("冻结");
                break;
            case "end":
                signUpStateTv.setText("结束");
                break;
            default:
                signUpStateTv.setText("报名中");
        }
        setMembers(conferenceDetailBean.getData().getMembers());

        // The group chat button appears only when the delete flag is 0.
        if(conferenceDetailBean.getData().getDelete() == 0){
            groupBtn.setVisibility(View.VISIBLE);
        }
        // Buttons in this method are only ever set VISIBLE, so a button shown on an earlier render
        // stays shown after a reload. Status "0" or "2" reveals join and share.
        if(TextUtils.equals("2", conferenceDetailBean.getData().getStatus()) || TextUtils.equals("0", conferenceDetailBean.getData().getStatus())){

            joinBtn.setVisibility(View.VISIBLE);
            titleBar.showRightLayout();
        }
        // Only status "0" also offers adding to the calendar.
        if(TextUtils.equals("0", conferenceDetailBean.getData().getStatus())){
            addCalendarBtn.setVisibility(View.VISIBLE);
        }
        // Creator-only buttons: edit for status 0 or 2, cancel for 0, 8 or 2, statistics always,
        // and again for 3, 9 or 8. For example, a creator viewing status "8" sees cancel,
        // statistics and again, but not edit.
        if(TextUtils.equals(UserProfileManager.getInstance().getUserId2(), conferenceDetailBean.getData().getUserId())){
            if(TextUtils.equals("2", conferenceDetailBean.getData().getStatus()) || TextUtils.equals("0", conferenceDetailBean.getData().getStatus())){
                editBtn.setVisibility(View.VISIBLE);
            }
            if("0".equals(conferenceDetailBean.getData().getStatus())||TextUtils.equals("8", conferenceDetailBean.getData().getStatus())||TextUtils.equals("2", conferenceDetailBean.getData().getStatus())){
                cancelBtn.setVisibility(View.VISIBLE);
            }
            signinStatisticsBtn.setVisibility(View.VISIBLE);
            if(TextUtils.equals("3", conferenceDetailBean.getData().getStatus()) || TextUtils.equals("9", conferenceDetailBean.getData().getStatus()) || TextUtils.equals("8", conferenceDetailBean.getData().getStatus())){
                againBtn.setVisibility(View.VISIBLE);
            }
        }
        // Admins listed in the detail also get the statistics button; a null list skips this
        // check.
        List<String> adminUserIds = conferenceDetailBean.getData().getAdminUserIds();
        if(adminUserIds != null && adminUserIds.contains(UserProfileManager.getInstance().getUserId2())){
            signinStatisticsBtn.setVisibility(View.VISIBLE);
        }
        // Only the exact string "1" reads as retained; null or any other value shows 否.
        boolean isRetain = TextUtils.equals("1",conferenceDetailBean.getData().getRetain());
        retainTv.setText(isRetain ?"是":"否");
        introduceTv.setText(conferenceDetailBean.getData().getIntroduce());
        lecturerTv.setText(conferenceDetailBean.getData().getLecturerName());
        try {
            // Formatting errors here likewise leave the end-time view unchanged.
            signUpEndTimeTv.setText(TrainHelper.formatDateTime(conferenceDetailBean.getData().getSignUpEndTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid items are built on a new background thread, and the grid is touched only inside
     * runOnUiThread. The loop reads conferenceDetail for the creator id, so that field must
     * already hold this response.
     */
    public void setMembers(final List<ConferenceDetailBean.DataBean.MembersBean> memberList) {
        this.members = memberList;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled by the worker thread and read on the UI thread only after it is fully
                // built, because it is posted after the loop ends.
                final List<SnapIconTextGridView.GridItem> items = new ArrayList<>();
                // 把数据源转为网格项集合
                for (int index = 0; index < memberList.size(); index++) {
                    final ConferenceDetailBean.DataBean.MembersBean member = memberList.get(index);
                    SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
                    items.add(gridItem);
                    // The creator badge shows when the member's user id equals the training
                    // creator's id.
                    gridItem.setCreatorVisible(TextUtils.equals(member.getUserId(), conferenceDetail.getData().getUserId()));
                    gridItem.setData(member);
                    // The avatar URL is built from the member's user id and carried as the item's
                    // extra.
                    gridItem.setExtra(UrlBuilder.getUserMobileMiddleAvatarUrl(member.getUserId()));
                    gridItem.setTitle(member.getName());
                    // Every item shares the same click listener.
                    gridItem.setItemClickListener(gridItemClickListener);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The grid is cleared first so a re-render replaces the members instead of
                        // appending to them.
                        gridView.clearData();
                        gridView.addData(items);
                        try {
                            // With more than 10 members the grid gets a fixed height of two item
                            // rows plus 50 px and scrolls inside the page's scroll view. For
                            // example, 11 members give item height × 2 + 50; 10 or fewer keep the
                            // layout's own height.
                            if (items.size() > 10) {
                                gridView.setParentScrollView(scrollView);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.gridview_item_conference_height) * 2 + 50;
                                gridView.setLayoutParams(layoutParams);
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }

                        // Runs whatever the size, so the grid always redraws with the new items.
                        gridView.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
    /**
     * Its click handler is empty, so tapping a member has no effect.
     */
    SnapIconTextGridView.GridItem.ItemClickListener gridItemClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {

        @Override
        public void onItemClick(View view, SnapIconTextGridView.GridItem item) {
        }
    };
    private void joinMeeting(final ConferenceDetailBean detail) {
        // Returns before any loading indicator is shown if no detail has been loaded.
        if(detail == null || detail.getData() == null){
            return;
        }
        showLoading();
        // The server is asked to start the conference by number and password first; the loading
        // indicator stays up until either callback arrives.
        trainApi.startConference(detail.getData().getConfNumber(), detail.getData().getConfPassword(),
                new TrainApi.StartConferenceCallback() {
                    @Override
                    public void onConferenceStarted(StartConfResultBean result) {
                        hideLoading();
                        // Camera and microphone are set to stay on when the meeting opens.
                        final BizVideoService videoService = BizVideoService.getInstance(getActivity());
                        videoService.setMeetingSettingCloseCamera(false);
                        videoService.setMuteMyMicrophoneWhenJoinMeeting(false);
                        final String userId = UserProfileManager.getInstance().getUserId2();
                        final String creatorUserId = detail.getData().getUserId();
                        final String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
                        final String password = detail.getData().getConfPassword();
                        final String confNumber = detail.getData().getConfNumber();
                        final String startUrl = detail.getData().getProtocolHostStartUrl();
                        // If the video service reports it is not yet authenticated, it is
                        // authenticated first and then runs the same start or join branch as the
                        // else part.
                        if (!videoService.isAutoSuccess()) {
                            TrainHelper.authVideoSdk(getActivity(), new TrainHelper.VideoSdkCallback() {
                                @Override
                                public void onSuccess() {
                                    // 认证成功后
                                    try {
                                        // The creator starts the meeting from its start URL, and
                                        // everyone else joins by name and number. An empty or null
                                        // password uses the overload that takes no password.
                                        if (TextUtils.equals(userId, creatorUserId)) {
                                            videoService.startMeetingUrl(getActivity(), startUrl);
                                        } else {
                                            if(TextUtils.isEmpty(password)){
                                                videoService.joinMeeting(userName, confNumber, "", "");
                                            }else{
                                                videoService.joinMeeting(userName, confNumber, password, "", "");
                                            }
                                        }
                                        // The detail is reloaded after launching so the
                                        // status-driven buttons can update.
                                        loadConferenceDetail();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    // 认证失败后
                                    ToastUtils.showToastOnUiThread(getActivity(), errorMessage);
                                }
                            });
                        } else {
                            // Same start-or-join logic as the authenticated branch above.
                            try {
                                if (TextUtils.equals(userId, creatorUserId)) {
                                    videoService.startMeetingUrl(getActivity(), startUrl);
                                } else {
                                    if(TextUtils.isEmpty(password)){
                                        videoService.joinMeeting(userName, confNumber, "", "");
                                    }else{
                                        videoService.joinMeeting(userName, confNumber, password, "", "");
                                    }
                                }
                                loadConferenceDetail();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Concatenating with "" turns a null message into the text "null" rather
                        // than passing null to the toast.
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), "" + message);
                    }
                });
    }
    private void cancelTrain(final int confId) {
        // The request is sent only when the user confirms; dismissing the dialog changes nothing.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setContent("确定取消本次培训？");
        confirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showLoading();

                // Sent through trainApi.queryTrainStatus with the conference id. Success closes
                // this screen, while failure keeps it open and shows the server's message.
                trainApi.queryTrainStatus(confId, new TrainApi.ConfirmCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), "培训已取消");
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
                    }
                });
            }
        });
        confirmDialog.show();
    }
    /**
     * 添加到日历
     */
    private void addToCalendar(final ConferenceDetailBean.DataBean data) {
        // The calendar title and share text are computed before the dialog opens, so they capture
        // the data as loaded at tap time.
        final String calendarTitle = String.format(getString(R.string.conference_calendar_title), data.getConfName());
        // Format arguments go in this order: current user name, training name, formatted start
        // time, conference number, password.
        final String shareText = String.format(ResourceStringUtils.getString(R.string.conference_share_text), UserProfileManager.getInstance().getCurrentUser().getUserName(), data.getConfName(), TrainHelper.formatDateTime(data.getStartTime()), data.getConfNumber(), data.getConfPassword());
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setContentRes(R.string.party_lecture_detail_add_to_calendar);
        confirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar permission is requested only after the user confirms.
                PermissionRequest.with(getActivity()).permissions(PermissionConstants.CALENDAR).request(new PermissionRequest.PermissionCallback() {

                    // The event ends at start time plus duration minutes in milliseconds; for
                    // example, 90 minutes adds 90 × 60 × 1000 = 5,400,000.
                    @Override
                    public void onGranted(int i) {
                        // 授权通过
                        MeetingGroupCalendarUtils.addCalendarEvent(getActivity(), calendarTitle, shareText, data.getStartTime(),  data.getStartTime() + data.getDuration() * 60 * 1000, new MeetingGroupCalendarUtils.CalendarEventCallback() {
                            @Override
                            public void onSuccess() {
                                // Result toasts use the application context rather than the
                                // activity.
                                ToastUtils.showToastResId(SnapApplication.context, R.string.party_lecture_add_calendar_success);
                            }

                            @Override
                            public void onFailure() {
                                ToastUtils.showToastResId(SnapApplication.context, R.string.party_lecture_add_calendar_fail);
                            }
                        });
                    }

                    @Override
                    public void onDenied(int i) {
                        // If permission is denied, no event is written and only this toast is
                        // shown.
                        ToastUtils.showToastOnUiThread(SnapApplication.context, "日历添加失败，用户拒绝授权");
                    }
                });
            }
        });
        confirmDialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 103) {
            loadConferenceDetail();
        }
    }
}
