/*
 * Shows one department of the organization tree: a paged list of its child departments or, for a
 * department with no children but with members, an alphabetical sectioned member list with a
 * letter side bar and pull-to-refresh. Intent flags pick the mode: select mode ticks members into
 * selectedMembers, passed between nested screens as "mySelectUserVOs" with request code 10;
 * add-friend mode shows add-friend buttons; otherwise rows open details. Responses from loadDepts,
 * loadAllMembers and loadMembers feed the controllers and adapters, which share sectionLetters,
 * selectedMembers and the mode flags. Group-change topic messages reach a dialog through a
 * Handler.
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
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.certify.WorkerCertifyInfo.WorkerCertifyInfoActivity;
import com.neusoft.snap.friend.FriendRequestApi.FriendRequestCallback;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.DateUtils;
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
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织机构列表
 * 
 */
public class OrganizationListActivity extends NmafFragmentActivity {

	/**
	 * Bottom bar listing the chosen members; it is looked up only in select mode, so it stays null
	 * in the other modes.
	 */
	SelectMembersBottomView selectMembersBottom;
	// 保存选中成员
	private ArrayList<ContactsInfoVO> selectedMembers = new ArrayList<ContactsInfoVO>();

	// 可以选择部门
	private boolean isSelectDept; 
	
	// 排除的用户列表，选择时默认指定并且无法删除的成员
	private ArrayList<String> excludeUserIds;

	/**
	 * Section keys computed by OrgMemberSectionAdapter.setMembers; the adapter's group count and
	 * the side-bar jump both read this array, and it starts empty so there are zero groups before
	 * data arrives.
	 */
	private String[] sectionLetters = new String[0];

	/**
	 * Set from the launching intent in onCreate; wherever both flags are tested, selectMode is
	 * checked first and wins.
	 */
	boolean selectMode = false;
	// 添加好友模式，显示加好友按钮
	boolean chatMode = false;
	
	// DisplayImageOptions for loading images
	private DisplayImageOptions options;

	// controller for member tab
	MemberTabController memberTab = new MemberTabController();
	
	// controller for member list
	MemberListController memberList = new MemberListController();

	// controller for dept tab
	DeptListController deptTab = new DeptListController();

	// true if loaded member list
	private boolean membersLoaded = false;
	

	/** 监听变化的群ID */
	private String groupId = "";
	/**
	 * Listens on the group-change topic of groupId; onCreate registers it only when SelectHelper
	 * holds a group ID, and onDestroy removes it under the same non-empty test.
	 */
	private ImTopicListener topicListener = new ImTopicListener() {
		@Override
		public String getTopic() {
			// The topic is the group-change prefix followed by groupId, so it has to be read after
			// onCreate assigns groupId, which it is because registration comes after that
			// assignment.
			return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
		}

		@Override
		public void onMessage(ReceivedMessageBean message) {
			String currentUid = UserProfileManager.getInstance().getCurrentUser().getUserId();
			// Messages for any other destination are ignored; the comparison uses the same
			// prefix-plus-groupId string that getTopic returns.
			if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
				// 如果群被解散
				String type = message.getData().getType();// user name
				String value = message.getData().getValue();
				// A dissolved group and a member change both post a message whose what is
				// SelectHelper.selectRequestCode and whose obj is the text to show;
				// GroupChangeHandler turns that into a dialog.
				if (type.equals("dissolved")) {
					String dissMsg = OrganizationListActivity.this.getString(R.string.title_group_dissolved);
					// Posting through mHandler moves the dialog out of the listener callback and
					// onto the thread mHandler was created on in onCreate.
					Message msg = mHandler.obtainMessage(SelectHelper.selectRequestCode, dissMsg);
					mHandler.sendMessage(msg);
				} else if (type.equals("user")) {
					// 群成员变化
					String moveMsg = "";
					// An empty value, or a value naming someone other than the current user, gives
					// the generic member-changed text; only a value that ContactUtils.isSelf
					// matches gives the removed-from-group text.
					if (StringUtils2.isEmpty(value)) {
						moveMsg = getString(R.string.title_group_member_changed);
					} else {
						if (ContactUtils.isSelf(value)) {
							moveMsg = getString(R.string.title_group_removed);
						} else {
							moveMsg = getString(R.string.title_group_member_changed);
						}
					}
					Message msg = mHandler.obtainMessage(SelectHelper.selectRequestCode, moveMsg);
					mHandler.sendMessage(msg);
				} else if (type.equals("name")) {
					// 群名称修改
					if (!value.isEmpty()) {
					}
				}
			}
		}

		@Override
		public void onError(String errorMsg) {

		}
	};
	private ImProvider imManager;
	Handler mHandler;

	/**
	 * 定义群变更Handler，处理群变更消息
	 */
	class GroupChangeHandler extends Handler {
		/**
		 * Weak reference so a pending message does not keep a destroyed activity reachable;
		 * handleMessage returns early once the reference has been cleared.
		 */
		WeakReference<OrganizationListActivity> activityRef;

		GroupChangeHandler(OrganizationListActivity act) {
			activityRef = new WeakReference<OrganizationListActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OrganizationListActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			// Only messages tagged with SelectHelper.selectRequestCode are handled, and obj
			// already holds the localised text for the dialog.
			if (msg.what == SelectHelper.selectRequestCode) {
				String moveMsg = (String) msg.obj;
				showGroupChangeInfoDialog(moveMsg);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_list);

		// Both mode flags are read before the bottom bar and the adapters, which depend on them,
		// are set up.
		selectMode = SelectHelper.hasSelectMode(getIntent());
		chatMode = SelectHelper.hasAddFriendMode(getIntent());

		if (selectMode) {
			// The screen is registered with SelectHelper for its whole life and removed again in
			// onDestroy.
			SelectHelper.addActivity(this);
			selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
			// Must run after selectMembersBottom is found, because it pushes the initial selection
			// into that view.
			initSelectedMembers();
			selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The field is read at click time, so the confirmed list is the one
					// onActivityResult may have replaced after a child screen returned.
					ArrayList<ContactsInfoVO> members = selectedMembers;
					SelectHelper.confirmSelection(getActivity(), members, selectMembersBottom);// 界面点击确定的回调
				}
			});
			selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {

				@Override
				public void onItemClick(StretchedListView parent, View view, int position, long id) {
					// The sectioned adapter exists only after memberTab.init, which loadDepts
					// calls when it sets membersLoaded; redrawing it lets the tick icons follow
					// the removal.
					if (membersLoaded){
						memberTab.sectionAdapter.notifyDataSetChanged();
					}
					// Removes the element at the clicked position in the bar, then resets the bar
					// with the same list.
					selectedMembers.remove(selectedMembers.get(position));
					selectMembersBottom.setSelectedMembers(selectedMembers);
				}
			});
		}

		// Options used for section-list avatars: a transparent placeholder while loading, the
		// default person icon for empty or failed URLs, memory and disk caching, power-of-two
		// downsampling, and RGB_565 to halve bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tranparent).showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Created before the topic listener is added, since onMessage posts to mHandler.
		mHandler = new GroupChangeHandler(this);

		/** 监听群变化topic */
		imManager = ImProvider.getInstance();
		if (StringUtils2.isNotEmpty(SelectHelper.getGroupId())) {
			groupId = SelectHelper.getGroupId();
			imManager.addTopicListener(topicListener);
		}

		// Finds the title bar and the department list and starts the first department load;
		// isSelectDept is read from the intent only afterwards, at the end of onCreate.
		deptTab.initView();
		
		Intent intent =getIntent();
		// Without the extra, isSelectDept keeps its default of false.
		if(intent.hasExtra("IS_SELECT_DEPT_KEY")){
			isSelectDept=intent.getBooleanExtra("IS_SELECT_DEPT_KEY",false);
		}
		
	}

	// 添加好友成功后, 将该好友从非好友状态改为好友状态
	@UIEventHandler(UIEventType.FriendMsgAccept)
	public void eventOnFriendMsgAccept(UIEvent evt) {
		// In add-friend mode after the screen has switched to member display, memberList.init
		// installs a new flat-list adapter and starts a fresh page-1 load, so friend state is
		// fetched again.
		if (chatMode && membersLoaded) {
			memberList.init();
		}
		
		// The event carries the accepted request's body under "data"; its sender is matched
		// against the loaded members by user ID.
		ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) evt.getData("data");
		boolean isModified = false;
		Log.d("FriendMsgAccept", "----FriendMsgAccept----" + data.getSender());
		for (ContactsInfoVO vo : memberTab.sectionAdapter.members) {
			if (data.getSender().equals(vo.getUserId())) {
				// Relation "2" is the value written for a newly accepted friend; only the first
				// matching member is changed before the loop stops.
				vo.setRelation("2");
				isModified = true;
				break;
			}
		}
		// The sectioned list is redrawn only when a row actually changed.
		if (isModified) {
			memberTab.sectionAdapter.notifyDataSetChanged();
		}
	}

	// 删除好友后刷新成员列表
	@UIEventHandler(UIEventType.FriendMsgDelete)
	public void eventOnFriendMsgDelete(UIEvent evt) {		
        // A deletion reads no payload; it only reloads the flat list under the same conditions as
        // an acceptance.
        if (chatMode && membersLoaded) {
            memberList.init();
        }
	}

	public String getDeptId() {
		// Read from the intent on every call; each load, refresh and load-more uses this
		// department ID.
		return getIntent().getStringExtra("deptId");
	}

	public boolean shouldUpdateTitle() {
		// Defaults to true, so the title follows the department name unless the caller passes
		// false.
		return getIntent().getBooleanExtra("isTitleChanged", true);
	}

	/**
	 * Loads every member of deptId in one request for the sectioned list; showProgress is true for
	 * the first load from memberTab.init and false for pull-to-refresh, where the refresh header
	 * shows progress instead.
	 */
	public void loadAllMembers(String deptId, final boolean showProgress) {
		RequestParams params = new RequestParams();
		params.put("deptId",deptId);
		HttpRequestUtils.postApi("dept/employees/all", params,
				new JsonResponseHandler() {

					@Override
					public void onStart() {
						if (showProgress) {
							OrganizationListActivity.this.showLoading();
						}
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// Parsing runs in doInBackground off the main thread; onPostExecute passes
						// the list to updateMembers back on the main thread, where the views are
						// touched.
						new AsyncTask() {

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}

							@Override
							protected List<ContactsInfoVO> doInBackground(
									Object... params) {
								List<ContactsInfoVO> members = parseMembers((JSONObject[]) params);
								return members;
							}

							@Override
							protected void onPostExecute(Object result) {
								updateMembers((List<ContactsInfoVO>) result);
							}

							// Builds one ContactsInfoVO per entry of "members"; an absent or empty
							// array gives an empty list. A missing required field ends the loop
							// through the outer catch, but entries parsed before it are kept, so a
							// bad entry at index 5 of 10 yields the first five.
							protected List<ContactsInfoVO> parseMembers(
									JSONObject... response) {
								List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
								try {
									JSONArray membersArray = JsonUtils
											.getJSONArray(response[0], "members");
									boolean isOutSideOrg = false;
									//外部联系人
									try {
									// A missing or non-boolean flag is caught here and leaves
									// isOutSideOrg false, so the inner department field is used.
									isOutSideOrg = response[0].getBoolean("isOutSideOrg");
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (membersArray != null
											&& membersArray.length() > 0) {
										for (int i = 0; i < membersArray.length(); i++) {
											ContactsInfoVO vo = new ContactsInfoVO();
											JSONObject memberObj = (JSONObject) membersArray
													.get(i);
											vo.setUserId(memberObj
													.getString("userId"));
											String userName = memberObj.getString("userName");
											vo.setUserName(userName);
											vo.setRelation(memberObj.getString("relation"));
											vo.setPos(JsonUtils.getString(memberObj, "pos"));
											vo.setFriendSwitch(JsonUtils.getInt(memberObj, "friendSwitch", 0));
											// The sort letter derived from the user name drives
											// both section grouping and the side bar.
											vo.setSortLetters(ContactUtils
													.getSortLetter(userName));
											// Members of an external organization take their
											// department text from "outerDepts"; all others take
											// it from "deptInfos".
											if(isOutSideOrg){
												vo.setDeptInfos(memberObj.getString("outerDepts"));
											}else{
										    	vo.setDeptInfos(memberObj.getString("deptInfos"));
											}
											members.add(vo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								return members;
							}

							protected void updateMembers(
									List<ContactsInfoVO> members) {
								super.onPostExecute(members);
								// Closes the pull-to-refresh header whether or not this load came
								// from a pull; onFailure does the same on error.
								memberTab.ptrFrame.refreshComplete();

								if (showProgress) {
									OrganizationListActivity.this
											.hideLoading();
								}

								// Replaces the adapter's list, which also recomputes
								// sectionLetters and redraws.
								memberTab.sectionAdapter.setMembers(members);
							}
						}.execute(new JSONObject[] { response });

					}

					@Override
					public void onFailure(Throwable e, String errorResponse) {
						e.printStackTrace();
						// On failure the refresh header is closed and any loading indicator
						// hidden, and the previously shown members stay in place.
						memberTab.ptrFrame.refreshComplete();
						if (showProgress) {
							OrganizationListActivity.this.hideLoading();
						}
						ToastUtils.showToastResId(getActivity(),
								R.string.request_error);
					}

					@Override
					public void onFinish() {
					}

				});

	}

	/**
	 * Loads one page of deptId's members into the flat list; page 1 clears the existing rows first
	 * and later pages append.
	 */
	public void loadMembers(String deptId, final int page, final int pageSize) {
		RequestParams params = new RequestParams();
		params.put("deptId", deptId);
		params.put("page", "" + page);
		params.put("size", "" + pageSize);

		Log.d("haha", "deptId" + deptId + ",page:" + page + ",size:" + pageSize);

		HttpRequestUtils.postApi("dept/employees/list", params,
				new JsonResponseHandler() {

					@Override
					public void onStart() {
						OrganizationListActivity.this.showLoading();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						Log.d("haha", response.toString());
						try {

							JSONArray members = JsonUtils.getJSONArray(
									response, "members");
							// Clearing happens only after a successful response, so a failed
							// refresh keeps the old rows.
							if (page == 1) {
								memberList.memberAdapter.clearData();
							}
							if (members != null && members.length() > 0) {
								List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>(
										members.length());
								for (int i = 0; i < members.length(); i++) {
									JSONObject memberObj = members
											.getJSONObject(i);

									// Each entry is mapped through PersonalInfoVO and
									// ContactUtils; if that yields null, an empty contact is used.
									// Either way the raw userId and userName are then written,
									// overriding whatever the conversion set.
									ContactsInfoVO convertToContactsInfo = ContactUtils
											.convertToContactsInfo(JsonUtils
													.fromJson(memberObj
															.toString(),
															PersonalInfoVO.class));
									if (convertToContactsInfo == null) {
										convertToContactsInfo = new ContactsInfoVO();
									}

									convertToContactsInfo
											.setUserId(JsonUtils.getString(
													memberObj, "userId"));
									convertToContactsInfo
											.setUserName(JsonUtils.getString(
													memberObj, "userName"));
									list.add(convertToContactsInfo);

								}
								memberList.memberAdapter.addMembers(list);

							}

							// Decides whether load-more stays enabled from the new row count; it
							// also runs when the page came back empty.
							memberList.updateLoadState();

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Redrawn even when parsing threw, so rows added before the error still
						// appear.
						memberList.memberAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable e, String errorResponse) {
						e.printStackTrace();
						ToastUtils.showToastResId(getActivity(),
								R.string.request_error);
					}

					@Override
					public void onFinish() {
						// Closes both the refresh and the load-more indicators after success or
						// failure.
						if (memberList != null) {
							memberList.finishRefresh();
						}

						OrganizationListActivity.this.hideLoading();
					}

				});

	}

	/**
	 * Loads one page of deptId's child departments. Page 1 also reads the department header (name,
	 * member count, child count), resets the list, sets the title and may switch the screen to the
	 * sectioned member list.
	 */
	public void loadDepts(String deptId, final int page, final int pageSize) {
		RequestParams params = new RequestParams();
		params.put("deptId", deptId);
		params.put("page", "" + page);
		params.put("size", "" + pageSize);

		Log.d("haha", "deptId" + deptId + ",page:" + page + ",size:" + pageSize);

		HttpRequestUtils.postApi("dept/organizations", params,
				new JsonResponseHandler() {

					@Override
					public void onStart() {
						OrganizationListActivity.this.showLoading();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						Log.d("haha", response.toString());
						try {
							// The payload is nested as result.organizations, and childDepts holds
							// this page of sub-departments.
							JSONObject result = JsonUtils.getJSONObject(
									response, "result");
							JSONObject organizations = JsonUtils
									.getJSONObject(result, "organizations");

							JSONArray childDepts = JsonUtils.getJSONArray(
									organizations, "childDepts");
							if (page == 1) {
								int count = JsonUtils.getInt(organizations,
										"childDeptsCount", 0);
								String deptName = JsonUtils.getString(
										organizations, "name");
								String deptId = JsonUtils.getString(
										organizations, "deptId");
								deptTab.deptAdapter.clearData();

								// Describes the department being shown; deptTab keeps it for the
								// title, and the members row below carries it.
								DeptInfo deptInfo = new DeptInfo();
								deptInfo.memberCount = JsonUtils.getInt(
										organizations, "memberCount", 0);
								deptInfo.name = deptName;
								deptInfo.id = deptId;
								deptInfo.childDeptCount = count;
								deptTab.setDeptInfo(deptInfo);

								// No children and some members switches to the sectioned member
								// list: the department list is hidden, membersLoaded is set and
								// memberTab.init loads all members. The return skips
								// updateLoadState and the notify below, while onFinish still runs.
								// No children and no members shows a toast and carries on with an
								// empty list.
								if (deptInfo.childDeptCount <= 0) {
									if (deptInfo.memberCount > 0) {
										deptInfo.totalMemberCount = deptInfo.memberCount;
										deptTab.listView
												.setVisibility(View.GONE);
										membersLoaded = true;
										memberTab.init();
										return;
									} else {
										ToastUtils
												.showToastResId(getActivity(),
														R.string.msg_dept_no_members);
									}
								}

								
								//如果成员数>0,并且不是选择部门界面才在子部门上面添加这一条,
								if (deptInfo.memberCount > 0 && !isSelectDept) {
									// Type 2 row for the department's own members, placed above
									// its children and added once per page-1 load; it is left out
									// when choosing a department, and countOrgItems ignores it.
									ListItem item = new ListItem();
									item.itemType = 2;
									item.data = deptInfo;
									deptTab.deptAdapter.addItem(item);
								}
									
								
							}

							if (childDepts != null && childDepts.length() > 0) {
								for (int i = 0; i < childDepts.length(); i++) {
									JSONObject subDeptObj = childDepts
											.getJSONObject(i);

									// Each child becomes a type 1 row; missing counts default to
									// 0, and these counts later decide whether the row shows an
									// arrow and what a click does.
									SubDeptInfo subDept = new SubDeptInfo();
									subDept.name = JsonUtils.getString(
											subDeptObj, "name");
									subDept.id = JsonUtils.getString(
											subDeptObj, "deptId");
									subDept.memberCount = JsonUtils.getInt(
											subDeptObj, "memberCount", 0);
									subDept.childDeptCount = JsonUtils.getInt(
											subDeptObj, "childDeptsCount", 0);
									ListItem item = new ListItem();
									item.data = subDept;
									deptTab.deptAdapter.addItem(item);
								}
							}

							// Compares the loaded child rows with childDeptsCount to switch
							// load-more on or off.
							deptTab.updateLoadState();

						} catch (Exception e) {
							e.printStackTrace();
						}
						deptTab.deptAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable e, String errorResponse) {
						e.printStackTrace();
						// The toast is shown only when getActivity returns a non-null activity.
						if (getActivity() != null) {
							ToastUtils.showToastResId(getActivity(),
									R.string.request_error);
						}
					}

					@Override
					public void onFinish() {
						if (deptTab != null) {
							deptTab.finishRefresh();
						}
						OrganizationListActivity.this.hideLoading();
					}

				});

	}

	/**
	 * Drives the department list: pull-down reloads page 1 and pull-up loads the next page, both
	 * through loadDepts, whose callbacks call back into setDeptInfo, updateLoadState and
	 * finishRefresh on this controller.
	 */
	class DeptListController implements XListView.IXListViewListener {
		SnapTitleBar titleBar;
		XListView listView;
		DeptListAdapter deptAdapter;

		DeptInfo deptInfo;

		/**
		 * Last page requested; onRefresh resets it to 1, and onLoadMore increments it before
		 * requesting.
		 */
		int pageNo = 1;

		public void setTitle(String title) {
			if (titleBar != null) {
			    // A department name containing 根节点 is shown as 机构 instead.
			    if (title.contains("根节点")) {
			        title = "机构";
			    }
				titleBar.setTitle(title);
			}
		}

		public void initView() {
			titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
			// The title-bar back area finishes the same way as the system back key, returning the
			// selection in select mode.
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finishWithResult();					
				}
			});

			
			
			listView = (XListView) findViewById(R.id.listView1);

			deptAdapter = new DeptListAdapter();
			listView.setAdapter(deptAdapter);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			// Pull-up loading needs a user gesture; autoRefresh then starts the first page-1 load
			// through onRefresh.
			listView.setAutoLoadEnable(false);
			listView.setXListViewListener(this);
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
			listView.autoRefresh();

		}

		@Override
		public void onRefresh() {
			pageNo = 1;
			loadDepts(OrganizationListActivity.this.getDeptId(), pageNo,
					AppUtils.getMaxCount());

		}

		@Override
		public void onLoadMore() {
			pageNo++;
			loadDepts(OrganizationListActivity.this.getDeptId(), pageNo,
					AppUtils.getMaxCount());

		}

		public void finishRefresh() {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
		}

		/**
		 * Called on page 1 of loadDepts; the title changes only if shouldUpdateTitle allows it.
		 */
		public void setDeptInfo(DeptInfo deptInfo) {
			this.deptInfo = deptInfo;

			if (OrganizationListActivity.this.shouldUpdateTitle()) {
				OrganizationListActivity.this.deptTab
						.setTitle(this.deptInfo.name);
			}
		}

		/**
		 * When the count of type 1 rows equals the expected child count, load-more is disabled and
		 * pageNo steps back one, never below 1. Example: 25 children with page size 20 gives 20
		 * rows after page 1, so load-more stays on; page 2 adds 5, 25 equals 25, pageNo goes from
		 * 2 to 1 and load-more turns off. Any other count keeps it on.
		 */
		public void updateLoadState() {
			int count = deptAdapter.countOrgItems();
			if (count == deptInfo.childDeptCount) {
				pageNo--;
				if (pageNo <= 0) {
					pageNo = 1;
				}
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}

		}

	}

	/**
	 * Holds the alphabetical member list with its side bar and refresh frame; loadDepts calls
	 * init, which shows the container, wires the views and fetches all members.
	 */
	class MemberTabController {
		PinnedHeaderListView pinnedListView;
		SideBar sideBar;
		OrgMemberSectionAdapter sectionAdapter;
		FrameLayout container;

		PtrFrameLayout ptrFrame;
		PtrDefaultView ptrHeader;

		public void init() {
			container = (FrameLayout) OrganizationListActivity.this
					.findViewById(R.id.org_member_list_layout);
			container.setVisibility(View.VISIBLE);

			ptrFrame = (PtrFrameLayout) OrganizationListActivity.this
					.findViewById(R.id.org_member_ptr);

			pinnedListView = (PinnedHeaderListView) OrganizationListActivity.this
					.findViewById(R.id.org_member_list);
			sideBar = (SideBar) OrganizationListActivity.this
					.findViewById(R.id.side_bar);

			sectionAdapter = new OrgMemberSectionAdapter();
			pinnedListView.setAdapter(sectionAdapter);

			loadAllMembers(
					OrganizationListActivity.this.getDeptId(), true);

			// Jumps to the first row of the touched letter. Each earlier section takes its
			// children plus one header row, so with A holding 3 members and B holding 2, touching
			// C at position 2 gives end (3+1)+(2+1)=7. A letter with no section leaves the list
			// where it is.
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
						public void onTouchingLetterChanged(String s) {
					if (sectionAdapter != null) {
						boolean isExist = false;
						// 该字母首次出现的位置
						int position = 0;

						for (int i = 0; i < sectionLetters.length; i++) {
							if (s.equals(sectionLetters[i])) {
								position = i;
								isExist = true;
							}
						}
						int end = 0;
						for (int i = 0; i < position; i++) {
							end += sectionAdapter.getChildrenCount(i) + 1;
						}
						if (isExist) {
							pinnedListView.setSelection(end);
						}
					}

				}
			});

			// Refresh-frame tuning: resistance of 1.7 against the pull, refresh after pulling 1.2
			// header heights, and close animations of 200 ms and 500 ms.
			ptrHeader = new PtrDefaultView(OrganizationListActivity.this.getActivity());
			ptrFrame.setResistance(1.7f);
			ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
			ptrFrame.setDurationToClose(200);
			ptrFrame.setDurationToCloseHeader(500);

			// Refresh starts on release rather than during the pull, and the header stays visible
			// while loadAllMembers runs; updateMembers or onFailure closes it through
			// refreshComplete.
			ptrFrame.setPullToRefresh(false);
			ptrFrame.setKeepHeaderWhenRefresh(true);
			ptrFrame.setHeaderView(ptrHeader);
			ptrFrame.addPtrUIHandler(ptrHeader);
			ptrFrame.setPtrHandler(new PtrHandler2() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// Pull-to-refresh reloads without the full-screen loading indicator.
					loadAllMembers(
							OrganizationListActivity.this.getDeptId(),
							false);

				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					// A refresh may begin only when PtrContentChecker reports that the content can
					// be pulled.
					return PtrContentChecker.checkContent(frame, content,
							header);
				}
			});

		}

	}

	/**
	 * Paged flat member list in listView2; it follows the same page logic as DeptListController
	 * but drives loadMembers and compares against deptInfo.totalMemberCount.
	 */
	class MemberListController implements XListView.IXListViewListener {
		XListView listView;
		MemberListAdapter memberAdapter;
		DeptInfo deptInfo;

		int pageNo = 1;

		/**
		 * Shows listView2, installs a new adapter and starts a page-1 load; calling it again
		 * discards the previously loaded rows.
		 */
		public void init() {
			listView = (XListView) OrganizationListActivity.this
					.findViewById(R.id.listView2);
			listView.setVisibility(View.VISIBLE);

			memberAdapter = new MemberListAdapter();
			listView.setAdapter(memberAdapter);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			listView.setAutoLoadEnable(false);
			listView.setXListViewListener(this);
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
			listView.autoRefresh();

		}

		@Override
		public void onRefresh() {
			pageNo = 1;
			loadMembers(OrganizationListActivity.this.getDeptId(), pageNo,
					AppUtils.getMaxCount());

		}

		@Override
		public void onLoadMore() {
			pageNo++;
			loadMembers(OrganizationListActivity.this.getDeptId(), pageNo,
					AppUtils.getMaxCount());

		}

		public void finishRefresh() {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
		}

		/**
		 * Same rule as the department list: once the adapter holds deptInfo.totalMemberCount rows,
		 * pageNo steps back (floored at 1) and load-more is disabled; any other count enables it.
		 */
		public void updateLoadState() {

			int count = memberAdapter.getCount();
			if (count == deptInfo.totalMemberCount) {
				pageNo--;
				if (pageNo <= 0) {
					pageNo = 1;
				}
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}

		}
	}

	/**
	 * One row of the department list: itemType 1, the default, carries a SubDeptInfo; itemType 2
	 * carries the current DeptInfo for the members-of-this-department row.
	 */
	public static class ListItem {
		Integer itemType = 1;
		Object data;
	}

	class DeptListAdapter extends BaseAdapter {

		final List<ListItem> list = new ArrayList<ListItem>();

		public void clearData() {
			list.clear();
		}

		public void addItem(ListItem item) {
			list.add(item);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Counts only type 1 rows, so the extra members row does not upset the comparison with
		 * childDeptsCount.
		 */
		public int countOrgItems() {
			int count = 0;

			for (ListItem item : list) {
				if (item.itemType == 1) {
					count++;
				}
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through DeptRowHolder; each layout holds two form rows, and the item
		 * type chooses which one is visible.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem item = list.get(position);

			DeptRowHolder rowHolder = null;
			if (convertView == null) {
				convertView = View.inflate(OrganizationListActivity.this.getActivity(),
						R.layout.list_item_organization, null);
				rowHolder = new DeptRowHolder();
				rowHolder.formRow1 = (SnapFormRow) convertView
						.findViewById(R.id.formrow1);
				// The sub-department listener is attached once at inflation and reads the bound
				// SubDeptInfo from the row's tag, so a recycled row only needs a new tag.
				rowHolder.formRow1.setOnClickListener(deptClickListener);

				rowHolder.formRow2 = (SnapFormRow) convertView
						.findViewById(R.id.formrow2);

				convertView.setTag(rowHolder);
			} else {
				rowHolder = (DeptRowHolder) convertView.getTag();
			}

			switch (item.itemType) {
			case 1:
				rowHolder.formRow2.setVisibility(View.GONE);
				rowHolder.formRow1.setVisibility(View.VISIBLE);
				SubDeptInfo subDept = (SubDeptInfo) item.data;
				rowHolder.formRow1.setText(subDept.name);
				String rightText = OrganizationListActivity.this.getActivity().getString(R.string.count_person,
						subDept.memberCount);
				rowHolder.formRow1.setLabel("");
				rowHolder.formRow1.setTag(subDept);

				// An arrow appears when the child has sub-departments or members, the cases in
				// which a click navigates somewhere.
				if (subDept.childDeptCount > 0 || subDept.memberCount > 0) {
					rowHolder.formRow1.setRightImage(ResourcesCompat.getDrawable(
							getResources(), R.drawable.arrow_big, null));
				} else {
					rowHolder.formRow1.setRightImage(null);
				}

				break;
			case 2:
				rowHolder.formRow2.setVisibility(View.VISIBLE);
				rowHolder.formRow1.setVisibility(View.GONE);
				DeptInfo info = (DeptInfo) item.data;
				rowHolder.formRow2
						.setText(OrganizationListActivity.this
								.getString(R.string.unasign_org_members));
				String label = OrganizationListActivity.this.getString(
						R.string.count_person, info.memberCount);
				rowHolder.formRow2.setLabel("");
				rowHolder.formRow2.setTag(info);

				if (info.memberCount > 0) {
					rowHolder.formRow2.setRightImage(ResourcesCompat.getDrawable(
							getResources(), R.drawable.arrow_big, null));
				} else {
					rowHolder.formRow2.setRightImage(null);
				}

				// The members row opens the member list of the current department from the
				// DeptInfo stored in its tag.
				rowHolder.formRow2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DeptInfo info = (DeptInfo) v.getTag();
						OrganizationListActivity.this.openMemberList(info.id,
								info.name, info.memberCount);

					}
				});
				break;

			}

			return convertView;
		}

		class DeptRowHolder {
			SnapFormRow formRow1;
			SnapFormRow formRow2;
		}

		/**
		 * Shared by all type 1 rows; the tag holds the SubDeptInfo bound in getView, and a null
		 * tag does nothing.
		 */
		final View.OnClickListener deptClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				SubDeptInfo subDept = (SubDeptInfo) clickView.getTag();
				if (subDept != null) {
					//也有可能 子部门下都没有子部门，但是却有成员,所以点击界面两个都处理
					
					if (subDept.childDeptCount > 0) {
						String deptId = subDept.id;
						
						// In select and add-friend modes the nested screen gets the same mode, the
						// forwarded select parameters and the current selection, and starts with
						// request code 10 so onActivityResult can take the selection back; only
						// the select branch forwards isSelectDept.
						if (selectMode) {
							Intent nxt = new Intent();
							nxt.setClass(
									OrganizationListActivity.this.getActivity(),
									OrganizationListActivity.class);
							nxt.putExtra("deptId", deptId);
							nxt.putExtra("IS_SELECT_DEPT_KEY", isSelectDept);
							SelectHelper.setSelectMode(nxt);
							SelectHelper.copySelectParams(
									OrganizationListActivity.this.getIntent(),
									nxt);
							nxt.putParcelableArrayListExtra("mySelectUserVOs",
									selectedMembers);
							OrganizationListActivity.this.startActivityForResult(nxt, 10);
						} else if (chatMode) {
							Intent nxt = new Intent();
							nxt.setClass(
									OrganizationListActivity.this.getActivity(),
									OrganizationListActivity.class);
							nxt.putExtra("deptId", deptId);
							SelectHelper.setAddFriendMode(nxt);
							SelectHelper.copySelectParams(
									OrganizationListActivity.this.getIntent(),
									nxt);
							nxt.putParcelableArrayListExtra("mySelectUserVOs",
									selectedMembers);
							OrganizationListActivity.this.startActivityForResult(nxt, 10);
						}else {
							// Outside both modes, navigation goes through ContactUtils and no
							// result comes back.
							ContactUtils.openOrganization(
								OrganizationListActivity.this.getActivity(),
								deptId);
						}

					
					}else{
						//选择部门，不需要判断成员数量
						if(isSelectDept){
							 // When choosing a department, a department without children is picked
							 // directly, whatever its member count.
							 WorkerCertifyInfoActivity.gotoActivity(OrganizationListActivity.this, subDept.id,subDept.name);
						}else if (subDept.memberCount > 0) {
							String deptId = subDept.id;
							String deptName = subDept.name;
							int memberCount = subDept.memberCount;
							OrganizationListActivity.this.openMemberList(deptId, deptName,
									memberCount);
						} else {
							// A department without children or members cannot be opened, and the
							// toast says so.
							ToastUtils.showToastResId(getActivity(),
									R.string.msg_dept_no_members);
						}
					}	
					
					
					
				}
			}
		};
	}

	/**
	 * Adapter for the flat paged member list; its binding follows the same three modes as the
	 * sectioned adapter.
	 */
	class MemberListAdapter extends BaseAdapter {

		final List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();

		public void clearData() {
			list.clear();
		}

		public void addMembers(Collection<ContactsInfoVO> items) {
			list.addAll(items);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactsInfoVO info = list.get(position);

			FlatMemberHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(OrganizationListActivity.this.getActivity(),
						R.layout.add_layout_item, null);
				holder = new FlatMemberHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.contact_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.addIcon = (ImageView) convertView
						.findViewById(R.id.iv_addmem);
				holder.addFriendButton = (Button) convertView
						.findViewById(R.id.btn_add_friend);
				holder.isFriendButton = (Button) convertView
						.findViewById(R.id.btn_is_friend);

				convertView.setTag(holder);
				convertView.setBackgroundColor(Color.WHITE);

			} else {
				holder = (FlatMemberHolder) convertView.getTag();
			}

			holder.nameView.setText(info.getUserName());
			// Avatars here go through AppUtils.loadImage instead of the tag-checked ImageLoader
			// path used by the sectioned list.
			AppUtils.loadImage(UrlBuilder.getUserMobileMiddleAvatarUrl(info.getUserId()),holder.avatarView);
			
			// The holder keeps the bound contact so rowClickListener can read it from the row's
			// plain tag.
			holder.contact = info;

			if (selectMode) {
				// Excluded users show the no-select icon and lose both click listeners and their
				// keyed tags, so they can be neither ticked nor opened.
				if (getExcludeUserIds().contains(info.getUserId())) {
					holder.addIcon.setOnClickListener(null);
					convertView.setOnClickListener(null);

					holder.addIcon.setTag(R.id.tag_msg, null);
					convertView.setTag(R.id.tag_msg, null);

					holder.addIcon.setVisibility(View.VISIBLE);
					holder.addIcon
							.setBackgroundResource(R.drawable.addmem_noselect);
				} else {
					holder.addIcon.setVisibility(View.VISIBLE);
					// Green marks a member already in selectedMembers; the check relies on
					// ContactsInfoVO equality.
					if (selectedMembers.contains(info)) {
						holder.addIcon
								.setBackgroundResource(R.drawable.addmem_green);
					} else {
						holder.addIcon
								.setBackgroundResource(R.drawable.addmem_dark);
					}

					// The contact is stored under R.id.tag_msg on both the icon and the row, apart
					// from the holder in the row's plain tag, so the shared listener can read it
					// from either view.
					holder.addIcon.setTag(R.id.tag_msg, info);
					convertView.setTag(R.id.tag_msg, info);

					holder.addIcon.setOnClickListener(getAddMemberClickListener());
					convertView.setOnClickListener(getAddMemberClickListener());
				}
			} else if (chatMode) {
				holder.addIcon.setVisibility(View.GONE);

				// 如果是自己，则隐藏两个按钮
				if (info.getUserId().equals(
						UserProfileManager.getInstance().getCurrentUser()
								.getUserId())) {
					// The current user's own row hides both buttons; INVISIBLE keeps their space
					// so rows stay aligned.
					holder.addFriendButton.setVisibility(View.INVISIBLE);
					holder.isFriendButton.setVisibility(View.INVISIBLE);
				} else {
					// 如果是好友则显示 已经添加
					if (ContactUtils.isFriend(info.getRelation())) {
						holder.addFriendButton.setVisibility(View.INVISIBLE);
						holder.isFriendButton.setVisibility(View.VISIBLE);
					} else {
						holder.addFriendButton.setVisibility(View.VISIBLE);
						holder.isFriendButton.setVisibility(View.INVISIBLE);
					}
				}
				
				holder.addFriendButton.setTag(R.id.tag_msg, info);
				
				holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ContactsInfoVO contactsInfoVO = (ContactsInfoVO)view.getTag(R.id.tag_msg);
						// With the target's friend verification switched on, the verify screen
						// opens; otherwise the request is sent directly with a message naming the
						// current user, and the outcome is shown as a toast from the callback.
						if(ContactUtils.isFriendSwitchOn(contactsInfoVO)){
							ContactUtils.openFriendVerify(getActivity(), contactsInfoVO.getUserId());
						} else {
							String verifyMsg = ResourceStringUtils.getString(R.string.friend_verify_request_msg, UserProfileManager.getInstance().getCurrentUser().getUserName());
							ContactUtils.addFriend(contactsInfoVO.getUserId(), verifyMsg, new FriendRequestCallback(){
								@Override
								public void onSuccess() {
									ToastUtils.showToastOnUiThread(getActivity(), ResourceStringUtils.getString(R.string.friend_added));
								}
								@Override
								public void onError(String status) {
									ToastUtils.showToastOnUiThread(getActivity(), status);
								}
							});
	                    }
					}
				});
				
				// In add-friend mode and the default mode, a row click opens the contact detail.
				convertView.setOnClickListener(rowClickListener);
			} else {
				holder.addIcon.setVisibility(View.GONE);

				convertView.setOnClickListener(rowClickListener);
			}

			return convertView;
		}

		/**
		 * Reads the holder from the row's plain tag; contacts that count as friends open the
		 * detail with fromContact set to true.
		 */
		final View.OnClickListener rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				FlatMemberHolder holder = (FlatMemberHolder) clickView.getTag();
				ContactsInfoVO info = holder.contact;

				if (info != null) {
					ContactUtils.ContactTarget contactTarget = new ContactUtils.ContactTarget();
					contactTarget.setUserId(info.getUserId());
					if (ContactUtils.isFriend(info.getRelation())) {
						contactTarget.setFromContact(true);
					} else {
						contactTarget.setFromContact(false);
					}
					ContactUtils.openContactDetail(getActivity(), contactTarget);
				}
			}

		};

		AddMemberClickListener addMemberClickListener;

		/**
		 * Created on first use and shared by every row of this adapter.
		 */
		AddMemberClickListener getAddMemberClickListener() {
			if (addMemberClickListener == null) {
				addMemberClickListener = new AddMemberClickListener();
			}
			return addMemberClickListener;
		}

		private class AddMemberClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				ContactsInfoVO info = (ContactsInfoVO) view.getTag(R.id.tag_msg);
				ImageView addIcon;
				// The listener sits on both the icon and the whole row, so the icon to recolour is
				// either the clicked view or is found inside the row.
				if (view.getId()==R.id.iv_addmem) {
					addIcon = (ImageView) view;
				} else {
					addIcon = (ImageView) view.findViewById(R.id.iv_addmem);
				}

				// 兼容单选和多选的操作
				if (SelectHelper.isSingleSelect(getIntent())) {
					// Single select hands the contact to SelectHelper and leaves selectedMembers
					// and the icon unchanged.
					SelectHelper.selectSingle(info);
				} else {
					// 多选情况下，可以删除
					if (selectedMembers.contains(info)) {
						// Multi select toggles membership; the icon colour then follows the
						// resulting state, and the bottom bar is refreshed with the same list.
						selectedMembers.remove(info);
					} else {
						selectedMembers.add(info);
					}
					if (selectedMembers.contains(info)) {
						addIcon.setBackgroundResource(R.drawable.addmem_green);
					} else {
						addIcon.setBackgroundResource(R.drawable.addmem_dark);
					}
					selectMembersBottom.setSelectedMembers(selectedMembers);
				}

			}

		}

		class FlatMemberHolder {
			ContactsInfoVO contact;
			ImageView avatarView;
			TextView nameView;
			ImageView addIcon;
			Button addFriendButton;
			Button isFriendButton;
		}
	}

	/**
	 * Adapter for the alphabetical member list; groups are the entries of sectionLetters, and each
	 * group's children are found by filtering members by sort letter on every call, so counts and
	 * rows follow the latest setMembers.
	 */
	class OrgMemberSectionAdapter extends GroupedListAdapter {

		private List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();

		/**
		 * Copies the incoming members into its own list, then recomputes the shared sectionLetters
		 * before redrawing; an empty list gives zero groups.
		 */
		public void setMembers(List<ContactsInfoVO> members) {
			this.members.clear();
			this.members.addAll(members);
			sectionLetters = ContactUtils.getSectionIndexes(this.members);
			notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the child index itself rather than a contact; getChildView looks the contact
			// up on its own.
			return childPosition;
		}

		@Override
		public int getGroupCount() {
			return sectionLetters.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (sectionLetters.length > 0) {
				String sectionId = sectionLetters[groupPosition];
				List<ContactsInfoVO> list = ContactUtils.filterBySortLetter(
						this.members, sectionId);
				return list.size();
			} else {
				return 0;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getGroupView(int groupPosition, View convertView,
								 ViewGroup parent) {
			// A group with no members gets the empty header layout; group views are inflated anew
			// on each call.
			if (getChildrenCount(groupPosition) > 0) {
				convertView = LayoutInflater.from(OrganizationListActivity.this.getActivity())
						.inflate(R.layout.groups_list_head, null);
				TextView nameText = (TextView) convertView
						.findViewById(R.id.group_head_name);
				nameText.setText(sectionLetters[groupPosition]);
			} else {
				convertView = LayoutInflater.from(OrganizationListActivity.this.getActivity())
						.inflate(R.layout.groups_list_null_head, null);
			}
			return convertView;

		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 View convertView, ViewGroup parent) {
			SectionMemberHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(OrganizationListActivity.this.getActivity(),
						R.layout.add_layout_item, null);
				holder = new SectionMemberHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.contact_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.addIcon = (ImageView) convertView
						.findViewById(R.id.iv_addmem);
				holder.addFriendButton = (Button) convertView
						.findViewById(R.id.btn_add_friend);
				holder.isFriendButton = (Button) convertView
						.findViewById(R.id.btn_is_friend);

				convertView.setTag(holder);
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				holder = (SectionMemberHolder) convertView.getTag();
			}

			// The contact is found by filtering members on the group's letter and indexing the
			// result with childPosition, the same filter getChildrenCount uses.
			String sectionId = sectionLetters[groupPosition];
			List<ContactsInfoVO> list = ContactUtils.filterBySortLetter(
					this.members, sectionId);
			ContactsInfoVO info = list.get(childPosition);
			holder.nameView.setText(info.getUserName());

			String url = UrlBuilder.getUserMobileMiddleAvatarUrl(info.getUserId());
			final ImageView avatar = holder.avatarView;
			// The requested URL is stored on the avatar view, and both callbacks draw only while
			// the tag still matches, so a recycled row that has since been bound to another user
			// keeps that user's image.
			holder.avatarView.setTag(R.id.tag_msg, url);
			ImageLoader.getInstance().loadImage(url,options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							if (imageUri.equals((String) avatar.getTag(R.id.tag_msg))) {
								avatar.setImageResource(R.drawable.icon_default_person_small);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, final Bitmap loadedImage) {
							if (imageUri.equals((String) avatar.getTag(R.id.tag_msg))) {
								avatar.setImageBitmap(loadedImage);
							}
						}

					});

			holder.contact = info;

			// Selection, add-friend and default binding mirror MemberListAdapter.getView, using
			// SectionMemberHolder.
			if (selectMode) {
				if (getExcludeUserIds().contains(info.getUserId())) {
					holder.addIcon.setOnClickListener(null);
					convertView.setOnClickListener(null);

					holder.addIcon.setTag(R.id.tag_msg, null);
					convertView.setTag(R.id.tag_msg, null);

					holder.addIcon.setVisibility(View.VISIBLE);
					holder.addIcon
							.setBackgroundResource(R.drawable.addmem_noselect);
				} else {
					holder.addIcon.setVisibility(View.VISIBLE);
					if (selectedMembers.contains(info)) {
						holder.addIcon
								.setBackgroundResource(R.drawable.addmem_green);
					} else {
						holder.addIcon
								.setBackgroundResource(R.drawable.addmem_dark);
					}

					holder.addIcon.setTag(R.id.tag_msg, info);
					convertView.setTag(R.id.tag_msg, info);

					holder.addIcon.setOnClickListener(getAddMemberClickListener());
					convertView.setOnClickListener(getAddMemberClickListener());
				}
			} else if (chatMode) {
				holder.addIcon.setVisibility(View.GONE);

				// 如果是自己，则隐藏两个按钮
				if (info.getUserId().equals(
						UserProfileManager.getInstance().getCurrentUser()
								.getUserId())) {
					holder.addFriendButton.setVisibility(View.INVISIBLE);
					holder.isFriendButton.setVisibility(View.INVISIBLE);
				} else {
					// 如果是好友则显示 已经添加
					if (ContactUtils.isFriend(info.getRelation())) {
						holder.addFriendButton.setVisibility(View.INVISIBLE);
						holder.isFriendButton.setVisibility(View.VISIBLE);
					} else {
						holder.addFriendButton.setVisibility(View.VISIBLE);
						holder.isFriendButton.setVisibility(View.INVISIBLE);
					}
				}

				holder.addFriendButton.setTag(R.id.tag_msg, info);

				holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ContactsInfoVO contactsInfoVO = (ContactsInfoVO) view.getTag(R.id.tag_msg);
						if(ContactUtils.isFriendSwitchOn(contactsInfoVO)){
							ContactUtils.openFriendVerify(getActivity(), contactsInfoVO.getUserId());
						} else {
							String verifyMsg = ResourceStringUtils.getString(R.string.friend_verify_request_msg, UserProfileManager.getInstance().getCurrentUser().getUserName());
							final String userId = contactsInfoVO.getUserId();
							final String userName = contactsInfoVO.getUserName();							
							// Unlike the flat list, a direct request that succeeds here also opens
							// a chat with the new friend, using the ID and name captured before
							// the request.
							ContactUtils.addFriend(userId, verifyMsg, new FriendRequestCallback(){
								@Override
								public void onSuccess() {
									ToastUtils.showToastOnUiThread(getActivity(), ResourceStringUtils.getString(R.string.friend_added));
									ContactUtils.ChatTarget chatTarget = new ContactUtils.ChatTarget();
									chatTarget.setAvatarUrl(UrlBuilder.getUserMobileSmallAvatarUrl(userId));
									chatTarget.setUserId(userId);
									chatTarget.setName(userName);
									ContactUtils.openChat(getActivity(), chatTarget);
								}
								@Override
								public void onError(String status) {
									ToastUtils.showToastOnUiThread(getActivity(), status);
								}
							});
	                    }
					}
				});

				convertView.setOnClickListener(rowClickListener);
			} else {
				holder.addIcon.setVisibility(View.GONE);

				convertView.setOnClickListener(rowClickListener);
			}

			return convertView;
		}

		class SectionMemberHolder {
			ContactsInfoVO contact;
			ImageView avatarView;
			TextView nameView;
			ImageView addIcon;
			Button addFriendButton;
			Button isFriendButton;
		}

		/**
		 * Opens the contact detail like the flat list, reading a SectionMemberHolder from the
		 * row's plain tag.
		 */
		final View.OnClickListener rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				SectionMemberHolder holder = (SectionMemberHolder) clickView
						.getTag();
				ContactsInfoVO info = holder.contact;

				if (info != null) {
					ContactUtils.ContactTarget contactTarget = new ContactUtils.ContactTarget();
					contactTarget.setUserId(info.getUserId());
					if (ContactUtils.isFriend(info.getRelation())) {
						contactTarget.setFromContact(true);
					} else {
						contactTarget.setFromContact(false);
					}
					ContactUtils.openContactDetail(getActivity(), contactTarget);
				}
			}

		};

		SectionAddMemberClickListener addMemberClickListener;

		SectionAddMemberClickListener getAddMemberClickListener() {
			if (addMemberClickListener == null) {
				addMemberClickListener = new SectionAddMemberClickListener();
			}
			return addMemberClickListener;
		}

		/**
		 * Same toggle logic as AddMemberClickListener; changes made here are what the bottom bar's
		 * removal handler redraws this adapter for.
		 */
		private class SectionAddMemberClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				ContactsInfoVO info = (ContactsInfoVO) view.getTag(R.id.tag_msg);
				ImageView addIcon;
				if (view.getId()==R.id.iv_addmem) {
					addIcon = (ImageView) view;
				} else {
					addIcon = (ImageView) view.findViewById(R.id.iv_addmem);
				}

				// 兼容单选和多选的操作
				if (SelectHelper.isSingleSelect(getIntent())) {
					SelectHelper.selectSingle(info);
				} else {
					// 多选情况下，可以删除
					if (selectedMembers.contains(info)) {
						selectedMembers.remove(info);
					} else {
						selectedMembers.add(info);
					}
					if (selectedMembers.contains(info)) {
						addIcon.setBackgroundResource(R.drawable.addmem_green);
					} else {
						addIcon.setBackgroundResource(R.drawable.addmem_dark);
					}
					selectMembersBottom.setSelectedMembers(selectedMembers);
				}

			}

		}
	}

	/**
	 * Header data of the department being shown; totalMemberCount is set only on the no-children
	 * path of loadDepts.
	 */
	public static class DeptInfo {
		private String id;
		private String name;
		private Integer memberCount;
		private Integer childDeptCount;
		private Integer totalMemberCount;
	}

	/**
	 * One child-department row; its counts decide the arrow and the click behaviour.
	 */
	public static class SubDeptInfo {
		private String id;
		private String name;
		private Integer memberCount;
		private Integer childDeptCount;
	}

	/**
	 * Select and add-friend modes open NewOrgMemberListActivity for request code 10 with the
	 * department ID, name, member count, forwarded select parameters and current selection;
	 * otherwise ContactUtils opens the member list.
	 */
	private void openMemberList(String deptId, String deptName, int memberCount) {

		if (selectMode) {
			Intent nxt = new Intent();
			nxt.setClass(OrganizationListActivity.this.getActivity(),
					NewOrgMemberListActivity.class);
			nxt.putExtra("deptId", deptId);
			nxt.putExtra("deptName", deptName);
			nxt.putExtra("memberCount", memberCount);
			SelectHelper.setSelectMode(nxt);
			SelectHelper.copySelectParams(OrganizationListActivity.this.getIntent(), nxt);
			nxt.putParcelableArrayListExtra("mySelectUserVOs", selectedMembers);
			OrganizationListActivity.this.startActivityForResult(nxt, 10);
		} else if (chatMode) {
			Intent nxt = new Intent();
			nxt.setClass(OrganizationListActivity.this.getActivity(),
					NewOrgMemberListActivity.class);
			nxt.putExtra("deptId", deptId);
			nxt.putExtra("deptName", deptName);
			nxt.putExtra("memberCount", memberCount);
			SelectHelper.setAddFriendMode(nxt);
			SelectHelper.copySelectParams(OrganizationListActivity.this.getIntent(), nxt);
			nxt.putParcelableArrayListExtra("mySelectUserVOs", selectedMembers);
			OrganizationListActivity.this.startActivityForResult(nxt, 10);
		} else {
			ContactUtils.openDeptMembers(OrganizationListActivity.this
					.getActivity(), deptId, deptName, memberCount);
		}

	}

	/**
	 * Read lazily from the "myExcludeUserIds" extra and never returns null: a missing extra
	 * becomes an empty list, which is cached for later calls.
	 */
	public ArrayList<String> getExcludeUserIds() {
		if (excludeUserIds == null) {
			excludeUserIds = getIntent().getStringArrayListExtra(
					"myExcludeUserIds");
		}
		if (excludeUserIds == null) {
			excludeUserIds = new ArrayList<String>();
		}
		return excludeUserIds;
	}

	/**
	 * In select mode the current selection goes back with RESULT_OK so a parent screen's
	 * onActivityResult can adopt it; otherwise the screen just closes.
	 */
	private void finishWithResult() {
		if (selectMode) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedMembers);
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

	@Override
	protected void onDestroy() {
		// Mirrors onCreate by unregistering from SelectHelper and removing the topic listener only
		// when they were added.
		if (selectMode) {
			SelectHelper.removeActivity(this);
		}

		/** 解除监听 */
		if (StringUtils2.isNotEmpty(groupId))
			imManager.removeTopicListener(topicListener);
		super.onDestroy();

	}

	private void initSelectedMembers() {
		Intent intent = getIntent();
		// The selection arrives from the parent under "mySelectUserVOs"; a missing extra starts an
		// empty list.
		selectedMembers = intent.getParcelableArrayListExtra("mySelectUserVOs");
		if (selectedMembers == null)
			selectedMembers = new ArrayList<ContactsInfoVO>();

		selectMembersBottom.setSelectedMembers(selectedMembers);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only screens started with request code 10 that finish with RESULT_OK replace the
		// selection.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			selectedMembers = data.getParcelableArrayListExtra("mySelectUserVOs");
			selectMembersBottom.setSelectedMembers(selectedMembers);
		}
	}

}
