/*
 * Shows and edits one group chat's profile: avatar, name, introduction, creator, member grid, QR
 * code, notification switch, admin-only toggles and dismissal. onCreate binds views and listeners,
 * then initData reads the group id and origin flag from the intent, records the chat service type
 * and requests the group details. bindTeamInfo copies the server response into the teamInfo field
 * and the views. Every later edit checks isReadOnly against that field, so before the response
 * arrives the screen behaves as read-only. Edits run through HTTP calls whose callbacks update the
 * local flags only when the server answers with code "0".
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.UnScrollGridView;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapters.TeamMemberAdapter;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.account.QRCodeActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.reponse.TeamInfoResponse;
import com.neusoft.snap.reponse.team.inner.TeamInfo;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.train.bean.SignUpInfoBean;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ImagePicker;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AvatarPickDialog;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群（讨论组）资料
 */
public class TeamInfoActivity extends TeamBaseActivity implements View.OnClickListener,
                                                      ImagePicker.ImagePickListener {

    /**
     * Shared image loader instance used to fetch the group avatar and the creator avatar by URL.
     */
    private ImageLoader        imageLoader = ImageLoader.getInstance();
    private SnapTitleBar       titleBar;
    private View               photoLayout;
    private LinearLayout       picLayout;
    private ImageView          picImage, picArrow;
    private LinearLayout       nameLayout;
    private TextView           nameText;
    private ImageView          nameArrow;
    private LinearLayout       introduceLayout;
    private TextView           introduceText;
    private ImageView          introduceArrow;
    private LinearLayout       qrCodeLayout, taskLayout;
    private TextView           taskText;
    private TextView           clearChatText;
    private ImageView          leaderImage;
    private TextView           leaderNameText, memberNumText;
    private LinearLayout       memberLayout;
    private LinearLayout       signUpLayout;
    private LinearLayout       noticeLayout;
    private UnScrollGridView   memberGrid;
    private LinearLayout       msgNotifyLayout;
    private CheckBox           msgNotifyCheckBox;
    private SnapColorButton    dismissButton;
    private LinearLayout       adminUploadLayout;
    private CheckBox           adminUploadCheckBox;
    private LinearLayout       bannedLayout;
    private CheckBox           bannedCheckBox;

    private AvatarPickDialog   photoDialog;
    /**
     * Null until a details request succeeds; several click branches return early while it is null,
     * and isReadOnly treats null as "not an admin".
     */
    private TeamInfo           teamInfo;
    private TeamMemberAdapter  memberAdapter;
    private ConfirmDialog      clearChatDialog = null;
    /**
     * Starts as the name passed in the intent, is replaced by the server name in bindTeamInfo, and
     * is replaced again by the edit screen's result for request code 101.
     */
    private String             teamName;

    /**
     * True when the server's notifyStatus is 0; the switch row sends the negation of this value
     * and flips it only after a successful reply.
     */
    private boolean            notifyEnabled;
    /**
     * Mirrors the server's adminFileUpload flag ("1" means on); toggleAdminUpload flips it only
     * when the server returns code "0".
     */
    private boolean            adminUploadEnabled;
    /**
     * Mirrors the server's userBanned flag ("1" means on); toggleBanned flips it only when the
     * server returns code "0".
     */
    private boolean            bannedEnabled;
    /**
     * Compared with creatorId to decide who sees the dismiss button and with adminUserIds to
     * decide edit rights.
     */
    private String             currentUserId;
    /**
     * Avatar key of the group; filled from the server, or generated as a random UUID on the first
     * upload when it is still empty, and passed to the edit and QR screens.
     */
    private String             avatarId;
    /**
     * Origin flag read from the intent: "4" selects the "groupMeeting" service type and details
     * endpoint, "5" selects "groupTraining", and any other value or null keeps the plain group
     * behaviour.
     */
    private String             fromMeetingGroup;

    /**
     * 跳转到TeamInfoActivity
     * 
     * @param context
     *            上下文对象
     * @param teamId
     *            当前讨论组Id
     * @param teamName
     *            当前讨论组名
     */
    public static void start(Activity context, String teamId, String teamName) {
        // Only the id and name are passed, so a caller using this helper never sets
        // from_meeting_group and the screen opens in plain group mode.
        Intent intent = new Intent(context, TeamInfoActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        intent.putExtra("TEAM_TEAM_NAME", teamName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run before initListener and initData, because both touch
        // the view fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);

        initView();
        initListener();
        initData();
    }

    private void initData() {
        // A fresh picker dialog is built each time initData runs, including reruns from the
        // member-change and admin-change events, and this activity receives the picked image
        // through onImagePicked.
        photoDialog = new AvatarPickDialog();
        photoDialog.setCallback(this);
        currentUserId = UserProfileManager.getInstance().getUserId2();

        Intent intent = getIntent();
        // The group id is kept in textValue, which every request, intent and event filter in this
        // screen uses.
        textValue = intent.getStringExtra("TEAM_TEAM_ID");
        teamName = intent.getStringExtra("TEAM_TEAM_NAME");
        fromMeetingGroup = intent.getStringExtra("from_meeting_group");

        // The service type is first stored as "teamGroup" and then overwritten for origin "4" or
        // "5"; for example origin "5" leaves "groupTraining" stored and hides the task row.
        SnapDBManager.getInstance(SnapApplication.getInstance()).setChatServiceType(textValue,
                "teamGroup");
        if (TextUtils.equals("4", fromMeetingGroup)) {
            SnapDBManager.getInstance(SnapApplication.getInstance()).setChatServiceType(textValue,
                    "groupMeeting");
            taskLayout.setVisibility(View.GONE);

        } else if (TextUtils.equals("5", fromMeetingGroup)) {
            SnapDBManager.getInstance(SnapApplication.getInstance()).setChatServiceType(textValue,
                    "groupTraining");
            taskLayout.setVisibility(View.GONE);
        }

        // Without a network only a toast is shown and no details are loaded, so teamInfo stays
        // null and the screen stays read-only.
        if (NetworkUtils.isNetworkAvailable()) {
            if (TextUtils.equals("4", fromMeetingGroup)) {
                requestTeamInfoByGroup();
            } else {
                requestTeamInfo();
            }
        } else {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
        }

        // This check reads the shared ImHelper.chatType value rather than fromMeetingGroup, so the
        // sign-up identity is loaded whenever the current chat type is "groupTraining".
        if (ImHelper.chatType.equals("groupTraining")) {
            loadSignUpIdentity();
        }
    }

    private void loadSignUpIdentity() {
        // Asks the training API for the current user's sign-up identity in this group, so it can
        // decide whether the sign-up and notice rows appear.
        TrainApiClient api = new TrainApiClient();
        api.fetchSignUpInfo(textValue, new TrainApi.SignUpInfoCallback() {
            @Override
            public void onSignUpInfoLoaded(SignUpInfoBean bean) {
                hideLoading();
                String identity = bean.getIdentity();
                // Only creator, lecturer and admin identities make the sign-up and notice rows
                // visible; for any other identity this callback leaves their visibility untouched.
                if (identity.equals("creator") || identity.equals("lecturer") || identity.equals("admin")) {
                    signUpLayout.setVisibility(View.VISIBLE);
                    noticeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String message) {
                // Errors are reported with the message from the training API and the loading
                // indicator is hidden either way.
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), message);
            }
        });
    }

    private void requestTeamInfoByGroup() {
        // Meeting groups (origin "4") load their details from the conference data endpoint keyed
        // by "groupId" instead of "teamId"; the response is parsed into the same TeamInfoResponse
        // shape as requestTeamInfo.
        RequestParams params = new RequestParams();
        params.put("groupId", textValue);
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getPartyConferenceDataUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // A response that fails to parse, has a code other than "0", or carries no data
                // leaves the screen unbound without any message.
                TeamInfoResponse teamInfoResponse = JsonUtils.fromJson(response.toString(), TeamInfoResponse.class);
                if (teamInfoResponse == null) {
                    return;
                }

                if (!TextUtils.equals(teamInfoResponse.code, "0")) {
                    return;
                }

                if (teamInfoResponse.data == null || teamInfoResponse.data.isEmpty()) {
                    return;
                }

                // Only the first entry of the data list is bound.
                bindTeamInfo(teamInfoResponse.data.get(0));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure shows a generic request error toast and leaves teamInfo as
                // it was.
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.request_error));
            }
        });
    }

    private void updateEditVisibility() {
        // Edit arrows appear only for admins; this is called from bindTeamInfo after teamInfo is
        // set, since isReadOnly reads that field.
        boolean enabled = !isReadOnly();
        int visibility = enabled? View.VISIBLE : View.GONE;

        picArrow.setVisibility(visibility);
        nameArrow.setVisibility(visibility);
        introduceArrow.setVisibility(visibility);
    }

    private void initListener() {
        // The back area simply finishes the activity; no result is set here.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TeamInfoActivity.this.finish();
            }
        });
        photoLayout.setOnClickListener(this);
        picImage.setOnClickListener(this);
        leaderImage.setOnClickListener(this);
        leaderNameText.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        clearChatText.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        signUpLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        msgNotifyLayout.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        adminUploadLayout.setOnClickListener(this);
        bannedLayout.setOnClickListener(this);

        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid item is taken from whatever adapter the grid holds at click time, since
                // showMembers swaps in a new adapter on each bind.
                TeamInfoMember member = (TeamInfoMember)adapterView.getAdapter().getItem(position);
                if (member != null) {
                    // A member with an empty userId is the extra cell that showMembers appends for
                    // admins, so tapping it opens group creation preloaded with the current
                    // members; any real member opens their contact detail page.
                    if (TextUtils.isEmpty(member.userId)) {
                        shareTeam();
                    } else {
                        Intent intent = new Intent(TeamInfoActivity.this,
                                ContactDetailInfoActivity.class);
                        intent.putExtra("userId", member.userId);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 显示解散群确认框
     */
    private void showDismissDialog() {
        // A new confirm dialog is built on every call; the OK handler checks the network before
        // calling dismissTeam and closes the dialog in both cases.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(getString(R.string.dismiss_team));
        dialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network is checked at the moment OK is pressed, not when the dialog opens.
                if (NetworkUtils.isNetworkAvailable()) {
                    dismissTeam();
                } else {
                    ToastUtils.showToastOnUiThread(TeamInfoActivity.this,
                            getString(R.string.network_error));
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void shareTeam() {
        // Fills the group-create request with the creator, all current member ids, the group id
        // and name, then opens the group create flow from ContactUtils; it relies on teamInfo
        // being loaded, which holds because the empty cell exists only after bindTeamInfo.
        ContactUtils.GroupCreateInfo createInfo = new ContactUtils.GroupCreateInfo();
        createInfo.setCreatorId(teamInfo.creatorId);
        createInfo.setMemberIds(getMemberIds());
        createInfo.setGroupId(teamInfo.teamId);
        createInfo.setGroupName(teamInfo.teamName);
        ContactUtils.openGroupCreate(getActivity(), createInfo);
        // The cached group avatar image is cleared after launching group creation.
        AppUtils.clearImageCache(UrlBuilder.getDiscussionAvatarUrl(textValue));
    }

    private ArrayList<String> getMemberIds() {
        // Returns an empty list when teamInfo.members is null or empty; otherwise it copies every
        // member's userId in list order, including duplicates and null ids.
        ArrayList<String> memberIds = new ArrayList<>();

        List<TeamInfoMember> members = teamInfo.members;
        if (members != null && !members.isEmpty()) {
            for (TeamInfoMember member : members) {
                memberIds.add(member.userId);
            }
        }
        return memberIds;
    }

    private void initView() {
        // Finds every view this screen uses; the member adapter made here is later replaced by
        // showMembers.
        titleBar = (SnapTitleBar)findViewById(R.id.team_info_title_bar);
        photoLayout = findViewById(R.id.team_info_photo_layout);
        picLayout = (LinearLayout)findViewById(R.id.team_info_pic_layout);
        picImage = (ImageView)findViewById(R.id.team_info_pic);
        picArrow = (ImageView)findViewById(R.id.team_info_pic_arrow);
        nameLayout = (LinearLayout)findViewById(R.id.team_info_name_layout);
        nameText = (TextView)findViewById(R.id.team_info_name);
        nameArrow = (ImageView)findViewById(R.id.team_info_name_arrow);
        introduceLayout = (LinearLayout)findViewById(R.id.team_info_introduce_layout);
        introduceText = (TextView)findViewById(R.id.team_introduce_name);
        introduceArrow = (ImageView)findViewById(R.id.team_introduce_name_arrow);
        qrCodeLayout = (LinearLayout)findViewById(R.id.team_info_qrcode_layout);
        clearChatText = (TextView)findViewById(R.id.team_info_clear_layout);
        leaderImage = (ImageView)findViewById(R.id.team_info_leader_img);
        leaderNameText = (TextView)findViewById(R.id.team_info_leader_name);
        memberLayout = (LinearLayout)findViewById(R.id.team_info_member_layout);
        signUpLayout = (LinearLayout)findViewById(R.id.team_info_signup_layout);
        noticeLayout = (LinearLayout)findViewById(R.id.team_info_notice_layout);
        taskLayout = (LinearLayout)findViewById(R.id.team_info_task_layout);
        taskText = (TextView)findViewById(R.id.team_info_task_tv);
        memberGrid = (UnScrollGridView)findViewById(R.id.team_info_member_pic_gridview);
        memberNumText = (TextView)findViewById(R.id.team_info_member_num);
        msgNotifyLayout = (LinearLayout)findViewById(R.id.team_info_msg_notify_layout);
        msgNotifyCheckBox = (CheckBox)findViewById(R.id.team_info_msg_notify);
        dismissButton = (SnapColorButton)findViewById(R.id.team_info_dismiss);
        memberAdapter = new TeamMemberAdapter(this);
        memberGrid.setAdapter(memberAdapter);
        adminUploadLayout = (LinearLayout)findViewById(R.id.team_info_admin_upload_layout);
        adminUploadCheckBox = (CheckBox)findViewById(R.id.team_info_admin_upload_checkbox);
        bannedLayout = (LinearLayout)findViewById(R.id.team_info_banned_layout);
        bannedCheckBox = (CheckBox)findViewById(R.id.team_info_banned_checkbox);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with data update the name (request 101) or introduction (102);
        // the introduction is also written back into teamInfo so a second edit starts from the new
        // text.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101 && data != null) {
                teamName = data.getStringExtra("TEAM_TEAM_NAME");
                nameText.setText(teamName);
            } else if (requestCode == 102
                       && data != null) {
                String introduceStr = data.getStringExtra("TEAM_INFO_TEAEM_INTRODUCE");
                introduceText.setText(introduceStr);
                teamInfo.introduce = introduceStr;
            }
        }

        // Returning from the notice list (request 103) marks this activity's own result as OK
        // regardless of what the notice list returned.
        if (requestCode == 103) {
            setResult(RESULT_OK);
        }
        // Every result is also forwarded to the avatar picker dialog, so its camera or gallery
        // requests are handled no matter which branch above matched.
        photoDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_info_photo_layout:
                // Opens the group image gallery for this group, passing the type "group".
                Intent imageIntent = new Intent(getActivity(), GroupImageActivity.class);
                imageIntent.putExtra("groupId", textValue);
                imageIntent.putExtra("type", "group");
                startActivity(imageIntent);
                break;

            case R.id.team_info_qrcode_layout:
                if (teamInfo != null) {
                    // The QR group type stays "3" unless the origin flag is "4" or "5", in which
                    // case it becomes "groupMeeting" or "groupTraining".
                    String groupType = "3";
                    if (TextUtils.equals("4", fromMeetingGroup)) {
                        groupType = "groupMeeting";
                    } else if (TextUtils.equals("5", fromMeetingGroup)) {
                        groupType = "groupTraining";
                    }

                    Intent qrIntent = new Intent(this, QRCodeActivity.class);
                    qrIntent.putExtra("QR_CODE_IS_PERSONAL", false);
                    GroupQRCodeVO groupQRCodeVO = new GroupQRCodeVO();
                    groupQRCodeVO.groupId = textValue;
                    // The QR payload combines the current teamName (which may have been edited
                    // here) with the stored avatar key and member count.
                    groupQRCodeVO.groupName = teamName;
                    groupQRCodeVO.avatarId = avatarId;
                    groupQRCodeVO.groupMemberCount = teamInfo.memberCount;
                    groupQRCodeVO.groupType = groupType;
                    qrIntent.putExtra("QR_CODE_GROUP_INFO", groupQRCodeVO);
                    startActivity(qrIntent);
                }
                break;
            case R.id.team_info_name_layout:
                // Name editing is offered only to admins; the edit screen reports back under
                // request code 101.
                if (!isReadOnly()) {
                    Intent nameIntent = new Intent(this, TeamInfoEditActivity.class);
                    nameIntent.putExtra("TEAM_TEAM_ID", textValue);
                    nameIntent.putExtra("TEAM_TEAM_NAME", teamName);
                    nameIntent.putExtra("TEAM_AVATAR", avatarId);
                    startActivityForResult(nameIntent, 101);
                }
                break;
            case R.id.team_info_introduce_layout:
                // The introduction edit needs teamInfo for the current text, so it does nothing
                // before details are loaded; results come back under request code 102.
                if (teamInfo == null) {
                    return;
                }
                if (!isReadOnly()) {
                    Intent introduceIntent = new Intent(this, TeamInfoEditActivity.class);
                    introduceIntent.putExtra("TEAM_TEAM_ID", textValue);
                    introduceIntent.putExtra("TEAM_TEAM_NAME", teamName);
                    introduceIntent.putExtra("TEAM_AVATAR", avatarId);
                    introduceIntent.putExtra("TEAM_INFO_TEAEM_INTRODUCE",
                            teamInfo.introduce);
                    startActivityForResult(introduceIntent,
                            102);
                }
                break;

            case R.id.team_info_task_layout:
                // The task row is hidden for origins "4" and "5", so this branch runs only for
                // plain groups.
                QrCardUtils.showGroupTasks(getActivity(), textValue);
                break;

            case R.id.team_info_member_layout:
                if (teamInfo == null) {
                    return;
                }
                // The member list, sign-up list and notice list screens all receive the group id,
                // creator id, name and origin flag.
                Intent memberIntent = new Intent(this, TeamGroupMemActivity.class);
                memberIntent.putExtra("TEAM_TEAM_ID", textValue);
                memberIntent.putExtra("creatorId", teamInfo.creatorId);
                memberIntent.putExtra("TEAM_TEAM_NAME", teamName);
                memberIntent.putExtra("from_meeting_group", fromMeetingGroup);
                startActivity(memberIntent);
                break;

            case R.id.team_info_signup_layout:
                if (teamInfo == null) {
                    return;
                }
                // The sign-up list is opened without a result, while the notice list below uses
                // request code 103 so its return can set this activity's result.
                Intent signUpIntent = new Intent(this, TeamGroupSignupLlistActivity.class);
                signUpIntent.putExtra("TEAM_TEAM_ID", textValue);
                signUpIntent.putExtra("creatorId", teamInfo.creatorId);
                signUpIntent.putExtra("TEAM_TEAM_NAME", teamName);
                signUpIntent.putExtra("from_meeting_group", fromMeetingGroup);
                startActivity(signUpIntent);
                break;

            case R.id.team_info_notice_layout:
                if (teamInfo == null) {
                    return;
                }
                Intent noticeIntent = new Intent(this, TeamGroupNoticeLlistActivity.class);
                noticeIntent.putExtra("TEAM_TEAM_ID", textValue);
                noticeIntent.putExtra("creatorId", teamInfo.creatorId);
                noticeIntent.putExtra("TEAM_TEAM_NAME", teamName);
                noticeIntent.putExtra("from_meeting_group", fromMeetingGroup);
                startActivityForResult(noticeIntent, 103);
                break;

            case R.id.team_info_msg_notify_layout:
                if (NetworkUtils.isNetworkAvailable()) {
                    // Requests the opposite of the current state; for example with notifyEnabled
                    // true this sends isNotify false, which becomes the URL value "1".
                    setMsgNotify(textValue, !notifyEnabled);
                } else {
                    ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
                }
                break;
            case R.id.team_info_leader_img:
            case R.id.team_info_leader_name:
                if (teamInfo != null) {
                    Intent leaderIntent = new Intent(this, ContactDetailInfoActivity.class);
                    leaderIntent.putExtra("userId", teamInfo.creatorId);
                    startActivity(leaderIntent);
                }
                break;
            case R.id.team_info_pic_layout:
                // Only admins get the avatar picker; the picked file arrives in onImagePicked.
                if (!isReadOnly()) {
                    showPhotoDialog();
                }
                break;
            case R.id.team_info_clear_layout:
                // The clear-history dialog is created lazily once and reused on later taps.
                getClearChatDialog().show();
                break;
            case R.id.team_info_pic:
                if (teamInfo != null) {
                    List<String> imageUrls = new ArrayList<String>();
                    // Shows the full-size avatar in the image pager; an empty avatar key falls
                    // back to the group's generated discussion avatar URL.
                    String teamAvatarUrl = UrlBuilder.getUserOriginalAvatarUrl(teamInfo.avatar);
                    imageUrls.add(teamInfo.avatar.isEmpty()? UrlBuilder
                            .getDiscussionAvatarUrl(textValue) : teamAvatarUrl);
                    String[] urls = imageUrls.toArray(new String[imageUrls.size()]);
                    Intent picIntent = new Intent(getActivity(), ImagePagerActivity.class);
                    picIntent.putExtra("image_urls", urls);
                    picIntent.putExtra("position", 0);
                    startActivity(picIntent);
                }
                break;

            // The button is visible only to the creator and disabled when dissolveStatus is false,
            // so this branch is reached only when dismissal is allowed.
            case R.id.team_info_dismiss:
                showDismissDialog();
                break;
            case R.id.team_info_admin_upload_layout:
                if (NetworkUtils.isNetworkAvailable()) {
                    // Both admin toggles check the network first and show the same error toast
                    // when it is unavailable.
                    toggleAdminUpload();
                } else {
                    ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.network_error));
                }
                break;
            case R.id.team_info_banned_layout:
                if (NetworkUtils.isNetworkAvailable()) {
                    toggleBanned();
                } else {
                    ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.network_error));
                }
                break;

            default:
                break;
        }
    }

    private void toggleAdminUpload() {
        String url = UrlBuilder.getAdminFileUploadUrl();
        RequestParams param = new RequestParams();
        param.put("groupId", textValue);
        // The status sent is the negation of the current flag: "1" when upload is off, "0" when it
        // is on.
        param.put("status", !adminUploadEnabled? "1" : "0");

        HttpRequestUtils.sendAbsoluteRequest(url, param, new JsonResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String returnCode = response.getString("code");
                    String msg = response.getString("msg");
                    // The checkbox and flag change only after code "0", so a rejected request
                    // keeps the old state and shows the server's msg instead.
                    if (TextUtils.equals(returnCode, "0")) {
                        adminUploadCheckBox.setChecked(!adminUploadEnabled);
                        adminUploadEnabled = !adminUploadEnabled;
                    } else {
                        // A missing "code" or "msg" key raises JSONException, which is only
                        // printed, leaving the state unchanged with no toast.
                        ToastUtils.showToastOnUiThread(TeamInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastOnUiThread(TeamInfoActivity.this,
                        getString(R.string.team_group_net_error_setting_failed));
            }
        });
    }

    private void toggleBanned() {
        String url = UrlBuilder.getUserBannedUrl();
        RequestParams param = new RequestParams();
        param.put("groupId", textValue);
        // Same protocol as the admin upload toggle: sends "1" to enable when currently off, "0" to
        // disable when on, against the user banned endpoint.
        param.put("status", !bannedEnabled? "1" : "0");

        HttpRequestUtils.sendAbsoluteRequest(url, param, new JsonResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String returnCode = response.getString("code");
                    String msg = response.getString("msg");
                    // The checkbox is set before the flag flips, both using the pre-flip value
                    // negated, so they end up equal.
                    if (TextUtils.equals(returnCode, "0")) {
                        bannedCheckBox.setChecked(!bannedEnabled);
                        bannedEnabled = !bannedEnabled;
                    } else {
                        ToastUtils.showToastOnUiThread(TeamInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastOnUiThread(TeamInfoActivity.this,
                        getString(R.string.team_group_net_error_setting_failed));
            }
        });
    }

    /**
     * 设置群消息提醒
     * 
     * @param chatId
     *            当期讨论组Id
     * @param isNotify
     *            是否提醒
     */
    private void setMsgNotify(final String chatId, final boolean isNotify) {
        JsonResponseHandler handler = new JsonResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                // On code "0" the checkbox, the GroupManager notify record and notifyEnabled are
                // all set to the requested value so they stay in agreement.
                try {
                    String returnCode = response.getString("code");
                    String msg = response.getString("msg");
                    if (TextUtils.equals(returnCode, "0")) {
                        // isNotify is captured by the final parameter, so a later tap before this
                        // reply arrives does not change what is applied here.
                        msgNotifyCheckBox.setChecked(isNotify);
                        GroupManager.getInstance().setNotifyStatus(chatId, isNotify);
                        notifyEnabled = isNotify;
                    } else {
                        ToastUtils.showToastOnUiThread(TeamInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastOnUiThread(TeamInfoActivity.this,
                        getString(R.string.team_group_net_error_setting_failed));
            }
        };

        // The status travels in the URL built by UrlBuilder rather than in request parameters: "0"
        // turns notifications on and "1" turns them off, matching bindTeamInfo reading
        // notifyStatus 0 as enabled.
        ImHelper.getHttpClient().sendRequest(
                UrlBuilder.getGroupMsgSetStatusUrl(chatId, isNotify? "0" : "1"), null, handler);
    }

    private void showPhotoDialog() {
        // The guard stops a second tap from adding the dialog fragment again while it is already
        // shown.
        if (!photoDialog.isAdded()) {
            photoDialog.show(getSupportFragmentManager(), "change_photo");
        }
    }

    @Override
    public void onImagePicked(final String path) {
        // An empty path skips the upload, but the picker is still dismissed below.
        if (!TextUtils.isEmpty(path)) {
            if (TextUtils.isEmpty(avatarId)) {
                // A group without an avatar key gets a new random UUID so the uploaded file has a
                // key to be stored under.
                avatarId = UUID.randomUUID().toString();
            }
            ImageUtils.uploadAvatar(new File(path), avatarId, new ImageUtils.UploadCallback() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(String avatar) {
                    hideLoading();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the picked file at full resolution for the local
                    // preview.
                    options.inSampleSize = 1;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    picImage.setImageBitmap(bitmap);
                    // The uploaded avatar only changes the file on the image server; this second
                    // request records the returned avatar on the group itself.
                    uploadTeamAvatar(avatar);
                }

                @Override
                public void onError(String message) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), message);
                }

                @Override
                public void onFinish() {
                }
            });
        }

        // Dismissing with state loss allowed avoids an exception when this callback arrives after
        // the activity state has been saved, for example while returning from the camera.
        photoDialog.dismissAllowingStateLoss();
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String reason_msg = (String)uiEvent.getData("group_exit_reason_msg");
        String chatId = (String)uiEvent.getData("groupId");
        // Exit events for other groups are ignored; only this group's id shows the change notice
        // with the server's reason text.
        if (TextUtils.equals(chatId, textValue)) {
            showGroupChangeInfoDialog(reason_msg);
        }
    }

    private void uploadTeamAvatar(final String avatar) {
        RequestParams param = new RequestParams();
        // The group update endpoint receives the team id and the avatar value returned by the
        // image upload.
        param.put("teamId", textValue);
        param.put("avatar", avatar);
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getTeamDetailUpdateUrl(), param,
                new JsonResponseHandler() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            String returnCode = response.getString("code");

                            // On code "0" cached images for the group avatar and the avatar key
                            // are cleared so other screens reload them, then the chat list record
                            // is updated.
                            if (TextUtils.equals(returnCode, "0")) {
                                ToastUtils.showToastOnUiThread(TeamInfoActivity.this,
                                        getString(R.string.edit_team_pic_suc));
                                AppUtils.clearImageCache(UrlBuilder
                                        .getDiscussionAvatarUrl(textValue));
                                ContactUtils.clearFriendCache(avatar);

                                // Same origin mapping as initData: "4" gives "groupMeeting", "5"
                                // gives "groupTraining", anything else "teamGroup".
                                String serviceType = "teamGroup";
                                if (TextUtils.equals("4", fromMeetingGroup)) {
                                    serviceType = "groupMeeting";
                                } else if (TextUtils.equals("5", fromMeetingGroup)){
                                    serviceType = "groupTraining";
                                }
                                ChatReadMarker.updateChatAvatar(textValue, avatar, serviceType);

                                // The UpdateTeamMainMsg event carries the current name so
                                // listeners elsewhere can refresh their group header.
                                UIEvent event = new UIEvent();
                                event.putData("TEAM_TEAM_NAME", teamName);
                                event.setType(UIEventType.UpdateTeamMainMsg);
                                UIEventManager.getInstance().broadcast(event);
                                // Returning here skips the failure toast below, which any other
                                // code or a JSON error falls through to.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showToastOnUiThread(TeamInfoActivity.this,
                                getString(R.string.edit_team_pic_failed));
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(TeamInfoActivity.this,
                                getString(R.string.edit_team_pic_failed));
                    }
                });
    }
    
    /**
     * Loads plain and training group details by "teamId" from the team detail endpoint, mirroring
     * requestTeamInfoByGroup in parsing and error handling.
     */
    private void requestTeamInfo() {
        RequestParams params = new RequestParams();
        params.put("teamId", textValue);
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getTeamDetailUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // An unparseable body, a code other than "0" or an empty data list return silently
                // with the loader hidden.
                TeamInfoResponse teamInfoResponse = JsonUtils.fromJson(response.toString(), TeamInfoResponse.class);
                if (teamInfoResponse == null) {
                    return;
                }

                if (!TextUtils.equals(teamInfoResponse.code, "0")) {
                    return;
                }

                if (teamInfoResponse.data == null || teamInfoResponse.data.isEmpty()) {
                    return;
                }

                bindTeamInfo(teamInfoResponse.data.get(0));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.request_error));
            }
        });
    }

    private void bindTeamInfo(TeamInfo info) {
        // teamInfo must be assigned before updateEditVisibility and showMembers, because both call
        // isReadOnly, which reads it.
        teamInfo = info;
        teamName = teamInfo.teamName;
        updateEditVisibility();

        // Only the creator sees the dismiss button; when dissolveStatus is false it is shown but
        // disabled.
        if (TextUtils.equals(currentUserId, teamInfo.creatorId)) {
            if (teamInfo.dissolveStatus) {
                dismissButton.setVisibility(View.VISIBLE);
            } else {
                dismissButton.setEnabled(false);
                dismissButton.setVisibility(View.VISIBLE);
            }
        }

        // The avatar key is kept so the edit screens, QR screen and later uploads reuse it.
        avatarId = info.avatar;
        String originalUrl = UrlBuilder.getUserOriginalAvatarUrl(info.avatar);
        // For example an empty avatar key loads the group's discussion avatar URL built from the
        // group id, otherwise the original-size image for the key.
        String picUrl = info.avatar.isEmpty()? UrlBuilder.getDiscussionAvatarUrl(textValue)
                : originalUrl;
        imageLoader.displayImage(picUrl, picImage);
        nameText.setText(info.teamName);
        introduceText.setText(info.introduce);
        // The creator's picture is loaded through the user avatar URL keyed by creatorId.
        String leaderAvatarUrl = UrlBuilder.getUserOriginalAvatarUrl(info.creatorId);
        imageLoader.displayImage(leaderAvatarUrl, leaderImage);
        leaderNameText.setText(info.creatorName);
        showMembers(info.members);
        // For example a memberCount of 8 is shown as "(8)".
        String memberNum = "(" + info.memberCount + ")";
        memberNumText.setText(memberNum);
        notifyEnabled = (info.notifyStatus == 0);
        msgNotifyCheckBox.setChecked(notifyEnabled);

        // The admin upload and banned rows, and their divider, appear only for admins and are
        // hidden for everyone else on each bind.
        if (!isReadOnly()) {
            adminUploadLayout.setVisibility(View.VISIBLE);
            bannedLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.team_info_admin_upload_line).setVisibility(View.VISIBLE);
        } else {
            adminUploadLayout.setVisibility(View.GONE);
            bannedLayout.setVisibility(View.GONE);
            findViewById(R.id.team_info_admin_upload_line).setVisibility(View.GONE);
        }
        // Only the exact string "1" counts as enabled; any other value, including null, leaves the
        // switch off.
        adminUploadEnabled = TextUtils.equals("1", info.getAdminFileUpload());
        adminUploadCheckBox.setChecked(adminUploadEnabled);
        bannedEnabled = TextUtils.equals("1", info.getUserBanned());
        bannedCheckBox.setChecked(bannedEnabled);
        taskText.setText(getString(R.string.view_all_group_task));
    }

    private boolean isReadOnly() {
        // Read-only unless teamInfo is loaded and its adminUserIds contains the current user; a
        // null or empty admin list always means read-only.
        return teamInfo == null
                || teamInfo.adminUserIds == null
                || teamInfo.adminUserIds.isEmpty()
                || !teamInfo.adminUserIds.contains(currentUserId);
    }

    private void showMembers(List<TeamInfoMember> list) {
        // A null member list is treated as empty so the grid still shows, with just the add cell
        // for admins.
        if (list == null) {
            list = new ArrayList<TeamInfoMember>();
        }
        // The grid keeps at most 15 cells: with 20 members a read-only viewer sees the first 15,
        // while an admin sees the first 14 plus the add cell.
        if (list.size() > 14) {
            if (isReadOnly()) {
                list = list.subList(0, 15);
            } else {
                list = list.subList(0, 14);
            }
        }
        // admins get an extra empty cell that opens the add-member page
        if (!isReadOnly()) {
            // subList returns a view backed by teamInfo.members, so the list is copied first;
            // adding the empty cell to the view would insert it into the group's own member list.
            list = new ArrayList<TeamInfoMember>(list);
            list.add(list.size(), new TeamInfoMember());
        }
        // A new adapter is created on every bind rather than reusing the one from initView.
        memberAdapter = new TeamMemberAdapter(this);
        memberGrid.setAdapter(memberAdapter);
        memberAdapter.setMembers(list);
    }

    private void dismissTeam() {
        RequestParams params = new RequestParams();
        params.put("teamId", textValue);
        // Sends the dissolve request for this group; it is reached only through the confirmation
        // dialog.
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getTeamDissolveUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    String returnCode = response.getString("code");

                    // On code "0" the activity finishes, and the server's msg is toasted in every
                    // case that parses, success or not.
                    if (TextUtils.equals(returnCode, "0")) {
                        finish();
                    }
                    ToastUtils.showToastOnUiThread(TeamInfoActivity.this, response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                // On transport failure the raw response content is shown as the toast text.
                ToastUtils.showToastOnUiThread(TeamInfoActivity.this, content);
            }
        });
    }

    @UIEventHandler(UIEventType.GroupNameChangeMsg)
    public void eventOnGroupNameChange(UIEvent uiEvent) {
        String chatId = (String)uiEvent.getData("groupId");
        String newName = (String)uiEvent.getData("group_new_name");
        // A rename event for another group or with an empty name is ignored; the null check covers
        // events arriving before initView has run.
        if (TextUtils.equals(chatId, textValue) && !TextUtils.isEmpty(newName)) {
            if (nameText != null) {
                nameText.setText(newName);
            }
        }
    }

    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupMemChange(UIEvent uiEvent) {
        String chatId = (String)uiEvent.getData("groupId");
        // A member change for this group reruns initData, which re-reads the intent, resets the
        // service type and reloads details, rebuilding the grid and counts.
        if (TextUtils.equals(chatId, textValue)) {
            initData();
        }
    }

    public ConfirmDialog getClearChatDialog() {
        // Built once and cached in the field, so the OK listener and its origin mapping are set up
        // only on first use.
        if (clearChatDialog == null) {
            clearChatDialog = new ConfirmDialog(getActivity());
            clearChatDialog.setContentResId(R.string.confirm_clear_chatlog);
            clearChatDialog.setOkClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLoading();
                    // The history is cleared under the service type that matches the origin flag,
                    // the same mapping used in initData.
                    String serviceType = "teamGroup";
                    if (TextUtils.equals("4", fromMeetingGroup)) {
                        serviceType = "groupMeeting";
                    } else if (TextUtils.equals("5", fromMeetingGroup)){
                        serviceType = "groupTraining";
                    }
                    // The callback hides the loader on both outcomes; errors show the message
                    // returned by the message layer.
                    MessageBuilder.getInstance().clearChatLog(
                            textValue,serviceType, new ImResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    hideLoading();
                                    ToastUtils.showToastResId(getActivity(),
                                            R.string.clear_chat_log_success);
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    hideLoading();
                                    ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
                                }
                            });
                }
            });
        }
        return clearChatDialog;
    }

    @UIEventHandler(UIEventType.MeetingGroupAdminChanged)
    public void handleAdminChanngedMsg(UIEvent uiEvent){
        // Any admin change event reloads the screen through initData without checking which group
        // it concerns, so edit rights and admin rows are rebuilt from fresh details.
        initData();
    }

}
