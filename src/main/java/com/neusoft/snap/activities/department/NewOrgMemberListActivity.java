/*
 * Shows the members of one department, or the locally stored contacts, in a list grouped by sort
 * letter, with a side bar that jumps to a letter and a pull-to-refresh header. onCreate reads
 * intent flags that choose a mode: select mode toggles members into selectedUsers, which the
 * bottom bar shows and finishWithResult returns; friend-action mode shows add-friend buttons;
 * plain mode opens a contact's detail. Either data path, a "dept/employees/all" POST parsed on an
 * AsyncTask or a synchronous database read, ends in MembersAdapter.setMembers, which sorts the
 * list and recomputes the sectionLetters array that the adapter and side bar both index. When a
 * group id is registered, a topic listener passes group-change notices through a weak-reference
 * Handler to a dialog, and onDestroy unregisters it.
 */
package com.neusoft.snap.activities.department;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.friend.FriendRequestApi;
import com.neusoft.snap.utils.ContactsSortComparator;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.GroupedListAdapter;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrContentChecker;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler2;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewOrgMemberListActivity extends NmafFragmentActivity {

	private SnapTitleBar titleBar;
	private PinnedHeaderListView memberListView;
	private SideBar sideBar;
	private MembersAdapter adapter;
	private ImProvider imManager;
	private PtrFrameLayout ptrLayout;
	private PtrDefaultView refreshHeader;
	/**
	 * Stays empty unless onCreate copies a group id from SelectHelper; onDestroy uses that
	 * emptiness to decide whether a topic listener was registered.
	 */
	private String groupId = "";
	SelectMembersBottomView selectMembersBottom;
	/**
	 * Mode flags are read from the intent once in onCreate; getChildView checks selectMode before
	 * showFriendActions, so select mode wins when both are set.
	 */
	boolean selectMode = false;
	boolean showFriendActions = false;
	boolean showFriendOnly = false;

	// Group Change
	Handler mHandler;
	/**
	 * Shared by the bottom bar, the row icons and the result intent. Membership is tested with
	 * contains/remove, so it relies on ContactsInfoVO equality. initSelectedUsers replaces this
	 * initial list with the one passed in the intent.
	 */
	private ArrayList<ContactsInfoVO> selectedUsers = new ArrayList<ContactsInfoVO>();
	/**
	 * Loaded lazily by getExcludeUserIds on the first row bound in select mode.
	 */
	private ArrayList<String> excludeUserIds = null;
	private ContactsSortComparator pinyinComparator;
	/**
	 * sectionLetters is empty until setMembers runs; entry i is the header letter of adapter group
	 * i.
	 */
	private String TAG = "NewOrgMemberListActivity",// log 标记
					sectionLetters[] = {}; // 判断用现实的排序字母集合。
	private DisplayImageOptions imageOptions;
	// 存放成员的信息集合
	private List<ContactsInfoVO> memberList = new ArrayList<ContactsInfoVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_member_list_new);
		// Read first because the select-mode setup just below depends on it.
		selectMode = SelectHelper.hasSelectMode(getIntent());

		showFriendOnly = getIntent().getBooleanExtra("ORG_MEM_SHOW_FRIEND_FLAG", false);
		showFriendActions = SelectHelper.hasAddFriendMode(getIntent());

		if (selectMode) {
			SelectHelper.addActivity(this);
			selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
			// Replaces the selectedUsers field, so the bottom bar starts with the members the
			// caller passed in.
			initSelectedUsers();

			selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<ContactsInfoVO> users = selectedUsers;
					SelectHelper.confirmSelection(getActivity(), users, selectMembersBottom);
				}
			});
			selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {

				@Override
				public void onItemClick(StretchedListView parent, View arg1, int postion, long arg3) {
					// Removing a member from the bottom bar also refreshes the list, so that
					// member's row icon turns dark again on rebind.
					ContactsInfoVO info = selectedUsers.get(postion);
					selectedUsers.remove(info);
					adapter.notifyDataSetChanged();
					selectMembersBottom.setSelectedMembers(selectedUsers);
				}
			});
		}

		// 加载头像设置
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tranparent)
				.showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Handlers
		mHandler = new GroupChangeHandler(this);

		// members change flag
		imManager = ImProvider.getInstance();
		// groupId is not empty but not load from Contacts.
		if (StringUtils2.isNotEmpty(SelectHelper.getGroupId()) && showFriendOnly == false) {
			// groupId must be set before registering, because the listener's getTopic appends
			// groupId to the topic string.
			groupId = SelectHelper.getGroupId();
			imManager.addTopicListener(topicListener);
		}

		// initView must run before the adapter is attached, and the adapter must exist before
		// loading: loadLocalMembers calls adapter.setMembers synchronously.
		initView();
		pinyinComparator = new ContactsSortComparator();
		adapter = new MembersAdapter();
		memberListView.setAdapter(adapter);

		if (showFriendOnly) {
			loadLocalMembers(true);
		} else {
			loadMembers(getDeptId(), true);
		}
	}

	public String getDeptId() {
		// Returns null when the extra is absent; the value goes into the request parameters as is.
		return getIntent().getStringExtra("deptId");
	}

	public String getDeptName() {
		return getIntent().getStringExtra("deptName");
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going through finishWithResult makes the title-bar back button return the
				// selection exactly as the back key does.
				finishWithResult();
			}
		});

		if (showFriendOnly) {
			titleBar.setTitle(getString(R.string.my_friend));
		} else {
			titleBar.setTitle(getDeptName());
		}
		ptrLayout = (PtrFrameLayout) findViewById(R.id.org_member_ptr);
		memberListView = (PinnedHeaderListView) findViewById(R.id.org_member_list);
		sideBar = (SideBar) findViewById(R.id.side_bar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The side bar can fire before onCreate has created the adapter.
				if (adapter == null) {
					return;
				}
				// 该字母首次出现的位置
				boolean had = false;
				int position = 0;
				// The loop does not break, so if a letter appeared twice the last match would win;
				// when no letter matches, had stays false and the list does not scroll.
				for (int i = 0; i < sectionLetters.length; i++) {
					if (s.equals(sectionLetters[i])) {
						position = i;
						had = true;
					}
				}

				int index = 0;
				// Converts the group index into a flat list position by counting each earlier
				// group's rows plus one header. Example: letters {A, B, C} with 2 and 3 members;
				// touching C gives position 2 and index (2+1)+(3+1)=7, which is C's header.
				for (int j = 0; j < position; j++) {
					index += adapter.getChildrenCount(j) + 1;
				}

				if (had) {
					memberListView.setSelection(index);
				}
			}
		});

		refreshHeader = new PtrDefaultView(getActivity());
		// Resistance 1.7 slows the pull; a release past 1.2 times the header height starts a
		// refresh.
		ptrLayout.setResistance(1.7f);
		ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrLayout.setDurationToClose(200);
		ptrLayout.setDurationToCloseHeader(500);
		ptrLayout.setPullToRefresh(false);
		ptrLayout.setKeepHeaderWhenRefresh(true);
		ptrLayout.setHeaderView(refreshHeader);
		ptrLayout.addPtrUIHandler(refreshHeader);

		ptrLayout.setPtrHandler(new PtrHandler2() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrContentChecker.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				// Pull-to-refresh reloads without the loading dialog; the pull
				// header shows progress instead.
				if (showFriendOnly) {
					loadLocalMembers(false);
				} else {
					loadMembers(getDeptId(), false);
				}
			}
		});
	}

	/**
	 * Reads every stored contact on the calling thread, then ends the pull header, hides the
	 * dialog when asked, and hands the list to the adapter, which copies and sorts it.
	 */
	public void loadLocalMembers(final boolean withLoading) {
		SnapDBManager manager = SnapDBManager.getInstance(getActivity().getApplicationContext());
		List<ContactsInfoVO> allFriends = manager.getAllContacts();
		ptrLayout.refreshComplete();
		if (withLoading) {
			hideLoading();
		}
		adapter.setMembers(allFriends);

	}

	/**
	 * Every outcome ends the pull header with refreshComplete. withLoading controls only the
	 * blocking dialog: onStart shows it, and the success and failure paths hide it.
	 */
	public void loadMembers(String deptId, final boolean withLoading) {
		RequestParams params = new RequestParams();
		params.put("deptId", deptId);
		HttpRequestUtils.postApi("dept/employees/all", params, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Parsing runs in doInBackground off the UI thread; onPostExecute then applies the
				// result on the UI thread. A new task is created for each response.
				new AsyncTask<JSONObject, String, List<ContactsInfoVO>>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected List<ContactsInfoVO> doInBackground(JSONObject... jsonObjects) {
						return parseMembers(jsonObjects);
					}

					@Override
					protected void onPostExecute(List<ContactsInfoVO> members) {
						showMembers(members);
					}

					// Any JSON error stops the loop but returns the members built so far. For
					// example, if the third member lacks "relation", getString throws and the
					// first two are still shown.
					protected List<ContactsInfoVO> parseMembers(JSONObject... jsonObjects) {
						List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
						try {
							JSONArray membersJsonArray = JsonUtils.getJSONArray(jsonObjects[0], "members");
							boolean isOutSideOrg = false;
							// A missing or non-boolean "isOutSideOrg" is treated as false.
							try {
								isOutSideOrg = jsonObjects[0].getBoolean("isOutSideOrg");
							} catch (Exception e) {
								e.printStackTrace();
								isOutSideOrg = false;
							}
							// A null or empty array yields an empty list, which clears the
							// adapter.
							if (membersJsonArray != null && membersJsonArray.length() > 0) {
								for (int i = 0; i < membersJsonArray.length(); i++) {
									ContactsInfoVO contact = new ContactsInfoVO();
									JSONObject member = (JSONObject) membersJsonArray.get(i);
									contact.setUserId(member.getString("userId"));
									String username = member.getString("userName");
									contact.setUserName(username);
									contact.setRelation(member.getString("relation"));
									contact.setPos(JsonUtils.getString(member, "pos"));
									contact.setFriendSwitch(JsonUtils.getInt(member, "friendSwitch", 0));
									// The sort letter derived from the name decides which letter
									// group the contact falls under.
									contact.setSortLetters(ContactUtils.getSortLetter(username));
									// Department text is read from "outerDepts" for
									// outside-organisation responses and from "deptInfos"
									// otherwise; either key missing aborts parsing as above.
									String deptInfo = isOutSideOrg ? member.getString("outerDepts") : member.getString("deptInfos");
									contact.setDeptInfos(deptInfo);

									members.add(contact);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return members;
					}

					protected void showMembers(List<ContactsInfoVO> members) {
						super.onPostExecute(members);
						ptrLayout.refreshComplete();
						if (withLoading) {
							hideLoading();
						}
						adapter.setMembers(members);
					}
				}.execute(response);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onStart() {
				if (withLoading) {
					showLoading();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				ptrLayout.refreshComplete();
				if (withLoading) {
					hideLoading();
				}
				ToastUtils.showToastResId(getActivity(), R.string.request_error);
			}
		});
	}

	/**
	 * Only friend-action mode reloads on these events, so the add and friend buttons reflect the
	 * new relation; the reload shows the loading dialog.
	 */
	@UIEventHandler(UIEventType.FriendMsgAccept)
	public void eventOnFriendMsgAccept(UIEvent event) {
		if (showFriendActions) {
			loadMembers(getDeptId(), true);
		}
	}

	@UIEventHandler(UIEventType.FriendMsgDelete)
	public void eventOnFriendMsgDelete(UIEvent event) {
		if (showFriendActions) {
			loadMembers(getDeptId(), true);
		}
	}

	/**
	 * Groups map one-to-one to sectionLetters, and children are the members whose sort letter
	 * equals the group's letter. getChildrenCount and getChildView filter the whole list on every
	 * call, so each call costs time proportional to the member count.
	 */
	class MembersAdapter extends GroupedListAdapter {

		private List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
		AddMemberClickListener addClickListener;

		/**
		 * Copies into the adapter's own list, so later changes to the caller's list don't affect
		 * it. pinyinComparator must already be set, as onCreate does before any load. Recomputing
		 * sectionLetters before notifyDataSetChanged keeps the group count and group letters
		 * consistent.
		 */
		public void setMembers(List<ContactsInfoVO> members) {
			this.members.clear();
			this.members.addAll(members);
			Collections.sort(this.members, pinyinComparator);
			sectionLetters = ContactUtils.getSectionIndexes(this.members);
			notifyDataSetChanged();
		}

		@Override
		public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
			View contextView;
			// A letter with no members gets a blank header layout instead of a labelled one;
			// headers are inflated fresh each time, and convertView is not reused.
			if (getChildrenCount(groupPosition) > 0) {
				contextView = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, null);
				TextView mLable = (TextView) contextView.findViewById(R.id.group_head_name);
				mLable.setText(sectionLetters[groupPosition]);
			} else { // 两个HEAD的中间无联系人
				contextView = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_null_head, null);
			}
			return contextView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the position, not the contact; getChildView looks the contact up itself.
			return childPosition;
		}

		@Override
		public int getGroupCount() {
			return sectionLetters.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Guards against indexing an empty letter array before any data has loaded.
			if (sectionLetters.length > 0) {
				return ContactUtils.filterBySortLetter(members, sectionLetters[groupPosition]).size();
			} else {
				return 0;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reads the holder from the view's plain tag. The keyed R.id.tag_msg tags set elsewhere
		 * are separate, so they never overwrite it. A friend relation opens the detail as coming
		 * from contacts.
		 */
		final View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContactViewHolder holder = (ContactViewHolder) v.getTag();
				ContactsInfoVO info = holder.contact;
				if (info != null) {
					ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
					target.setUserId(info.getUserId());
					if (ContactUtils.isFriend(info.getRelation())) {
						target.setFromContact(true);
					} else {
						target.setFromContact(false);
					}
					ContactUtils.openContactDetail(getActivity(), target);
				}
			}
		};

		/**
		 * 加载列表下属的子项布局
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			ContactViewHolder holder = null;
			// Holders are created only for new views; recycled views reuse the holder stored in
			// their tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.add_layout_item, null);
				holder = new ContactViewHolder();
				holder.contactIcon = (ImageView) convertView.findViewById(R.id.contact_icon);
				holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
				holder.addMemberIcon = (ImageView) convertView.findViewById(R.id.iv_addmem);
				holder.addFriendButton = (Button) convertView.findViewById(R.id.btn_add_friend);
				holder.isFriendButton = (Button) convertView.findViewById(R.id.btn_is_friend);
				convertView.setTag(holder);
				convertView.setBackgroundColor(Color.WHITE);
			}
			holder = (ContactViewHolder) convertView.getTag();

			// 获取子元素对应的用户信息
			ContactsInfoVO contact = (ContactsInfoVO) ContactUtils.filterBySortLetter(members, sectionLetters[groupPosition]).get(childPosition);

			holder.userNameView.setText(contact.getUserName());
			String personAvatarUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(contact.getUserId());
			final ImageView iconView = holder.contactIcon;
			// Tagging the icon with its URL lets the callbacks ignore results for a row that has
			// since been recycled. For example, if the row first asked for user X and is now bound
			// to Y, X's late bitmap fails the equals check and is dropped.
			iconView.setTag(R.id.tag_msg, personAvatarUrl);
			ImageLoader.getInstance().loadImage(personAvatarUrl, imageOptions, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String targetUri = (String) iconView.getTag(R.id.tag_msg);
					if (imageUri.equals(targetUri)) {
						iconView.setImageResource(R.drawable.icon_default_person_small);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					String targetUri = (String) iconView.getTag(R.id.tag_msg);
					if (imageUri.equals(targetUri)) {
						iconView.setImageBitmap(loadedImage);
					}
				}
			});

			holder.contact = contact;

			// Control show +, √, or not.
			if (selectMode) {
				// Excluded users get a non-selectable icon. Listeners and tags are cleared so a
				// recycled row does not keep acting on a previous contact.
				if (getExcludeUserIds().contains(contact.getUserId())) {
					holder.addMemberIcon.setOnClickListener(null);
					convertView.setOnClickListener(null);
					holder.addMemberIcon.setTag(R.id.tag_msg, null);
					convertView.setTag(R.id.tag_msg, null);
					holder.addMemberIcon.setVisibility(View.VISIBLE);
					holder.addMemberIcon.setBackgroundResource(R.drawable.addmem_noselect);
				} else {
					holder.addMemberIcon.setVisibility(View.VISIBLE);
					if (selectedUsers.contains(contact)) {
						holder.addMemberIcon.setBackgroundResource(R.drawable.addmem_green);
					} else {
						holder.addMemberIcon.setBackgroundResource(R.drawable.addmem_dark);
					}
					// The icon and the whole row carry the contact under tag_msg and share one
					// listener, so a tap on either toggles the same member.
					holder.addMemberIcon.setTag(R.id.tag_msg, contact);
					convertView.setTag(R.id.tag_msg, contact);
					holder.addMemberIcon.setOnClickListener(getAddClickListener());
					convertView.setOnClickListener(getAddClickListener());
				}
			} else if (showFriendActions) {
				holder.addMemberIcon.setVisibility(View.GONE);
				// The current user's own row shows neither friend button.
				if (contact.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
					holder.addFriendButton.setVisibility(View.INVISIBLE);
					holder.isFriendButton.setVisibility(View.INVISIBLE);
				} else {
					if (ContactUtils.isFriend(contact.getRelation())) {
						holder.isFriendButton.setVisibility(View.VISIBLE);
						holder.addFriendButton.setVisibility(View.INVISIBLE);
					} else {
						holder.addFriendButton.setVisibility(View.VISIBLE);
						holder.isFriendButton.setVisibility(View.INVISIBLE);
					}
				}

				// The tag is rewritten on every bind, so a recycled button acts on the contact it
				// now shows.
				holder.addFriendButton.setTag(R.id.tag_msg, contact);
				holder.addFriendButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ContactsInfoVO targetUser = (ContactsInfoVO) v.getTag(R.id.tag_msg);
						// If the target's friend switch is on, a verification screen opens;
						// otherwise a request with a generated message is sent at once, and on
						// success a chat with that user opens.
						if (ContactUtils.isFriendSwitchOn(targetUser)) {
							// Switch open
							ContactUtils.openFriendVerify(getActivity(), targetUser.getUserId());
						} else {
							String verifyMsg = ResourceStringUtils.getString(R.string.friend_verify_request_msg, UserProfileManager
									.getInstance().getCurrentUser().getUserName());
							final String userId = targetUser.getUserId();
							final String userName = targetUser.getUserName();

							ContactUtils.addFriend(userId, verifyMsg, new FriendRequestApi.FriendRequestCallback() {

								@Override
								public void onSuccess() {
									ToastUtils.showToastOnUiThread(getActivity(), ResourceStringUtils.getString(R.string.friend_added));
									ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
									target.setAvatarUrl(UrlBuilder.getUserMobileSmallAvatarUrl(userId));
									target.setUserId(userId);
									target.setName(userName);
									ContactUtils.openChat(getActivity(), target);
								}

								@Override
								public void onError(String message) {
									ToastUtils.showToastOnUiThread(getActivity(), message);
								}
							});
						}
					}
				});

				convertView.setOnClickListener(itemClickListener);

			} else {
				holder.addMemberIcon.setVisibility(View.GONE);
				convertView.setOnClickListener(itemClickListener);
			}
			return convertView;
		}

		/**
		 * One listener instance is shared by every row; it finds its contact through the clicked
		 * view's tag.
		 */
		AddMemberClickListener getAddClickListener() {
			if (addClickListener == null) {
				addClickListener = new AddMemberClickListener();
			}
			return addClickListener;
		}

		class AddMemberClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				final ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
				ImageView iconView;
				// The click comes either from the icon itself or from the row, in which case the
				// icon is looked up inside the row.
				if (v.getId() == R.id.iv_addmem) {
					iconView = (ImageView) v;
				} else {
					View view = (View) v;
					iconView = (ImageView) view.findViewById(R.id.iv_addmem);
				}

				// Single-select hands the member to SelectHelper without touching selectedUsers or
				// the bottom bar.
				if (SelectHelper.isSingleSelect(getIntent())) {
					SelectHelper.selectSingle(item);
				} else {
					if (selectedUsers.contains(item)) {
						selectedUsers.remove(item);

					} else {
						selectedUsers.add(item);
					}

					// The icon colour is decided after the toggle: green once the member is in the
					// list, dark once removed.
					if (selectedUsers.contains(item)) {
						iconView.setBackgroundResource(R.drawable.addmem_green);
					} else {
						iconView.setBackgroundResource(R.drawable.addmem_dark);
					}

					selectMembersBottom.setSelectedMembers(selectedUsers);
				}
			}
		}

		class ContactViewHolder {
			ImageView contactIcon;
			TextView userNameView;
			ImageView addMemberIcon;
			Button addFriendButton;
			Button isFriendButton;
			ContactsInfoVO contact;
		}
	}

	/**
	 * A missing extra becomes an empty list, so callers can always call contains. The result is
	 * cached after the first call.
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

	private void initSelectedUsers() {
		selectedUsers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
		if (selectedUsers == null) {
			selectedUsers = new ArrayList<ContactsInfoVO>();
		}
		selectMembersBottom.setSelectedMembers(selectedUsers);
	}

	/**
	 * Select mode returns the selection under the same "mySelectUserVOs" key that
	 * initSelectedUsers reads, so a caller can pass it back in unchanged.
	 */
	private void finishWithResult() {
		if (selectMode) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Holds the activity weakly so queued messages don't keep a destroyed activity alive, and
	 * returns quietly once it is collected.
	 */
	static class GroupChangeHandler extends Handler {

		WeakReference<NewOrgMemberListActivity> activityRef;

		GroupChangeHandler(NewOrgMemberListActivity activity) {
			activityRef = new WeakReference<NewOrgMemberListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewOrgMemberListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// 显示群组变更提示
			if (msg.what == SelectHelper.selectRequestCode) {
				String text = (String) msg.obj;
				activity.showGroupChangeInfoDialog(text);
			}
		}
	}

	/**
	 * Reacts only to notices addressed to this group's topic. "dissolved" and "user" changes post
	 * a dialog text through mHandler, which was created in onCreate and so delivers on the UI
	 * thread. A "user" change says "removed" when the ids are the current user's, and "member
	 * changed" otherwise. A "name" change shows nothing.
	 */
	private ImTopicListener topicListener = new ImTopicListener() {

		@Override
		public void onMessage(ReceivedMessageBean message) {
			String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
			if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
				String changeType = message.getData().getType();
				String userIds = message.getData().getValue();
				if (changeType.equals("dissolved")) {
					String text = getString(R.string.title_group_dissolved);

					// Show Dialog
					Message handlerMsg = mHandler.obtainMessage(SelectHelper.selectRequestCode, text);

					mHandler.sendMessage(handlerMsg);
				} else if (changeType.equals("user")) {
					String text;
					if (StringUtils2.isEmpty(userIds)) {
						text = getString(R.string.title_group_member_changed);
					} else if (ContactUtils.isSelf(userIds)) {
						text = getString(R.string.title_group_removed);
					} else {
						text = getString(R.string.title_group_member_changed);
					}

					// Show Dialog
					Message handlerMsg = mHandler.obtainMessage(SelectHelper.selectRequestCode, text);
					mHandler.sendMessage(handlerMsg);
				} else if (changeType.equals("name")) {
					userIds.isEmpty();
				}
			}
		}

		@Override
		public void onError(String errorMessage) {

		}

		@Override
		public String getTopic() {
			return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
		}
	};

	/**
	 * groupId is non-empty only where onCreate registered the listener, so unregistering follows
	 * the same condition.
	 */
	@Override
	protected void onDestroy() {
		if (selectMode) {
			SelectHelper.removeActivity(this);
		}

		if (StringUtils2.isNotEmpty(groupId)) {
			imManager.removeTopicListener(topicListener);
		}
		super.onDestroy();
	}
}
