/*
 * Lists the user's IM groups, with a search box and an entry for group join requests. onCreate
 * loads the group list through GroupManager into the shared datas list. It also registers a topic
 * listener that puts newly created groups containing the current user at the top, then builds the
 * views. UI events for exit, member change and rename, as well as the topic listener, funnel their
 * changes through GroupListHandler. The handler changes datas while holding its lock and refreshes
 * the adapter. Typing in the search box filters datas by raw substring or by pinyin into
 * searchResults, and onDestroy detaches the topic listener.
 */
package com.neusoft.snap.activities.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.adapters.ImGroupAdapter;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.TalkGroupVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类功能
 * 群组列表
 */
public class GroupListActivity extends NmafFragmentActivity {
	/**
	 * This is the master group list, and it also serves as the lock object for the topic listener
	 * and the handler. Because it is final, that lock identity never changes.
	 */
	private final List<ReceivedMessageBodyBean> datas = new ArrayList<ReceivedMessageBodyBean>();
	private ImProvider imSubscriber;
	private ImTopicListener topicListener;
	// 群列表
	private ImGroupAdapter groupAdapter;
	private GroupListHandler handler = new GroupListHandler(this);
	/**
	 * Refilled on every non-empty search and shown by the adapter in place of datas while a filter
	 * is active.
	 */
	private List<ReceivedMessageBodyBean> searchResults = new ArrayList<ReceivedMessageBodyBean>();

	// 入群申请未读数
	private TextView unreadCountView;


	/**
	 * 退出群组
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent event) {
		String groupid = (String) event.getData("groupId");
		// The group id travels as msg.obj; the actual list work happens in the handler.
		Message msg = handler.obtainMessage(Handler_GroupExit, groupid);
		handler.sendMessage(msg);

	}

	/**
	 * 群成员发生变化
	 */
	@UIEventHandler(UIEventType.GroupMemChangeMsg)
	public void eventOnGroupMemChange(UIEvent event) {
		String groupid = (String) event.getData("groupId");
		Message msg = handler.obtainMessage(Handler_GroupMemChange, groupid);
		handler.sendMessage(msg);
	}

	/**
	 * 群namechange
	 */
	@UIEventHandler(UIEventType.GroupNameChangeMsg)
	public void eventOnGroupNameChange(UIEvent event) {
		String groupid = (String) event.getData("groupId");
		String newname = (String) event.getData("group_new_name");
		// A rename with an empty new name is ignored. The two values go in a Bundle because the
		// message carries a single obj.
		if (!TextUtils.isEmpty(newname)){
			Message msg = new Message();
			Bundle b1 = new Bundle();
			b1.putString("name",newname);
			b1.putString("groupId",groupid);
			msg.setData(b1);
			msg.what = Handler_GroupNameChange;
			handler.sendMessage(msg);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group);
		imSubscriber = ImProvider.getInstance();
		initData();
		topicListener = new ImTopicListener() {

			@Override
			public void onMessageReceived(ReceivedMessageBean message) {
				// Only messages on the GET_NEW_GROUPS topic are handled; any other destination is
				// ignored.
				if (message.getDestination().equals(Constant.Topic.GET_NEW_GROUPS.getTopicStr())) {
					String currentId = UserProfileManager.getInstance().getUserId2();
					ReceivedMessageBodyBean bean = message.getData();
					String newGroupId = bean.getId();
					List<String> userIdList = bean.getUserIdList();
					// The group is added only if the current user is a member. Its count is the
					// size of the member list, its unread count starts at 0, and both id and
					// discussionGroupId are set to the new group id.
					if(userIdList.contains(currentId)) {
						ReceivedMessageBodyBean newBean = new ReceivedMessageBodyBean();
						newBean.setName(bean.getName());
						newBean.setType(bean.getType());
						newBean.setCount(userIdList.size());
						newBean.setUnreadCount(0);
						newBean.setAvatar(bean.getAvatar());
						newBean.setCreatorId(bean.getCreatorId());
						newBean.setId(newGroupId);
						newBean.setDiscussionGroupId(newGroupId);
						synchronized (datas) {
							// Rebuilding the list puts the new group first; for example, [A, B]
							// becomes [N, A, B].
							List<ReceivedMessageBodyBean> newDatas = new ArrayList<ReceivedMessageBodyBean>();
							newDatas.add(newBean);
							newDatas.addAll(datas);
							datas.clear();
							datas.addAll(newDatas);
						}
						handler.sendEmptyMessage(Handler_OnAddGroup);
					}
				}
			}

			@Override
			public void onTopicError(String data) {

			}

			@Override
			public String getTopic() {
				return Constant.Topic.GET_NEW_GROUPS.getTopicStr();
			}

		};
		imSubscriber.addTopicListener(topicListener);

		initView();
	}

	// 初始化群列表
	private void initData() {
		// Without a network, the method hides loading, shows a toast and returns, so neither the
		// groups nor the unread join requests are fetched.
		if (!NetworkUtils.isNetworkAvailable()) {
			hideLoading();
			ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
			return;
		}

		// 加载未阅读的入群申请
		ContactUtils.fetchUnreadGroupApply();
		showLoading();
		GroupManager.getInstance().loadGroupList(new ImResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				hideLoading();
				try {
					Map<String, List<TalkGroupVO>> groupsMap = (Map<String, List<TalkGroupVO>>) data;
					List<TalkGroupVO> list = groupsMap.get("list");
						// datas is cleared and refilled from the "list" entry of the result map.
						// Six fields are copied from each TalkGroupVO, and unread counts are left
						// at their defaults. Any exception, such as a missing "list" entry, is
						// caught and printed, and datas keeps whatever was added before the
						// failure.
						datas.clear();
					for (TalkGroupVO talkGroupVO : list) {
						ReceivedMessageBodyBean com = new ReceivedMessageBodyBean();
							datas.add(com);
						com.setId(talkGroupVO.getId());
						com.setName(talkGroupVO.getName());
						com.setCount(talkGroupVO.getCount());
						com.setType(talkGroupVO.getType());
						com.setAvatar(talkGroupVO.getAvatar());
						com.setCreatorId(talkGroupVO.getCreatorId());
					}
					// The adapter is handed the live datas list itself, not a copy.
					groupAdapter.setDatas(datas);
					handler.sendEmptyMessage(Handler_OnRefreshGroup);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String error) {
				hideLoading();
				ToastUtils.showToastResId(getActivity(), R.string.txt_get_talkgroup_list_error);

			}
		});

	}

	// 初始化布局
	private void initView() {
		// Title bar
		SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupListActivity.this.finish();
			}
		});
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Unlike the chat detail screen, no user ids are preselected here.
				ContactUtils.createGroup((Context) GroupListActivity.this.getActivity(), (ArrayList<String>) null, (ArrayList<String>) null);
			}
		});

		// Group search edit
		EditText nameEdt = (EditText) findViewById(R.id.imGroupSearchEdt);
		nameEdt.addTextChangedListener(searchWatcher);

		// Group list
		ListView listView = (ListView) findViewById(R.id.imGroupList);
		groupAdapter = new ImGroupAdapter(this);
		listView.setAdapter(groupAdapter);

		// Group request apply
		View owner = findViewById(R.id.group_request);
		unreadCountView = (TextView) findViewById(R.id.group_request_unread_count);
		owner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(GroupListActivity.this, GroupRequestActivity.class);
				startActivity(i);
			}
		});
	}
	/**
	 * These are the message codes for GroupListHandler. Code 1 has no break, so after re-binding
	 * the adapter it falls through and also runs the refresh case's notify.
	 */
	private static final int Handler_OnRefreshGroup = 2;
	//新增群
	private static final int Handler_OnAddGroup = 1;
	private static final int Handler_GroupExit = 3;
	private static final int Handler_GroupNameChange = 4;
	private static final int Handler_GroupMemChange = 5;

	static class GroupListHandler extends Handler {

		WeakReference<GroupListActivity> activityRef;

		public GroupListHandler(GroupListActivity activity) {
			activityRef = new WeakReference<GroupListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			GroupListActivity activity = activityRef.get();
			if (activity == null)
				return;

			// Every message hides the loading indicator, including renames and exits.
			activity.hideLoading();
			synchronized (activity.datas) {
				switch (msg.what) {
					case Handler_OnAddGroup:
						activity.groupAdapter.setDatas(activity.datas);
						activity.groupAdapter.notifyDataSetChanged();
					case Handler_OnRefreshGroup:
						activity.groupAdapter.notifyDataSetChanged();
						break;
					case Handler_GroupExit: {
						String groupId = (String) msg.obj;
						// Clears the cached image for the group's avatar URL, then passes the
						// group id and the live list to ChatReadMarker.markRead before re-binding.
						AppUtils.clearImageCache(UrlBuilder.getDiscussionAvatarUrl(groupId));
						ChatReadMarker.markRead(groupId, activity.datas);
						activity.groupAdapter.setDatas(activity.datas);

						activity.groupAdapter.notifyDataSetChanged();
					}
					break;
					case Handler_GroupNameChange:{
						String groupId = msg.getData().getString("groupId");
						String name = msg.getData().getString("name");
						boolean isExist = false;
						int index = 0;
						// The scan has no break, so if an id appears twice the last match is
						// renamed. The bean is changed in place and written back at the same
						// index.
						for (int i = 0; i < activity.datas.size(); i++) {
							if (((ReceivedMessageBodyBean)activity.datas.get(i)).getId().equals(groupId)) {
								isExist = true;
								index = i;
							}
						}
						if (isExist) {
							ReceivedMessageBodyBean talkGroupVO = activity.datas.get(index);
							talkGroupVO.setName(name);
							activity.datas.set(index,talkGroupVO);
							activity.groupAdapter.setDatas(activity.datas);
							activity.groupAdapter.notifyDataSetChanged();
						}
					}
					break;
					case Handler_GroupMemChange:
						// A member change reloads the whole list through initData, which checks
						// the network again and shows loading again.
						activity.initData();;
						break;
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsubscribes the GET_GROUP_LIST topic and removes the GET_NEW_GROUPS listener registered
		// in onCreate.
		imSubscriber.unsubscribe(Constant.Topic.GET_GROUP_LIST);
		imSubscriber.removeTopicListener(topicListener);
	}

	// -----------------------------------------------
	/**
	 * 根据拼音过滤
	 */
	private synchronized void filterGroups(String filter) {

		// An empty filter points the adapter back at datas. Any other filter points it at
		// searchResults until the box is empty again.
		if (TextUtils.isEmpty(filter)) {
			searchResults.clear();
			groupAdapter.setDatas(datas);
			handler.sendEmptyMessage(Handler_OnRefreshGroup);
		} else {
			searchResults.clear();
			for (ReceivedMessageBodyBean bean : datas) {
				String name = bean.getName();
				// The direct match is case-sensitive, while the pinyin check upper-cases both
				// sides, so "ab" and "AB" match the same pinyin name.
				if (name.contains(filter)) {

					searchResults.add(bean);
				} else {
					String pingyingName = PinyinUtils.toPinyin(name).toUpperCase();
					if (pingyingName.contains(filter.toUpperCase())) {
						searchResults.add(bean);
					}
				}
			}
			groupAdapter.setDatas(searchResults);
			handler.sendEmptyMessage(Handler_OnRefreshGroup);
		}

	}

	/**
	 * 搜索框监听器
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The whole current text is filtered again on every change, so each keystroke rescans
			// all groups.
			filterGroups(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	//view requests////////////////////////////////////////////
	@UIEventHandler(UIEventType.GetUnReadGroupApply)
	public void eventOnGetUnReadGroupApplyRequest(UIEvent event) {
		// The unread join-request count updates the contact tab counter and this screen's badge.
		Integer unReadCount = (Integer) event.getData("unReadCount");
		ContactUtils.updateUnreadCount(0x02, unReadCount.intValue(), MainTabActivity.contactTabText);
		ContactUtils.showUnreadBadge(unReadCount, unreadCountView);
	}
}
