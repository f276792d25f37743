/*
 * Shows the user's conversations with official accounts, keeping only entries whose type is
 * "public_account_1". The entries come from local recent-chat rows and from a server request, and
 * both are merged into the static messageMap. The map is keyed by account id plus type. After each
 * merge, ChatReadMarker.sortEntries rebuilds sortedEntries, which is handed to the shared
 * ImListAdapter. UI event handlers add, rename, update or remove entries in that same map and then
 * call refreshList. A chat-start topic is subscribed when the screen loads, a chat-end topic when
 * it is destroyed, and the account is marked read on entry and on leaving by the title-bar back
 * button.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.MessageParser;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.ImListAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.vo.RecentChatVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号动态详情
 */
public class OfficialAccountsDynamicListActivity extends
		NmafFragmentActivity {
	// 标题栏
	private SnapTitleBar titleBar;
	// 动态详情列表
	private ListView mListView;

	// 消息列表
	private static List<Map.Entry<String, ReceivedMessageBodyBean>> sortedEntries;
	/**
	 * Static, so every instance shares it; initData replaces it with a fresh map each time the
	 * screen is created. Keys are an id followed by the type, for example id "abc" gives
	 * "abcpublic_account_1".
	 */
	private static ConcurrentHashMap<String, ReceivedMessageBodyBean> messageMap;

	// 适配器
	private ImListAdapter adapter;

	// 公众号id
	private String publicAccountId = "public_account";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init calls run in this order because listeners attach to views that initView finds,
		// and initData needs the list view to exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_accounts_dynamic_list);
		initView();
		initListeners();
		initData();
		//设置公众号已读
		ChatReadMarker.markRead(publicAccountId, "public_account");
	}

	public void initView() {
		this.titleBar = (SnapTitleBar) findViewById(R.id.title_bar);

		this.mListView = (ListView) findViewById(R.id.mListView);
	}

	public void initListeners() {
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title-bar back button marks the account read again before finishing, so
				// messages that arrived while the screen was open also count as read.
				ChatReadMarker.markRead(publicAccountId, "public_account");
				finish();
			}
		});

		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				false, true));
	}

	/**
	 * Subscribes first, then creates the adapter and a new, empty map before loading, because
	 * loadRecentChats writes into messageMap and calls adapter.setList. The server fetch runs
	 * last, so its results are merged on top of the local rows.
	 */
	public void initData() {
		//订阅会话开始的消息
		subscribeChatStart();
		this.adapter = new ImListAdapter(getActivity());
		mListView.setAdapter(adapter);

		// Initial capacity of 30 only presizes the map; it grows as needed.
		messageMap = new ConcurrentHashMap<String, ReceivedMessageBodyBean>(30);
		loadRecentChats();
		fetchPublicAccounts();
	}

	public void loadRecentChats() {
		// A synchronous database read on the calling thread; the rows then go through
		// addRecentChats, which drops every non-public-account row before the merge.
		List<RecentChatVO> chats = SnapDBManager.getInstance(getApplicationContext()).getRecentChats();
		List<ReceivedMessageBodyBean> beans = new ArrayList<ReceivedMessageBodyBean>();
		addRecentChats(beans, chats);
		MessageUtils.replaceBeansByKey(messageMap, beans);
		sortedEntries = ChatReadMarker.sortEntries(messageMap);
		adapter.setList(sortedEntries);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取最近的公众号消息
	 */
	public void fetchPublicAccounts() {
		// With no network the list keeps just the locally stored rows.
		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}
		String requestUrl = UrlBuilder.getApiUrl() + "panel-recent-public-account";

		RequestParams params = new RequestParams();
		params.put("isWebFlag", "1");
		HttpRequestUtils.sendGet(requestUrl, params, new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				int code = JsonUtils.getInt(response, "code", -1);
				String message = JsonUtils.getString(response, "msg");
				// Only response code 0 updates anything; any other code, a missing "data" array or
				// a failed request leaves the list as it was.
				if (code == 0) {
					JSONArray array = JsonUtils.getJSONArray(response, "data");
					if (array == null) {
						return;
					}
					List<ReceivedMessageBodyBean> beans = new ArrayList<ReceivedMessageBodyBean>();
					for (int i = 0; i < array.length(); i++) {
						ReceivedMessageBodyBean receivedMessageBodyBean;
						// A malformed array item is printed and skipped, and the remaining items
						// are still parsed.
						try {
							receivedMessageBodyBean = new ReceivedMessageBodyBean();
							ReceivedMessageBaseBean receivedMessageBaseBean = new ReceivedMessageBaseBean();
							MessageParser.parse(receivedMessageBodyBean, receivedMessageBaseBean,
									(JSONObject) array.get(i));
							// The bean's time field is filled from the chat time the parser read
							// from the server item.
							receivedMessageBodyBean.setTime(receivedMessageBodyBean.getChatTime());
							beans.add(receivedMessageBodyBean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The parsed beans are saved locally before they are merged into messageMap
					// and the list is re-sorted and redrawn.
					MessageUtils.saveRecentChatsFromBeans(beans);
					MessageUtils.replaceBeansByKey(messageMap, beans);
					sortedEntries = ChatReadMarker.sortEntries(messageMap);
					adapter.setList(sortedEntries);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	/***********************事件监听start****************************/
	@UIEventHandler(UIEventType.RefreshRecentMsg)
	public void eventOnRefreshRecent(UIEvent ev) {
		refreshList(true);
	}

	/**
	 * Only status "0" acts, removing the "public_account_1" entry for that id; any other status is
	 * ignored.
	 */
	@UIEventHandler(UIEventType.OfficialAccountsFollowStatusMsg)
	public void eventOnOfficailAccountsFollowStatus(UIEvent ev) {
		String id = ev.getString("id");
		String status = ev.getString("OFFICIAL_ACCOUNT_FOLLOW_STATUS");
		String keyType = "public_account_1";
		String key = id + keyType;
		if (TextUtils.equals("0", status)) {
			messageMap.remove(key);
			refreshList(true);
		}
	}

	@UIEventHandler(UIEventType.OfficialAccountsRenameMsg)
	public void eventOnOfficailAccountsRename(UIEvent ev) {
		String id = ev.getString("id");
		String name = ev.getString("OFFICIAL_ACCOUNT_NAME");
		String keyType = "public_account_1";
		String key = id + keyType;
		ReceivedMessageBodyBean chatBean;
		if (messageMap.containsKey(key)) {
			chatBean = messageMap.get(key);
			chatBean.setName(name);
			chatBean.setRecipientName(name);
			refreshList(true);
		}
	}

	/**
	 * Only events whose messageType is "public_account_1" are handled. When the last entry is
	 * removed, a second ClearChatRecent is broadcast with type "public_account". That event fails
	 * the type check here, so it does not loop back into this method.
	 */
	@UIEventHandler(UIEventType.ClearChatRecent)
	public void eventOnClearChatRecent(UIEvent ev) {
		String targetId = ev.getString("targetId");
		String messageType = ev.getString("messageType");
		if (!TextUtils.equals("public_account_1", messageType)) {
			return;
		}
		String key = targetId + messageType;
		messageMap.remove(key);
		refreshList(true);
		if(messageMap.isEmpty()){
			//回话列表写空数据
			UIEvent event = new UIEvent();
			event.setType(UIEventType.ClearChatRecent);
			event.putData("targetId", "public_account");
			event.putData("messageType", "public_account");
			UIEventManager.getInstance().broadcast(event);
		}
	}

	@UIEventHandler(UIEventType.ReceivedSingleMsg)
	public void eventOnReceivedMsg(UIEvent ev) {
		String targetUserId = (String) ev.getData("targetUserId");
		String message_type = (String) ev.getData("message_type");
		ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) ev.getData("message");
		if (receivedMessageBodyBean == null) {
			return;
		}
		//只处理公众号消息
		if (!TextUtils.equals("public_account_1", receivedMessageBodyBean.getType())) {
			return;
		}

		String type = receivedMessageBodyBean.getType();
		String key = targetUserId + type;
		if (!messageMap.containsKey(key)) {
			//列表中没有该公众号，添加至列表中
			ReceivedMessageBodyBean chatBean = new ReceivedMessageBodyBean();
			chatBean.setSecurityFlag(receivedMessageBodyBean.getSecurityFlag());
			chatBean.setType(type);
			chatBean.setUserId(targetUserId);
			chatBean.setName(receivedMessageBodyBean.getName());
			chatBean.setMessage(receivedMessageBodyBean.getMessage());
			chatBean.setAvatar(receivedMessageBodyBean.getAvatar());
			chatBean.setTime(receivedMessageBodyBean.getTime());
			if (!MessageUtils.isSentByMe(receivedMessageBodyBean)) {
				if (ImHelper.chatTarget.equals(receivedMessageBodyBean.getSender())
						&& ImHelper.chatType.equals(receivedMessageBodyBean.getType())) {
					chatBean.setNewMsgCtr(0);
				} else {
					chatBean.setNewMsgCtr(1);
				}
			}
			messageMap.put(key, chatBean);
			refreshList(true);
		} else {
			//列表中包含该公众号
			ReceivedMessageBodyBean chatBean = messageMap.get(key);
			chatBean.setMessage(receivedMessageBodyBean.getMessage());
			chatBean.setSenderName(receivedMessageBodyBean.getSenderName());
			chatBean.setTime(receivedMessageBodyBean.getTime());
			chatBean.setLocalMsgStatus(0);
			//补充头像
			receivedMessageBodyBean.setType(chatBean.getType());
			chatBean.setAvatar(receivedMessageBodyBean.getAvatar());
			chatBean.setName(receivedMessageBodyBean.getSenderName());

			if (!MessageUtils.isSentByMe(receivedMessageBodyBean)) {
				if (ImHelper.chatTarget.equals(receivedMessageBodyBean.getSender())
						&& ImHelper.chatType.equals(receivedMessageBodyBean.getType())) {
					chatBean.setNewMsgCtr(0);
				} else {
					chatBean.setNewMsgCtr(chatBean.getNewMsgCtr() + 1);
				}
				chatBean.setName(receivedMessageBodyBean.getSenderName());
			}
			boolean rearrange = true;
			// If the updated entry is already first, the old order is kept and only the adapter is
			// refreshed, which skips a re-sort.
			if (sortedEntries != null && sortedEntries.size() > 0 && key.equals(sortedEntries.get(0).getKey())) {
				rearrange = false;
			}
			refreshList(rearrange);
		}
	}
	/***********************事件监听end****************************/

	/**
	 * 刷新动态列表
	 */
	public void refreshList(boolean rearrange) {
		// With rearrange false the previous sortedEntries order is handed to the adapter again, so
		// only changed field values are redrawn.
		if (rearrange) {
			sortedEntries = ChatReadMarker.sortEntries(messageMap);
		}
		adapter.setList(sortedEntries);
		adapter.notifyDataSetChanged();
	}

	private void addRecentChats(List<ReceivedMessageBodyBean> beans, List<RecentChatVO> chats) {
		for (RecentChatVO vo : chats) {
			ReceivedMessageBodyBean bean = MessageUtils.fromRecentChat(vo);
			// Beans the conversion returns as null are skipped along with every other type.
			if (bean != null && TextUtils.equals("public_account_1", bean.getType())) {
				beans.add(bean);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Sends the chat-end subscription before the base class tears the activity down.
		subscribeChatEnd();
		super.onDestroy();
	}

	private void subscribeChatStart() {
		List<String> params = new ArrayList<String>();
		params.add(publicAccountId);
		// The listener ignores incoming messages; onResult unsubscribes, so the subscription is
		// dropped as soon as the server answers.
		ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), params,
				new ImTopicListener() {
					@Override
					public void onMessage(ReceivedMessageBean receivedMessageBean) {
					}

					@Override
					public String getTopic() {
						// The topic is the start topic string with the account id appended; the
						// end listener below builds its topic the same way.
						return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + publicAccountId;
					}

					@Override
					public void onResult(String s) {
						ImProvider.getInstance().unsubscribe(Constant.Topic.MOBILE_GROUP_CHAT_START, publicAccountId);
					}
				});
	}

	private void subscribeChatEnd() {
		List<String> params = new ArrayList<String>();
		params.add(publicAccountId);
		ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(),
				params, new ImTopicListener() {
					@Override
					public void onMessage(ReceivedMessageBean receivedMessageBean) {
					}

					@Override
					public String getTopic() {
						return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr() + publicAccountId;
					}

					@Override
					public void onResult(String s) {
						ImProvider.getInstance().unsubscribe(Constant.Topic.MOBILE_GROUP_CHAT_END, publicAccountId);
					}
				});
	}
}
