/*
 * Shows one meeting of a meeting group and the actions around it. onCreate binds views, wires
 * pull-to-refresh and the back button, reads team and discussion ids from the intent and asks a
 * MeetingDetailPresenter to load the detail. The presenter answers through the
 * MeetingGroupDetailView methods, chiefly showMeetingDetail, which caches the meeting id, creator,
 * directory ids, start time and state in fields. The public View-taking handlers read those fields
 * later to open read receipts, sign-ins, files, the QR code, a leave chat or a conference. UI
 * events record a live channel and reload after an image upload, and meeting state "1" or "2" adds
 * or removes a calendar entry.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.permission.runtime.request.PermissionConstants;
import com.permission.runtime.request.PermissionRequest;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamMeetingReadActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.meetinggroup.MeetingGroupCalendarUtils;
import com.neusoft.snap.meetinggroup.MeetingGroupQrcodeActivity;
import com.neusoft.snap.meetinggroup.view.MeetingGroupDetailView;
import com.neusoft.snap.meetinggroup.meetingsign.MeetingSignMembersActivity;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.NoScrollGridView;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrContentChecker;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.neusoft.snap.views.ptr.PtrHandler2;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 会议群会议详情
 */

public class MeetingGroupMeetingDetailActivity extends SnapBaseMvpActivity implements MeetingGroupDetailView {

    private SnapTitleBar titleBar;
    private TextView meetingNameView; //会议名称
    private TextView creatorHintView; //创建者
    private TextView meetingDateView; //修改时间
    private TextView meetingPlaceView; //会议时间和地点
    private TextView meetingContentView; //会议内容
    private TextView readedStatusView; //会议已读回执
    private TextView signedStatusView; //会议签到人数
    private TextView videoMeetingTextView;//加入视频会议
    private TextView voiceMeetingTextView;//加入语音会议
    private NoScrollListView fileListView; //附件列表
    private NoScrollGridView picGridView; //图片列表
    private RelativeLayout readedLayout; //会议已读回执布局
    private RelativeLayout signedLayout; //会议签到人数布局
    private RelativeLayout qrcodeLayout; //二维码布局
    private RelativeLayout leaveMembersLayout; //请假人数布局
    private String meetingId;
    private String creatorId;
    private DisplayImageOptions imageOptions;  // 头像采用独立的图片显示Options
    private TextView leaveMembersStatusView;
    private RelativeLayout askLeaveLayout; //请假布局
    private TextView askLeaveTipView;
    private ImageView meetingStateIcon ;
    private CircleImageView adminIcon;//会议发起者头像
    private PtrFrameLayout refreshLayout;  //控制刷新

    /**
     * Set from the member name count when read receipts are present; the signed and leave texts
     * and the sign-in page reuse it.
     */
    private int allMemberCount;

    /**
     * Delegates to newPresenter; the presenter field is cast to MeetingDetailPresenter throughout
     * this class, so the two must stay in step.
     */
    @Override
    public BasePresenter createPresenter(){
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_group_meet_detail);

        // Views must be bound before initListener attaches to refreshLayout and titleBar, and
        // loadData runs last because its load ends in showMeetingDetail, which writes to those
        // views and uses imageOptions.
        initView();
        initListener();
        loadData(savedInstanceState);
    }

    public void initView() {
        this.titleBar = (SnapTitleBar) findViewById(R.id.meeting_detail_title_bar);
        this.meetingNameView = (TextView) findViewById(R.id.meeting_detail_meeting_name);
        this.creatorHintView = (TextView) findViewById(R.id.meeting_detail_meeting_creator_hint);
        this.meetingDateView = (TextView) findViewById(R.id.meeting_detail_meeting_date);
        this.meetingPlaceView = (TextView) findViewById(R.id.meeting_detail_meeting_place);
        this.meetingContentView = (TextView) findViewById(R.id.meeting_detail_meeting_content);
        this.readedStatusView = (TextView) findViewById(R.id.meeting_detail_meeting_readed_status);
        this.signedStatusView = (TextView) findViewById(R.id.meeting_detail_meeting_signed_status);
        this.videoMeetingTextView = (TextView)findViewById(R.id.meeting_detail_meeting_send_video_textview);
        this.voiceMeetingTextView = (TextView)findViewById(R.id.meeting_detail_meeting_send_voice_textview);
        this.fileListView = (NoScrollListView) findViewById(R.id.meeting_detail_file_list);
        this.picGridView =(NoScrollGridView) findViewById(R.id.meeting_detail_pic_list);
        this.readedLayout = (RelativeLayout) findViewById(R.id.meeting_detail_meeting_readed_layout);
        this.signedLayout = (RelativeLayout) findViewById(R.id.meeting_detail_meeting_signed_layout);
        this.qrcodeLayout = (RelativeLayout) findViewById(R.id.meeting_detail_meeting_qrcode_layout);
        meetingStateIcon = (ImageView)findViewById(R.id.meeting_detail_meeting_state);
        leaveMembersLayout = (RelativeLayout) findViewById(R.id.meeting_detail_leave_members_layout);
        leaveMembersStatusView = (TextView) findViewById(R.id.meeting_detail_leave_members_status);
        askLeaveLayout = (RelativeLayout) findViewById(R.id.meeting_detail_ask_leave_layout);
        askLeaveTipView = (TextView)findViewById(R.id.ask_leave_layout_tip_tv1);
        adminIcon = (CircleImageView) findViewById(R.id.meeting_leave_admin_icon);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.meeting_detail_refresh_layout);

        // load new style header
        PtrDefaultView header = new PtrDefaultView(getActivity());
        // The same header is both shown and registered as a UI handler of the layout, then styled.
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.initHeaderStyle();

    }

    public void initListener() {

        // A pull reloads with the flag true, while the first load and the reload after an upload
        // pass false.
        refreshLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ((MeetingDetailPresenter) presenter).loadDetail(discussId, true);
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrContentChecker.canPullDown(frame, content, header);
            }
        });

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MeetingDetailPresenter)presenter).goBack();
            }
        });

    }

    /**
     * getStringExtra gives null for an absent extra, so teamId loses its "" default and discussId
     * stays null when the caller omits them.
     */
    public void loadData(Bundle savedInstanceState) {
        Intent intent = getIntent();

        this.teamId = intent.getStringExtra("TEAM_TEAM_ID");
        this.discussId = intent.getStringExtra("TEAM_DISCUSS_ID");

        // Used only for the creator's avatar in the leave note: the default person icon covers
        // empty, failed and pending loads, and RGB_565 uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ((MeetingDetailPresenter)presenter).loadDetail(discussId, false);
    }

    /**
     * 创建Presenter
     */
    public MeetingDetailPresenter newPresenter() {
        return new MeetingDetailPresenter();
    }

    /**
     * 显示Loading
     */
    @Override
    public void showLoadingState(boolean isLoadingMore) {
        // A pull refresh passes true, so the full-screen loading is skipped and only the pull
        // header shows progress.
        if (!isLoadingMore) {
            showLoading();
        }
    }

    /**
     * 隐藏Loading
     */
    @Override
    public void hideLoadingState(boolean isLoadingMore) {
        if (!isLoadingMore) {
            hideLoading();
        }
    }

    @Override
    public void onBackClicked() {
        back();
    }

    /**
     * 显示Toast
     */
    @Override
    public void showToast(String info) {
        // Uses the application context and a UI-thread helper, so the call does not depend on this
        // activity or the calling thread.
        ToastUtils.showToastOnUiThread(SnapApplication.context, info);
    }

    /**
     * 附件列表
     */
    @Override
    public void setFileAdapter(MeetingDetailFileAdapter adapter) {
        if (fileListView != null) {
            fileListView.setAdapter(adapter);
        }
    }

    /**
     * 图片列表
     */
    @Override
    public void setPicAdapter(MeetingDetailAdapter adapter) {
        if (picGridView != null) {
            picGridView.setAdapter(adapter);
        }
    }

    /**
     * The fields below are written by showMeetingDetail or handleMeetingState and read by the
     * click handlers.
     */
    private String videoConferenceId;
    private String voiceConferenceId;
    private String discussId;
    /**
     * Directory ids from the detail: fileDirId is opened by moreFile; imageDirId is opened by
     * gotoMorePicPage and receives picked images in onActivityResult.
     */
    private int fileDirId;
    private int imageDirId;

    private String creatorUserId;
    private String creatorUserName;
    private String meetingSwitchNow;

    /**
     * 设置各控件数据
     */
    @Override
    public void showMeetingDetail(MeetingDetailBodyInfo info) {

        // Cached first because the handlers and calendar logic below read these fields, not the
        // info object.
        this.creatorId = info.getUserId();
        this.fileDirId = info.getDirId();
        this.imageDirId = info.getImageDir();
        this.meetingId = info.getMeetingId();
        this.meetingSwitchNow = info.getMeetingSwitchNow();

        // 会议标题
        final String meetingName = info.getMeetingName();
        // 会议内容
        final String content = info.getContentDisplay();
        meetingNameView.setText(meetingName);
        // 创建者
        creatorHintView.setText(info.getUserName());
        meetingDateView.setText(DateUtils.formatMillis(info.getModifyTime(),
                "MM-dd HH:mm"));


        // Kept in a field because addMeetingToCalendar tests mStartTime rather than its own
        // argument.
        mStartTime =info.getTime();
        // 会议日期/地点
        String tmStr =  DateUtils.formatMillis(mStartTime, "MM-dd HH:mm");
        // The place template gets two values, the start time as "MM-dd HH:mm" and the place.
        String dateTimeCon = String.format(getString(R.string.meeting_group_detail_place_tip),
                tmStr, info.getPlace());
        meetingPlaceView.setText(dateTimeCon);
        // 会议内容
        meetingContentView.setText(content);
        // The receipt line needs both arrays, but the total comes from the member names; e.g. 10
        // names and 4 readers fill meet_has_read with "10" and "4".
        if (info.getReadedMembers() != null && info.getMembers() != null) {
            allMemberCount = info.getMemberNames().length;
            // 会议回执
            String readTip = getResources().getString(R.string.meet_has_read, String.valueOf(allMemberCount), String.valueOf(info.getReadedMembers().length));
            readedStatusView.setText(Html.fromHtml(readTip));
        } else {
            readedLayout.setVisibility(View.GONE);
        }
        // Shown first and hidden again below when there is no signed array, so a refresh can bring
        // it back.
        signedLayout.setVisibility(View.VISIBLE);
        if (info.getSignedMemebers() != null) {
            // Uses allMemberCount from this call only when the read branch ran; otherwise it keeps
            // the previous value, which is 0 on the first load.
            signedMemberCount = info.getSignedMemebers().length;
            //签到回执
            String signedTip = getResources().getString(R.string.meeting_has_signed, String.valueOf(allMemberCount), String.valueOf(signedMemberCount));
            signedStatusView.setText(Html.fromHtml(signedTip));
        } else {
            signedLayout.setVisibility(View.GONE);
        }

        // The leave line appears only for a non-empty array; e.g. 10 members and 2 leaves give
        // "10" and "2".
        if (info.getLeavedMembers() != null && info.getLeavedMembers().length > 0) {
            int leaveMemberCount = info.getLeavedMembers().length;
            String leaveTip = getResources().getString(R.string.meet_has_asked_for_leave, String.valueOf(allMemberCount), String.valueOf(leaveMemberCount));
            leaveMembersStatusView.setText(Html.fromHtml(leaveTip));
            leaveMembersLayout.setVisibility(View.VISIBLE);
        } else {
            leaveMembersLayout.setVisibility(View.GONE);
        }

        // Only the meeting's creator sees the QR sign-in entry.
        if (TextUtils.equals(creatorId, UserProfileManager.getInstance().getUserId2())) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }


        videoConferenceId = info.getVideoConferenceId();
        voiceConferenceId = info.getVoiceConferenceId();
        // The join labels are only ever set, never reset, so a label set by an earlier load or
        // event stays.
        if(!TextUtils.isEmpty(voiceConferenceId)){
            voiceMeetingTextView.setText(getString(R.string.team_meeting_join_voice_meeting));
        }
        if(!TextUtils.isEmpty(videoConferenceId)){
            videoMeetingTextView.setText(getString(R.string.team_meeting_join_video_meeting));
        }

        creatorUserId = info.getUserId();
        creatorUserName = info.getUserName();
        // For state "1", a viewer who is not the creator gets a leave note naming the creator and
        // showing their avatar.
        if (TextUtils.equals("1", meetingSwitchNow) && !TextUtils.equals(UserProfileManager.getInstance().getUserId2(), creatorUserId)) {
            String askTipText = String.format(getString(R.string.meeting_detail_ask_for_leave_tip),
                    creatorUserName);
            askLeaveTipView.setText(askTipText);//请假条显示用户名
            String iconUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(creatorUserId);
            ImageLoader.getInstance().displayImage(iconUrl, adminIcon, imageOptions);
            askLeaveLayout.setVisibility(View.VISIBLE);
        } else {
            askLeaveLayout.setVisibility(View.GONE);
        }

        // State "2" shows the ended badge; other states leave the icon's visibility as the layout
        // or an earlier load set it.
        if(TextUtils.equals("2",meetingSwitchNow)){
            meetingStateIcon.setVisibility(View.VISIBLE);
            meetingStateIcon.setBackgroundResource(R.drawable.team_meet_detail_end);
        }

        // State "2" asks for calendar permission and deletes the event matched by meeting name,
        // and a denial does nothing. State "1" offers to add it instead, and this runs again on
        // every load.
        if (TextUtils.equals("2", meetingSwitchNow)) {
            PermissionRequest.with(getActivity())
                    .permission(PermissionConstants.CALENDAR)
                    .request(new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onGranted(int authorized) {
                            MeetingGroupCalendarUtils.deleteCalendarEvent(getActivity(), meetingName);
                        }

                        @Override
                        public void onDenied(int unauthorized) {

                        }
                    });
        } else {
            if (TextUtils.equals("1", meetingSwitchNow)) {
                addMeetingToCalendar(meetingName, content, mStartTime);
            }
        }
    }

    /**
     * 取消半圆刷新状态
     */
    @Override
    public void stopRefresh() {
        if (refreshLayout != null) {
            // Ends the pull header animation; the presenter calls this after a load.
            refreshLayout.refreshComplete();
        }
    }

    /**
     * 进入已读回执页面
     */
    public void gotoReadedDetailPage(View view) {
        Intent intent = new Intent(this, TeamMeetingReadActivity.class);
        // The meeting id, not teamId, goes under this key, and the title is passed only when the
        // receipt text is non-empty.
        intent.putExtra("TEAM_TEAM_ID", meetingId);
        if (readedStatusView != null && !readedStatusView.getText().toString().isEmpty()) {
            intent.putExtra("title_bar_title", readedStatusView.getText().toString());
        }
        intent.putExtra("meeting_state", meetingSwitchNow); // 会议状态

        intent.putExtra("creatorId", creatorUserId);
        startActivity(intent);
    }

    private int signedMemberCount;
    /**
     * Passes the counts cached by the last showMeetingDetail.
     */
    public void gotoSignedDetailPage(View view) {
        Intent intent = new Intent(this, MeetingSignMembersActivity.class);
        intent.putExtra("TEAM_TEAM_ID", meetingId);
        intent.putExtra("all_members", allMemberCount);
        intent.putExtra("signed_members", signedMemberCount);
        startActivity(intent);
    }

    public String teamId="";

    /**
     * 加入语音会议
     */
    public void sendVoiceMeeting(View view){
        // If handleMeetingState has recorded a live channel, this joins it; otherwise it opens the
        // teleconference screen for this meeting and team as a voice call.
        if(!TextUtils.isEmpty(channelId)){
            joinChannel("voice");
        }else{
            Intent i  = new Intent();
            i.setClass(getActivity(), TeleconfrenceActivity.class);
            i.putExtra("type","voice");
            i.putExtra("meetingId",meetingId);
            i.putExtra("teamId",teamId);
            i.putExtra("tag","1");
            startActivity(i);
        }
    }


    /**
     * 加入视频会议
     */
    public void sendVideoMeeting(View view){
        // Same as the voice handler, but a new conference is opened with type "video".
        if(!TextUtils.isEmpty(channelId)){
            joinChannel("video");
        }else{
            Intent i  = new Intent();
            i.setClass(getActivity(), TeleconfrenceActivity.class);
            i.putExtra("type","video");
            i.putExtra("meetingId",meetingId);
            i.putExtra("teamId",teamId);
            i.putExtra("tag","1");
            startActivity(i);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. REQUEST_IMAGE is the image picker result,
        // read from the OUTPUT_LIST extra.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 选择图片
        if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            if (data == null) {
                return;
            }
            final ArrayList<String> imagePathList = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);
            if (imagePathList == null || imagePathList.size() <= 0) {
                return;
            }
            for (String imagePath : imagePathList) {
                if (TextUtils.isEmpty(imagePath)) {
                    continue;
                }
                RequestParams params = new RequestParams();
                File in = new File(imagePath);
                params.put("pathId", String.valueOf(imageDirId));
                try {
                    params.put("mfiles", in);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
                params.put("groupId", this.teamId);
                UploadTaskVO uploadVO = new UploadTaskVO(this.teamId,
                        "groupMeeting", UrlBuilder.getSimpleUploadMirrorUrl(), params,
                        imagePath,
                        in.getName(), String.valueOf(this.imageDirId));
                // Initialised before each addTask.
                UploadManager.init();
                UploadManager.addTask(uploadVO);
                // 插入未上传图片到DB
                SnapDBManager.getInstance(SnapApplication.getInstance()).insertUploadTask(uploadVO);
            }
        }
    }

    /**
     * 查看更多附件
     */
    public void moreFile(View view) {

        // Opens the attachment directory read-only: uploads and new folders are both turned off.
        Intent intent = new Intent(getActivity(), GroupFileActivity.class);
        intent.putExtra(PanHelper.CREATOR_ID, creatorId);
        intent.putExtra(PanHelper.GROUP_ID, this.teamId);
        intent.putExtra(PanHelper.MESSAGE_TYPE, "group");

        intent.putExtra(PanHelper.CURRENT_PATH_ID, String.valueOf(fileDirId));
        intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.team_group_file));
        intent.putExtra("can_upload_file", false);
        intent.putExtra("can_create_file_dir", false);
        getActivity().startActivity(intent);
    }

    /**
     * 查看更多图片
     */
    public void gotoMorePicPage(View view) {
        // Opens the image directory; unlike moreFile it sets only can_create_file_dir and leaves
        // can_upload_file unset.
        Intent intent = new Intent(getActivity(), GroupFileActivity.class);
        intent.putExtra(PanHelper.CREATOR_ID, creatorId);
        intent.putExtra(PanHelper.GROUP_ID, this.teamId);
        intent.putExtra(PanHelper.MESSAGE_TYPE, "group");
        intent.putExtra(PanHelper.CURRENT_PATH_ID, String.valueOf(imageDirId));
        intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.meeting_detail_image_tip));
        intent.putExtra("can_create_file_dir", false);
        getActivity().startActivity(intent);
    }

    private String channelId;
    private String channelType;

    /**
     * 加入会话
     */
    private void joinChannel(String type){
        // A no-op until an event has supplied both a channel id and a type.
        if(TextUtils.isEmpty(channelId)|| TextUtils.isEmpty(channelType)){
            return;
        }
        final Intent channelIntent =  new Intent(getActivity(), ChannelActivity.class);
        channelIntent.putExtra("EXTRA_VENDOR_KEY", DisplayUtils.getVendorKey(getActivity(),
                "YOUR_AGORA_VENDOR_KEY"));
        channelIntent.putExtra("EXTRA_CHANNEL_ID", channelId);
        channelIntent.putExtra("media_meeting_entry", true);
        channelIntent.putExtra("type",channelType);
        // The calling type depends on channelType: "video" gives 256 and any other type gives 257.
        if(channelType.equals("video")){
            channelIntent.putExtra("EXTRA_CALLING_TYPE", 256);
        }else{
            channelIntent.putExtra("EXTRA_CALLING_TYPE", 257);
        }
        // If a ChannelActivity is already on top, this screen finishes and the start waits 2000
        // ms; it then goes through the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // because it is not an activity.
        if(ActivityCollector.getInstance().getTopActivity().getClass().equals(ChannelActivity.class)){
            finish();
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    channelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(channelIntent);
                }
            };
            handler.postDelayed(runnable, 2 * 1000L);

        }else{
            startActivity(channelIntent);
        }

    }

    @UIEventHandler( UIEventType.RefreshMeetingState)
    public void handleMeetingState(UIEvent event){
        // Both values are stored even when empty, and joinChannel checks them again. Only a
        // matching non-empty pair relabels the video or voice entry.
        channelType = event.getString("type");
        channelId = event.getString("id");
        if(!TextUtils.isEmpty(channelType)&&!TextUtils.isEmpty(channelId)&&TextUtils.equals("video",channelType)){
            videoMeetingTextView.setText(getText(R.string.team_meeting_join_video_meeting));
        }
        if(!TextUtils.isEmpty(channelType)&&!TextUtils.isEmpty(channelId)&&TextUtils.equals("voice",channelType)){
            voiceMeetingTextView.setText(getString(R.string.team_meeting_join_voice_meeting));
        }
    }

    /**
     * 进入二维码签到页面
     */
    public void gotoSignQrcodePage(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MeetingGroupQrcodeActivity.class);
        intent.putExtra("id", meetingId);
        intent.putExtra("type", "meeting");
        getActivity().startActivity(intent);
    }

    @UIEventHandler( UIEventType.UploadImageSuccess)
    public void eventOnUploadImageSuccess(UIEvent event) {
        ((MeetingDetailPresenter) presenter).loadDetail(discussId, false);
    }

    /**
     * 去提请假
     */

    public void gotoAskLeavePage(View view){
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChatActivity.class);
        intent.putExtra("name", creatorUserName);
        intent.putExtra("userId", creatorUserId);
        // The chat target and type are set as static IM state before the chat opens, so the chat
        // with the creator starts from them.
        ImHelper.chatTarget = creatorUserId;
        ImHelper.chatType = "user";
        startActivity(intent);
    }

    private long mStartTime;
    // 未询问过、会议未结束且尚未开始时，询问是否加入日历
    public void addMeetingToCalendar(String title, String content, long startUnixTimeMillis) {
        // The dialog appears only if this discussion was not asked before, the meeting has not
        // ended and the start is not past; e.g. a start one hour ahead shows it, one minute ago
        // does not.
        if (!AppPreferences.getInstance().getFlag(discussId) && !TextUtils.equals("2", meetingSwitchNow) && mStartTime >= System.currentTimeMillis()) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(R.string.party_lecture_detail_add_to_calendar);
            dialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionRequest.with(getActivity())
                            .permission(PermissionConstants.CALENDAR)
                            .request(new PermissionRequest.PermissionCallback() {
                                @Override
                                public void onGranted(int authorized) {
                                    // The end time passed to the calendar helper is 0.
                                    long endTimeMillis = 0L;
                                    MeetingGroupCalendarUtils.addCalendarEvent(getActivity(), title,
                                            content, startUnixTimeMillis, endTimeMillis,
                                            new MeetingGroupCalendarUtils.CalendarEventCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    // The flag is set only after a successful add.
                                                    // Failure or a denied permission leaves it unset, so
                                                    // the offer comes back on the next load.
                                                    AppPreferences.getInstance().setFlag(discussId);
                                                    ToastUtils.showToastResId(SnapApplication.context, R.string.party_lecture_add_calendar_success);
                                                }

                                                @Override
                                                public void onFailure() {
                                                    ToastUtils.showToastResId(SnapApplication.context, R.string.party_lecture_add_calendar_fail);
                                                }
                                            });
                                }

                                @Override
                                public void onDenied(int unauthorized) {

                                }
                            });
                }
            });
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling also sets the flag, so the offer is not repeated for this
                    // discussion.
                    AppPreferences.getInstance().setFlag(discussId);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adminIcon!=null){
            // Clears the avatar's background and drops the reference after the base teardown.
            adminIcon.setBackground(null);
            adminIcon = null;
        }

    }

    /**
     * 获得Activity
     */
    @Override
    public Activity getHostActivity() {
        // The activity is its own host for the presenter.
        return this;
    }
}
