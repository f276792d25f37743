/*
 * Shows the members of one team, whose id, name and creator come from the launching intent, as
 * sections by role (creator, admins, others), and lets the creator or an admin manage them.
 * loadData asks GroupManager for the member list, and MemberAdapter.setMembers sorts a copy and
 * rebuilds the sections on a worker thread before publishing them on the UI thread. Each row's
 * buttons depend on whether the current user is the creator, an admin or neither: the manage
 * button opens an action sheet to remove a member or to set or cancel admin. The creator's
 * transfer button switches the screen into edit mode, where tapping a row picks the new creator
 * and the title bar's right button sends the transfer; outside edit mode that button opens group
 * creation with every member id. Exit and membership-change events for the same team show a dialog
 * or reload the list.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ActionSheetDialog;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.GroupedListAdapter;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TeamGroupMemActivity extends TeamBaseActivity {

    /**
     * Set from the intent by SelectHelper in initData; only when true is the bottom selection bar
     * looked up and wired.
     */
    boolean isSelectMode = false;

    /**
     * Assigned only in select mode, so it stays null otherwise and must not be used outside that
     * branch.
     */
    SelectMembersBottomView membersBottomView;

    SnapTitleBar titleBar;

    PinnedHeaderListView memberListView;

    MemberAdapter memberAdapter;

    private ConfirmDialog deleteDialog = null;

    /**
     * Read from the intent extra "creatorId". If the extra is missing it is null, so
     * currentUserId.equals(creatorId) is false and the right title-bar layout starts hidden.
     */
    String creatorId = "";

    String teamName = "";

    /**
     * Taken from UserProfileManager in initData, which calls equals on it right away, so the
     * profile manager must already have a current user.
     */
    String currentUserId = "";

    /**
     * Replaced by the list from each successful loadData. getMemberIds reads it in server order,
     * while the adapter sorts its own copy.
     */
    List<ContactsInfoVO> members = new ArrayList<>();
    /**
     * True after the creator taps the transfer button. Rows then act as a single-choice picker
     * with their buttons disabled, and the left title button clears it again.
     */
    boolean isEditMode = false;

    /**
     * Starts as an empty object, not null, so the right button's guard relies on the two indices
     * below to know whether a member was really picked.
     */
    private ContactsInfoVO selectedMember = new ContactsInfoVO();
    /**
     * Section and row of the picked member; -1 in either means nothing is picked, and the left
     * button resets both to -1 when edit mode ends.
     */
    private int selectedGroupIndex = -1;
    private int selectedChildIndex = -1;

    /**
     * In select mode, the contacts already chosen before this screen opened; they are shown in the
     * bottom view and handed to SelectHelper.confirmSelection.
     */
    private ArrayList<ContactsInfoVO> selectedUsers = new ArrayList<>();
    private ArrayList<String> pendingUserIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initListener attaches to titleBar built in initView, and initData calls
        // loadData, which needs memberAdapter and textValue set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talkgroupmem_layout);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        // The side index bar from the shared layout is not used on this screen.
        View sidr = findViewById(R.id.sidrbar);
        sidr.setVisibility(View.GONE);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.member_manager));
        // Hidden until initData sees that the current user is the creator, or loadData finds them
        // flagged as an admin.
        titleBar.hideRightLayout();
        memberListView = (PinnedHeaderListView) findViewById(R.id.groupmember_list);
        // getActivity() is passed as the adapter context; rebuildGroups casts that context to
        // Activity to post back to the UI thread, so it must be an Activity.
        memberAdapter = new MemberAdapter(getActivity());
        memberListView.setAdapter(memberAdapter);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode the left button acts as cancel: it drops the picked row, restores
                // the back and add icons and redraws so rows get their normal buttons and
                // listeners again.
                if (isEditMode) {
                    isEditMode = false;
                    titleBar.hideLeftText();
                    titleBar.clearRightText();
                    selectedChildIndex = -1;
                    selectedGroupIndex = -1;
                    titleBar.setLeftLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.back_im, null));
                    titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ticon_add, null));
                    if (memberAdapter != null) {
                        memberAdapter.notifyDataSetChanged();
                    }
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button with two roles: confirm the transfer in edit mode, otherwise start
                // creating a group from this team.
                if (isEditMode) {
                    // Both indices must be at least 0, which only onMemberClick sets, so tapping
                    // confirm before picking a row does nothing.
                    if (selectedGroupIndex >= 0 && selectedChildIndex >= 0 && selectedMember != null) {
                        transferCreator(textValue, selectedMember.getUserId());// 群id，新群主id
                    }
                } else {
                    createChatGroup();
                }
            }
        });
    }

    public void initData() {
        // The bottom selection bar is wired only when the intent asks for select mode.
        isSelectMode = SelectHelper.hasSelectMode(getIntent());
        if (isSelectMode) {
            membersBottomView = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);

            // 添加到SelectHelper中
            SelectHelper.addActivity(this);

            // 初始化已经选择的联系人
            initSelectedUsers();

            // 确认按钮事件处理
            membersBottomView.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ArrayList<ContactsInfoVO> usersList = selectedUsers;

                        // Exceptions from the confirmation are printed and swallowed, so a failure
                        // leaves the user on this screen.
                        SelectHelper.confirmSelection(getActivity(), usersList, membersBottomView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // 点击已选联系人不做处理
            membersBottomView.setOnItemClickListener(new StretchedListView.OnItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                }
            });
        }

        currentUserId = UserProfileManager.getInstance().getCurrentUserId();
        // textValue holds the team id; every request, event filter and avatar URL on this screen
        // uses it as the group id.
        textValue = this.getIntent().getStringExtra("TEAM_TEAM_ID");
        teamName = this.getIntent().getStringExtra("TEAM_TEAM_NAME");
        creatorId = this.getIntent().getStringExtra("creatorId");
        // The creator gets the right layout at once; an admin who is not the creator only gets it
        // once loadData returns.
        if (currentUserId.equals(creatorId)) {
            titleBar.showRightLayout();
        } else {
            titleBar.hideRightLayout();
        }
        // Called last so textValue, creatorId and currentUserId are set before the request and the
        // row binding read them.
        loadData();
    }

    /**
     * 转让群主
     */
    private void  transferCreator(String groupId, String userId){
        // Checked before showLoading, so a missing network never leaves the loading indicator on
        // screen.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        RequestParams rp = new RequestParams();
        rp.put("groupId", groupId);
        rp.put("userId", userId);
        // Sent as a GET with the team id and the new creator's user id.
        HttpRequestUtils.sendGet(UrlBuilder.getApiUrl() + "group/creator/transfer", rp,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        hideLoading();
                        String code = JsonUtils.getString(response, "code");
                        String msg = JsonUtils.getString(response, "msg");
                        // Only the string code "0" counts as success; any other code shows the
                        // server's msg as a toast.
                        if (TextUtils.equals("0", code)) {
                            ToastUtils.showToastOnUiThread(getActivity(), "群主转让成功");
                            // On success every activity tracked by ActivityCollector except
                            // MainTabActivity is finished, including this one, so the user lands
                            // back on the main tabs.
                            List<Activity> doList = ActivityCollector.getInstance().getActivities();
                            if (doList != null) {
                                for (Activity act : doList) {
                                    if (!(act instanceof MainTabActivity)) {
                                       act.finish();
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showToastOnUiThread(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        // A transport failure only hides the loading indicator and shows a failure
                        // toast; edit mode and the picked row stay as they were.
                        super.onFailure(e, response);
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), "群主转让失败");
                    }
                });
    }

    /**
     * Builds a GroupCreateInfo from this team's creator, id, name and all member ids, opens the
     * group creation screen, then clears the cached discussion avatar for this id so it is fetched
     * again.
     */
    private void createChatGroup() {
        ContactUtils.GroupCreateInfo createInfo = new ContactUtils.GroupCreateInfo();
        createInfo.setCreatorId(creatorId);

        // Ids come from the activity's list in server order, not from the adapter's sorted copy.
        ArrayList<String> memberIds = getMemberIds();
        createInfo.setMemberIds(memberIds);
        createInfo.setGroupId(textValue);

        createInfo.setGroupName(teamName);
        ContactUtils.openGroupCreate(getActivity(), createInfo);
        String url = UrlBuilder.getDiscussionAvatarUrl(textValue);
        AppUtils.clearImageCache(url);
    }

    private ArrayList<String> getMemberIds() {
        // Returns an empty list rather than null when no members are loaded yet, so
        // openGroupCreate always gets a list; duplicate ids are kept as they come.
        ArrayList<String> memberIds = new ArrayList<>();
        if (members == null || members.isEmpty()) {
            return memberIds;
        }
        for(ContactsInfoVO member : members){
            memberIds.add(member.getUserId());
        }
        return memberIds;
    }

    /**
     * True only if some member has this exact user id and its team-admin flag set. Returns false
     * for a null list or an empty id. Example: members [U1 admin, U2 not admin] with userId U2
     * gives false, and with U1 gives true.
     */
    public boolean isTeamAdmin(List<ContactsInfoVO> members, String userId) {
        if (members == null || TextUtils.isEmpty(userId)) {
            return false;
        }
        boolean admin = false;
        for (ContactsInfoVO member : members) {
            if (TextUtils.equals(userId, member.getUserId()) && member.getTeamAdmin()) {
                admin = true;
                break;
            }
        }
        return admin;
    }

    public void loadData() {
        // The loading indicator is hidden in both callbacks, whatever the result.
        showLoading();
        // 拉群组的成员
        GroupManager.getInstance().loadTeamMembers(textValue, new ImResultCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                try {
                    // The callback data is expected to be a Map with the member list under "list";
                    // any exception here is printed and not shown to the user.
                    Map<String, Object> map = (Map<String, Object>) data;
                    members = (List<ContactsInfoVO>) map.get("list");
                    // Only shows the right layout, never hides it, so the creator's visibility set
                    // in initData is kept.
                    if (isTeamAdmin(members, currentUserId)) {
                        titleBar.showRightLayout();
                    }
                    // Hands the list to the adapter, which copies, sorts and regroups it.
                    memberAdapter.setMembers(members, creatorId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), msg);
            }
        });
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        // Events for other groups are ignored; the dialog is shown only when the event's groupId
        // matches this team.
        String reason = (String) event.getData("group_exit_reason_msg");
        String groupId = (String) event.getData("groupId");
        if (TextUtils.equals(groupId, textValue)) {
            showGroupChangeInfoDialog(reason);
        }
    }

    @UIEventHandler(UIEventType.GroupNameChangeMsg)
    public void eventOnGroupNameChange(UIEvent event) {
        String groupId = (String) event.getData("groupId");
        String newGroupName = (String) event.getData("group_new_name");
    }
    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupMemChange(UIEvent event) {
        // Any membership change for this team triggers a full reload from the server rather than a
        // local edit.
        String groupId = (String) event.getData("groupId");
        if (TextUtils.equals(groupId, textValue)) {
            loadData();
        }
    }

    /**
     * 初始化已选择的联系人
     */
    private void initSelectedUsers() {
        // Null when the extra is missing; it is then replaced with an empty list so the bottom
        // view and confirmSelection always get a list. Must run after membersBottomView is found.
        selectedUsers = this.getIntent().getParcelableArrayListExtra("mySelectUserVOs");

        if (null == selectedUsers) {
            selectedUsers = new ArrayList<ContactsInfoVO>();
        }

        // 将已选择的联系人设置到底部view中
        membersBottomView.setSelectedUsers(selectedUsers);
    }
    /**
     * Binds the sectioned rows for PinnedHeaderListView. It keeps its own sorted copy of the
     * members, the sections built from it, and whether the current user is an admin; the row
     * listeners read the member from the view's R.id.tag_msg tag.
     */
    public class MemberAdapter extends GroupedListAdapter {

        /**
         * A copy of the list passed to setMembers, so sorting here leaves the activity's list
         * order unchanged; the ContactsInfoVO objects themselves are shared.
         */
        private List<ContactsInfoVO> members = new ArrayList<>();
        /**
         * Replaced as a whole on the UI thread at the end of rebuildGroups; every getter indexes
         * into it.
         */
        private List<MemberGroup> groups = new ArrayList<>();
        private Context context;

        /**
         * Set in rebuildGroups from the current user's own row; decides whether a non-creator sees
         * manage buttons. If the current user is not in the list it keeps its previous value.
         */
        private boolean isAdmin = false;
        private String[] emptyIds = {};
        /**
         * Passed in by setMembers; decides the leader section, the role icon and which buttons
         * each row shows.
         */
        private String creatorId;

        public MemberAdapter(Context context) {
            this.context = context;
        }

        /**
         * Bound to the transfer button, which is only visible on the creator's own row. It enters
         * edit mode with a grey confirm text, turned purple by onMemberClick once a row is picked,
         * and a cancel text on the left.
         */
        private View.OnClickListener ownerTransferListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsInfoVO member = (ContactsInfoVO)v.getTag(R.id.tag_msg);
                if (member == null) {
                    return;
                }
                titleBar.setRightLayoutText(getActivity().getString(R.string.sure));
                titleBar.setRightLayoutTextColor(getResources().getColor(R.color.button_gray));
                titleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));
                isEditMode = true;
                MemberAdapter.this.notifyDataSetChanged();
                String url = UrlBuilder.getDiscussionAvatarUrl(textValue);
                AppUtils.clearImageCache(url);
            }
        };

        /**
         * Both listeners are shared by every row and find the member through the R.id.tag_msg tag
         * set in getChildView.
         */
        ProfileClickListener itemClickListener = new ProfileClickListener();
        AdminClickListener adminMenuListener = new AdminClickListener();

        /**
         * Orders the creator first, then admins, then everyone else; within a tier it returns 0,
         * and since Collections.sort is stable the server order is kept. Example: [D admin, E
         * plain, F admin] sorts to D, F, E.
         */
        Comparator<ContactsInfoVO> comparator = new Comparator<ContactsInfoVO>() {
            @Override
            public int compare(ContactsInfoVO m0, ContactsInfoVO m1) {
                if (m0.getUserId().equals(creatorId)) {
                    return -1;
                }
                if (m1.getUserId().equals(creatorId)) {
                    return 1;
                }
                if (m0.getTeamAdmin()) {
                    return m1.getTeamAdmin() ? 0 : -1;
                }
                if (m1.getTeamAdmin()) {
                    return 1;
                }
                return 0;
            }
        };

        public void setMembers(List<ContactsInfoVO> members, String creatorId) {
            // Clearing before copying replaces the previous rows instead of adding to them; the
            // member objects are shared, so setAdmin's flag change is seen in the activity's list
            // too.
            this.members.clear();
            this.members.addAll(members);
            this.creatorId = creatorId;
            rebuildGroups();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getMembers().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The row position doubles as its id, so ids repeat across sections.
            return childPosition;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // groups is filled asynchronously, so the list may ask for rows before any section
            // exists.
            if (groups.isEmpty()) {
                return 0;
            }
            return groups.get(groupPosition).getMembers().size();
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {

            // Views and the holder are built only once per recycled row; every later bind reuses
            // them, so each state below must be set on every call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_team_group_mem, null);
                ViewHolder holder = new ViewHolder();
                holder.avatarView = ((CircleImageView)convertView.findViewById(R.id.user_icon));
                holder.roleView = ((ImageView)convertView.findViewById(R.id.roleImageView));
                holder.nameView = ((TextView)convertView.findViewById(R.id.user_name));
                holder.posView = ((TextView)convertView.findViewById(R.id.user_pos));
                holder.companyView = ((TextView)convertView.findViewById(R.id.user_company));
                holder.manageButton = ((Button)convertView.findViewById(R.id.btn_team_group_manager));
                holder.transferButton = ((Button)convertView.findViewById(R.id.btn_team_group_creator_transfer));
                holder.selectView = ((ImageView)convertView.findViewById(R.id.iv_selectmem));
                convertView.setTag(holder);
                convertView.setBackgroundColor(Color.WHITE);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            ContactsInfoVO member = groups.get(groupPosition).getMembers().get(childPosition);
            holder.nameView.setText(member.getName());
            String pos = member.getPos();
            // An empty position and an empty company both fall back to the same default string
            // resource.
            if (TextUtils.isEmpty(pos)) {
                pos = getActivity().getResources().getString(R.string.team_group_mem_info_default_pos);
            }
            holder.posView.setText(pos);
            String company = member.getCompany();
            if (TextUtils.isEmpty(company)) {
                company = getActivity().getResources().getString(R.string.team_group_mem_info_default_pos);
            }
            holder.companyView.setText(company);
            String imageUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(member.getUserId());
            // Memory and disk caching are off, so the avatar is fetched again on each bind and an
            // updated picture shows up.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .build();
            ImageLoader.getInstance().displayImage(imageUrl, holder.avatarView, options);
            String userId = UserProfileManager.getInstance().getCurrentUserId();
            // The creator gets the leader icon, any other admin the manager icon; the icon is
            // INVISIBLE rather than GONE for others so the row layout keeps its space.
            if (member.getUserId().equals(creatorId)) {
                holder.roleView.setVisibility(View.VISIBLE);
                holder.roleView.setBackgroundResource(R.drawable.team_group_headman);
            } else if (member.getTeamAdmin()) {
                holder.roleView.setVisibility(View.VISIBLE);
                holder.roleView.setBackgroundResource(R.drawable.team_group_manager);
            } else {
                holder.roleView.setVisibility(View.INVISIBLE);
            }

            // Button rules: the creator sees transfer on their own row and manage on every other
            // row; an admin sees manage on every row except the creator's and their own; anyone
            // else sees neither. Example: admin U2 viewing [C creator, U2, U3] gets a manage
            // button only on U3.
            if (userId.equals(creatorId)) { // 自己是群主
                if (member.getUserId().equals(userId)) { // 是群主自己，显示转让群主
                    holder.transferButton.setVisibility(View.VISIBLE);
                    holder.manageButton.setVisibility(View.INVISIBLE);
                } else { // 其他人，可以管理
                    holder.transferButton.setVisibility(View.INVISIBLE);
                    holder.manageButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (isAdmin) { // 当前人不是群主,但是是管理员

                    holder.transferButton.setVisibility(View.INVISIBLE);// 管理员隐藏群主转让功能
                    if (member.getUserId().equals(creatorId)) { //群主不可以管理 隐藏管理功能
                        holder.manageButton.setVisibility(View.INVISIBLE);
                    } else {
                        if (member.getUserId().equals(userId)) { // 自己隐藏管理功能
                            holder.manageButton.setVisibility(View.INVISIBLE);
                        } else {
                            holder.manageButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else { // 普通成员不可以管理和转让群主
                    holder.transferButton.setVisibility(View.INVISIBLE);
                    holder.manageButton.setVisibility(View.INVISIBLE);
                }
            }

            // In edit mode the buttons are disabled with their listeners removed, and a tap
            // anywhere on the row goes to onMemberClick to pick the new creator.
            if (isEditMode) {
                if (selectedChildIndex >= 0 && selectedGroupIndex >= 0) {
                    // The check mark shows only on the picked row, and never on the creator's row
                    // even if it were picked.
                    if (groupPosition == selectedGroupIndex && childPosition == selectedChildIndex) {
                        if (TextUtils.equals(creatorId, member.getUserId())) {
                            holder.selectView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.selectView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.selectView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.selectView.setVisibility(View.INVISIBLE);
                }
                holder.manageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_item_right_disable_selector));
                holder.transferButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_item_right_disable_selector));
                holder.manageButton.setEnabled(false);
                holder.transferButton.setEnabled(false);
                holder.manageButton.setOnClickListener(null);
                holder.transferButton.setOnClickListener(null);
                // Tags the row with its member so onMemberClick can read who was tapped.
                convertView.setTag(R.id.tag_msg, member);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMemberClick(v, groupPosition, childPosition);
                    }
                });
            } else {
                // Normal mode restores everything edit mode changed, because recycled views may
                // still carry the disabled look and null listeners.
                holder.selectView.setVisibility(View.GONE);
                holder.manageButton.setEnabled(true);
                holder.transferButton.setEnabled(true);
                holder.manageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_team_group_member_right_bg));
                holder.transferButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_item_right_red_selector));

                holder.manageButton.setTag(R.id.tag_msg, member);
                holder.manageButton.setOnClickListener(adminMenuListener);

                holder.transferButton.setTag(R.id.tag_msg, member);
                holder.transferButton.setOnClickListener(ownerTransferListener);

                convertView.setTag(R.id.tag_msg, member);
                // A tap on the row body opens that member's profile.
                convertView.setOnClickListener(itemClickListener);
            }
            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
            // Every section header is a fresh inflation of the same head layout, whatever the
            // child count; the section title is not drawn here.
            return (getChildrenCount(groupPosition) > 0)
                    ? LayoutInflater.from(context).inflate(
                    R.layout.groups_list_null_head, null)
                    : LayoutInflater.from(context).inflate(
                    R.layout.groups_list_null_head, null);
        }

        /**
         * Picks a row as the transfer target. The current user's own row is ignored, so the
         * creator cannot pick themselves; tapping another row moves the pick and redraws so only
         * one check mark shows.
         */
        private void onMemberClick(View v, int groupPosition, int childPosition) {
            ContactsInfoVO member = (ContactsInfoVO)v.getTag(R.id.tag_msg);
            if (member == null) {
                return;
            }
            String userId = UserProfileManager.getInstance().getCurrentUserId();
            if (TextUtils.equals(member.getUserId(), userId)) {
                return;
            }
            selectedMember = member;
            titleBar.setRightLayoutTextColor(getResources().getColor(R.color.common_title_purple));
            selectedGroupIndex = groupPosition;
            selectedChildIndex = childPosition;
            notifyDataSetChanged();
        }

        /**
         * Sorts by role, builds the sections on a worker thread, then swaps them into groups and
         * redraws on the UI thread. The LinkedHashMap keeps sections in the order their titles
         * first appear, so the sort decides the section order. Example: members [A plain, B admin,
         * C creator] sort to C, B, A and give three sections in this order: leader [C], admin [B],
         * member [A]. No section is built for a role nobody has.
         */
        private void rebuildGroups() {
            // Sorting runs on the calling thread before the worker starts, so the worker builds
            // sections from the already sorted order.
            Collections.sort(members, comparator);
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    Map<String, List<ContactsInfoVO>> map = new LinkedHashMap<String, List<ContactsInfoVO>>();

                    for (ContactsInfoVO member : members) {
                        String title = "";
                        if (member.getUserId().equals(creatorId)) {
                            title = getString(R.string.team_leader);
                        } else if (member.getTeamAdmin()) {
                            title = getString(R.string.admin);
                        } else {
                            title = getString(R.string.team_menber);
                        }

                        List<ContactsInfoVO> list = map.get(title);
                        if (list == null) {
                            list = new ArrayList<ContactsInfoVO>();
                            map.put(title, list);
                        }
                        list.add(member);

                        // Records the current user's own admin flag as the loop passes their row,
                        // for the button rules in getChildView.
                        String userId = UserProfileManager.getInstance().getCurrentUserId();
                        if (member.getUserId().equals(userId)) {
                            isAdmin = member.getTeamAdmin();
                        }
                    }
                    ArrayList<String> keyList = new ArrayList<String>(map.keySet());
                    final List<MemberGroup> built = new ArrayList<MemberGroup>();
                    for (String key : keyList) {
                        MemberGroup group = new MemberGroup();
                        group.setTitle(key);
                        group.setMembers(map.get(key));
                        built.add(group);
                    }

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            groups.clear();
                            groups.addAll(built);
                            notifyDataSetChanged();
                        }
                    });
                }
            };
            new Thread(action).start();
        }

        /**
         * Each call replaces the deleteDialog field with a new dialog for the given member. On
         * confirm it asks the server to remove the member; success reloads the whole list through
         * loadData and clears the team avatar cache, and an error shows the server's message.
         */
        private ConfirmDialog createDeleteDialog(final ContactsInfoVO member) {
            deleteDialog = new ConfirmDialog(getActivity());
            deleteDialog.setMessage(R.string.confirm_delete_mem);
            deleteDialog.setTitle(R.string.confirm_tip);
            deleteDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    ContactUtils.removeTeamMember(textValue, member.getUserId(), new ImResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.has_move_member));
                            loadData();
                            String url = UrlBuilder.getDiscussionAvatarUrl(textValue);
                            AppUtils.clearImageCache(url);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(getActivity(), msg);
                        }
                    });
                }
            });
            return deleteDialog;
        }

        /**
         * On success only the local admin flag is flipped and the sections are rebuilt, with no
         * reload from the server; the team avatar cache is also cleared.
         */
        public void setAdmin(final ContactsInfoVO member) {
            showLoading();
            ContactUtils.setTeamAdmin(textValue, member.getUserId(), new ImResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.set_admin_success));
                    member.setTeamAdmin(true);
                    rebuildGroups();
                    String url = UrlBuilder.getDiscussionAvatarUrl(textValue);
                    AppUtils.clearImageCache(url);
                }

                @Override
                public void onError(int code, String msg) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), msg);
                }
            });
        }

        /**
         * Mirror of setAdmin: on success the local flag is cleared and the member moves back to
         * the plain section on the next rebuild.
         */
        public void cancelAdmin(final ContactsInfoVO member) {
            showLoading();
            ContactUtils.cancelTeamAdmin(textValue, member.getUserId(), new ImResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.cancel_admin_success));
                    member.setTeamAdmin(false);
                    rebuildGroups();
                    String url = UrlBuilder.getDiscussionAvatarUrl(textValue);
                    AppUtils.clearImageCache(url);
                }

                @Override
                public void onError(int code, String msg) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), msg);
                }
            });
        }

        /**
         * Action sheet for a member who is already an admin: remove, cancel admin, or a cancel
         * entry with no listener.
         */
        private void showAdminMenu(final ContactsInfoVO member) {
            List<ActionSheetDialog.ActionSheetItem> items = new ArrayList<ActionSheetDialog.ActionSheetItem>();
            ActionSheetDialog.ActionSheetItem item;

            item = new ActionSheetDialog.ActionSheetItem(getString(R.string.team_group_mem_delete),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    createDeleteDialog(member).show();
                                }
                            });
            items.add(item);
            item = new ActionSheetDialog.ActionSheetItem(getString(R.string.team_group_mem_cancle_admin),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAdmin(member);
                        }
                    });
            items.add(item);
            item = new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null);
            items.add(item);
            if (items.size() > 0) {
                ActionSheetDialog sheet = new ActionSheetDialog(getActivity());
                for (ActionSheetDialog.ActionSheetItem i : items) {
                    sheet.addItem(i);
                }
                sheet.init();
                sheet.show();
            }
        }

        /**
         * Action sheet for a plain member: remove, make admin, or a cancel entry with no listener.
         */
        private void showMemberMenu(final ContactsInfoVO member) {
            List<ActionSheetDialog.ActionSheetItem> items = new ArrayList<ActionSheetDialog.ActionSheetItem>();
            ActionSheetDialog.ActionSheetItem item;

            item = new ActionSheetDialog.ActionSheetItem(getString(R.string.team_group_mem_delete),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createDeleteDialog(member).show();
                        }
                    });
            items.add(item);
            item = new ActionSheetDialog.ActionSheetItem(getString(R.string.team_group_mem_set_admin),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setAdmin(member);
                        }
                    });
            items.add(item);
            item = new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null);
            items.add(item);
            if (items.size() > 0) {
                ActionSheetDialog sheet = new ActionSheetDialog(getActivity());
                for (ActionSheetDialog.ActionSheetItem i : items) {
                    sheet.addItem(i);
                }
                sheet.init();
                sheet.show();
            }
        }

        /**
         * Caches the row's child views so getChildView does not call findViewById on every bind.
         */
        class ViewHolder {
            CircleImageView avatarView;
            ImageView roleView;
            TextView nameView;
            TextView posView;
            TextView companyView;
            Button manageButton;
            Button transferButton;
            ImageView selectView;
        }

        private class AdminClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped, so only one action sheet opens.
                if (AppUtils.isFastClick()) {
                    return;
                }
                ContactsInfoVO member = (ContactsInfoVO)v.getTag(R.id.tag_msg);
                // The member's admin flag picks the menu, so the sheet offers cancel admin or set
                // admin to match the current role.
                if (member.getTeamAdmin()) { // 当前选中成员是管理员
                    showAdminMenu(member);
                } else {
                    showMemberMenu(member);
                }
            }
        }

        private class ProfileClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Opens the tapped member's profile; the target is marked as not coming from the
                // contact list.
                ContactsInfoVO member = (ContactsInfoVO)v.getTag(R.id.tag_msg);
                ContactUtils.ContactTarget contactTarget = new ContactUtils.ContactTarget();
                contactTarget.setUserId(member.getUserId());
                contactTarget.setFromContact(false);
                ContactUtils.openContactProfile(getActivity(), contactTarget);
            }
        }

        /**
         * 成员分组
         */
        private class MemberGroup {

            private String title;

            /**
             * setMembers stores the list object taken from the map in rebuildGroups as is;
             * getChild and getChildrenCount index straight into it.
             */
            private List<ContactsInfoVO> members = new ArrayList<>();

            public void setTitle(String title) {
                this.title = title;
            }

            public List<ContactsInfoVO> getMembers() {
                return members;
            }

            public void setMembers(List<ContactsInfoVO> members) {
                this.members = members;
            }

        }

    }

}
