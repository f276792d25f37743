/*
 * Shows a pull-to-refresh list of system work messages for the chat target passed in the intent. A
 * pull or the initial auto-refresh calls loadData, which registers a one-shot topic listener for
 * chat history keyed by target id and cursor. Replies are sorted newest first, typed as "user" and
 * appended to the shared messages list. Message 5 on MessageHandler stops the list indicators and
 * copies that list into the adapter. A two-second fallback sends 5 if none is queued. Tapping a
 * row opens a project or invite list, or a web page built from the message's URL.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.pingan.activity.InviteListActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.TimestampFormatUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconTextView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemWorkMsgChatActivity extends NmafFragmentActivity {
	/**
	 * Holds the activity weakly, so queued or delayed messages cannot keep a destroyed screen
	 * alive. Only what == 5 does any work.
	 */
	private Handler mHandler = new MessageHandler(this);
	ChatListController controller = new ChatListController();

	/**
	 * Written by the history listener and cleared by onRefresh. The adapter only sees it when
	 * MessageHandler copies it.
	 */
	final List<ReceivedMessageBodyBean> messages = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_work_msg_chat);
		ChatReadMarker.markRead("work","user");
		controller.initView();
		// The dialog only informs the user. The auto-refresh started in initView still calls
		// loadData.
		if (!NetworkUtils.isNetworkAvailable()) {
			showMessageDialog(getString(R.string.network_error));
		}
	}

	public String getTargetId() {
		return getIntent().getStringExtra("targetId");
	}
	/**
	 * Returns before showing the spinner when the IM connection check fails. The cursor is "now"
	 * for the newest page, or the time of the oldest shown row when loading older messages.
	 */
	public void loadData() {
		if(!ImHelper.checkImConnection(false)){
			return;
		}
		showLoading();
		final Map<String, String> params = new HashMap<>();
		params.put("id", getTargetId());
		params.put("cursor", controller.cursor);
		// The topic is built from the same id and cursor, so the listener matches the reply for
		// this request. It removes itself on the first reply, so each call handles one page.
		ImProvider.getInstance().addTopicListener(new ImTopicListener() {
			@Override
			public String getTopic() {
				return StringListUtils.buildTopic(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
			}

			@Override
			public void onReceived(ReceivedMessageBean receivedMessageBean) {
				try {
					hideLoading();
					ImProvider.getInstance().removeTopicListener(this);
					List<ReceivedMessageBodyBean> messages = receivedMessageBean.getData().getDatas();
					//按照消息时间进行排序
					Collections.sort(messages, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							return compareByTime((ReceivedMessageBodyBean) o1, (ReceivedMessageBodyBean) o2);
						}

						public int compareByTime(ReceivedMessageBodyBean sms1, ReceivedMessageBodyBean sms2) {
							if (sms1 == null || sms2 == null || sms2.getTime() == null) {
								return 0;
							}
							return sms2.getTime().compareTo(sms1.getTime());
						}
					});
					for (ReceivedMessageBodyBean message : messages) {
						message.setType("user");
						SystemWorkMsgChatActivity.this.messages.add(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even when parsing throws, so the refresh and load indicators still stop.
				mHandler.sendEmptyMessage(5);
			}

			@Override
			public void onError(String s) {

			}
		});
		// After 2000 ms, if no 5 is still queued, one is sent so the spinners stop even when no
		// reply arrived. If the reply was already handled, the extra 5 only copies the same list
		// again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!mHandler.hasMessages(5)) {
					mHandler.sendEmptyMessage(5);
				}
			}
		}, 2000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared chat target and type to empty strings when the screen closes.
		ImHelper.chatTarget = "";
		ImHelper.chatType = "";
	}

	public void showMessageDialog(String message) {
		final SnapDialog dialog = new SnapDialog(this.getActivity());
		// Cannot be dismissed with back or an outside tap; only the confirm button closes it.
		dialog.setCancelable(false);
		dialog.setContent(message);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	class ChatListController implements XListView.XListViewListener {
		/**
		 * "now" requests the newest page. onLoadMore replaces it with the oldest row's time, and
		 * onRefresh sets it back.
		 */
		String cursor = "now";
		SnapTitleBar titleBar;
		XListView listView;
		ChatMessageAdapter adapter;

		public void initView() {
			titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													finish();
												}
											});
			listView = (XListView) findViewById(R.id.listView1);
			adapter = new ChatMessageAdapter();
			listView.setAdapter(adapter);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			// With auto-load off, older pages load only when the user pulls up explicitly.
			listView.setAutoLoadEnable(false);
			listView.setXListViewListener(this);
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
			// Fires onRefresh, which performs the first loadData when the screen opens.
			listView.autoRefresh();
		}

		@Override
		public void onRefresh() {
			cursor = "now";
			// Clearing first makes a refresh replace the rows instead of appending to them. The
			// adapter keeps showing the old rows until message 5 copies the new list.
			messages.clear();
			loadData();
		}

		@Override
		public void onLoadMore() {
			if (adapter.getCount() > 0) {
				// Rows are sorted newest first, so the last row is the oldest. A time of 1500
				// becomes the cursor "1500" for the next, older page.
				cursor = String.valueOf(((ReceivedMessageBodyBean) adapter.getItem(adapter.getCount() - 1)).getTime());
			} else {
				cursor = "now";
			}
			loadData();
		}

		/**
		 * Stops both indicators, whichever one started the load.
		 */
		public void finishRefresh() {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
		}

		public void finishLoadMore() {

		}
	}

	class ChatMessageAdapter extends BaseAdapter {
		final List<ReceivedMessageBodyBean> list = new ArrayList<>();

		/**
		 * Copies the items so the adapter holds its own snapshot. The caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void setDatas(List<ReceivedMessageBodyBean> list) {
			this.list.clear();
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ReceivedMessageBodyBean bean = list.get(i);
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given. The unused icons are
			// hidden once here, and that stays in effect when the view is reused.
			if (view == null) {
				view = View.inflate(SystemWorkMsgChatActivity.this.getActivity(), R.layout.item_im_fragment_list, null);
				holder = new ViewHolder();
				holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.sl);
				holder.nameView = (TextView) view.findViewById(R.id.talk_name);
				holder.contentView = view.findViewById(R.id.talk_content);
				holder.timeView = (TextView) view.findViewById(R.id.talk_time);
				holder.avatarView = (CircleImageView) view.findViewById(R.id.talk_img);
				view.findViewById(R.id.im_unread_icon).setVisibility(View.GONE);
				view.findViewById(R.id.iv_status_talk_content).setVisibility(View.GONE);
				view.findViewById(R.id.item_im_list_team_icon).setVisibility(View.GONE);
				view.findViewById(R.id.security_icon).setVisibility(View.GONE);
				view.findViewById(R.id.talk_position).setVisibility(View.GONE);
				view.findViewById(R.id.item_im_list_top).setVisibility(View.GONE);
				view.setTag(holder);
				// The listener is attached once per inflated view. It reads the row's current
				// message from tag_msg at click time.
				view.setOnClickListener(itemClickListener);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Re-tagged on every bind so a click on a recycled view resolves to the message now
			// shown in it.
			view.setTag(R.id.tag_msg, bean);
			holder.swipeLayout.setSwipeEnabled(false);
			ReceivedMessageBaseBean message = bean.getMessage();
			holder.contentView.setText(message.getMsg());
			holder.nameView.setText(message.getFunname());
			Long v = bean.getTime();
			// A time of 0 shows no text instead of a formatted relative time.
			if (v == 0) {
				holder.timeView.setText("");
			} else {
				String timestamp = StringUtils2.formatRelativeTime(TimestampFormatUtils.formatDefault(v));
				holder.timeView.setText(timestamp);
			}
			// The avatar URL is the resource base plus the message's appid, for example base +
			// "avatar/user/7/middle".
			String url = UrlBuilder.getResourceUrl() + "avatar/user/" + message.getAppid() + "/middle";
			ImageLoader.getInstance().displayImage(url, holder.avatarView);
			return view;
		}

		View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String userId = UserProfileManager.getInstance().getUserId2();
				ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) view.getTag(R.id.tag_msg);
				ReceivedMessageBaseBean message = msg.getMessage();
				String url = message.getUrl();
				//根据url字段
				if ("#".equals(url)) {
					if (!message.getFun().isEmpty()) {
						if (message.getFun().equals("project")) {
							startActivity(new Intent(getActivity(), ProjectListActivity.class));
						} else if (message.getFun().equals("invite")) {
							startActivity(new Intent(getActivity(), InviteListActivity.class));
						}
					}
					return;
				}
				if (!TextUtils.isEmpty(url)) {
					//打开链接
					String h5Url = url.replace("{USERID}", userId).replace("{TOKEN}", "token123456");
					try {
						if (!TextUtils.isEmpty(message.getRedirectUrl())) {
							// The redirect URL is UTF-8 URL-encoded and appended directly to the
							// end of the built URL. Any encoding failure is printed, and the page
							// still opens without it.
							h5Url += URLEncoder.encode(message.getRedirectUrl(), "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.putExtra("H5_URL", h5Url);
					// True only when fun is exactly "IM".
					intent.putExtra("H5_COOKIEIM_FLAG", TextUtils.equals(message.getFun(), "IM"));
					ContactUtils.openH5App(getActivity(), intent);
				}
			}
		};

		private class ViewHolder {
			SwipeLayout swipeLayout;
			TextView nameView;
			EmojiconTextView contentView;
			TextView timeView;
			CircleImageView avatarView;
		}
	}

	private static class MessageHandler extends Handler {
		WeakReference<SystemWorkMsgChatActivity> activityRef;

		MessageHandler(SystemWorkMsgChatActivity activity) {
			super();
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SystemWorkMsgChatActivity activity = activityRef.get();
			// The activity may already be gone, and then there is nothing to update.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case 5:
					activity.controller.finishLoadMore();
					if (activity.controller != null) {
						activity.controller.finishRefresh();
					}
					activity.hideLoading();
					// Copies the shared messages into the adapter, then redraws the list.
					activity.controller.adapter.setDatas(activity.messages);
					activity.controller.adapter.notifyDataSetChanged();
				default:
					break;
			}
		}
	}
}
