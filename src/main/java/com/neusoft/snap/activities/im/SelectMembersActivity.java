/*
 * Lets the user pick people, and in the recent-chat mode also groups, then hands the picks to
 * SelectHelper. Contacts come from the local database and the friends endpoint. Each load posts a
 * handler message that rebuilds the lettered, sectioned MemberAdapter, and a second message fills
 * the recent-chat adapter. Typing in the search box runs a paged server search whose results
 * replace the list, and pull-down fetches the next page. Picks are held in selectedList, mirrored
 * per id in mMap for the row icons, and shown in the bottom bar. Lists returned from the
 * department, group and search screens replace them through onActivityResult.
 */
package com.neusoft.snap.activities.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.permission.lib.core.PermissionConstants;
import com.permission.lib.core.PermissionRequest;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.ContactSearchAdapter;
import com.neusoft.snap.adapters.RecentChatAdapter;
import com.neusoft.snap.activities.department.ExternalDeptsActivity;
import com.neusoft.snap.activities.department.MyDeptListActivity;
import com.neusoft.snap.activities.department.NewOrgMemberListActivity;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.activities.qrcode.QrcodeCaptureActivity;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.search.SearchContactActivity;
import com.neusoft.snap.search.group.GroupSearchApi;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.search.group.SearchGroupAdapter;
import com.neusoft.snap.search.group.SearchGroupModel;
import com.neusoft.snap.utils.ContactsSortComparator;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.GroupedListAdapter;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择人员
 */
public class SelectMembersActivity extends NmafFragmentActivity implements View.OnClickListener,
		ContactSearchAdapter.ContactSelectListener, RecentChatAdapter.SelectionListener,
		SearchGroupAdapter.OnItemSelectListener {

	/**
	 * Static, so it outlives this instance. onCreate clears it, and the save button confirms only
	 * while it is false.
	 */
	public static boolean saveLocked;

	/**
	 * Orders contacts before they are bound to an adapter; applied after each contact load.
	 */
	private ContactsSortComparator memberComparator;
	/**
	 * Read from the IS_SELECT_DEPT_KEY extra. When set, the handler skips rebuilding the member
	 * list, and the department and group rows open the organization pickers directly, passing the
	 * flag on.
	 */
	private boolean selectDeptMode;
	/**
	 * Set from SelectHelper in onCreate; the group-exit and member-change events only show a
	 * dialog when their groupId equals this value.
	 */
	private String groupId;

	SelectMembersBottomView bottomView;
	private SnapTitleBar titleBar;
	private PtrClassicFrameLayout ptrLayout;
	private View scanView;

	private PinnedHeaderListView memberListView;
	private SideBar sideBar;
	private SearchEditText searchEdit;
	private View searchLayout;
	private View searchContactLayout;
	private ListView searchContactListView;
	private RelativeLayout moreContactsLayout;
	private TextView contactTip;
	private View searchGroupLayout;
	private ListView searchGroupListView;
	private View moreGroupLayout;
	private TextView groupTip;
	private ListView recentListView;
	private TextView noMemberText;
	private boolean scanEnabled;
	private MemberAdapter memberAdapter;
	private RecentChatAdapter recentAdapter;
	private SearchGroupAdapter searchGroupAdapter;
	private ContactSearchAdapter searchContactAdapter;

	/**
	 * One inflated header holding the department, group, partner, contact, friend and scan rows.
	 * It is attached to whichever list is showing and removed while a search keyword is active.
	 */
	private View listHeadView;

	/**
	 * Number of departments returned by the last mydepts request; exactly one skips the department
	 * list.
	 */
	private int deptCount = 0;
	/**
	 * User type from the profile; 1 hides the department, group and partner rows and shows only
	 * the contact row.
	 */
	private int type = 0;
	// 组织结构是否带外部部门
	private boolean hasOuters = false;
	/**
	 * When true, rows hide the add button and a tap opens the contact's detail page instead of
	 * selecting; sub-screens are started in add-friend mode.
	 */
	private boolean forwardMode = false;
	/**
	 * When true, the screen shows recent chats and mixed contact and group search results instead
	 * of the lettered member list.
	 */
	private boolean multiSelectMode = false;
	/**
	 * Starts true: in the recent-chat mode a tap picks one target at once through SelectHelper.
	 * The right title button sets it false, so taps then toggle entries in selectedList.
	 */
	private boolean singleMode = true;
	/**
	 * Whether the profile allows browsing the organization; false hides every header row except
	 * friend and scan.
	 */
	private boolean canSelectContacts = true;
	/**
	 * Friend-chat-only profile flag; hides the organization rows. searchMembers reads the same
	 * profile flag to choose the friend search endpoint.
	 */
	private boolean companyOnly = false;

	/**
	 * True while a pull-down page load runs. The search callback then appends instead of
	 * replacing, and the list scrolls back to lastScrollPosition.
	 */
	private boolean refreshing = false;
	/**
	 * Cleared when a page comes back shorter than Constant.sRetryCount; pull-down is refused once
	 * it is false.
	 */
	private boolean hasMoreResults = true;
	/**
	 * True while a non-empty keyword is shown; pull-down paging is only allowed then.
	 */
	private boolean searchActive = false;
	/**
	 * Next page to request. It is reset to 1 on each new keyword and advanced after each accepted
	 * response.
	 */
	private int searchPage = 1;
	/**
	 * First visible row reported by the scroll listener, or -1 before any scroll.
	 */
	private int lastScrollPosition = -1;
	/**
	 * Indexed by section and by position within the section; a true cell marks an excluded user
	 * whose row is greyed and not clickable. Sized sections by total contacts, so every index
	 * fits. Each MemberAdapter reallocates it.
	 */
	private boolean[][] checkedMatrix;
	/**
	 * Full contact results of the last search in the recent-chat mode; only three show inline, and
	 * the whole list goes to SearchContactActivity.
	 */
	private List<ContactsInfoVO> contactSearchResults = new ArrayList<ContactsInfoVO>();
	/**
	 * Full group results of the last search; only three show inline, and the whole list goes to
	 * SearchGroupActivity.
	 */
	private List<TalkGroupVO> groupSearchResults = new ArrayList<TalkGroupVO>();

	/**
	 * Null until the first getExcludeUserIds call, which reads the myExcludeUserIds extra.
	 */
	private ArrayList<String> excludeUserIds = null;
	private List<String> selectedUserIds = new ArrayList<String>();

	/**
	 * Full contact list for the lettered view. The DB load replaces this reference, while the
	 * server load clears and refills it in place.
	 */
	private List<ContactsInfoVO> contacts = new ArrayList<ContactsInfoVO>();
	/**
	 * Sorted distinct sort letters with # always last. It is shared by every MemberAdapter and
	 * rebuilt by buildSectionIndex, so whichever call ran last decides the sections.
	 */
	private String[] sectionLetters = new String[0];
	
	/**
	 * Current picks of any kind, contacts and groups alike; passed to every sub-screen as
	 * mySelectUserVOs and replaced by what they return.
	 */
	private ArrayList<SelectBaseVO> selectedList = new ArrayList<SelectBaseVO>();

	/**
	 * Per-id selected flag that colours the add icon, keyed by userId for contacts and by targetId
	 * for other picks. MemberAdapter seeds every listed user with false.
	 */
	private HashMap<String, Boolean> mMap = new HashMap<String, Boolean>();
	/**
	 * Set when the contact search found nothing or failed; the empty text shows only when this and
	 * noGroupResults are both true.
	 */
	private boolean noContactResults = false;
	private boolean noGroupResults = false;

	/**
	 * The what code for the recent-chats message; contact-list messages use 1.
	 */
	private static int RECENT_MSG_WHAT = 2;

	private List<RecentChatVO> recentChats = new ArrayList<RecentChatVO>();

	/**
	 * List bound to the member adapter after a search; an empty keyword refills it from contacts.
	 */
	private List<ContactsInfoVO> searchResults = new ArrayList<ContactsInfoVO>();
	/**
	 * Keyword of the running search; pull-down reuses it, and the more-results screens receive it.
	 */
	private String searchKeyword;

	private Handler mHandler;

	/**
	 * Reads the two mode flags before initView and setupListeners, since both branch on them. The
	 * adapter starts on the still empty contacts list and is replaced once a load posts message 1.
	 * Recent chats load only in the multi mode; contacts load from both the database and the
	 * server only when neither mode is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveLocked = false;
		forwardMode = SelectHelper.hasAddFriendMode(getIntent());
		multiSelectMode = SelectHelper.hasForwardMode(getIntent());
		setContentView(R.layout.activity_select_members);

		SelectHelper.addActivity(this);

		mHandler = new MemberHandler(this);
		memberComparator = new ContactsSortComparator();
		initView();
		setupListeners();
		memberAdapter = new MemberAdapter(this, this.contacts);
		memberListView.setAdapter(memberAdapter);
		bottomView.setSelectedList(selectedList);

		if (multiSelectMode) {
			loadRecentChatsFromDb();
		} else if (!forwardMode) {
			loadContactsFromDb();
			loadFriendsFromServer();
		}

		if (StringUtils2.isNotEmpty(SelectHelper.getGroupId())) {
			groupId = SelectHelper.getGroupId();
		}

		Intent intent = getIntent();
		if (intent.hasExtra("SCAN_BUNDLE_KEY")) {
			scanEnabled = intent.getBooleanExtra("SCAN_BUNDLE_KEY", false);
		}
		int visibility = scanEnabled ? View.VISIBLE : View.GONE;
		scanView.setVisibility(visibility);
		if (intent.hasExtra("IS_SELECT_DEPT_KEY")) {
			selectDeptMode = intent.getBooleanExtra("IS_SELECT_DEPT_KEY", false);
		}
	}

	/**
	 * Falls back to the mySelectUserIds extra, then to an empty list, so callers never get null.
	 */
	public List<String> getSelectedUserIds() {
		if (selectedUserIds == null) {
			selectedUserIds = getIntent().getStringArrayListExtra("mySelectUserIds");
		}
		if (selectedUserIds == null) {
			selectedUserIds = new ArrayList<String>();
		}
		return selectedUserIds;
	}

	/**
	 * Reads the myExcludeUserIds extra once and caches it. An absent extra becomes an empty list,
	 * so row binding can loop over it without a null check.
	 */
	public ArrayList<String> getExcludeUserIds() {
		if (excludeUserIds == null) {
			excludeUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
		}
		if (excludeUserIds == null) {
			excludeUserIds = new ArrayList<String>();
		}
		return excludeUserIds;
	}

	/**
	 * Only reacts to exits from the group this selection was opened for, showing the reason sent
	 * with the event.
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent event) {
		String exitMessge = (String) event.getData("group_exit_reason_msg");
		if (TextUtils.equals((String) event.getData("groupId"), groupId)) {
			showGroupChangeInfoDialog(exitMessge);
		}
	}

	/**
	 * Any member change in that same group shows a fixed notice instead of an event-supplied text.
	 */
	@UIEventHandler(UIEventType.GroupMemChangeMsg)
	public void eventOnGroupMemChange(UIEvent event) {
		if (TextUtils.equals((String) event.getData("groupId"), groupId)) {
			showGroupChangeInfoDialog(getString(R.string.title_group_member_changed));
		}
	}

	/**
	 * Optional myTitle extra; null leaves the title from the layout.
	 */
	String getIntentTitle() {
		Intent intent = getIntent();
		return intent.getStringExtra("myTitle");
	}

	/**
	 * Finds the views, fills the header and decides from the profile which header rows show. It
	 * must run before setupListeners, which attaches listeners to these views. The two search
	 * adapters are created only in the multi mode.
	 */
	private void initView() {
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);

		String title = getIntentTitle();
		if (title != null) {
			titleBar.setTitle(title);
		}

		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.select_ptr_layout);
		memberListView = (PinnedHeaderListView) findViewById(R.id.addgroupmember_list);
		recentListView = (ListView) findViewById(R.id.recent_list);
		searchEdit = (SearchEditText) findViewById(R.id.addgroupmem_filter_edit);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		bottomView = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);

		// Only a non-empty list is pushed here; onCreate sets the list again once the adapter
		// exists.
		if (selectedList != null && selectedList.size() > 0) {
			bottomView.setSelectedList(selectedList);
		}

		noMemberText = (TextView) findViewById(R.id.title_layout_no_groupmember);
		searchLayout = findViewById(R.id.forward_search_layout);

		// Inflated without a parent, so the header has no layout parent until a list adds it.
		listHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.select_members_listview_head, null);
		scanView = listHeadView.findViewById(R.id.select_scan);

		View contactTipView = listHeadView.findViewById(R.id.contact_tip);
		View ll_dept = listHeadView.findViewById(R.id.ll_dept);
		ll_dept.setOnClickListener(this);
		View ll_group = listHeadView.findViewById(R.id.ll_group);
		ll_group.setOnClickListener(this);
		View ll_external = listHeadView.findViewById(R.id.ll_external);
		ll_external.setOnClickListener(this);
		View ll_contact = listHeadView.findViewById(R.id.ll_contact);
		ll_contact.setOnClickListener(this);
		View view1 = listHeadView.findViewById(R.id.spliter_line_dept);
		View view2 = listHeadView.findViewById(R.id.spliter_line_group);

		// 以下是。内部通信（friend）
		View ll_friend = listHeadView.findViewById(R.id.ll_friend);
		View viewRecentTip = listHeadView.findViewById(R.id.recent_tip);
		ll_friend.setOnClickListener(this);
		TextView ll_external_name = (TextView) listHeadView.findViewById(R.id.ll_external_name);

		// Visibility rules below: no organization access or friend-only hides every organization
		// row. Type 1 shows only the contact row. Otherwise the department and group rows show,
		// with the partner row only when the company has outer departments.
		type = UserProfileManager.getInstance().getCurrentUser().getType();
		// 当前用户所在公司是否带外部部门
		hasOuters = UserProfileManager.getInstance().getCurrentUser().isHasOuters();
		// 设置是否允许查看组织结构
		canSelectContacts = UserProfileManager.getInstance().isDisplayOrganization();
		companyOnly = UserProfileManager.getInstance().isFriendChatOnly();

		if (canSelectContacts) {
			if (companyOnly) {
				contactTipView.setVisibility(View.GONE);
				ll_dept.setVisibility(View.GONE);
				ll_group.setVisibility(View.GONE);
				ll_external.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
			} else {
				if (type == 1) {
					ll_dept.setVisibility(View.GONE);
					ll_group.setVisibility(View.GONE);
					ll_external.setVisibility(View.GONE);
					ll_contact.setVisibility(View.VISIBLE);
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.GONE);
				} else {
					if (hasOuters) {
						ll_dept.setVisibility(View.VISIBLE);
						ll_group.setVisibility(View.VISIBLE);
						ll_external.setVisibility(View.VISIBLE);
						ll_contact.setVisibility(View.GONE);
					} else {
						ll_dept.setVisibility(View.VISIBLE);
						ll_group.setVisibility(View.VISIBLE);
						ll_external.setVisibility(View.GONE);
						ll_contact.setVisibility(View.GONE);
						view2.setVisibility(View.GONE);
					}
				}
			}
		} else {
			contactTipView.setVisibility(View.GONE);
			ll_dept.setVisibility(View.GONE);
			ll_group.setVisibility(View.GONE);
			ll_external.setVisibility(View.GONE);
			ll_contact.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
		}

		// Multi mode: the recent-chat list with its own header and the mixed search panels replace
		// the pull-down member list and the side bar.
		if (multiSelectMode) {
			recentListView.setVisibility(View.VISIBLE);
			ptrLayout.setVisibility(View.GONE);
			memberListView.setVisibility(View.GONE);
			ll_friend.setVisibility(View.VISIBLE);
			recentListView.addHeaderView(listHeadView);
			// The right button switches into multi-select; its listener is set in setupListeners.
			titleBar.setRightLayoutText(getActivity().getString(R.string.multi_select));
			sideBar.setVisibility(View.GONE);

			searchContactLayout = findViewById(R.id.search_contact_layout);
			searchContactListView = (ListView) findViewById(R.id.im_search_contact_listview);
			moreContactsLayout = (RelativeLayout) findViewById(R.id.im_search_more_contacts_rl);
			contactTip = (TextView) findViewById(R.id.contact_tip);
			// Opens SearchContactActivity with all contact results; handled in onClick.
			moreContactsLayout.setOnClickListener(this);

			searchContactAdapter = new ContactSearchAdapter(getActivity(), true);
			searchContactListView.setAdapter(searchContactAdapter);

			searchGroupLayout = findViewById(R.id.search_group_layout);
			searchGroupListView = (ListView) findViewById(R.id.im_search_group_listview);
			moreGroupLayout = findViewById(R.id.im_search_more_group_rl);
			groupTip = (TextView) findViewById(R.id.group_tip);
			// Opens SearchGroupActivity with all group results; handled in onClick.
			moreGroupLayout.setOnClickListener(this);

			searchGroupAdapter = new SearchGroupAdapter(getActivity(), true);
			searchGroupListView.setAdapter(searchGroupAdapter);
		} else {
			recentListView.setVisibility(View.GONE);
			ptrLayout.setVisibility(View.VISIBLE);
			memberListView.setVisibility(View.VISIBLE);
			ll_friend.setVisibility(View.GONE);
			viewRecentTip.setVisibility(View.GONE);
		}

		ll_group.setOnClickListener(this);
		memberListView.addHeaderView(listHeadView);
	}

	/**
	 * UI上对于列表中记录选择状态变化做出反应
	 */
	@Override
	public void onItemChecked(RecentChatVO vo, boolean checked, boolean singleMode) {
		// Turns a recent-chat row into the VO type the rest of the selection uses: a
		// ContactsInfoVO for user chats, otherwise a TalkGroupVO. A null row is ignored.
		if (vo == null) {
			return;
		}
		if (TextUtils.equals(vo.getMsgType(), "user")) {
			// For a user chat, the target id doubles as the user id, and the avatar URL is built
			// from that id.
			ContactsInfoVO contact = new ContactsInfoVO();
			contact.setTargetId(vo.getTargetId());
			contact.setUserId(vo.getTargetId());
			contact.setUserName(vo.getTargetName());
			contact.setTargetName(vo.getTargetName());
			contact.setTargetType(vo.getMsgType());
			String avatarUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(vo.getTargetId());
			contact.setAvatarUrl(avatarUrl);
			// Single mode hands the pick straight to SelectHelper; otherwise it toggles in
			// selectedList. List.remove matches by equals, so removing this newly built object
			// relies on how the VO type defines equality.
			if (singleMode) {
				SelectHelper.selectSingle(contact);
			} else {
				if (checked) {
					selectedList.add(contact);
				} else {
					selectedList.remove(contact);
				}
			}
		} else {
			TalkGroupVO group = new TalkGroupVO();
			group.setTargetId(vo.getTargetId());
			group.setTargetName(vo.getTargetName());
			// Group type code: teamGroup maps to 3, groupMeeting and groupTraining keep their
			// names, and any other chat type becomes 1.
			String groupType = "1";
			if (TextUtils.equals(vo.getMsgType(), "teamGroup")) {
				groupType = "3";
			} else if (TextUtils.equals(vo.getMsgType(), "groupMeeting")) {
				groupType = "groupMeeting";
			} else if (TextUtils.equals(vo.getMsgType(), "groupTraining")) {
				groupType = "groupTraining";
			}
			group.setType(groupType);
			// A chat with its own avatar uses the user-style avatar URL built from that value;
			// otherwise the avatar of its discussion group is used.
			String avatarUrl = StringUtils2.isNotEmpty(vo.getAvatar()) ? UrlBuilder.getUserMobileMiddleAvatarUrl(vo.getAvatar())
					: UrlBuilder.getDiscussionAvatarUrl(vo.getDiscussionGroupId());
			group.setAvatarUrl(avatarUrl);
			if (singleMode) {
				SelectHelper.selectSingle(group);
			} else {
				if (checked) {
					selectedList.add(group);
				} else {
					selectedList.remove(group);
				}
			}
		}
		// The bottom bar is refreshed after every change, including single picks.
		bottomView.setSelectedList(selectedList);
	}

	/**
	 * Callback from the group search adapter. Calls with isChecked false are ignored; otherwise
	 * single mode picks the group at once and multi mode adds or removes it.
	 */
	@Override
	public void onItemSelected(TalkGroupVO group, boolean checked, boolean isChecked, boolean singleMode) {
		if (group == null) {
			return;
		}
		if (!isChecked) {
			return;
		}
		if (singleMode) {
			SelectHelper.selectSingle(group);
		} else {
			if (checked) {
				selectedList.add(group);
			} else {
				selectedList.remove(group);
			}
		}
		bottomView.setSelectedList(selectedList);
	}

	/**
	 * Same flow for contact search results, except that in single mode picking the signed-in
	 * user's own id shows a toast and picks nothing.
	 */
	@Override
	public void onContactSelected(ContactsInfoVO user, boolean checked, boolean isChecked, boolean singleMode) {
		if (user == null) {
			return;
		}
		if (!isChecked) {
			return;
		}
		if (singleMode) {
			if (TextUtils.equals(user.getUserId(), UserProfileManager.getInstance().getUserId2())) {
				ToastUtils.showToastOnUiThread(getActivity(), getResources().getString(R.string.can_not_forward_to_self));
				return;
			}
			SelectHelper.selectSingle(user);
		} else {
			if (checked) {
				selectedList.add(user);
			} else {
				selectedList.remove(user);
			}
		}
		bottomView.setSelectedList(selectedList);
	}

	/**
	 * Wires every listener. It relies on initView having found the views and, in the multi mode,
	 * having created the two search adapters.
	 */
	private void setupListeners() {
		scanView.setOnClickListener(this);
		ptrLayout.setLastUpdateTimeRelateObject(this);

		PtrDefaultView headerView = new PtrDefaultView(getActivity());
		ptrLayout.setHeaderView(headerView);
		ptrLayout.setRefreshHeader(headerView);

		PtrDefaultView footerView = new PtrDefaultView(getActivity());
		ptrLayout.setFooterView(footerView);

		// Pull-down here means loading the next search page. It re-runs searchMembers with the
		// stored keyword and the already advanced searchPage.
		ptrLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshing = true;
				searchMembers(searchKeyword, searchPage);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer) {
				// Pull-down is allowed only when the member list is at its top, a keyword search
				// is active and the last page was full; the list, not the passed content view,
				// decides the top check.
				return super.checkCanDoRefresh(frame, memberListView, footer) && hasMoreResults && searchActive;
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
			}

			// Load-more from the footer is never allowed; paging happens only through pull-down.
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				return false;
			}
		});

		// Remembers the first visible row so a paged reload can scroll back near it.
		memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastScrollPosition = firstVisibleItem;
			}
		});

		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Left button: outside multi-select it cancels the screen. In multi-select it only
				// leaves that mode, dropping all picks and restoring single mode in each adapter.
				if (!multiSelectMode || singleMode) {
					closeWithoutSelection();
				} else {
					singleMode = true;
					titleBar.hideLeftText();
					titleBar.setLeftLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.back_im, null));
					titleBar.showRightLayout();
					// 清空选择数据，当前是单选模式
					selectedList.clear();
					bottomView.setSelectedList(selectedList);
					// 重置adapter
					if (recentAdapter != null) {
						recentAdapter.setSelectMode(true);
						recentAdapter.initSelection();
					}
					if (searchGroupAdapter != null) {
						searchGroupAdapter.setSingleMode(true);
						searchGroupAdapter.resetSelection();
					}
					if (searchContactAdapter != null) {
						searchContactAdapter.setSingleMode(true);
						searchContactAdapter.resetSelection();
					}

				}
			}

		});

		// Right button enters multi-select: taps on recent chats and search rows then toggle
		// entries instead of picking at once.
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 多选按钮监听
				if (multiSelectMode && recentListView != null && recentAdapter != null) {
					// 设置非单选模式
					singleMode = false;
					// 设置adapter为多选模式
					recentAdapter.setSelectMode(false);
					// 设置按钮隐藏与显示
					titleBar.hideRightLayout();
					titleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));
					if (searchGroupAdapter != null) {
						searchGroupAdapter.setSingleMode(false);
					}
					if (searchContactAdapter != null) {
						searchContactAdapter.setSingleMode(false);
					}
				}
			}

		});

		// Save confirms the whole selectedList through SelectHelper unless saveLocked is set.
		bottomView.setSaveButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!saveLocked) {
					ArrayList<SelectBaseVO> afterOperateList = selectedList;
					SelectHelper.confirmSelection(getActivity(), afterOperateList, bottomView);
				}
			}
		});

		// The search adapters only exist in multi mode, so their listeners are set only then.
		if (multiSelectMode) {
			searchGroupAdapter.setOnItemSelectListener(this);
			searchContactAdapter.setSelectionListener(this);
		}

		// 选择栏目内部条目点击监听事件
		StretchedListView.OnItemClickListener itemClickListener = new StretchedListView.OnItemClickListener() {
			@Override
			public void onItemClick(StretchedListView parent, View view, int position, long id) {
				SelectBaseVO target = selectedList.get(position);
				if (multiSelectMode) {
					if (recentAdapter != null) {
						recentAdapter.unselect(target);
					}
					if (searchGroupAdapter != null) {
						searchGroupAdapter.deselectUser(target);
					}
					if (searchContactAdapter != null) {
						searchContactAdapter.deselectUser(target);
					}
				}
				if (target instanceof ContactsInfoVO) {
					mMap.put(((ContactsInfoVO) target).getUserId(), false);
				} else {
					mMap.put(target.getTargetId(), false);
				}
				memberAdapter.notifyDataSetChanged();

				// 移除该成员，底部选择条显示
				selectedList.remove(selectedList.get(position));
				bottomView.setSelectedList(selectedList);
			}
		};

		// Side bar jump: every section takes one header row plus its members, so the target row is
		// the sum over earlier sections. With A holding 2 and B holding 3, tapping C selects row
		// (2+1)+(3+1)=7. A letter not in the index leaves the list where it is.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (memberAdapter != null) {
					// Sections are rebuilt from searchResults so the index matches the list the
					// adapter shows.
					buildSectionIndex(searchResults);
					boolean found = false;
					int section = 0;
					int pos = 0;
					for (int i = 0; i < sectionLetters.length; i++) {
						if (s.equals(sectionLetters[i])) {
							found = true;
							section = i;
						}
					}
					for (int i = 0; i < section; i++) {
						pos += memberAdapter.getChildCount(i) + 1;
					}
					if (found) {
						memberListView.setSelection(pos);
					}

				}
			}
		});

		// Search key: hides the keyboard, resets paging and searches the trimmed text. Empty text
		// restores the full list and hides the empty text.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					searchPage = 1;
					refreshing = false;
					hasMoreResults = true;

					searchKeyword = searchEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(searchKeyword)) {
						if (multiSelectMode) {
							searchLayout.setVisibility(View.VISIBLE);
						}
						searchMembers(searchKeyword, searchPage);
					} else {
						if (multiSelectMode) {
							searchLayout.setVisibility(View.GONE);
						}
						noMemberText.setVisibility(View.GONE);
						searchMembers("", searchPage);
					}
					return true;
				}
				return false;
			}
		});

		// Every text change also starts a fresh search from page 1 with the untrimmed text, so
		// results follow typing without the search key.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				searchPage = 1;
				refreshing = false;
				hasMoreResults = true;
				searchKeyword = arg0.toString();
				if (!TextUtils.isEmpty(arg0)) {
					if (multiSelectMode) {
						searchLayout.setVisibility(View.VISIBLE);
					}
					searchMembers(searchKeyword, searchPage);
				} else {
					if (multiSelectMode) {
						searchLayout.setVisibility(View.GONE);
					}
					noMemberText.setVisibility(View.GONE);
					searchMembers("", searchPage);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

		});

		bottomView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Clears the list so the check on the main thread treats it as not yet loaded, then reads all
	 * contacts from the database on a worker thread.
	 */
	private void loadContactsFromDb() {
		if (this.contacts.size() > 0) {
			this.contacts.clear();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads on the worker thread and replaces the contacts reference on the main
				// thread, unless the server list has already arrived. The handler then builds a
				// new adapter on the new list, since the adapter from onCreate still holds the old
				// one.
				final List<ContactsInfoVO> dbContacts = SnapDBManager.getInstance(getActivity().getApplicationContext()).getAllContacts();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!contacts.isEmpty()) {
							return;
						}
						contacts = dbContacts;
						// Pre-selected users are marked on the new list before the handler
						// rebuilds the adapter, so their icons come up green.
						restoreSelectedMembers();
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				});
			}
		}).start();
	}

	/**
	 * 从数据库拉取最近聊天内容
	 */
	private void loadRecentChatsFromDb() {
		// The worker replaces recentChats and posts RECENT_MSG_WHAT; the handler then builds the
		// recent-chat adapter on the main thread.
		if (this.recentChats.size() > 0) {
			this.recentChats.clear();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				recentChats = SnapDBManager.getInstance(getApplicationContext()).getRecentChats();
				Message message = new Message();
				message.what = RECENT_MSG_WHAT;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Fetches the user's friends and, on code 0, rebuilds contacts with one sort letter per name.
	 * Other codes and parse errors leave the list as it was.
	 */
	private void loadFriendsFromServer() {
		RequestParams params = new RequestParams();
		params.put("userId", UserProfileManager.getInstance().getUserId2());
		String url = UrlBuilder.getFriendAllObtainUrl();
		HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					String code = response.getString("code");
					String errorMessage = response.getString("msg");
					if ("0".equals(code)) {
						List<ContactsInfoVO> contactVOList = new ArrayList<ContactsInfoVO>();
						JSONArray array = JsonUtils.getJSONArray(response, "friends");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ContactsInfoVO contact = new ContactsInfoVO();
							String userId = JsonUtils.getString(obj, "userId");
							String userName = JsonUtils.getString(obj, "userName");
							String relation = JsonUtils.getString(obj, "relation");
							// Sort letter: the first pinyin letter of the name, upper-cased. A
							// name whose pinyin starts with z gives Z; an empty name or a result
							// outside A-Z gives #, which buildSectionIndex places last.
							String sortKey = "";
							if (StringUtils2.isNotEmpty(userName)) {
								// 用于排序用的sortKey
								sortKey = PinyinUtils.getPinyin(userName).substring(0, 1).toUpperCase();
							}
							if (sortKey.matches("[A-Z]")) {
								contact.setSortLetters(sortKey.toUpperCase());
							} else {
								contact.setSortLetters("#");
							}

							contact.setUserId(userId);
							contact.setUserName(userName);
							contact.setRelation(relation);
							contact.setVp(JsonUtils.getInt(obj, "vp", 0));
							contact.setGender(JsonUtils.getString(obj, "gender"));
							// 返回部门信息（内部）
							String deptInfos = JsonUtils.getString(obj, "deptInfos");
							if (TextUtils.isEmpty(deptInfos)) {
								deptInfos = JsonUtils.getString(obj, "outerDepts");
							}
							contact.setDeptInfos(deptInfos);
							contact.setPos(JsonUtils.getString(obj, "pos"));
							contact.setTelephone(JsonUtils.getString(obj, "telephone"));
							contact.setMobilephone(JsonUtils.getString(obj, "mobilephone"));
							contact.setEmail(JsonUtils.getString(obj, "email"));
							contact.setWorkPlace(JsonUtils.getString(obj, "workPlace"));
							contact.setBirthday(JsonUtils.getString(obj, "birthday"));
							contact.setType(JsonUtils.getInt(obj, "type", 0));
							contact.setStaffId(JsonUtils.getString(obj, "staffId"));
							contact.setHasOuters(JsonUtils.getBoolean(obj, "hasOuters", false));
							contact.setRegion(JsonUtils.getString(obj, "region"));
							contact.setAddress(JsonUtils.getString(obj, "address"));
							contact.setFax(JsonUtils.getString(obj, "fax"));
							contact.setIntroduce(JsonUtils.getString(obj, "introduce"));
							contact.setStarFriend(JsonUtils.getBoolean(obj, "starFriend", false));
							contact.setAdminState(JsonUtils.getBoolean(obj, "adminState", false));

							contactVOList.add(contact);
						}
						// Refills contacts in place, so any adapter already holding this list sees
						// the new entries. searchResults gets a copy before the sort, and sections
						// are rebuilt before the handler builds the new adapter.
						contacts.clear();
						contacts.addAll(contactVOList);
						searchResults.clear();
						searchResults.addAll(contacts);
						buildSectionIndex(contacts);
						Collections.sort(contacts, memberComparator);
						restoreSelectedMembers();
						bottomView.updateSelection();
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				} catch (JSONException exception) {
					exception.printStackTrace();
				}
			}
		});
	}

	/**
	 * Marks each id from getSelectedUserIds that appears in contacts as picked, adding the first
	 * matching contact to selectedList and setting its mMap flag. Ids not found in contacts are
	 * skipped.
	 */
	private void restoreSelectedMembers() {
		List<String> selectedUserIds = getSelectedUserIds();
		if (contacts != null && contacts.size() > 0 && selectedUserIds != null && selectedUserIds.size() > 0) {
			for (int i = 0; i < selectedUserIds.size(); i++) {
				for (ContactsInfoVO contact : contacts) {
					String userId = contact.getUserId();
					if (userId.equals(selectedUserIds.get(i))) {
						selectedList.add(contact);
						mMap.put(contact.getUserId(), true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Binds a result list on the UI thread. An empty keyword puts the header back and shows the
	 * browse view; a keyword removes the header from both lists, so header rows never sit among
	 * results.
	 */
	public void showSearchResults(final String keyword, final List<ContactsInfoVO> searchResults) {
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(keyword)) {
					searchActive = false;
					if (multiSelectMode) {
						if (recentListView.getHeaderViewsCount() == 0) {
							recentListView.addHeaderView(listHeadView);
						}
					} else {
						if (memberListView.getHeaderViewsCount() == 0) {
							memberListView.addHeaderView(listHeadView);
						}
					}
				} else {
					searchActive = true;
					if (memberListView.getHeaderViewsCount() > 0) {
						memberListView.removeHeaderView(listHeadView);
					}
					if (recentListView.getHeaderViewsCount() > 0) {
						recentListView.removeHeaderView(listHeadView);
					}
				}
				if (multiSelectMode) {
					// 搜索为空，显示最近聊天内容；不为空，显示搜索的结果列表
					if (StringUtils2.isEmpty(keyword)) {
						recentListView.setVisibility(View.VISIBLE);
						if (recentChats != null) {
							recentAdapter = new RecentChatAdapter(SelectMembersActivity.this, recentChats);
							recentAdapter.setSelectionListener(SelectMembersActivity.this);
							recentAdapter.setSelectMode(singleMode);
							recentAdapter.setSearchMode(false);
							recentAdapter.syncSelection(selectedList);
							recentListView.setAdapter(recentAdapter);
						}
					} else {
						recentListView.setVisibility(View.GONE);
						searchContactAdapter.setSingleMode(singleMode);
						// Only the first three contacts show inline. With five results, rows 0 to
						// 2 show, and the more row opens SearchContactActivity with all five
						// stored in contactSearchResults.
						if (searchResults != null && searchResults.size() > 0) {
							searchContactLayout.setVisibility(View.VISIBLE);
							contactTip.setVisibility(View.VISIBLE);
							noMemberText.setVisibility(View.GONE);
							contactSearchResults = searchResults;
							if (contactSearchResults.size() > 3) {
								searchContactAdapter.setData(searchResults.subList(0, 3), keyword);
								searchContactAdapter.setSelectedUsers(selectedList);
								moreContactsLayout.setVisibility(View.VISIBLE);
							} else {
								searchContactAdapter.setData(contactSearchResults, keyword);
								searchContactAdapter.setSelectedUsers(selectedList);
								moreContactsLayout.setVisibility(View.GONE);
							}
						} else {
							searchContactLayout.setVisibility(View.GONE);
						}
					}
				} else {
					// Outside multi mode a fresh adapter is built on the results; with a keyword
					// it hides the side bar and section letters and highlights matches.
					memberAdapter = new MemberAdapter(SelectMembersActivity.this, searchResults);
					if (!TextUtils.isEmpty(keyword)) {
						sideBar.setVisibility(View.GONE);
						memberAdapter.setHighlightSearch(true);
						memberAdapter.setShowSectionHeader(false);
						memberAdapter.setKeyword(keyword);
					} else {
						sideBar.setVisibility(View.VISIBLE);
					}
					memberListView.setAdapter(memberAdapter);

					// After a paged load the list scrolls back to one past the first row that was
					// visible before.
					if (refreshing && lastScrollPosition >= 0) {
						memberListView.setSelection(lastScrollPosition + 1);
					}
				}
			}
		});
	}

	/**
	 * Shows the empty text only when both the contact search and the group search found nothing.
	 */
	private void updateNoResultVisibility() {
		if (noContactResults && noGroupResults) {
			noMemberText.setVisibility(View.VISIBLE);
		} else {
			noMemberText.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty keyword restores the full contacts without a request. Otherwise the contact search
	 * runs, and in multi mode a group search too. Each callback first drops itself if the box text
	 * no longer equals its keyword, so late answers to earlier keystrokes don't overwrite newer
	 * ones.
	 */
	private void searchMembers(final String keyword, int page) {
		if (TextUtils.isEmpty(keyword)) {
			searchResults.clear();
			searchResults.addAll(contacts);
			if (memberAdapter != null) {
				showSearchResults(keyword, searchResults);
			}
			noMemberText.setVisibility(View.GONE);
		} else {
			noContactResults = false;
			noGroupResults = false;
			// Without a network only a toast shows, and neither search runs.
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.showToastOnUiThread(SelectMembersActivity.this, getString(R.string.network_error));
				return;
			}
			RequestParams params = new RequestParams();
			String url;
			// Friend-only users search their friends; everyone else, and the add-friend path,
			// search users by id with a timestamp parameter _ that makes each request URL
			// distinct.
			if (forwardMode) {
				url = UrlBuilder.getUserSearchByIdUrl(page);
				params.put("q", keyword);
				params.put("_", "" + System.currentTimeMillis());
			} else {
				if (UserProfileManager.getInstance().isFriendChatOnly()) {
					url = UrlBuilder.getFriendSearchUrl(page);
					params.put("q", keyword);
				} else {
					url = UrlBuilder.getUserSearchByIdUrl(page);
					params.put("q", keyword);
					params.put("_", "" + System.currentTimeMillis());
				}
			}
			HttpRequestUtils.postAbsolute(url, params, new JsonResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
						return;
					}
					super.onSuccess(statusCode, response);
					// The page advances only for accepted responses; a normal search replaces the
					// results, while a pull-down load appends to them.
					searchPage++;
					if (!refreshing) {
						searchResults.clear();
					}
					try {
						String code = response.getString("code");
						if ("0".equals(code)) {
							JSONArray users = response.getJSONArray("users");
							List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();
							for (int i = 0; i < users.length(); i++) {
								ContactsInfoVO contactsInfo = new ContactsInfoVO();
								JSONObject obj = (JSONObject) users.get(i);
								contactsInfo.setUserId(obj.getString("id"));
								String userName = obj.getString("name");
								contactsInfo.setUserName(userName);
								contactsInfo.setPos(JsonUtils.getString(obj, "position"));
								contactsInfo.setDeptInfos(JsonUtils.getString(obj, "dept"));
								contactsInfo.setSortLetters(ContactUtils.getSortLetter(userName));
								list.add(contactsInfo);
							}
							// A page shorter than Constant.sRetryCount marks the last page and
							// disables further pull-down loads.
							if (list.size() < Constant.sRetryCount) {
								hasMoreResults = false;
							}
							searchResults.addAll(list);
							if (memberAdapter != null) {
								showSearchResults(keyword, searchResults);
							}
							// An empty list after a successful call counts as no contact results.
							if (searchResults.size() == 0) {
								noContactResults = true;
								updateNoResultVisibility();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						noContactResults = true;
						updateNoResultVisibility();
					}
				}

				@Override
				public void onFinish() {
					// Ends the pull-down animation even when the response was dropped as stale.
					if (refreshing) {
						ptrLayout.refreshComplete();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
						return;
					}
					noContactResults = true;
					updateNoResultVisibility();
				}
			});

			// Group search exists only in multi mode and always asks for page 1; as with contacts,
			// at most three groups show inline and the more row opens the rest.
			if (multiSelectMode) {
				SearchGroupModel searchGroupModel = new GroupSearchApi();
				if (!NetworkUtils.isNetworkAvailable()) {
					return;
				}
				searchGroupModel.loadGroups(1, keyword, new SearchGroupModel.SearchGroupModelCallback() {
					@Override
					public void onGroupsLoaded(List<TalkGroupVO> groupVOs) {
						if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
							return;
						}
						recentListView.setVisibility(View.GONE);
						searchGroupAdapter.setSingleMode(singleMode);
						// An empty list marks no group results; a null list only hides the group
						// panel.
						if (groupVOs != null && groupVOs.size() == 0) {
							noGroupResults = true;
							updateNoResultVisibility();
						}
						if (groupVOs == null || groupVOs.size() <= 0) {
							searchGroupLayout.setVisibility(View.GONE);
						} else {
							groupSearchResults = groupVOs;
							searchGroupLayout.setVisibility(View.VISIBLE);
							groupTip.setVisibility(View.VISIBLE);
							noMemberText.setVisibility(View.GONE);
							if (groupSearchResults.size() > 3) {
								searchGroupAdapter.setData(groupVOs.subList(0, 3), keyword);
								searchGroupAdapter.syncSelection(selectedList);
								moreGroupLayout.setVisibility(View.VISIBLE);
							} else {
								searchGroupAdapter.setData(groupVOs, keyword);
								searchGroupAdapter.syncSelection(selectedList);
								moreGroupLayout.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onLoadFailed(String message) {
						if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
							return;
						}
						noGroupResults = true;
						updateNoResultVisibility();
					}
				});
			}
		}

	}

	/**
	 * Collects the distinct sort letters, sorts them and appends # as the last section, keeping it
	 * out of the sort. Letters B, #, A give A, B, #. An empty list still gives a single # section,
	 * so getGroupCount is at least 1.
	 */
	private void buildSectionIndex(List<ContactsInfoVO> contacts) {
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();
		int count = contacts.size();
		for (int i = 0; i < count; i++) {
			indexer.put(contacts.get(i).getSortLetters(), i);
		}
		Set<String> letters = indexer.keySet();
		List<String> list = new ArrayList<String>();
		for (String letter : letters) {
			if (!letter.equals("#")) {
				list.add(letter);
			}
		}
		Collections.sort(list);

		this.sectionLetters = new String[list.size() + 1];
		list.toArray(sectionLetters);
		sectionLetters[sectionLetters.length - 1] = "#";
	}

	/**
	 * Members of one section in list order. It runs on every row bind and click, and each call
	 * scans the whole list.
	 */
	private List<ContactsInfoVO> filterBySortLetter(List<ContactsInfoVO> contacts, String sortLetter) {
		List<ContactsInfoVO> result = new ArrayList<ContactsInfoVO>();
		int length = contacts.size();
		for (int i = 0; i < length; i++) {
			if (sortLetter.equals(contacts.get(i).getSortLetters())) {
				result.add(contacts.get(i));
			}
		}
		return result;
	}

	/**
	 * Sectioned adapter over one contact list: groups are the entries of sectionLetters, and a
	 * group's children are the contacts with that sort letter, found by filtering on each call.
	 */
	private final class MemberAdapter extends GroupedListAdapter implements SectionIndexer {
		private DisplayImageOptions displayOptions = null;
		private ContactsInfoVO currentContact = null;
		private Context mContext;
		private List<ContactsInfoVO> items;
		boolean highlightSearch = false;
		String keyword = "";
		boolean showSectionHeader = true;

		@Override
		public Object[] getSections() {
			return null;
		}

		public void setShowSectionHeader(boolean showSectionHeader) {
			this.showSectionHeader = showSectionHeader;
		}

		public void setHighlightSearch(boolean highlightSearch) {
			this.highlightSearch = highlightSearch;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		/**
		 * Rebuilds the shared sections from its own list, so building an adapter changes
		 * sectionLetters everywhere. Every user not yet in mMap is added as unselected while
		 * earlier picks are kept, so onItemActionClick can unbox the flag for any listed user.
		 */
		public MemberAdapter(Context context, List<ContactsInfoVO> cts) {
			mContext = context;
			items = cts;
			buildSectionIndex(cts);
			checkedMatrix = new boolean[sectionLetters.length][cts.size()];
			int size = cts.size();
			for (int i = 0; i < size; i++) {
				if (!mMap.containsKey(cts.get(i).getUserId())) {
					mMap.put(cts.get(i).getUserId(), false);
				}
			}
			// Avatars show nothing while loading and the default person icon for an empty URI or a
			// failure; images are cached in memory and on disk and decoded as RGB_565, two bytes
			// per pixel.
			displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(0).showImageForEmptyUri(R.drawable.icon_default_person_small)
					.showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		/**
		 * The child object is only its index; callers use filterBySortLetter to reach the contact.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getGroupCount() {
			return sectionLetters.length;
		}

		/**
		 * Count of contacts whose sort letter matches the section; 0 when no sections exist.
		 */
		@Override
		public int getChildCount(int groupPosition) {
			int count = 0;
			if (sectionLetters.length > 0) {
				List<ContactsInfoVO> sectionContacts = filterBySortLetter(this.items, sectionLetters[groupPosition]);
				count = sectionContacts.size();
			}

			return count;
		}

		/**
		 * Binds one contact row: recycles the holder, marks excluded users, sets the add icon from
		 * mMap and highlights the keyword in search mode.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.add_layout_item, null);
				holder.avatarView = (CircleImageView) view.findViewById(R.id.contact_icon);
				holder.nameView = (TextView) view.findViewById(R.id.user_name);
				holder.posView = (TextView) view.findViewById(R.id.user_pos);
				holder.deptView = (TextView) view.findViewById(R.id.user_dept);
				holder.addButton = (ImageView) view.findViewById(R.id.iv_addmem);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();

			}
			List<ContactsInfoVO> sectionContacts = filterBySortLetter(this.items, sectionLetters[groupPosition]);
			// currentContact is shared by all rows and only valid during this bind; the click
			// listeners capture positions instead.
			currentContact = sectionContacts.get(childPosition);
			ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileMiddleAvatarUrl(currentContact.getUserId()), holder.avatarView, displayOptions);
			holder.nameView.setText(currentContact.getUserName());
			// Excluded users get a true cell, which greys the icon and removes both click
			// listeners, so they can't be picked. The cell stays true for that position for the
			// adapter's life.
			List<String> excluded = getExcludeUserIds();
			for (int i = 0; i < excluded.size(); i++) {
				if (currentContact.getUserId().equals(excluded.get(i))) {
					checkedMatrix[groupPosition][childPosition] = true;
				}
			}
			if (checkedMatrix[groupPosition][childPosition]) {
				holder.addButton.setVisibility(View.VISIBLE);
				holder.addButton.setBackgroundResource(R.drawable.addmem_noselect);
				holder.addButton.setOnClickListener(null);
				view.setOnClickListener(null);
			} else {
				holder.addButton.setVisibility(View.VISIBLE);
				// Green when mMap holds true for the user; dark otherwise, including when the
				// entry is missing.
				if (mMap != null && currentContact != null && mMap.get(currentContact.getUserId()) != null && mMap.get(currentContact.getUserId()) == true) {
					holder.addButton.setBackgroundResource(R.drawable.addmem_green);
				} else {
					holder.addButton.setBackgroundResource(R.drawable.addmem_dark);
				}

				holder.addButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onItemActionClick(v, groupPosition, childPosition);
					}
				});
				// A row tap passes the add button rather than the row, so the icon is what changes
				// colour.
				final View addButton = holder.addButton;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onItemActionClick(addButton, groupPosition, childPosition);
					}
				});
			}
			String name = currentContact.getUserName();
			String dept = currentContact.getDeptInfos();
			String position = currentContact.getPos();
			// Search mode shows name, department and position and paints the first
			// case-insensitive match green; for keyword li and name Alice, characters 1 to 3 turn
			// green. Any exception, such as a null department or position, falls back to plain
			// text for all three.
			if (highlightSearch) {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.deptView.setVisibility(View.VISIBLE);
				holder.posView.setVisibility(View.VISIBLE);
				try {
					int start = name.toLowerCase().indexOf(keyword.toLowerCase());
					if (start > -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(name);
						style.setSpan(new ForegroundColorSpan(Color.GREEN), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.nameView.setText(style);
					} else {
						holder.nameView.setText(name);
					}
					start = dept.toLowerCase().indexOf(keyword.toLowerCase());
					if (start > -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(dept);
						style.setSpan(new ForegroundColorSpan(Color.GREEN), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.deptView.setText(style);
					} else {
						holder.deptView.setText(dept);
					}
					start = position.toLowerCase().indexOf(keyword.toLowerCase());
					if (start > -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(position);
						style.setSpan(new ForegroundColorSpan(Color.GREEN), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.posView.setText(style);
					} else {
						holder.posView.setText(position);
					}
				} catch (Exception e) {
					holder.deptView.setText(dept);
					holder.nameView.setText(name);
					holder.posView.setText(position);
					e.printStackTrace();
				}
			} else {
				// Browse mode shows only the name.
				holder.nameView.setVisibility(View.VISIBLE);
				holder.deptView.setVisibility(View.GONE);
				holder.posView.setVisibility(View.GONE);
				holder.nameView.setText(name);
			}
			// Add-friend path: the button hides and a row tap opens the contact, replacing any
			// listener set above, excluded rows included.
			if (forwardMode) {
				holder.addButton.setVisibility(View.GONE);
				final View addButton = holder.addButton;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemActionClick(addButton, groupPosition, childPosition);
					}
				});
			}

			return view;
		}

		/**
		 * Acts on the contact at the given section and position. The add-friend path opens its
		 * detail page; a single-select intent marks it green and picks it through SelectHelper;
		 * otherwise it toggles the mMap flag, the icon and its membership in selectedList, then
		 * refreshes the bottom bar.
		 */
		public void onItemActionClick(View v, final int groupPosition, final int childPosition) {
			if (forwardMode) {
				ContactUtils.ContactTarget targetObject = new ContactUtils.ContactTarget();
				List<ContactsInfoVO> sectionContacts = filterBySortLetter(this.items, sectionLetters[groupPosition]);
				targetObject.setUserId(sectionContacts.get(childPosition).getUserId());
				ContactUtils.openContactDetail(mContext, targetObject);
			} else {
				if (SelectHelper.isSingleSelect(getIntent())) {
					List<ContactsInfoVO> sectionContacts = filterBySortLetter(this.items, sectionLetters[groupPosition]);
					final ContactsInfoVO info = sectionContacts.get(childPosition);
					v.setBackgroundResource(R.drawable.addmem_green);
					SelectHelper.selectSingle(info);

				} else {
					if ((boolean) mMap.get(filterBySortLetter(this.items, sectionLetters[groupPosition]).get(childPosition).getUserId())) {
						v.setBackgroundResource(R.drawable.addmem_dark);
						mMap.put(filterBySortLetter(this.items, sectionLetters[groupPosition]).get(childPosition).getUserId(), false);
						selectedList.remove(filterBySortLetter(this.items, sectionLetters[groupPosition]).get(childPosition));
						bottomView.setSelectedList(selectedList);
					} else {
						v.setBackgroundResource(R.drawable.addmem_green);
						mMap.put(filterBySortLetter(this.items, sectionLetters[groupPosition]).get(childPosition).getUserId(), true);
						selectedList.add(filterBySortLetter(this.items, sectionLetters[groupPosition]).get(childPosition));
						bottomView.setSelectedList(selectedList);
					}
				}
			}
		}

		/**
		 * The section header shows the letter when the section has members, or an empty header
		 * layout otherwise; in search mode the letter itself is hidden.
		 */
		@Override
		public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
			View v;
			if (getChildCount(groupPosition) > 0) {
				v = LayoutInflater.from(mContext).inflate(R.layout.groups_list_head, null);
				TextView tv = (TextView) v.findViewById(R.id.group_head_name);
				tv.setText(sectionLetters[groupPosition]);
				if (!showSectionHeader) {
					tv.setVisibility(View.GONE);
				}
			} else {
				v = LayoutInflater.from(mContext).inflate(R.layout.groups_list_null_head, null);
			}
			return v;
		}

		/**
		 * Scans the first getChildCount(section) items of the whole list for one whose upper-cased
		 * first sort character equals the section value, returning -1 when none does.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getChildCount(section); i++) {
				if (items.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
					return i;
				}
			}

			return -1;
		}

	}

	/**
	 * Cached row views, so recycled rows skip the view lookups.
	 */
	private class ViewHolder {
		CircleImageView avatarView;
		TextView nameView;
		TextView posView;
		TextView deptView;
		ImageView addButton;
	}

	/**
	 * Applies loader results on the main thread. Message 1 copies contacts into searchResults,
	 * sorts contacts and builds a new MemberAdapter, skipped when the list is empty or in
	 * department-select mode; RECENT_MSG_WHAT builds the recent-chat adapter. Messages arriving
	 * after the weak reference clears are dropped.
	 */
	class MemberHandler extends Handler {
		WeakReference<SelectMembersActivity> activityRef;

		MemberHandler(SelectMembersActivity activity) {
			activityRef = new WeakReference<SelectMembersActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			if (msg.what == 1) {
				if (contacts.size() > 0 && !selectDeptMode) {
					searchResults.clear();
					searchResults.addAll(contacts);
					Collections.sort(contacts, memberComparator);
					memberAdapter = new MemberAdapter(SelectMembersActivity.this, contacts);
					memberListView.setAdapter(memberAdapter);
					bottomView.updateSelection();
				}
			} else if (msg.what == RECENT_MSG_WHAT) {
				recentAdapter = new RecentChatAdapter(SelectMembersActivity.this, recentChats);
				recentAdapter.setSelectionListener(SelectMembersActivity.this);
				recentListView.setAdapter(recentAdapter);
			}
		}

	}

	/**
	 * Asks for the user's departments. Exactly one opens the organization list at that department
	 * for result 10; any other count, zero included, opens the department list. On the add-friend
	 * path that list starts without a result and without the current picks.
	 */
	public void openMyDepts() {
		RequestParams params = new RequestParams();
		String url = "dept/mydepts";
		HttpRequestUtils.postApi(url, params, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {

					JSONArray result = JsonUtils.getJSONArray(response, "result");
					deptCount = result.length();
					if (deptCount == 1) {
						JSONObject obj = result.getJSONObject(0);
						String deptId = JsonUtils.getString(obj, "deptId");
						Intent intent = new Intent();
						intent.setClass(getActivity(), OrganizationListActivity.class);
						intent.putExtra("deptId", deptId);
						if (forwardMode) {
							SelectHelper.setAddFriendMode(intent);
						} else {
							SelectHelper.setSelectMode(intent);
						}
						SelectHelper.copySelectParams(getIntent(), intent);
						intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
						intent.putExtra("IS_SELECT_DEPT_KEY", selectDeptMode);
						startActivityForResult(intent, 10);
					} else {
						if (forwardMode) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), MyDeptListActivity.class);
							SelectHelper.copySelectParams(getIntent(), intent);
							SelectHelper.setAddFriendMode(intent);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(), MyDeptListActivity.class);
							SelectHelper.copySelectParams(getIntent(), intent);
							SelectHelper.setSelectMode(intent);
							intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
							startActivityForResult(intent, 10);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				if (getActivity() != null)
					ToastUtils.showToastResId(getActivity(), R.string.request_error);
			}
		});
	}

	/**
	 * Dispatches header and search-panel taps. Request code 10 marks the organization, partner and
	 * friend pickers, 11 the more-results screens and 101 the QR scanner; each picker gets the
	 * current picks as mySelectUserVOs.
	 */
	@Override
	public void onClick(final View v) {
		int compareId = v.getId();
		// Department row: department-select mode opens the user's departments directly; otherwise
		// certification is checked first.
		if (compareId == R.id.ll_dept) {
			if (selectDeptMode) {
				openMyDepts();
			} else {
				// 进入司内详细部门
				openOrgList(true);
			}
		} else if (compareId == R.id.ll_group) {
			// 点击选择群组按钮事件
			if (selectDeptMode) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrganizationListActivity.class);
				intent.putExtra("deptId", "");
				if (forwardMode) {
					SelectHelper.setAddFriendMode(intent);
				} else {
					SelectHelper.setSelectMode(intent);
				}
				SelectHelper.copySelectParams(getIntent(), intent);
				intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
				intent.putExtra("IS_SELECT_DEPT_KEY", selectDeptMode);
				startActivityForResult(intent, 10);
			} else {
				// 进入司内详细群组
				openOrgList(false);
			}

		} else if (compareId == R.id.ll_external) {
			// 点击选择合作伙伴按钮事件
			Intent intent = new Intent();
			intent.setClass(getActivity(), ExternalDeptsActivity.class);
			if (forwardMode) {
				SelectHelper.setAddFriendMode(intent);
			} else {
				SelectHelper.setSelectMode(intent);
			}
			SelectHelper.copySelectParams(getIntent(), intent);
			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 10);
		} else if (compareId == R.id.ll_contact) {
			// 点击选择外部联系人按钮事件
			Intent intent = new Intent();
			intent.setClass(getActivity(), ExternalDeptsActivity.class);
			if (forwardMode) {
				SelectHelper.setAddFriendMode(intent);
			} else {
				SelectHelper.setSelectMode(intent);
			}
			SelectHelper.copySelectParams(getIntent(), intent);
			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 10);
		} else if (compareId == R.id.ll_friend) {
			// 选择“内部通信”列表，跳转到通讯录列表
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewOrgMemberListActivity.class);
			intent.putExtra("ORG_MEM_SHOW_FRIEND_FLAG", true);
			SelectHelper.setSelectMode(intent);
			SelectHelper.copySelectParams(getIntent(), intent);
			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 10);
		} else if (compareId == R.id.im_search_more_group_rl) {
			// 查看更多群组
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchGroupActivity.class);
			intent.putExtra("searchStr", searchKeyword);
			intent.putExtra("singleMode", singleMode);
			intent.putExtra("msg_list", (Serializable) groupSearchResults);
			SelectHelper.setSelectMode(intent);
			SelectHelper.copySelectParams(getIntent(), intent);
			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 11);
		} else if (compareId == R.id.im_search_more_contacts_rl) {
			// 查看更多联系人
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchContactActivity.class);
			intent.putExtra("searchStr", searchKeyword);
			intent.putExtra("singleMode", singleMode);
			intent.putExtra("msg_list", (Serializable) contactSearchResults);
			SelectHelper.setSelectMode(intent);
			SelectHelper.copySelectParams(getIntent(), intent);
			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 11);
		} else if (compareId == R.id.select_scan) {
			// The scanner opens only after the camera permission is granted; a denial shows the
			// permission dialog.
			PermissionRequest.with(getActivity()).permission(PermissionConstants.CAMERA).request(new PermissionRequest.PermissionCallback() {
				@Override
				public void onGranted(int requestCode) {
					// 打开二维码
					Intent intent = new Intent(getActivity(), QrcodeCaptureActivity.class);
					startActivityForResult(intent, 101);
				}

				@Override
				public void onDenied(int requestCode) {
					showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
				}
			});
		}
	}

	/**
	 * Checks the authentication flag; 1 opens the target at once. Otherwise it fetches
	 * certification records, and any record with status 1 also lets the user through; with none,
	 * the certification page opens instead. onlyMyDept chooses the user's departments over the
	 * whole organization.
	 */
	private void openOrgList(final boolean onlyMyDept) {

		RequestParams params = new RequestParams();
		params.put("userId", UserProfileManager.getInstance().getUserId2());
		String url = UrlBuilder.getAuthenticationObtainUrl();
		HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				try {
					String code = response.getString("code");
					if (TextUtils.equals("0", code)) {
						// The flag is read as an int and compared as text, so only the value 1
						// passes.
						String authentication = String.valueOf(response.getInt("authentication"));
						if (TextUtils.equals(authentication, "1")) {
							if (onlyMyDept) {
								openMyDepts();
							} else {
								Intent intent = new Intent();
								intent.setClass(getActivity(), OrganizationListActivity.class);
								intent.putExtra("deptId", "");
								if (forwardMode) {
									SelectHelper.setAddFriendMode(intent);
								} else {
									SelectHelper.setSelectMode(intent);
								}
								SelectHelper.copySelectParams(getIntent(), intent);
								intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
								startActivityForResult(intent, 10);
							}
						} else {
							// 查询认证记录，已有通过的认证则继续，否则进入认证页面
							String url = UrlBuilder.getUserAuthcInfoUrl();
							HttpRequestUtils.sendAbsoluteRequest(url, null, new JsonResponseHandler() {
								@Override
								public void onStart() {
									showLoading();
								}

								@Override
								public void onSuccess(int statusCode, JSONObject response) {
									hideLoading();
									MemCertifyResponse memCertifyResponse = JsonUtils.fromJson(response.toString(), MemCertifyResponse.class);
									if (memCertifyResponse != null && TextUtils.equals(memCertifyResponse.getCode(), "0")) {
										boolean isCertify = false;
										List<MemCertifyStateResponse> wenlianAuthcList = memCertifyResponse.getWenlianAuthc();
										if (wenlianAuthcList != null && !wenlianAuthcList.isEmpty()) {
											for (MemCertifyStateResponse item : wenlianAuthcList) {
												if (item.getStatus() == 1) {
													isCertify = true;
													break;
												}
											}
										}
										if (isCertify) {
											if (onlyMyDept) {
												openMyDepts();
											} else {
												Intent intent = new Intent();
												intent.setClass(getActivity(), OrganizationListActivity.class);
												intent.putExtra("deptId", "");
												if (forwardMode) {
													SelectHelper.setAddFriendMode(intent);
												} else {
													SelectHelper.setSelectMode(intent);
												}
												SelectHelper.copySelectParams(getIntent(), intent);
												intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
												startActivityForResult(intent, 10);
											}
										} else {
											// 如果未认证，需要跳转到认证页面
											Intent intent = new Intent(getActivity(), WenLianCertifyActivity.class);
											startActivity(intent);
										}
									}
								}

								@Override
								public void onFailure(Throwable error, String content) {
									hideLoading();
									ToastUtils.showToastOnUiThread(SelectMembersActivity.this, content);
								}
							});
						}
					} else {
						ToastUtils.showToastOnUiThread(getActivity(), response.getString("msg"));
					}
				} catch (JSONException exception) {
					exception.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(getActivity(), "网络出现问题，请点击重试");
			}
		});
	}

	/**
	 * Codes 10 and 11 replace selectedList with the returned list; a null list still reaches the
	 * bottom bar and then stops further handling. For 10 in multi mode the screen switches to
	 * multi-select, since the picker may return several picks; outside multi mode mMap is rebuilt
	 * so only returned contacts stay flagged. Code 101 forwards QR card results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 10) {
				selectedList = data.getParcelableArrayListExtra("mySelectUserVOs");
				// 更新底部显示
				bottomView.setSelectedList(selectedList);
				// 如果为空，不做结果集数据处理
				if (selectedList == null) {
					return;
				}
				// 多选模式时，重置列表adapter
				if (multiSelectMode) {
					singleMode = false;
					titleBar.hideRightLayout();
					titleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));
					if (recentAdapter != null) {
						recentAdapter.setSelectMode(false);
						recentAdapter.syncSelection(selectedList);
					}
					if (searchGroupAdapter != null) {
						searchGroupAdapter.setSingleMode(false);
						searchGroupAdapter.syncSelection(selectedList);
					}
					if (searchContactAdapter != null) {
						searchContactAdapter.setSingleMode(false);
						searchContactAdapter.syncSelection(selectedList);
					}
				} else {
					// Only ids already in mMap are updated; returned groups are not
					// ContactsInfoVO, so they never set a flag.
					for (Map.Entry<String, Boolean> entry : mMap.entrySet()) {
						String userId = entry.getKey();
						boolean isSelected = false;
						for (SelectBaseVO item : selectedList) {
							if (item instanceof ContactsInfoVO) {
								if (userId.equals(((ContactsInfoVO) item).getUserId())) {
									isSelected = true;
									break;
								}
							}
						}
						if (isSelected) {
							mMap.put(userId, true);
						} else {
							mMap.put(userId, false);
						}
					}
					memberAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 11) {
				selectedList = data.getParcelableArrayListExtra("mySelectUserVOs");
				// 更新底部显示
				bottomView.setSelectedList(selectedList);
				// 如果为空，不做结果集数据处理
				if (selectedList == null) {
					return;
				}
				// Unlike code 10, the select mode is left as it is.
				if (multiSelectMode) {
					if (recentAdapter != null) {
						recentAdapter.syncSelection(selectedList);
					}
					if (searchGroupAdapter != null) {
						searchGroupAdapter.syncSelection(selectedList);
					}
					if (searchContactAdapter != null) {
						searchContactAdapter.syncSelection(selectedList);
					}
				} else {
					for (Map.Entry<String, Boolean> entry : mMap.entrySet()) {
						String userId = entry.getKey();
						boolean isSelected = false;
						for (SelectBaseVO item : selectedList) {
							if (item instanceof ContactsInfoVO) {
								if (userId.equals(((ContactsInfoVO) item).getUserId())) {
									isSelected = true;
									break;
								}
							}
						}
						if (isSelected) {
							mMap.put(userId, true);
						} else {
							mMap.put(userId, false);
						}
					}
					memberAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 101) {
				if (data.hasExtra("result")) {
					String msg = data.getStringExtra("result");
					// Only personal and group QR card payloads are handled; any other scan result
					// is ignored.
					if (StringUtils2.startsWith2(msg, "QRCard") || StringUtils2.startsWith2(msg, "GroupQRCard")) {
						QrCardUtils.handleScanResult(this, msg);
					}
				}
			}

		}
	}

	/**
	 * Back also sets a cancelled result through closeWithoutSelection.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeWithoutSelection();
	}

	@Override
	protected void onDestroy() {
		// Drops the SelectHelper listener and its registered activities, the counterpart of
		// addActivity in onCreate.
		SelectHelper.setListener(null);
		SelectHelper.clearActivities();
		super.onDestroy();
	}

	/**
	 * Ends the screen with RESULT_CANCELED, so the caller receives no picks.
	 */
	private void closeWithoutSelection() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
