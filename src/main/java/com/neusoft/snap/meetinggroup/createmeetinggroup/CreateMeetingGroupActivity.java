/*
 * Runs the screen for creating a meeting discussion group or editing an existing one, chosen by
 * the meeting_create_flag intent extra. It acts as the view for CreateMeetingGroupPresenter.
 * Clicks go to the presenter, which calls back into this class to open the text editor, the time
 * picker or the member picker, and their results land in the text fields and selectedContacts. On
 * submit, the presenter has this class validate the fields and build the request parameters, sends
 * them through MeetingGroupApi, and reports back through showProgress, hideProgress, showToast or
 * onMeetingSaved. Only create mode shows a member grid, which is rebuilt from selectedContacts.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.group.team.TeamMeetingTimeActivity;
import com.neusoft.snap.activities.im.MemberSelectCallback;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.meetinggroup.contract.CreateMeetingGroupView;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改/创建会议讨论组类
 */
public class CreateMeetingGroupActivity extends SnapBaseMvpActivity<CreateMeetingGroupView, CreateMeetingGroupPresenter> implements View.OnClickListener, CreateMeetingGroupView {

    /**
     * 设置会议名称请求
     */
    private static int REQUEST_EDIT_NAME = 1;
    /**
     * 设置地点请求
     */
    private static int REQUEST_EDIT_PLACE = 2;
    /**
     * Request codes passed to startActivityForResult. onActivityResult compares against them to
     * pick which field gets the returned text, so the four values must stay distinct.
     */
    private static int REQUEST_EDIT_THEME = 3;
    private static int REQUEST_EDIT_TIME = 4;
    private SnapTitleBar titleBar;


    private TextView nameText;
    private TextView timeText;
    private TextView placeText;
    private TextView themeText;

    private RelativeLayout nameLayout;
    private RelativeLayout placeLayout;

    private RelativeLayout dateLayout;
    private LinearLayout themeLayout;
    private LinearLayout memberLayout;

    private SnapIconTextGridView memberGrid;

    /**
     * Contacts added through the member picker, in pick order. submitCreate sends their IDs after
     * the current user's, refreshMembers shows them in the grid, and deleting a grid tile removes
     * the contact here too.
     */
    private List<ContactsInfoVO> selectedContacts = new ArrayList<>();
    /**
     * Items backing memberGrid, in order: the current user, the selected contacts, then the add
     * tile. refreshMembers refills it on a worker thread and itemRemoveListener deletes from it.
     */
    final List<SnapIconTextGridView.GridItem> gridItems = new ArrayList<>();

    final int maxMembers = 14;

    /**
     * Sent only by submitEdit, as the groupId parameter.
     */
    private String teamId; //讨论组ID

    /**
     * Rebuilt on each startMemberPicker call so the picker hides the current user and anyone
     * already selected.
     */
    private ArrayList<String> excludeUserIds = new ArrayList<>(); //选人时排除的用户ID列表

    private ArrayList<String> pendingUserIds = new ArrayList<>();

    private ArrayList<ContactsInfoVO> selectedVos = new ArrayList<>();

    /**
     * Chosen meeting time as a decimal string of epoch milliseconds, set only when the time picker
     * returns. submitCreate sends it as is, while submitEdit re-parses the displayed text instead.
     */
    private String meetingTime;

    /**
     * True unless the intent says otherwise. It decides which fields are required, which request
     * is sent and what happens after saving.
     */
    private boolean isCreateMode = true;

    @Override
    public CreateMeetingGroupPresenter createPresenter() {
        return new CreateMeetingGroupPresenter();
    }

    /**
     * Views must be bound and listeners set before loadIntentData, because that step changes the
     * title and visibility and may trigger a grid refresh through the presenter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting_group);
        initView();
        initListener();
        loadIntentData(savedInstanceState);
    }

    /**
     * Edit mode hides the name row and the member section, so only time, place and theme can
     * change. Only create mode asks the presenter to set up the image loader and fill the member
     * grid.
     */
    public void loadIntentData(Bundle savedInstanceState) {
        isCreateMode = getIntent().getBooleanExtra("meeting_create_flag", true); //获取创建标志，是创建还是编辑会议
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID"); //获取讨论组ID
        if (!isCreateMode) { //是编辑模式
            titleBar.setTitle(getString(R.string.team_group_meeting_edit));
            memberLayout.setVisibility(View.GONE);
            memberGrid.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
        }
        if (isCreateMode) { //是创建模式
            presenter.initData();
        }
    }

    public void initView() {
        titleBar = (SnapTitleBar) this.findViewById(R.id.meeting_group_edit_title_bar);
        nameText = (TextView) this.findViewById(R.id.meeting_group_edit_name_et);
        timeText = (TextView) this.findViewById(R.id.meeting_group_edit_time);
        placeText = (TextView) this.findViewById(R.id.meeting_group_edit_place_et);
        themeText = (TextView) this.findViewById(R.id.meeting_group_edit_theme_tv);

        nameLayout = (RelativeLayout) this.findViewById(R.id.meeting_group_edit_name);
        placeLayout = (RelativeLayout) this.findViewById(R.id.meeting_group_edit_pos);
        dateLayout = (RelativeLayout) this.findViewById(R.id.meeting_group_edit_date_layout);
        themeLayout = (LinearLayout) this.findViewById(R.id.meeting_group_edit_theme);
        memberLayout = (LinearLayout) this.findViewById(R.id.meeting_group_edit_member_layout);
        memberGrid = (SnapIconTextGridView) this.findViewById(R.id.meeting_group_gridview_members);

    }

    /**
     * The title bar's left side goes back and its right side submits, both through the presenter.
     * The row layouts share this activity's onClick, which dispatches on the view ID.
     */
    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.goBack();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.submit();
            }
        });

        nameLayout.setOnClickListener(this);
        placeLayout.setOnClickListener(this);

        themeLayout.setOnClickListener(this);

        dateLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
    }

    /**
     * The isEdit flag is ignored here; the presenter passes false for both create and edit.
     */
    @Override
    public void showProgress(boolean isEdit) {
        showLoading();
    }

    @Override
    public void hideProgress(boolean isEdit) {
        hideLoading();
    }

    @Override
    public void closePage() {
        back();
    }

    @Override
    public void showToast(String message) {
        // Shows the toast with the application context rather than this activity.
        ToastUtils.showToastOnUiThread(SnapApplication.context, message);
    }

    /**
     * Checks in order and stops at the first failure with a toast: network, then name (create mode
     * only), then time, then place. The theme may be empty. For example, in edit mode an empty
     * name with a filled time and place goes straight to submitEdit.
     */
    @Override
    public void checkAndSubmit() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }

        if (nameText.getText().toString().trim().isEmpty() && isCreateMode) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_please_input_meeting_name));
        } else if (timeText.getText().toString().trim().isEmpty()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_please_input_meeting_time));
        } else if (placeText.getText().toString().trim().isEmpty()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_please_input_meeting_place));
        } else {
            if (isCreateMode) {
                submitCreate();
            } else {
                submitEdit();
            }
        }
    }

    /**
     * Builds the create request. The ids parameter lists the current user first, then every
     * selected contact, joined with commas: with two contacts it holds three IDs, such as
     * "me,a,b". The time parameter is meetingTime, already in milliseconds.
     */
    private void submitCreate() {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(UserProfileManager.getInstance().getUserId2());
        for (ContactsInfoVO vo : selectedContacts) {
            ids.add(vo.getUserId());
        }
        final String theme = themeText.getText().toString().trim();
        final String name = nameText.getText().toString().trim();
        final String place = placeText.getText().toString().trim();
        final String time = meetingTime;

        RequestParams params = new RequestParams();
        params.put("meetingSwitch", "1");
        params.put("ids", StringUtils2.join(ids,",",""));
        params.put("time", time);
        params.put("place", place);
        params.put("theme", theme);
        params.put("meetingName", name);

        presenter.createMeeting(params);
    }

    /**
     * Builds the edit request from the displayed fields, turning the shown time text back into
     * epoch milliseconds with the same pattern used for display. If that text cannot be parsed,
     * the exception is printed and time is sent as an empty string. No member IDs are sent;
     * groupId identifies the group.
     */
    private void submitEdit() {
        String theme = themeText.getText().toString().trim();
        String name = nameText.getText().toString().trim();
        String place = placeText.getText().toString().trim();
        String time = "";
        try {
            time = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeText.getText().toString().trim()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("meetingSwitch", "1");
        params.put("time", time);
        params.put("place", place);
        params.put("theme", theme);
        params.put("meetingName", name);
        params.put("groupId", teamId);

        presenter.editMeeting(params);
    }

    /**
     * Opens the shared text editor with the prepared bundle. The requestCode routes its result in
     * onActivityResult.
     */
    @Override
    public void startEditPage(Bundle b, int requestCode) {
        Intent intent = new Intent();
        intent.putExtras(b);
        intent.setClass(getActivity(), TeamGroupEditActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startTimePicker() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TeamMeetingTimeActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_TIME);
    }

    /**
     * Launches the picker with a plain startActivity, so the selection comes back through the
     * SelectHelper callback rather than onActivityResult. A minimum of zero lets the user confirm
     * with nobody picked.
     */
    @Override
    public void startMemberPicker() {

        //准备选人的数据
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelectMembersActivity.class);
        intent.putExtra("myTitle", getString(R.string.meeting_group_add_member_title));
        SelectHelper.setSelectMode(intent);
        SelectHelper.setMinSelectMembers(intent, 0);
        // Clearing and rebuilding each time means people deleted from the grid become selectable
        // again.
        excludeUserIds.clear();
        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
        }
        // 排除已选人员
        for (ContactsInfoVO vo : selectedContacts) {
            excludeUserIds.add(vo.getUserId());
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        SelectHelper.setListener(new MemberSelectCallback() {
            @Override
            public void onMembersSelected(List<SelectBaseVO> members, List<Activity> pageToFinish) { //列表为选人返回结果
                // 更新选人列表
                for (SelectBaseVO vo : members) {
                    // New picks are appended after earlier ones. People already in
                    // selectedContacts were excluded from the picker.
                    ContactsInfoVO contactVo = (ContactsInfoVO) vo;
                    selectedContacts.add(contactVo);
                }
                refreshMembers();
                // Closes the picker pages named by the callback, which returns the user to this
                // screen.
                finishActivities(pageToFinish);
            }
        });
        startActivity(intent);

    }

    @Override
    public void onMeetingSaved(MeetingInfo info) {
        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_create_meeting_success));

        if (isCreateMode) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MeetingGroupChatActivity.class);
            intent.putExtra("discussionGroupId", info.getGroupId()); // 聊天对象ID
            intent.putExtra("name", nameText.getText().toString()); // 聊天对象名
            intent.putExtra("creatorId", info.getCreatorId());
            ImHelper.chatTarget = info.getGroupId();
            ImHelper.chatType = "groupMeeting";

            startActivity(intent);
        } else {
            UIEvent event = new UIEvent(UIEventType.CreateMeetingSuccess);
            UIEventManager.getInstance().broadcast(event);
        }
        finish();

    }


    @Override
    public void refreshMembers() {
        gridItems.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //首先将自己加入列表
                SnapIconTextGridView.GridItem cur = new SnapIconTextGridView.GridItem();
                ContactsInfoVO vo = new ContactsInfoVO();
                String userId = UserProfileManager.getInstance().getUserId2();
                String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
                vo.setUserId(userId);
                vo.setUserName(userName);
                cur.setData(vo);
                cur.setTitle(userName);
                cur.setExtra(UrlBuilder.getUserMobileLargeAvatarUrl(userId));
                // The current user's tile cannot be deleted.
                cur.setDeleteVisible(false);
                gridItems.add(cur);

                // 添加已选成员
                for (int i = 0; i < selectedContacts.size(); i++) {
                    ContactsInfoVO contact = selectedContacts.get(i);
                    if (contact.getUserId().equals(userId)) { // 过滤自己，因为默认是自己
                        continue;
                    }

                    SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                    item.setData(contact);
                    item.setExtra(UrlBuilder.getUserMobileLargeAvatarUrl(contact.getUserId()));
                    item.setTitle(contact.getUserName());
                    item.setDeleteListener(itemRemoveListener);
                    gridItems.add(item);
                }

                // 最后添加邀请成员
                SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                item.setTitle("");
                // The add tile carries a drawable resource ID in extra where the other tiles carry
                // an avatar URL, and its radius is set to 0.
                item.setExtra(new Integer(R.drawable.icon_add));
                item.setRadius(0);
                item.setDeleteVisible(false);

                item.setItemClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, SnapIconTextGridView.GridItem item) {
                        presenter.openMemberPicker();
                    }
                });
                gridItems.add(item);

                // The grid is changed only on the UI thread, so the finished list is posted back
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memberGrid.clearData();
                        memberGrid.addData(gridItems);
                        memberGrid.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    /**
     * Removes the deleted tile's contact from selectedContacts, matched by the item's data object,
     * then from gridItems and the grid. The next submit and the next exclusion list then leave
     * that person out.
     */
    SnapIconTextGridView.GridItem.DeleteListener itemRemoveListener = new SnapIconTextGridView.GridItem.DeleteListener() {
        @Override
        public void onDelete(SnapIconTextGridView.GridItem item) {
            if (selectedContacts != null) {
                selectedContacts.remove(item.getData());
            }
            gridItems.remove(item);
            memberGrid.removeData(item);
            memberGrid.notifyDataSetChanged();
        }
    };

    @Override
    public void initImageLoader() {
        final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(0).showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
        memberGrid.setImageLoader(new SnapIconTextGridView.ImageLoader() {
            @Override
            public void onLoadImage(String imageUri, ImageView imageView) {
                ImageLoader.getInstance().displayImage(imageUri, imageView, options);
            }

            @Override
            public void onCancelImage(ImageView imageView) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Bundle bundle = new Bundle();
        switch (id) {
            case R.id.meeting_group_edit_name:
                bundle.putString("title_bar_title", getString(R.string.team_meet_edit_meeting_name));
                // The limit appears both in the hint text and in char_max, so the two must change
                // together.
                bundle.putString("edit_text_tip", String.format(getString(R.string.team_group_meeting_name_limit), 30));
                bundle.putString("edit_text", nameText.getText().toString().trim());
                bundle.putInt("char_max", 30);
                presenter.openEditPage(bundle, REQUEST_EDIT_NAME);
                break;
            case R.id.meeting_group_edit_pos:
                bundle.putString("title_bar_title", getString(R.string.team_meet_edit_meeting_place));
                bundle.putString("edit_text_tip", String.format(getString(R.string.team_group_meeting_place_limit), 30));
                bundle.putString("edit_text", placeText.getText().toString().trim());
                bundle.putInt("char_max", 30);
                presenter.openEditPage(bundle, REQUEST_EDIT_PLACE);
                break;
            case R.id.meeting_group_edit_date_layout:
                presenter.openTimePicker();
                break;
            case R.id.meeting_group_edit_theme:
                bundle.putString("title_bar_title", getString(R.string.team_meet_edit_meeting_topic));
                bundle.putString("edit_text_tip", getString(R.string.team_group_meeting_topic_limit));
                bundle.putString("edit_text", themeText.getText().toString().trim());
                bundle.putBoolean("single_line", false);
                bundle.putBoolean("edit_text_can_empty", true);
                bundle.putInt("char_max", 200);
                presenter.openEditPage(bundle, REQUEST_EDIT_THEME);
                break;
            case R.id.meeting_group_edit_member_layout:
                presenter.openMemberPicker();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Activity.RESULT_OK != resultCode) { // 未成功返回，直接退出
            return;
        }

        if (REQUEST_EDIT_NAME == requestCode) {
            nameText.setText(data.getStringExtra("result_from_edit"));
        } else if (REQUEST_EDIT_PLACE == requestCode) {
            placeText.setText(data.getStringExtra("result_from_edit"));
        } else if (REQUEST_EDIT_THEME == requestCode) {
            themeText.setText(data.getStringExtra("result_from_edit"));
            themeText.setVisibility(View.VISIBLE);
        } else if (REQUEST_EDIT_TIME == requestCode) {
            try {
                // Converts the picker's text into epoch milliseconds for meetingTime, then formats
                // it back with the same pattern for display. If parsing throws, the error is
                // printed and neither value changes.
                meetingTime = "" + DateUtils.parseToMillis(data.getStringExtra("result_from_edit"), "yyyy-MM-dd HH:mm");
                long millis = Long.parseLong(meetingTime);
                timeText.setText(DateUtils.formatMillis(millis, "yyyy-MM-dd HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
