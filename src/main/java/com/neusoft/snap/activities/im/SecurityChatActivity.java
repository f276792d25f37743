/*
 * Runs a one-to-one "security" chat with a single target user, who is named by the launching
 * intent's extras, and sets FLAG_SECURE on the window. The screen starts in a waiting panel with a
 * 60-second countdown. It subscribes to IM topics for the target's online state, and it swaps to
 * the input bar once a status of 1, 2 or 3 arrives for a friend, or for anyone when friend-only
 * chat is off. Listeners, the timer, the broadcast receiver and UI events all post numbered
 * messages to one main-thread MessageHandler. That handler updates the UI, schedules each shown
 * message for removal, and, for codes 1 and 11, reloads new messages from the local database.
 * Outgoing text is saved and then sent over IM. Images and voice are saved, uploaded over HTTP,
 * and then sent over IM with the returned file id, linked back to the list row by a random markId.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.androidlib.util.ScreenUtils;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.TipDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.MessageFileInfo;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapters.ChatMessageAdapter;
import com.neusoft.snap.adapters.PhotoPickerAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.fragments.RecentChatFragment;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ImageSelectDialog;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.ChatAudioPlayer;
import com.neusoft.snap.vo.MessageVO;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;
import com.yongchun.library.view.ImageSelectorActivity;
import com.permission.lib.core.PermissionConstants;
import com.permission.lib.core.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every bottom-bar and attachment control, and as the emoji
 * fragment's callback target, so those events arrive at onClick, onEmojiconClicked and
 * onEmojiconBackspaceClicked.
 */
public class SecurityChatActivity extends NmafFragmentActivity implements View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener{
	/**
	 * Base folder for received attachments; deleteMessage looks for a peer's file at path +
	 * targetUserId + "/" + fileId + "." + ext.
	 */
	private static String path = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/snap_im/";
	private AudioRecorderButton audioRecorderButton;
	private Button emoButton, addButton, keyboardButton, voiceButton;
	private Button sendButton;
	private EmojiconEditText emojiEditText;
	private LinearLayout moreLayout,addLayout, emoLayout;
	private TextView pictureTextView, cameraTextView, locationTextView;

	private LinearLayout sendTypeLayout,sendPicLayout;
	private TextView addPicSendTwoTextView;
	private TextView addPicCancelTextView;
	private TextView addPicSendTextView;
	/**
	 * Total bytes of the current picker selection, reset to 0 and summed again on every selection
	 * change to build the "send originals" label.
	 */
	private long selectedPicSize;
	PhotoPickerAdapter photoAdapter;//照片选择适配器

	private SnapDBManager dbManager;
	private LinearLayout waitUserContainer;
	private LinearLayout chatBarContainer;
	private TextView waitUserComment;
	private String waitHint = "";

	private TextView privateInviteTextView;
	private TextView privateInfoTextView;
	private ImageView backgroundImageView;
	private LinearLayout privateIntroduceLayout;
	private ListView mListView;
	private ScrollView scrollView;
	private RecyclerView photoRecyclerView; // 图片选择
	private Timer timer;
	/**
	 * Seconds left before the wait gives up. CountdownTask decrements it on the Timer thread,
	 * while code 19 in the handler reads it on the main thread.
	 */
	private int countdown = 60;
	/**
	 * Launch mode from the "from" extra (default 0); only the value 4 keeps the introduction panel
	 * visible in initView.
	 */
	private int fromType;
	/**
	 * Picker selection keyed by the adapter's position, rebuilt from scratch on each selection
	 * change and cleared after a send completes.
	 */
	private HashMap<Integer, String> selectedPics=new HashMap<Integer, String>();	//所有选中的图片
	/**
	 * Message id to end time in milliseconds, filled while loading from the database and pruned in
	 * deleteMessage.
	 */
	private Map<String, Long> messageEndDates;

	public String targetUserId = "";
	/**
	 * Read once when the activity is constructed, so a current user must already exist; the value
	 * is used both as sender and as half of the chat id.
	 */
	private String selfUserId = UserProfileManager.getInstance()
			.getCurrentUser().getUserId();
	private String targetName = "";
	private boolean isOnline = false;
	private List<ReceivedMessageBodyBean> messageList = new ArrayList<ReceivedMessageBodyBean>();
	/**
	 * Output folder for images re-encoded by compressImage; saveBitmap creates it on demand.
	 */
	private String imagePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/snap_im/images/";
	private String cameraImagePath = "";
	private String imageUploadUrl = "image/upload";
	private String voiceUploadUrl = "mobile/file/voice/upload";
    /**
     * Rebuilt by each upload call, so only the most recent request's parameters are held here.
     */
    private RequestParams requestParams ;
	private String imageId = "";
	private String fileId = "";
	/**
	 * Formats to one decimal with US symbols so Double.parseDouble always sees a '.' separator;
	 * for example, 3.46 s becomes "3.5" and then 3.5.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("######0.0", new DecimalFormatSymbols(Locale.US));
	/**
	 * Highest oid already pulled from the database; 0 means nothing has been loaded yet, which
	 * makes the handler run a full query instead of an incremental one.
	 */
	private long lastOid = 0;
	public boolean isFriend = false;
	private Gson gson = null;
	private ChatMessageAdapter mAdapter;
	private ChatReceiver chatReceiver = null;
	private SnapTitleBar titleBar = null;
	
	private TipDialog dialog = null;

	/**
	 * Created during field initialization, before onCreate, so listeners and the timer can post to
	 * it from the start; it holds the activity only weakly.
	 */
	MessageHandler handler = new MessageHandler(this);
	private ImProvider imManager;
	//用户上线的topic监听器
	private ImTopicListener onlineListener = new ImTopicListener() {
		@Override
		public void onReceivedText(String data) {
		}
		@Override
		public void onReceived(ReceivedMessageBean recvMsgBean) {
			// One-shot: once a message for this target's open-app destination arrives, the
			// subscription is dropped.
			if (recvMsgBean.getDestination().equals(Constant.App.SECURITY_CHAT_OPEN.getAppStr()+ targetUserId)) {
				imManager.unsubscribeApp(Constant.App.SECURITY_CHAT_OPEN,targetUserId);
			}
		}
		@Override
		public String getTopic() {
			return Constant.App.SECURITY_CHAT_OPEN.getAppStr() + targetUserId;
		}
	};
	
	/**
	 * Registered only from onDestroy; it removes the close-app subscription the first time a
	 * matching message arrives.
	 */
	private ImTopicListener closeListener = new ImTopicListener() {
		@Override
		public void onReceivedText(String data) {
		}
		@Override
		public void onReceived(ReceivedMessageBean recvMsgBean) {
			if (recvMsgBean.getDestination().equals(Constant.App.SECURITY_CHAT_CLOSE.getAppStr()+ targetUserId)) {
				imManager.unsubscribeApp(Constant.App.SECURITY_CHAT_CLOSE,targetUserId);
			}
		}
		@Override
		public String getTopic() {
			return Constant.App.SECURITY_CHAT_CLOSE.getAppStr() + targetUserId;
		}
	};
	/**
	 * The target's presence pushes arrive as plain text; only onReceivedText does work here.
	 */
	private ImTopicListener onlineChangeListener = new ImTopicListener() {
		@Override
		public void onReceived(ReceivedMessageBean recvMsgBean) {
			
		}
		@Override
		public void onReceivedText(String data) {
			try {
				// A non-numeric payload throws, and the catch drops it silently; a number is
				// passed to the handler as code 15 with the value in obj.
				Integer online = Integer.parseInt(data);
				Message msg = new Message();
				msg.what = 15;
				msg.obj= online;
				handler.sendMessage(msg );
			} catch (Exception e) {
			}
			
		}
		@Override
		public String getTopic() {
			return Constant.Topic.TOPIC_ONLINE_CHANGE.getTopicStr() + targetUserId;
		}
	};
	
	
	/**
	 * Answers the one-off status query made in onCreate and after a reconnect.
	 */
	private ImTopicListener onlineStatusListener = new ImTopicListener() {
		@Override
		public void onReceived(ReceivedMessageBean recvMsgBean) {
			// -2 stays in place when the reply carries no entries, so the handler's code 3 branch
			// treats an empty reply as offline.
			Integer isOnline = -2;
			if(recvMsgBean.getDestination().equals(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr()+targetUserId)){
				List<ReceivedMessageBodyBean> serverMessageBodys = recvMsgBean.getData().getDatas();//得到消息内容
				if(serverMessageBodys.size()>0)
					isOnline = serverMessageBodys.get(0).getOnline();
				Message msg = new Message();
				msg.what = 3;
				msg.obj= isOnline;
				handler.sendMessage(msg );
				// Unsubscribes after the first matching reply; later presence changes come through
				// onlineChangeListener instead.
				imManager.unsubscribeTopic(Constant.Topic.GET_USERS_ONLINE_STATUS, targetUserId);
			}
		}
		@Override
		public void onReceivedText(String data) {
			
		}
		@Override
		public String getTopic() {
			return Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr() + targetUserId;
		}
	};
	
	/**
	 * Returns endDate minus the current time, clamped at 0, or 0 for a null message. With endDate
	 * = now + 5000 the result is 5000; with a past endDate it is 0, so a removal delayed by this
	 * value fires at once.
	 */
	private long calcRemainingTime(MessageVO message) {
		long remainingTime = 0;
		if (message != null) {
			long currentTime = new Date().getTime();;
			long endTime = message.getEndDate();
			remainingTime = endTime - currentTime;
			if (remainingTime < 0) {
				remainingTime = 0;
			}
		}

		return remainingTime;
	}
	/**
	 * Order matters here. mAdapter must exist before initView attaches it to the list, initView
	 * already starts the countdown, and the final code-1 post runs the first load from the
	 * database and possibly sends an invitation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_chat);
		dbManager = SnapDBManager.getInstance(SnapApplication.getInstance());
		gson = new Gson();

		messageEndDates = new HashMap<String, Long>();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.white);
		// Both extras are null if the caller omits them; targetUserId feeds every topic name and
		// the chat id.
		targetUserId = getIntent().getStringExtra("userId");
		targetName = getIntent().getStringExtra("name");
		fromType = getIntent().getIntExtra("from",0);
		isFriend = ContactUtils.isFriendById(targetUserId);//判断是否是好友

		// The adapter is built over messageList, and messages are later added through
		// mAdapter.addMessage during handler reloads.
		mAdapter = new ChatMessageAdapter(this, messageList, targetUserId);
		//初始化界面
		initView();

		imManager = ImProvider.getInstance();
		imManager.addTopicListener(onlineListener);//监听对方上线状态

		
		//监听对方在线状态
		List<String> userIds = new ArrayList<>();
		userIds.add(targetUserId);
		// Starts the one-off status query; its reply reaches onlineStatusListener and becomes
		// handler code 3.
		imManager.subscribeUsersTopic(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr(),userIds,onlineStatusListener);
		imManager.addTopicListener(onlineChangeListener);

		// Triggers the code 1 path: a possible invitation, then loading any stored messages.
		handler.sendEmptyMessage(1);
	}
	/**
	 * WebSocket连接建立成功后，需要重新订阅。
	 * */
	@UIEventHandler(UIEventType.WebSocketConnSuccess)
	public void eventOnSocketConnSuccess(){
		// After a new socket connection the previous topic subscriptions are gone, so the status
		// query and the change listener are registered again, exactly as in onCreate.
		List<String> userIds = new ArrayList<>();
		userIds.add(targetUserId);
		imManager.subscribeUsersTopic(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr(),userIds,onlineStatusListener);
		imManager.addTopicListener(onlineChangeListener);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Lets the recorder stop or discard work when the screen leaves the foreground; the null
		// check covers a pause before initBottomViews ran.
		if(audioRecorderButton != null){
		audioRecorderButton.onPause();
		}
	}
	/**
	 * Synchronized because it can run on the Timer thread, from CountdownTask's catch block, and
	 * on the main thread. It restores 60 seconds and the default title and cancels the timer, so
	 * the next getTimer call builds a fresh Timer.
	 */
	public synchronized void resetCountdown() {
		countdown = 60;
		titleBar.setTitle(getResources().getString(R.string.online_msg));
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	/**
	 * Resetting first guarantees a single running Timer. With delay 0 and period 1000, the first
	 * tick fires at once, so the title shows 59 immediately, then 58 a second later, and so on.
	 */
	private void startCountdown() {
		resetCountdown();
		Timer timer = getTimer();
		timer.scheduleAtFixedRate(new CountdownTask(), 0, 1000);
	}
	/**
	 * Runs on the Timer's background thread, so it only changes the counter and posts code 19; all
	 * view updates happen in the handler.
	 */
	private class CountdownTask extends TimerTask {

		@Override
		public void run() {
			try {
				countdown--;
				handler.sendEmptyMessage(19);
			} catch (Exception e) {
				e.printStackTrace();
				resetCountdown();
			}
		}
	}
	/**
	 * Lazily recreates the Timer, since a cancelled Timer cannot take new tasks.
	 */
	private Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}
	//初始化界面
	private void initView() {
		// Builds the title bar, the introduction texts and the message list, then hands off to the
		// bottom-bar and list-touch setup.
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getString(R.string.online_msg));
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		privateIntroduceLayout = (LinearLayout) findViewById(R.id.private_introduce);
		privateInviteTextView = (TextView) findViewById(R.id.privateInvite);
		privateInfoTextView = (TextView) findViewById(R.id.privateInfo);
		scrollView =(ScrollView)findViewById(R.id.scrollView);
		// A negative top margin equal to the status bar height pulls the scroll view up under the
		// status bar; nothing changes when the height is 0.
		int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
		if (statusBarHeight > 0) {
			ScreenUtils.setMargins(scrollView, 0, - statusBarHeight, 0, 0);
		}
		backgroundImageView = (ImageView) findViewById(R.id.security_background_imageView);
		// Makes the scroll view fill its FrameLayout parent in both directions.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		
		 View view = this.findViewById(R.id.scrollView);
         view.setLayoutParams(lp);
		
		String privateInviteString = getResources().getString(R.string.private_invite);
		String privateInfoString = getResources().getString(R.string.private_text);
		// The invite string resource holds a format slot filled with the target's name.
		privateInviteString = String.format(privateInviteString, targetName);
		privateInviteTextView.setText(privateInviteString);
		privateInfoTextView.setText(privateInfoString);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setAdapter(mAdapter);
		
		if(4 != fromType){
			privateIntroduceLayout.setVisibility(View.GONE);
			privateInviteTextView.setVisibility(View.GONE);
			privateInfoTextView.setVisibility(View.GONE);
		}
		
		// initBottomViews runs before initListTouch because the touch listener hides moreLayout
		// and addLayout, which are looked up there.
		initBottomViews();
		initListTouch();
	}

	//初始化底部的操作控件
	private void initBottomViews() {
		waitUserContainer = (LinearLayout) findViewById(R.id.wait_user_container);
		chatBarContainer = (LinearLayout) findViewById(R.id.security_chat_bar_container);

		waitUserComment = (TextView) findViewById(R.id.wait_user_comment);
		// In friend-only mode a non-friend gets the not-friend text; in every other case the text
		// says the person has been notified and is awaited.
		if (UserProfileManager.getInstance().isFriendChatOnly()) {
			if(isFriend){
				waitHint = getResources().getString(
						R.string.private_chat_wait_person_and_have_noticed);
			}else{
				waitHint = getResources().getString(
						R.string.not_friend);
			}
		} else {
			waitHint = getResources().getString(
					R.string.private_chat_wait_person_and_have_noticed);
		}
		waitHint = String.format(waitHint, targetName);
		waitUserComment.setText(waitHint);
		// The screen always opens in the waiting state. The chat bar appears only when the handler
		// receives an online status.
		waitUserContainer.setVisibility(View.VISIBLE);
		chatBarContainer.setVisibility(View.GONE);
		startCountdown();

		emoButton = (Button) findViewById(R.id.btn_chat_emo);
		emoButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.btn_chat_add);
		addButton.setOnClickListener(this);
		keyboardButton = (Button) findViewById(R.id.btn_chat_keyboard);
		voiceButton = (Button) findViewById(R.id.btn_chat_voice);
		voiceButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_chat_send);
		sendButton.setOnClickListener(this);

		moreLayout = (LinearLayout) findViewById(R.id.layout_more);
		addLayout = (LinearLayout) findViewById(R.id.layout_add);
		emoLayout = (LinearLayout) findViewById(R.id.layout_emo);

		// 初始化发送图片布局。
		initPictureViews();
		// 初始化表情布局
		initEmojiFragment();
		
		audioRecorderButton = (AudioRecorderButton) findViewById(R.id.btn_speak);
		audioRecorderButton.setFlag(3);
		audioRecorderButton
				.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinishListener() {
					// Saves the voice message locally first so it shows at once, then uploads the
					// file. markId lets the upload callback find this row, and id becomes the IM
					// primary key.
					@Override
					public void onAudioFinish(double seconds, String filePath) {
						ReceivedMessageBodyBean mb = new ReceivedMessageBodyBean();
						String id = UUID.randomUUID().toString();
						mb.setId(id);
						mb.setRecipient(targetUserId);
						mb.setSender(selfUserId);
						mb.setMessageType(0);
						mb.setTime(System.currentTimeMillis());
						mb.setType("security");
						mb.setName(targetName);
						mb.setUserId(selfUserId);
						mb.setOnline(0);
						ReceivedMessageFileBean fb = mb.getMessage().getFmfb();
						fb.setRealPath(filePath);
						String markId = UUID.randomUUID().toString();
						fb.setMarkId(markId);
						// The file name is everything after the last '/' of the recorded path.
						fb.setName(filePath.substring(filePath.lastIndexOf("/")+1,filePath.length()));
						fb.setFrom("file");
						// The duration is rounded to one decimal, and the same rounded value is
						// sent with the upload.
						fb.setSecond(Double.parseDouble(decimalFormat
								.format(seconds)));
						fb.setExt("amr");
						fb.setSelfFlag(true);
						saveAndNotify(mb);
						uploadVoice(new File(filePath), selfUserId, Double.parseDouble(decimalFormat.format(seconds)),markId,id);
					}
				});

		emojiEditText = (EmojiconEditText) findViewById(R.id.edit_user_comment);
		emojiEditText.setOnClickListener(this);
		// Shows the send button only while the field has text, otherwise the add button, so the
		// two never appear together.
		emojiEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					sendButton.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					addButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Undoes a message locally. It drops the end-date entry, deletes the on-disk file for
	 * file-type messages (own messages by thumbnail path, the peer's by the path/target/id.ext
	 * layout), then removes the database row.
	 */
	private void deleteMessage(ReceivedMessageBodyBean mb) {
		String mid = mb.getId();
		if (messageEndDates.containsKey(mid)) {
			messageEndDates.remove(mid);
		}
		ReceivedMessageFileBean fbean = mb.getMessage().getFmfb();
		// Only messages with a file id and a from value of "file" own a local file here; image and
		// text messages skip straight to the database delete.
		if (!TextUtils.isEmpty(fbean.getId()) && "file".equals(fbean.getFrom())) {
			if (mb.getSender().equals(selfUserId)) {
				File f = new File(fbean.getThumbnailPath());
				if (f.exists()) {
					f.delete();
				}
			} else {
				String filePath = path + targetUserId + File.separator
						+ fbean.getId() + "." + fbean.getExt();
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		dbManager.deleteMessage(mid);
	}

	// 初始化图像选择view
	private void initPictureViews() {
		// Wires the attachment panel; the pan, card, video and location entries are hidden,
		// leaving picture and camera.
		pictureTextView = (TextView) findViewById(R.id.tv_picture);
		cameraTextView = (TextView) findViewById(R.id.tv_camera);
		locationTextView = (TextView) findViewById(R.id.tv_location);
		pictureTextView.setOnClickListener(this);
		locationTextView.setOnClickListener(this);
		cameraTextView.setOnClickListener(this);

		((TextView) findViewById(R.id.tv_pan)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_card)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_video)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_location)).setVisibility(View.GONE);

		addPicSendTextView = (TextView) findViewById(R.id.chat_add_pic_send);
		addPicCancelTextView = (TextView) findViewById(R.id.chat_add_pic_cancle);
		addPicSendTwoTextView = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
		sendTypeLayout = (LinearLayout) findViewById(R.id.layout_send_type);
		sendPicLayout = (LinearLayout) findViewById(R.id.layout_send_pic);
		photoRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		photoRecyclerView.setLayoutManager(layoutManager);

		// Sends the selection compressed and closes the panel; addPicSendTwoTextView does the same
		// with the originals.
		addPicSendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPickedImages(selectedPics,false);
				moreLayout.setVisibility(View.GONE);
			}
		});
		addPicCancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreLayout.setVisibility(View.GONE);
			}
		});

		addPicSendTwoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPickedImages(selectedPics,true);
				moreLayout.setVisibility(View.GONE);
			}
		});
	}

	//发送选中的图片
	private void sendPickedImages(HashMap<Integer, String> selectedImages,boolean originPic) {
		// For each selected path it builds an outgoing image message, saves and shows it, then
		// uploads it. A null or "null" path shows a toast and returns at once, so later entries
		// are not sent and selectedPics is not cleared.
		Iterator<Map.Entry<Integer, String>> images = selectedImages.entrySet().iterator();
		while(images.hasNext()) {
			Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>)images.next();
			String path = entry.getValue().toString();
			if(path!=null&&!path.equals("null")){
				ReceivedMessageBodyBean mb = new ReceivedMessageBodyBean();
				String id = UUID.randomUUID().toString();
				mb.setId(id);
				mb.setRecipient(targetUserId);
				mb.setSender(selfUserId);
				mb.setTime(System.currentTimeMillis());
				mb.setMessageType(0);
				mb.setType("security");
				mb.setName(targetName);
				mb.setUserId(selfUserId);
				mb.setOnline(0);
				ReceivedMessageFileBean fbean = mb.getMessage().getFmfb();
				if(!originPic){
					// Compressed sends upload the re-encoded copy from compressImage; originals
					// upload the selected file as is.
					path = compressImage(path);
				}
				// The display path is wrapped as a file URI for the image loader, while the upload
				// below uses the bare file path.
				fbean.setRealPath(ImageDownloader.Scheme.FILE.wrap(path));
				fbean.setFrom("image");
				String markId = UUID.randomUUID().toString();
				fbean.setMarkId(markId);
				fbean.setSelfFlag(true);
				fbean.setHaveOriginal(originPic ? 1 : 0);
				saveAndNotify(mb);
				uploadImage(new File(path),markId,id,1);
			}
			else{
				Toast.makeText(this,"找不到图片", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Runs only when every entry was sent, so the next selection starts empty.
		selectedPics.clear();
	}

	/**
	 * Loads local image paths through ImageSelectDialog. The callback then installs a fresh picker
	 * adapter, and the adapter's selection listener keeps selectedPics, the count labels and the
	 * total size in step, switching between the send-type and send-picture rows.
	 */
	private void showPhotoPicker(){
        new ImageSelectDialog(this).loadImages(new ImageSelectDialog.Callback() {
       
			@Override
			public void onImagesLoaded(ArrayList<String> stockPath) {
				sendTypeLayout.setVisibility(View.VISIBLE);
				sendPicLayout.setVisibility(View.GONE);
				photoAdapter = new PhotoPickerAdapter(SecurityChatActivity.this, stockPath);
				photoRecyclerView.setAdapter(photoAdapter);
				photoAdapter.setOnSelectionChangedListener(new PhotoPickerAdapter.OnSelectionChangedListener() {
					@Override
					public void onSelectionChanged(HashMap<Integer, String> selectedImages) {
						Iterator<Map.Entry<Integer, String>> images = selectedImages.entrySet().iterator();
						// Rebuilt from the adapter's full selection each time, rather than
						// patched, so removals are reflected too.
						selectedPics.clear();
						selectedPicSize = 0;
						while(images.hasNext()) {
							Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>)images.next();
							int key = entry.getKey();
							String path = entry.getValue().toString();
							if(!selectedPics.containsKey(key)){
								selectedPics.put(key,path);
							}
						}
						if(selectedImages.size()!=0){
							sendTypeLayout.setVisibility(View.GONE);
							sendPicLayout.setVisibility(View.VISIBLE);
							// Both labels carry the selection count; the "originals" label also
							// shows the combined size of the files.
							String sendLabelCount = String.format(getResources().getString(R.string.local_pic_send), selectedImages.size()+"");
							addPicSendTextView.setText(sendLabelCount);
							String sendLabelOriginalCount = String.format(getResources().getString(R.string.local_pic_send_two), selectedImages.size()+"");
							// Sums the file sizes; for example, files of 1,200,000 and 800,000
							// bytes give 2,000,000, which formatBytesShort renders for the label.
							for(Map.Entry<Integer, String> entry:selectedPics.entrySet()){
								File file = new File(selectedPics.get(entry.getKey()));
								selectedPicSize += file.length();
							}
							addPicSendTwoTextView.setText(sendLabelOriginalCount+"(共"+ CommonUtils.formatBytesShort(selectedPicSize) + ")");
						}else{
							sendTypeLayout.setVisibility(View.VISIBLE);
							sendPicLayout.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	// 初始化表情布局
	private void initEmojiFragment() {
		// Places the emoji grid into the emojicons container; its clicks come back through
		// onEmojiconClicked and onEmojiconBackspaceClicked.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
	}



	// 隐藏虚拟键盘
	private void initListTouch() {
		// Touching the list hides the keyboard and both panels. Returning false leaves the event
		// to the list, so scrolling still works.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				hideSoftInput();
				moreLayout.setVisibility(View.GONE);
				addLayout.setVisibility(View.GONE);
				return false;
			}
		});
	}

	/**
	 * Stops any voice that is playing and marks this security chat read before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(ChatAudioPlayer.isPlaying){
			ChatAudioPlayer.activePlayer.stopVoice();
		}
		ChatReadMarker.markRead(targetUserId, "security");
		finish();
	}

	/**
	 * Dispatches clicks by view id across the text field, the emoji, add, voice, keyboard and send
	 * buttons, and the camera and picture entries.
	 */
	public void onClick(View v) {
		int i = v.getId();
		if(i == R.id.edit_user_comment){
			privateIntroduceLayout.setVisibility(View.GONE);
			// 滚动到最后一条消息
			emojiEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView
							.setSelection(mListView.getCount() - 1);
				}
			}, 100);
			// 隐藏表情panel
			if (moreLayout.getVisibility() == View.VISIBLE) {
				addLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
			}
			addLayout.setVisibility(View.GONE);
		}
		else if(i == R.id.btn_chat_emo){
			// Panel closed: it opens in emoji mode. Panel open on attachments: it switches to
			// emoji. Panel open on emoji: it closes.
			if (moreLayout.getVisibility() == View.GONE) {
				showEmojiPanel(true);
				addLayout.setVisibility(View.GONE);
				emoLayout.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.VISIBLE);
			}
			// 隐藏加号panel
			else {
				if (addLayout.getVisibility() == View.VISIBLE) {
					addLayout.setVisibility(View.GONE);
					emoLayout.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
				}
			}
		}else if(i == R.id.btn_chat_add){
			// 隐藏软键盘
			hideSoftInput();
			// The picker loads only when the panel was closed. The 50 ms delay lets the keyboard
			// finish hiding before the attachment panel is shown.
			if (moreLayout.getVisibility() == View.GONE) {
				showPhotoPicker();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					moreLayout.setVisibility(View.VISIBLE);
					addLayout.setVisibility(View.VISIBLE);
					emoLayout.setVisibility(View.GONE);
				}
			}, 50);
		}else if(i == R.id.btn_chat_voice){
			// 隐藏软键盘
			hideSoftInput();
			// Voice mode needs the microphone permission. Once granted, the text field and panel
			// are hidden and the hold-to-talk button is shown.
			PermissionRequest.with(getActivity()).permission(PermissionConstants.MICROPHONE).request(new PermissionRequest.Callback() {
				@Override
				public void onGranted(int reqCode) {
					emojiEditText.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
					voiceButton.setVisibility(View.GONE);
					keyboardButton.setVisibility(View.VISIBLE);
					audioRecorderButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onDenied(int reqCode) {
					showPermissionDeniedDlg(getString(R.string.permission_microphone_des), false);
				}
			});
		}else if(i == R.id.btn_chat_keyboard){
			showEmojiPanel(false);
		}else if(i == R.id.btn_chat_send){
			// The checks run in order: empty text, length above Constant.sTimeout, then network
			// state. Only the network failure clears the typed text.
			String content = emojiEditText.getText().toString();
			if (content.equals("")) {
				Toast.makeText(this, "发送内容不能为空!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (content.length() > Constant.sTimeout) {
				showTipDialog2(getString(R.string.tip_msg_max_length));
				return;
			}
			if (!NetworkUtils.isNetworkConnected()) {
				Toast.makeText(this, "网络未连接!", Toast.LENGTH_SHORT)
						.show();
				emojiEditText.setText("");
				return;
			}
			// The same random id is the local database key and the primaryKey passed to the IM
			// send.
			String id = UUID.randomUUID().toString();
			ReceivedMessageBodyBean rm = new ReceivedMessageBodyBean(
					id, selfUserId, targetUserId,
					new Date().getTime(), content, null);
			rm.setType("security");
			rm.setName(targetName);
			rm.setUserId(rm.getSender());
			rm.setOnline(0);
			saveAndNotify(rm);
			sendTextMessage(targetUserId,content, rm.getId());
			emojiEditText.setText("");
		}else if(i == R.id.tv_camera){
			// Both the camera and the picture entries refuse to start while the IM connection
			// check fails.
			if (!ImHelper.checkImConnection(true)) {
				Toast.makeText(SecurityChatActivity.this, "您已经与服务器断开连接！", Toast.LENGTH_SHORT).show();
				return;
			}
			PermissionUtils.lastPromptTime = System.currentTimeMillis();
			PermissionRequest.with(getActivity()).permission(PermissionConstants.CAMERA).request(new PermissionRequest.Callback() {
				@Override
				public void onGranted(int reqCode) {
					File tempFile = StoragePaths.getCameraDir();
					// The photo file is named after the current milliseconds. Request code 1 sends
					// the result to the camera branch of onActivityResult.
					File picFile = new File(tempFile, String.valueOf(System.currentTimeMillis()) + ".jpg");
					QrCardUtils.takePhoto(getActivity(), picFile, 1);
				}
				@Override
				public void onDenied(int reqCode) {
					showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
				}
			});
		}else if(i == R.id.tv_picture){
			if (!ImHelper.checkImConnection(true)) {
				Toast.makeText(SecurityChatActivity.this, "您已经与服务器断开连接！", Toast.LENGTH_SHORT).show();
				return;
			}
			openImageSelector();
		}
	}

	/**
	 * Stores the message with the current date and posts code 11. The list then picks it up
	 * through the handler's incremental database reload, not by adding it directly.
	 */
	private void saveAndNotify(ReceivedMessageBodyBean mb) {
		MessageVO msgVO = new MessageVO(mb);
		msgVO.setDate(new Date().getTime());
		dbManager.saveMessage(msgVO);

		Message localMessage = new Message();
		localMessage.what = 11;
		handler.sendMessage(localMessage);
	}


	/**
	 * Results return either as REQUEST_IMAGE with RESULT_OK, sent compressed, or as
	 * RESULT_ORIGINAL, sent uncompressed.
	 */
	public void openImageSelector() {
		ImageSelectorActivity.a(this, 9, 1,true,true,true,false);
	}
	/**
	 * Sorts results by result code, then by request code. Code 1 is the camera, code 2 a single
	 * gallery image, and REQUEST_IMAGE the multi-selector. A cancelled camera shows the permission
	 * dialog, and RESULT_ORIGINAL sends originals.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1: { // 从相机获取
				ReceivedMessageBodyBean rm = new ReceivedMessageBodyBean();
				String id = UUID.randomUUID().toString();
				rm.setId(id);
				rm.setRecipient(targetUserId);
				rm.setSender(selfUserId);
				rm.setMessageType(0);
				rm.setTime(System.currentTimeMillis());
				rm.setType("security");
				rm.setName(targetName);
				rm.setUserId(selfUserId);
				rm.setOnline(0);
				ReceivedMessageFileBean fbean = rm.getMessage().getFmfb();
				// The photo path is read back from AppPreferences rather than from the file
				// created in onClick, then re-encoded before display and upload.
				cameraImagePath = AppPreferences.getInstance().getCameraPicPath();
				cameraImagePath = compressImage(cameraImagePath);
				fbean.setRealPath(ImageDownloader.Scheme.FILE.wrap(cameraImagePath));
				fbean.setFrom("image");
				String markId = UUID.randomUUID().toString();
				fbean.setMarkId(markId);
				fbean.setSelfFlag(true);
				saveAndNotify(rm);
				// Camera and single-gallery uploads pass imgType 0; the picker path passes 1.
				uploadImage(new File(cameraImagePath),markId,id,0);
			} 
			break;
			case 2: { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						// Reads the "_data" column of the first row to get a file path; the cursor
						// is closed before any compression or upload starts.
						Cursor cursor = getContentResolver().query(
								selectedImage, null, null, null, null);
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex("_data");
						String picturePath = cursor.getString(columnIndex);
						cursor.close();

						if(picturePath!=null&&!picturePath.equals("null")){
							ReceivedMessageBodyBean mb = new ReceivedMessageBodyBean();
							String id = UUID.randomUUID().toString();
							mb.setId(id);
							mb.setRecipient(targetUserId);
							mb.setSender(selfUserId);
							mb.setTime(System.currentTimeMillis());
							mb.setMessageType(0);
							mb.setType("security");
							mb.setName(targetName);
							mb.setUserId(selfUserId);
							mb.setOnline(0);
							ReceivedMessageFileBean fbean = mb.getMessage().getFmfb();
							picturePath = compressImage(picturePath);
							fbean.setRealPath(ImageDownloader.Scheme.FILE.wrap(picturePath));
							fbean.setFrom("image");
							String markId = UUID.randomUUID().toString();
							fbean.setMarkId(markId);
							fbean.setSelfFlag(true);
							saveAndNotify(mb);
							uploadImage(new File(picturePath),markId,id,0);
						}
						else{
							Toast.makeText(this,"找不到图片", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			} 
			break;
			// The selector returns a list of paths, which are indexed into a map so they can share
			// sendPickedImages with the inline picker.
			case ImageSelectorActivity.REQUEST_IMAGE:
				ArrayList<String> outputList = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);
				if (outputList != null && outputList.size() > 0) {
					sendPickedImages(toIndexedMap(outputList), false);
				}
				break;
			default:
				break;
			}
		}else if (resultCode == Activity.RESULT_CANCELED) {
			// Only a cancelled camera capture (request 1) shows the camera permission dialog;
			// other cancellations are ignored.
			if (requestCode == 1) {
				PermissionUtils.showCameraPermissionDialog(this);
			}
		}else if (resultCode == ImageSelectorActivity.RESULT_ORIGINAL) {
			// Here the resultCode itself marks an originals request, so requestCode is not checked
			// before the paths are sent uncompressed.
			ArrayList<String> originalList = (ArrayList<String>)data
					.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);
			if (originalList != null && originalList.size() > 0) {
				sendPickedImages(toIndexedMap(originalList), true);
			}
		}}

	/**
	 * Keys each path by its list position; for example, ["a.jpg", "b.jpg"] becomes {0: "a.jpg", 1:
	 * "b.jpg"}.
	 */
	private HashMap<Integer, String> toIndexedMap(ArrayList<String> list) {
			HashMap<Integer, String> indexedMap = new HashMap<>();
			for (int i = 0, size = list.size(); i < size; i++) {
				indexedMap.put(i, list.get(i));
			}
			return indexedMap;
	}
	/**
	 * The first decode reads only the bounds. The sample size is the larger side over 480
	 * (landscape) or 800 (portrait), truncated to an int. 1920x1080 gives 4.0, so 480x270;
	 * 1080x1920 gives 2.4, so 2 and 540x960. Square or small images keep 1.
	 */
	private String compressImage(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options); // 此时返回bm为空
		options.inJustDecodeBounds = false;

		int width = options.outWidth;
		int height = options.outHeight;
		float maxW = 480.0f;
		float maxH = 800.0f;
		double be = 1;

		if (width > height && width > maxW) {
			be = options.outWidth / maxW;
		} else if (width < height && height > maxH) {
			be = options.outHeight / maxH;
		}

		// Truncation means a ratio of 1.9 still samples at 1, so the output can stay above the
		// 480/800 limits.
		be = (int) be;
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = (int) be;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;

		bitmap = BitmapFactory.decodeFile(filePath, options);
		bitmap = ImageUtils.rotateBitmapByExif(filePath, bitmap);
		// If decoding fails, the original path is returned untouched, and it is also the fallback
		// when saving fails.
		if (bitmap == null) {
			return filePath;
		}
		String path = saveBitmap(bitmap);

		return path != null ? path : filePath;
	}

	/**
	 * Writes the bitmap at JPEG quality 100 into imagePath under a millisecond-stamped name. It
	 * returns null only when the stream cannot be opened; an error while compressing still returns
	 * the path.
	 */
	private String saveBitmap(Bitmap b) {
		File parent = new File(imagePath);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		File temp = new File(parent,String.valueOf(System.currentTimeMillis()) + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(temp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return temp.getPath();
	}

	/**
	 * Every outgoing message goes through here tagged "security". When the connection check fails,
	 * only a toast appears, and the locally saved copy stays in the list.
	 */
	private void sendRawMessage(String to, String content, MessageFileInfo fileInfo, String primaryKey) {
		if (!ImHelper.checkImConnection(true)) {
			Toast.makeText(SecurityChatActivity.this, "您已经与服务器断开连接！", Toast.LENGTH_SHORT).show();
		} else {
			imManager.sendMessage(to,content,fileInfo,"security",primaryKey);
		}
	}

	/**
	 * 发送文本消息
	 * @param to
	 * @param content
	 * @param primaryKey
	 */
	private void sendTextMessage(String to, String content, String primaryKey) {
		sendRawMessage(to, content, null, primaryKey);
	}

	/**
	 * 发送图片消息
	 * @param to
	 * @param content
	 * @param primaryKey
	 */
	private void sendImageMessage(String to, String content, MessageFileInfo fileInfo, String primaryKey) {
		sendRawMessage(to, content, fileInfo, primaryKey);
	}

	/**
	 * 发送语音消息
	 * @param to
	 * @param content
	 * @param primaryKey
	 */
	private void sendAudioMessage(String to, String content, MessageFileInfo fileInfo, String primaryKey) {
		sendRawMessage(to, content, fileInfo, primaryKey);
	}

	/**
	 * Posts the image to the upload URL. On response code 0 it sets messageType 1 on the row whose
	 * markId matches, redraws, then sends an IM image message carrying the server's image id and
	 * sizes under the original message id. Failures are ignored, and the method always returns
	 * null.
	 */
	private String uploadImage(final File file, final String markId,final String id,final int isOrigin) {
		
		requestParams  = new RequestParams();
		requestParams.put("name", "image");
		try {
			// A missing file is only logged, so the request is still sent without the image part.
			requestParams.put("image", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		requestParams.put("creator", UserProfileManager.getInstance()
				.getCurrentUser().getUserId());
		requestParams.put("imgType", isOrigin);
		HttpRequestUtils.getWithContext(this, imageUploadUrl, requestParams,new
				JsonResponseHandler(){
					@Override
					public void onStart(){}
					@Override
					public void onFinish(){}
					@Override
					public void onSuccess(int statusCode, JSONObject response){
                         
						try {
							int errcode = response.getInt("code");
							// Any non-zero code leaves the row unchanged and sends nothing over
							// IM.
							if (errcode == 0) {
								List<ReceivedMessageBodyBean> list = mAdapter
										.getMessages();
								for (ReceivedMessageBodyBean ml : list) {
									if (ml.getMessage().getFmfb().getMarkId()
											.equals(markId)) {
										ml.setMessageType(1);
										mAdapter.notifyDataSetChanged();
										mListView.setSelection(mListView
												.getCount() - 1);
										break;
									}
								}

								imageId = response.getJSONObject("data")
										.getString("imageId");
								int imageWidth = response.getJSONObject("data")
										.getInt("imageWidth");
								int imageHeight = response.getJSONObject("data")
										.getInt("imageHeight");
								int mthumbnailWidth = response
										.getJSONObject("data").getInt(
												"mthumbnailWidth");
								int mthumbnailHeight = response
										.getJSONObject("data").getInt(
												"mthumbnailHeight");
								MessageFileInfo fileInfo = new MessageFileInfo();
								fileInfo.setId(imageId);
								fileInfo.setName(file.getName());
								fileInfo.setSize(file.length());
								// The extension is the text after the path's last dot; for
								// example, "photo.jpg" gives "jpg".
								fileInfo.setExt(file.getPath().substring(file.getPath().lastIndexOf(".")+1));
								fileInfo.setFrom("image");
								fileInfo.setImageWidth(imageWidth);
								fileInfo.setImageHeight(imageHeight);
								fileInfo.setMthumbnailWidth(mthumbnailWidth);
								fileInfo.setMthumbnailHeight(mthumbnailHeight);
								fileInfo.setHaveOriginal(isOrigin);
								sendImageMessage(targetUserId,"[图片]",fileInfo,id);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					

					@Override
					public void onFailure(Throwable error, String content) {
						
					}
				});
			return null;
	}

	/**
	 * Same flow as uploadImage, for a voice file. Success marks the row with the matching markId
	 * and sends "[语音]" with the server's file id and the duration. Failure shows the server's
	 * content as a toast.
	 */
	private String uploadVoice(final File file, final String creator,final Double need, final String markId,final String id) {
		requestParams = new RequestParams();
		requestParams.put("creator", creator);
		try {
			requestParams.put("mfile", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		HttpRequestUtils.getWithContext(this, voiceUploadUrl, requestParams,new
				JsonResponseHandler(){
					@Override
					public void onStart(){}
					@Override
					public void onFinish(){}
					@Override
					public void onSuccess(int statusCode, JSONObject response){
						
						try {
							int errcode = response.getInt("code");
							if (errcode == 0) {
								List<ReceivedMessageBodyBean> list = mAdapter
										.getMessages();
								for (ReceivedMessageBodyBean ml : list) {
									if (ml.getMessage().getFmfb().getMarkId()
											.equals(markId)) {
										ml.setMessageType(1);
										mAdapter.notifyDataSetChanged();
										mListView.setSelection(mListView
												.getCount() - 1);
										break;
									}
								}
								fileId = response.getJSONObject("data")
										.getString("fileId");
								MessageFileInfo fileInfo = new MessageFileInfo();
								fileInfo.setId(fileId);
								fileInfo.setName(file.getName());
								fileInfo.setSize(file.length());
								fileInfo.setExt(file.getPath().substring(file.getPath().lastIndexOf(".") + 1));
								fileInfo.setFrom("file");
								// The rounded duration from onAudioFinish goes with the file info
								// so the receiver can show its length.
								fileInfo.setSecond(need);
								sendAudioMessage(targetUserId, "[语音]", fileInfo, id);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(SecurityChatActivity.this, content, Toast.LENGTH_SHORT).show();
					}
				});
		return null;
	}
	
	/**
	 * Returns the bar to text mode and focuses the field. With true (emoji), the keyboard is
	 * hidden and the attachment layout is closed after 50 ms; with false (keyboard button), the
	 * keyboard is requested.
	 */
	private void showEmojiPanel(boolean isAdd) {
		emojiEditText.setVisibility(View.VISIBLE);
		keyboardButton.setVisibility(View.GONE);
		voiceButton.setVisibility(View.VISIBLE);
		audioRecorderButton.setVisibility(View.GONE);
		emojiEditText.requestFocus();
		if (isAdd) {
			// 隐藏软键盘
			hideSoftInput();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					addLayout.setVisibility(View.GONE);
				}
			}, 50);
		} else {
			showSoftInput2();
		}
	}
	// 显示软键盘
	public void showSoftInput2() {
		// Shows the keyboard only when the window's soft-input mode is SOFT_INPUT_STATE_HIDDEN and
		// some view has focus; otherwise nothing happens.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(emojiEditText, 0);
		}
	}
	// 隐藏软键盘
	public void hideSoftInput() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				emojiEditText.getWindowToken(), 0);
	}
	
	/**
	 * Registers a new ChatReceiver on each start; onStop unregisters it, so broadcasts are handled
	 * only while the screen is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 注册广播接收者
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction("com.neusoft.snap.SEC_MESSAGE");
		chatReceiver = new ChatReceiver();
		// Only this app's own players send the action, so other apps' broadcasts are refused.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(chatReceiver, mfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatReceiver, mfilter);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Must pair with the registration in onStart, because unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(chatReceiver);
	}
	
	/**
	 * Turns app broadcasts into handler messages. "Sec_Message_Reached" becomes code 1, a reload,
	 * and "Sec_Audio_Played" becomes code 17 with the played message bean.
	 */
	class ChatReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("SecurityChatActivity", "收到广播消息");
			String msg = intent.getStringExtra("msg");
			if("Sec_Message_Reached".equals(msg)){
				Message localMessage = new Message();
				localMessage.what = 1;
				handler.sendMessage(localMessage);
			}
			
			// The bean is passed on so code 17 can schedule its removal five seconds later.
			if("Sec_Audio_Played".equals(msg)){
				ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean)intent.getSerializableExtra("data");
				Message msg1 = new Message();
				msg1.what = 17;
				msg1.obj = bean;
				handler.sendMessage(msg1);
			}
		}
	}

	/* 
	 * 销毁的时候，取消订阅
	 */
	@Override
	protected void onDestroy() {
		// Clears the global chat target and type, unsubscribes and releases this target's receive
		// queue, and drops the presence listener. closeListener is added last and stays registered
		// until its close message arrives.
		super.onDestroy();
		hideSoftInput();
		ImHelper.chatTarget = "";
		ImHelper.chatType = "";
		imManager.unsubscribeQueue(Constant.Queue.SECURITY_CHAT_RECEIVEMSG,"/" + targetUserId);
		List<String> userIds = new ArrayList<>();
		userIds.add(targetUserId);
		imManager.releaseQueue(Constant.Queue.SECURITY_CHAT_RECEIVEMSG,targetUserId);
	
		imManager.removeTopicListener(onlineChangeListener);
		// Registered here rather than earlier, so the close notification is handled after the
		// screen is gone.
		imManager.addTopicListener(closeListener);
	}
	
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Deleting and inserting emoji are delegated to the fragment's helpers, which edit the
		// text field directly.
		EmojiconsFragment.backspace(emojiEditText);
	}
	
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(emojiEditText,emojicon);
	}

	/**
	 * 收到单聊消息
	 * @param event
	 */
	@UIEventHandler(UIEventType.ReceivedSecurityMsg)
	public void eventOnReceivedSecurityMsg(UIEvent event){
		// 目标用户Id
		String sender = (String) event.getData("targetUserId");
		// A null message is ignored. Otherwise the bean itself is not used; code 1 reloads the new
		// row from the database.
		ReceivedMessageBodyBean rm = (ReceivedMessageBodyBean) event.getData("message");
		if (rm == null) {
			return;
		}

		// Only messages whose sender is this chat's target trigger a reload.
		if(TextUtils.equals(sender, targetUserId) && TextUtils.equals("security", "security") ) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	/**
	 * 收到同意好友请求
	 * @param event
	 */
	@UIEventHandler(UIEventType.FriendMsgAccept)
	public void eventOnFriendMsgAccept(UIEvent event) {
		// Applies when the target sent the acceptance, or when userId2 sent it to the target. In
		// friend-only mode an online target gets the chat bar; otherwise the countdown is reset
		// and the not-friend text is shown.
		ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) event.getData("data");
		String userId2 = UserProfileManager.getInstance().getUserId2();
		if (StringUtils2.equals(data.getSender(), targetUserId) || 
				(StringUtils2.equals(data.getSender(), userId2) && StringUtils2.equals(data.getRecipient(), targetUserId))) {
			isFriend = true;
			// 好友聊天模式
			if (UserProfileManager.getInstance().isFriendChatOnly()) {
				if(isOnline){
					waitUserContainer.setVisibility(View.GONE);
					chatBarContainer.setVisibility(View.VISIBLE);
				}
				else{
					resetCountdown();
					String notFriendHint = getResources().getString(
							R.string.not_friend);
					notFriendHint = String.format(notFriendHint, targetName);
					waitUserComment.setText(notFriendHint);
					waitUserContainer.setVisibility(View.VISIBLE);
					chatBarContainer.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * 收到删除好友请求
	 * @param event
	 */
	@UIEventHandler(UIEventType.FriendMsgDelete)
	public void eventOnFriendMsgDelete(UIEvent event) {
		// Uses the same sender and recipient match as acceptance. In friend-only mode the chat bar
		// is replaced by the not-friend waiting text.
		ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) event.getData("data");
		String userId2 = UserProfileManager.getInstance().getUserId2();
		if (StringUtils2.equals(data.getSender(), targetUserId) || 
				(StringUtils2.equals(data.getSender(), userId2) && StringUtils2.equals(data.getRecipient(), targetUserId))) {
			isFriend = false;
			// 好友聊天模式
			if (UserProfileManager.getInstance().isFriendChatOnly()) {
				String notFriendHint = getResources().getString(
						R.string.not_friend);
				notFriendHint = String.format(notFriendHint, targetName);
				waitUserComment.setText(notFriendHint);
				waitUserContainer.setVisibility(View.VISIBLE);
				chatBarContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Static with a WeakReference, so delayed posts such as removals scheduled far ahead do not
	 * keep a finished activity alive. Messages that arrive after the activity is gone or destroyed
	 * are dropped.
	 */
	static class MessageHandler extends Handler {
		WeakReference<SecurityChatActivity> activityRef;
		MessageHandler(SecurityChatActivity activity) {
			activityRef = new WeakReference<SecurityChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			SecurityChatActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			if (activity.isDestoryedActivity()) {
				Log.e("snap_im_error", "SecurityChatActivity is destoryed");
				return;
			}
			List<MessageVO> messages = null;
			int isOnline = -1;
			// 只有1和11需要刷新本地消息列表，其余消息处理后直接返回
			switch (message.what) {
		     // Codes 1 and 11 break out of the switch to the reload below. Codes 19, 3, 17, 15 and
		     // 10 each return after their own work, and unknown codes return through default.
		     case 1:
		     case 11:
				break;
			default:
				return;
			// Countdown tick: while seconds remain, the title shows them; at 0 the timer is reset,
			// a "no response" toast is shown and back() is called.
			case 19:
				if(activity.countdown>0){
					String titleHint = String.format(activity.getResources().getString(R.string.offline_please_wait), activity.countdown);
					activity.titleBar.setTitle(titleHint);
				}
				else{
					activity.resetCountdown();
					activity.titleBar.setTitle(activity.getString(R.string.online_msg));
					ToastUtils.showToast(activity, "对方无响应，请稍后重试");
					activity.back();
				}
				return;
			// Statuses 1, 2 and 3 count as online; anything else, including the -2 sent for an
			// empty reply, takes the offline branch.
			case 3:
				Integer online = (Integer)message.obj;
				Log.d("在不在线呢。。。mHandler","User:" + activity.targetName + "--" + online);
				
				if (online == 2 || online == 3 || online == 1) {
					  activity.resetCountdown();
					  activity.isOnline = true;
					  activity.backgroundImageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.security_chat_bg_online));
					  if (UserProfileManager.getInstance().isFriendChatOnly()) {
							if(activity.isFriend){
								activity.waitUserContainer.setVisibility(View.GONE);
								activity.chatBarContainer.setVisibility(View.VISIBLE);
								
							}
							else{
								activity.waitHint = activity.getResources().getString(
										R.string.not_friend);
								activity.waitHint = String.format(activity.waitHint, activity.targetName);
								activity.waitUserComment.setText(activity.waitHint);
								activity.waitUserContainer.setVisibility(View.VISIBLE);
								activity.chatBarContainer.setVisibility(View.GONE);
							}
						}
						else{
							activity.waitUserContainer.setVisibility(View.GONE);
							activity.chatBarContainer.setVisibility(View.VISIBLE);
						}
				}
				else{
					activity.isOnline = false;
					activity.backgroundImageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.security_chat_bg_offline));
					if (UserProfileManager.getInstance().isFriendChatOnly()) {
						
						if(activity.isFriend){
							activity.waitHint = activity.getResources().getString(
									R.string.private_chat_wait_person_and_have_noticed);
						}
						else{
							activity.waitHint = activity.getResources().getString(
									R.string.not_friend);
						}
						activity.waitHint = String.format(activity.waitHint, activity.targetName);
						activity.waitUserComment.setText(activity.waitHint);
						activity.waitUserContainer.setVisibility(View.VISIBLE);
						activity.chatBarContainer.setVisibility(View.GONE);
					} else {
						activity.waitHint = activity.getResources().getString(
						R.string.private_chat_wait_person_and_have_noticed);
						activity.waitHint = String.format(activity.waitHint, activity.targetName);
						activity.waitUserComment.setText(activity.waitHint);
						activity.waitUserContainer.setVisibility(View.VISIBLE);
						activity.chatBarContainer.setVisibility(View.GONE);
					}
				
				}
				return;
				
			// Audio that has been played is removed five seconds later by reposting its bean as
			// code 10.
			case 17:
				Message msg = new Message();
				msg.what = 10;
				msg.obj = message.obj;
				sendMessageDelayed(msg, 5000);
				return;
			// Presence change: 0 switches to offline and restarts the 60-second wait, except for a
			// non-friend in friend-only mode. 1 to 3 switch to online and show a toast when the
			// chat bar opens. Other values change nothing.
			case 15:
				
				isOnline = (Integer)message.obj;
				switch (isOnline) {
				case 0:
					activity.isOnline = false;
					activity.backgroundImageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.security_chat_bg_offline));
					if (UserProfileManager.getInstance().isFriendChatOnly()) {
						if(activity.isFriend){
							activity.waitHint = activity.getResources().getString(
									R.string.private_chat_person_offline_and_wait);
							// Restarting resets the counter to 60 first, so repeated offline
							// pushes never stack timers.
							activity.startCountdown();
						}
						else{
							activity.waitHint = activity.getResources().getString(
									R.string.not_friend);
						}
						activity.waitHint = String.format(activity.waitHint, activity.targetName);
						activity.waitUserComment.setText(activity.waitHint);
						activity.waitUserContainer.setVisibility(View.VISIBLE);
						activity.chatBarContainer.setVisibility(View.GONE);
					} else {
						activity.waitHint = activity.getResources().getString(
						R.string.private_chat_person_offline_and_wait);
						activity.startCountdown();
						activity.waitHint = String.format(activity.waitHint, activity.targetName);
						activity.waitUserComment.setText(activity.waitHint);
						activity.waitUserContainer.setVisibility(View.VISIBLE);
						activity.chatBarContainer.setVisibility(View.GONE);
					}
					break;
		              case 1:
		              case 2:
		              case 3:
		            	  activity.isOnline = true;
		            	  activity.backgroundImageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.security_chat_bg_online));
		            	  activity.resetCountdown();
						  activity.titleBar.setTitle(activity.getResources().getString(R.string.online_msg));
						  if (UserProfileManager.getInstance().isFriendChatOnly()) {
								if(activity.isFriend){
									activity.waitUserContainer.setVisibility(View.GONE);
									activity.chatBarContainer.setVisibility(View.VISIBLE);
									Toast.makeText(activity, activity.targetName + "已经上线", Toast.LENGTH_SHORT).show();
								}
								else{
									activity.waitHint = activity.getResources().getString(
											R.string.not_friend);
									activity.waitHint = String.format(activity.waitHint, activity.targetName);
									activity.waitUserComment.setText(activity.waitHint);
									activity.waitUserContainer.setVisibility(View.VISIBLE);
									activity.chatBarContainer.setVisibility(View.GONE);
								}
							}
							else{
								activity.waitUserContainer.setVisibility(View.GONE);
								activity.chatBarContainer.setVisibility(View.VISIBLE);
								Toast.makeText(activity, activity.targetName + "已经上线", Toast.LENGTH_SHORT).show();
							}
		            	 break;
				   }
				return;
			// Removes the message from the list, deletes its files and database row, and logs any
			// error instead of crashing the handler.
			case 10:
				ReceivedMessageBodyBean rm1 = null;
				try {
					rm1 = (ReceivedMessageBodyBean) message.obj;
					activity.mAdapter.removeMessage(rm1);
					activity.mListView.setSelection(activity.mListView.getCount()-1);
					activity.deleteMessage(rm1);
				} catch (Exception e) {
					Log.e("SecurityChatActivity", "对象转换出现异常",e);
				}
				return;
		}
		
		// Sends a security-chat invitation on every reload while no recent-chat entry exists for
		// this target and the IM connection check passes.
		if (ChatReadMarker
				.findRecentChat("security", activity.targetUserId, RecentChatFragment.getCachedMessages()) == null && ImHelper.checkImConnection(true)) {
			ImProvider.getInstance().inviteSecurityChat(activity.targetUserId);
			Log.d("wwwww", "send invite msg");
		} 
		
			// After the first load, only rows with an oid above lastOid are fetched, so each
			// reload adds just new messages.
			String chatId = MessageUtils.buildChatId(activity.selfUserId, activity.targetUserId);
			if(activity.lastOid > 0){
				messages = activity.dbManager.queryMessagesAfter(chatId, activity.lastOid);
			}
			else{
				messages = activity.dbManager.queryMessages(chatId);
			}
			if (messages != null && messages.size() > 0) 
			{
				// The introduction panel is hidden as soon as any message exists.
				if (activity.privateInviteTextView.getVisibility() == View.VISIBLE) {
					activity.privateIntroduceLayout.setVisibility(View.GONE);
					activity.privateInviteTextView.setVisibility(View.GONE);
					activity.privateInfoTextView.setVisibility(View.GONE);
				}
				ReceivedMessageBodyBean rm = null;
				for (MessageVO msg : messages) {
					Log.d("SecurityChatActivity", " Receive: " + msg);
					try{
						rm = activity.gson.fromJson(msg.getBody(),ReceivedMessageBodyBean.class);
						long currentTime = new Date().getTime();
						// An unread row starts its lifetime now. Date becomes now, endDate becomes
						// now + ttl, and it is marked read; with a ttl of 30000 it disappears 30 s
						// after first display. Read rows sent by this user are skipped without
						// advancing lastOid.
						if(msg.getReadState() == 0){
							msg.setDate(currentTime);
							msg.setEndDate(currentTime + msg.getTtl());
							msg.setReadState(1);
						} else if(MessageUtils.isSentByMe(rm) && 1 == msg.getReadState()) {
							continue;
						}
						
						activity.mAdapter.addMessage(rm);
						activity.messageEndDates.put(msg.getMid(), msg.getEndDate());
						activity.lastOid = msg.getOid();
						
						ReceivedMessageFileBean fbean = rm.getMessage().getFmfb();
						// Text messages (no file id) and images get a timed removal here; other
						// file messages, such as voice, are removed through code 17 after
						// playback.
						if(TextUtils.isEmpty(fbean.getId()) || "image".equals(fbean.getFrom())){
							Message localMessage = new Message();
							localMessage.what = 10;
							localMessage.obj = rm;
							// The delay is the remaining lifetime, so a message whose end date has
							// passed is removed almost at once.
							activity.handler.sendMessageDelayed(localMessage, activity.calcRemainingTime(msg));
						}
					}catch (Exception e) {
						Log.e("SecurityChatActivity", "对象转换出现异常",e);
					}
				}
				// Scrolls to the newest row once per batch; the database then receives the updated
				// read states and dates.
				activity.mListView.setSelection(activity.mListView.getCount()-1);
				//更新消息状态已读
				activity.dbManager.updateMessages(messages);
			}
		}
	}

	/**
	 * Reuses one dialog instance, resetting its text and confirm action each time, and shows it
	 * only if it is not already visible.
	 */
	protected void showTipDialog2(String v) {
		if (dialog == null) {
			dialog = new TipDialog(getActivity());
		}
		dialog.setContent(v);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

}
