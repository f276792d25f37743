/*
 * Runs a one-to-one chat screen for the target in the "userId" extra, always with message type
 * "user". initData reads stored messages and, when fewer than 20 come back and the socket is
 * connected, asks the history topic for older rows. Each path ends in a message to mHandler, whose
 * codes 0, 2, 3 and 10 replace, prepend, append, or clear and reload the list. Pull-down paging
 * reads database pages until localHistoryExhausted is set, then continues remotely from
 * historyCursor. Outgoing messages enter the adapter before MessageBuilder sends them, and UI
 * events for acks, failures, friendship and cleared logs update the list.
 */
package com.neusoft.snap.activities.im;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.MoreMenuPopup;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.FileUtils2;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.onlinedisk.FileListCallback;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.adapters.PhotoPickerAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ImageSelectDialog;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.ChatAudioPlayer;
import com.neusoft.snap.views.ptr.PtrContentChecker;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler2;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own input controls, and as both emoji fragment callbacks,
 * which insert into or delete from inputEditText.
 */
public class ChatActivity extends BaseChatActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Filled from the "userId" extra in onCreate. It scopes every query, topic name, event filter
     * and outgoing message on this screen, so changing it after onCreate would leave subscriptions
     * and the loaded list tied to the old target.
     */
    public String targetId = "";
    private String targetName = "";
    /**
     * Static, so one value is shared by every chat screen in the process. Only the typed commands
     * "//showgifon" and "//showgifoff" in onClick change it.
     */
    public static boolean showGifEnabled;
    private ConfirmDialog securityChatDialog;
    private MoreMenuPopup moreMenu;

    /**
     * Set by the clear-log event and read once by the next fetchLatestHistory call, which resets
     * it to false and returns without subscribing.
     */
    private boolean skipHistoryLoad;    // 是否跳过下一次最新历史记录的请求

    /**
     * Total size in bytes of the currently selected local pictures. It is reset to 0 and summed
     * again from picturePaths on every selection change.
     */
    public long localPicturesSize;
    /**
     * Holds the position key of the last entry copied into picturePaths during the most recent
     * selection change, in HashMap iteration order.
     */
    public int lastPicturePosition;

    /**
     * Holds the not_friend string after String.format inserts targetName; initInputViews shows it
     * in waitUserComment.
     */
    private String notFriendTip = "";

    /**
     * Builds the drop-down menu on first use and caches it, so the item list is fixed by the
     * settings at that moment. Items are added in order: shared files (only when the pan is
     * enabled), images, chat details, report. init is called after the last addItem.
     */
    MoreMenuPopup getMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new MoreMenuPopup(getActivity());
            // Checked only while the menu is first built. A later change to isEnablePan does not
            // add or remove this item until the activity is recreated.
            if(UserProfileManager.getInstance().isEnablePan()){
                moreMenu.addItem(R.string.chat_file, R.drawable.micon_file, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the shared-file list at the root, path id "0", for this pair of
                        // users, with message type "user" and the share_file string as the folder
                        // title.
                        Intent intent = new Intent(getActivity(), GroupFileActivity.class);
                        intent.putExtra(PanHelper.TARGET_USER_ID, targetId);
                        intent.putExtra(PanHelper.PERSONAL_ID, UserProfileManager.getInstance().getCurrentUser().getUserId());
                        intent.putExtra(PanHelper.MESSAGE_TYPE, "user");
                        intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                        intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.share_file));
                        startActivity(intent);
                    }
                });
            }
            moreMenu.addItem(R.string.chat_image, R.drawable.micon_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses plain string keys here, while the file item above uses the PanHelper
                    // constants.
                    Intent intent = new Intent(getActivity(), GroupImageActivity.class);
                    intent.putExtra("targetUserId", targetId);
                    intent.putExtra("personalId", UserProfileManager.getInstance().getCurrentUser().getUserId());
                    intent.putExtra("type", "user");
                    startActivity(intent);
                }
            });
            moreMenu.addItem(R.string.chat_mgr, R.drawable.micon_group_mgr, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isSensorRegistered is passed as the "isFriend" extra; it holds the friend
                    // state that ContactUtils.isFriendById and the friend events maintain.
                    Intent intent = new Intent(getActivity(), ChatDetailInfoActivity.class);
                    intent.putExtra("targetUserId", targetId);
                    intent.putExtra("targetUserName", targetName);
                    intent.putExtra("isFriend", isSensorRegistered);
                    startActivity(intent);
                }
            });
            moreMenu.addItem(R.string.chat_report, R.drawable.micon_group_report, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    startActivity(intent);
                }
            });
            moreMenu.init();
        }

        return moreMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        // Both extras are read as strings; the target id is compared and used in topic names
        // throughout, and the name becomes the title and part of outgoing messages.
        targetId = getIntent().getStringExtra("userId");
        targetName = getIntent().getStringExtra("name");
        // lastClickTime is the time of the message picked in a search. initData uses it as the
        // start of the query when fromSearch is true.
        fromSearch = getIntent().getBooleanExtra("searchFlag", false); // 标记是否通过跳转记录进入
        lastClickTime = getIntent().getLongExtra("time", 0);
        // Stored friend state decides, in friend-only mode, whether the input bar or the
        // not-friend notice is shown.
        isSensorRegistered = ContactUtils.isFriendById(targetId);
        newMsgCtr = getIntent().getIntExtra("newMsgCtr", 0);

        // The adapter works on pendingMessages. Later code reads its list through
        // chatAdapter.getMessages() and changes it directly.
        chatAdapter = new ChatAdapter(this, pendingMessages, targetId, "user");

        imManager = ImProvider.getInstance();
        // Registers the start-of-chat listener; eventOnSocketConnSuccess registers it again after
        // each reconnect.
        imManager.addTopicListener(chatStartListener);
        dbManager = SnapDBManager.getInstance(SnapApplication.getInstance());
        gson = new Gson();

        initView();
        // initData ends by posting a handler message, so the list is filled later on the main
        // thread, after onCreate returns.
        initData();

        // Restores an unsent draft. onStop saves the current text through MessageBuilder.saveDraft
        // so it can come back through this extra.
        inputEditText.setText(getIntent().getStringExtra("DRAFT"));

        // Marks the conversation read on entry; leaveChat marks it again on exit, so messages
        // received meanwhile are also covered.
        ChatReadMarker.markRead(targetId, "user");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The recorder is created in initInputViews, so the null check covers a pause that arrives
        // before the views exist.
        if (audioRecorderButton != null) {
            audioRecorderButton.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        leaveChat();
    }

    /**
     * 离开当前聊天
     */
    protected void leaveChat() {
        // Stops any voice clip still playing. The player state is static and would otherwise
        // continue after this screen closes.
        if (ChatAudioPlayer.isPlaying) {
            ChatAudioPlayer.activePlayer.stopVoice();
        }

        ChatReadMarker.markRead(targetId, "user");
        finish();
    }

    /**
     * 接收到websocket建立连接成功事件之后重新订阅会话
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void eventOnSocketConnSuccess(UIEvent uiEvent) {
        // Subscriptions do not survive a dropped connection, so the start listener is added again
        // once the websocket reconnects.
        imManager.addTopicListener(chatStartListener);
    }

    /**
     * 下拉加载历史记录
     */
    private void loadPreviousMessages() {
        // Reads the stored page older than lastMessageTime, which code 0 and code 2 set to the
        // oldest loaded message.
        String chatId = MessageUtils.buildChatId(currentUserId, targetId);
        List<MessageVO> vos = dbManager.queryMessages(chatId, getMessageType(), lastMessageTime);
        // 如果本地查询结果数量小于20，则说明已经查询了全部本地数据，接下来要通过websocket查询
        // 如果本地查询结果等于或大于20，则无需通过websocket查询数据
        if (vos.size() < 20) {
            // From here on, localHistoryExhausted makes every pull-down call fetchRemoteHistory
            // instead of reading the database.
            localHistoryExhausted = true;
            // After sorting, element 0 is the oldest stored row, and its time becomes the server
            // cursor. Example: rows at 100, 250 and 400 give historyCursor "100", so the server is
            // asked for messages before the oldest local one.
            final List<ReceivedMessageBodyBean> dbMsgs = parseMessages(vos);
            Collections.sort(dbMsgs);
            if (dbMsgs.size() > 0) {
                historyCursor = String.valueOf(dbMsgs.get(0).getTime());
            }

            // Offline, the short local page is delivered through code 2 and the server is skipped.
            // The next pull-down still goes to fetchRemoteHistory, because the exhausted flag is
            // already set.
            if (!ImHelper.isImConnected()) {
                msgList = parseMessages(vos);
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
                return;
            }

            // The params map is final because the listener rebuilds the topic string from it, both
            // to register and to match replies.
            final Map<String, String> params = new HashMap<String, String>();
            params.put("id", targetId);
            params.put("cursor", historyCursor);
            imManager.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params, new ImTopicListener() {
                @Override
                public String getTopic() {
                    return StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onTopicMessage(ReceivedMessageBean bean) {
                    // A reply is accepted only when its destination matches the topic built from
                    // this id and cursor, so replies to other history requests are ignored.
                    if (bean.getDestination().equals(StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                        try {
                            ReceivedMessageBodyBean recvMsg = bean.getData();

                            // Server rows are sorted, tagged "user" and stored locally before the
                            // local rows are appended behind them. Code 2 then sorts the combined
                            // list again before taking the oldest row as the new cursor.
                            msgList = historyRows(recvMsg);
                            Collections.sort(msgList);
                            for (ReceivedMessageBodyBean msg : msgList) {
                                msg.setType("user");
                                MessageBuilder.getInstance().saveMessage(msg, "user", false);
                            }
                            msgList.addAll(dbMsgs);

                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessage(message);
                            // Each history request is unsubscribed after its first matching reply,
                            // so the listener handles one reply per pull.
                            imManager.unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTopicError(String errorMessage) {
                }
            });
        } else if (vos.size() == 20) {
            msgList = parseMessages(vos);
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The rows of a history reply; a reply without rows gives an empty list.
     */
    private static List<ReceivedMessageBodyBean> historyRows(ReceivedMessageBodyBean recvMsg) {
        // A missing body or row list becomes an empty list, so the sort, save loop and handler
        // that follow still run and the refresh header can close.
        return recvMsg != null && recvMsg.getDatas() != null ? recvMsg.getDatas() : new ArrayList<ReceivedMessageBodyBean>();
    }

    /**
     * 通过websocket获取历史记录
     */
    private void fetchRemoteHistory() {
        // Unlike loadPreviousMessages, no local rows are merged here; only server rows are saved
        // and passed to code 2. An empty reply leaves historyCursor unchanged, so the next pull
        // repeats the same cursor.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", targetId);
        params.put("cursor", historyCursor);
        imManager.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params, new ImTopicListener() {
            @Override
            public String getTopic() {
                return StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
            }

            @Override
            public void onTopicMessage(ReceivedMessageBean bean) {
                if (bean.getDestination().equals(StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                    try {
                        ReceivedMessageBodyBean recvMsg = bean.getData();
                        msgList = historyRows(recvMsg);
                        Collections.sort(msgList);
                        for (ReceivedMessageBodyBean msg : msgList) {
                            msg.setType("user");
                            MessageBuilder.getInstance().saveMessage(msg, "user", false);
                        }

                        Message message = new Message();
                        message.what = 2;
                        mHandler.sendMessage(message);
                        imManager.unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTopicError(String errorMessage) {
            }
        });
    }

    private void initData() {
        // The chat id combines the current user and the target, so the same pair always maps to
        // the same stored conversation.
        String chatId = MessageUtils.buildChatId(currentUserId, targetId);
        final List<ReceivedMessageBodyBean> dbMsgs = new ArrayList<ReceivedMessageBodyBean>();
        List<MessageVO> vos;
        if (fromSearch) {
            // From a search, the query starts at the chosen message's time instead of paging back
            // from lastMessageTime.
            vos = dbManager.queryMessagesFromTime(chatId, getMessageType(), lastClickTime);
        } else {
            vos = dbManager.queryMessages(chatId, getMessageType(), lastMessageTime);
        }
        if (vos.size() < 20) {
            // A short search result is shown as it is; neither the exhausted flag nor the server
            // request is touched on this path.
            if (fromSearch) {
                msgList = parseMessages(vos);
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
                return;
            }

            // With fewer than 20 stored rows, local history is treated as used up, so the first
            // pull-down will go to the server.
            localHistoryExhausted = true;
            dbMsgs.addAll(parseMessages(vos));
            Collections.sort(dbMsgs);
            if (dbMsgs.size() > 0) {
                // With no stored rows the cursor is "now", asking for the newest server messages.
                // Example: an empty conversation requests id=target, cursor=now.
                historyCursor = String.valueOf(dbMsgs.get(0).getTime());
            } else {
                historyCursor = "now";
            }

            if (!ImHelper.isImConnected()) {
                // An existing list is cleared and refilled in place rather than reassigned, so the
                // field keeps its current list object.
                if (msgList == null) {
                    msgList = new ArrayList<ReceivedMessageBodyBean>();
                }
                msgList.clear();
                msgList.addAll(dbMsgs);
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
                return;
            }

            final Map<String, String> params = new HashMap<String, String>();
            params.put("id", targetId);
            params.put("cursor", historyCursor);
            imManager.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params, new ImTopicListener() {
                @Override
                public String getTopic() {
                    return StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onTopicMessage(ReceivedMessageBean bean) {
                    if (bean.getDestination().equals(StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                        try {
                            ReceivedMessageBodyBean recvMsg = bean.getData();

                            // Server rows come first, then the local rows are added after them.
                            // Code 0 replaces the adapter contents with this list and sorts it.
                            msgList = historyRows(recvMsg);
                            Collections.sort(msgList);
                            for (ReceivedMessageBodyBean msg : msgList) {
                                msg.setType("user");
                                MessageBuilder.getInstance().saveMessage(msg, "user", false);
                            }
                            msgList.addAll(dbMsgs);
                            // Unsubscribed before code 0 runs: its fetchLatestHistory may subscribe
                            // this same destination, and a later unsubscribe would drop that listener.
                            imManager.unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);

                            Message message = new Message();
                            message.what = 0;
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTopicError(String errorMessage) {
                }
            });

        } else {
            // A full local page, or more, is shown without asking the server; older pages come
            // from later pull-downs.
            msgList = parseMessages(vos);
            Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
        }
    }

    private void fetchLatestHistory() {
        // The skip flag lasts for one call only. After a clear-log event, the reload's code 0
        // resets it here and no latest-history request is made.
        if (skipHistoryLoad) {
            skipHistoryLoad = false;
            return;
        }

        // Always asks for the newest messages with cursor "now", whatever historyCursor holds.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", targetId);
        params.put("cursor", "now");
        imManager.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params, new ImTopicListener() {
            @Override
            public String getTopic() {
                return StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
            }

            @Override
            public void onTopicMessage(ReceivedMessageBean bean) {
                if (bean.getDestination().equals(StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                    try {
                        ReceivedMessageBodyBean rst = bean.getData();
                        // The reply's rows replace msgList, which buildRecentChat later reads for
                        // the draft's preview text.
                        msgList = rst.getDatas();
                        // When the server has no messages for this pair, one request with the
                        // target as "recipient" goes to the assistant help URL.
                        if (msgList == null || msgList.isEmpty()) {
                            final RequestParams body = new RequestParams();
                            body.put("recipient", targetId);
                            // Posting through mHandler runs the HTTP request on the main thread,
                            // not on the socket callback thread. (A view's post from this thread is
                            // lost when the reply comes while the screen is still being attached.)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getAssistantHelpUrl(),
                                            body, new JsonResponseHandler());
                                }
                            });
                        }
                        // Unsubscribed after the first matching reply whether or not rows came
                        // back.
                        imManager.unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTopicError(String errorMessage) {
            }
        });
    }

    private void initView() {
        // The left title area leaves the chat through leaveChat, and the right one drops the
        // cached menu down below it with a 10-pixel vertical offset.
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(targetName);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveChat();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMoreMenu().showAsDropDown(view, 0, 10);
            }
        });
        // initTitle is called after the title text and both click listeners are set.
        initTitle();

        mListView = (ListView) findViewById(R.id.mListView);
        // Over-scroll effects are turned off on the list; pull-down is handled by the surrounding
        // refresh layout.
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setAdapter(chatAdapter);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        // Pull resistance is 1.7, the refresh threshold is 1.2 times the header height, and the
        // header closes in 200 ms (300 ms for the header itself).
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(300);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Two separate PtrHeaderView instances are made: one is shown as the header, and the other
        // is registered as the UI handler.
        refreshLayout.setHeaderView(new PtrHeaderView(this));
        refreshLayout.addPtrUIHandler(new PtrHeaderView(this));
        refreshLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reads older local pages until the local store runs out
                // (localHistoryExhausted), then asks the server.
                if (localHistoryExhausted) {
                    fetchRemoteHistory();
                } else {
                    loadPreviousMessages();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates the can-refresh check to PtrContentChecker for the layout, content and
                // header.
                return PtrContentChecker.canDoRefresh(frame, content, header);
            }
        });
        // Input views must be set up before the touch listener, which hides inputBarLayout and
        // moreActionsLayout.
        initInputViews();
        initTouchListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent for the same target is passed to the superclass. For a different target,
        // this screen finishes and a new one starts with the intent, so each screen keeps a single
        // targetId.
        String id = intent.getStringExtra("userId");
        if (targetId.equals(id)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    private void showLocalPicturePicker() {
        // Picked paths fill a horizontal strip with a PhotoPickerAdapter. Each selection change
        // rebuilds picturePaths and the byte total, then switches between the send-type row and
        // the picture-send row.
        new ImageSelectDialog(this).show(new ImageSelectDialog.Callback() {
            @Override
            public void onPicturesSelected(ArrayList<String> result) {
                sendTypeLayout.setVisibility(View.VISIBLE);
                picSendLayout.setVisibility(View.GONE);
                photoPickerAdapter = new PhotoPickerAdapter(ChatActivity.this, result);
                chatRecyclerView.setAdapter(photoPickerAdapter);
                photoPickerAdapter.setOnSelectionChangedListener(new PhotoPickerAdapter.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(HashMap<Integer, String> selectPictures) {
                        // picturePaths is cleared and refilled from the full selection map, so
                        // deselected pictures drop out; the containsKey check stops a position
                        // from being overwritten within one pass.
                        Iterator iter = selectPictures.entrySet().iterator();
                        picturePaths.clear();
                        localPicturesSize = 0;
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            int postion = (int) entry.getKey();
                            String localPath = entry.getValue().toString();
                            if (!picturePaths.containsKey(postion)) {
                                picturePaths.put(postion, localPath);
                                lastPicturePosition = postion;
                            }
                        }
                        // Both labels show the selection count. The original-size label also shows
                        // the summed file size. Example: three files of 200, 300 and 500 bytes
                        // give localPicturesSize 1000, passed to formatBytesShort.
                        if (selectPictures.size() != 0) {
                            sendTypeLayout.setVisibility(View.GONE);
                            picSendLayout.setVisibility(View.VISIBLE);
                            String localPicTi = String.format(getResources().getString(R.string.local_pic_send), "" + selectPictures.size());
                            sendCompressedTextView.setText(localPicTi);
                            String localPicTwo = String.format(getResources().getString(R.string.local_pic_send_two), "" + selectPictures.size());
                            for (Map.Entry<Integer, String> map : picturePaths.entrySet()) {
                                File file = new File(picturePaths.get(map.getKey()));
                                // File.length gives 0 for a missing path, so an unreadable file
                                // adds nothing to the total.
                                localPicturesSize += file.length();
                            }
                            sendOriginalTextView.setText(localPicTwo + String.format(getString(R.string.chat_all), CommonUtils.formatBytesShort(localPicturesSize)));
                        } else {
                            sendTypeLayout.setVisibility(View.VISIBLE);
                            picSendLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private void initSendTypeViews() {
        // Fields are bound by id: noticeTextView is tv_picture, nameTextView tv_camera,
        // locationTextView tv_location, tipTextView tv_card, countTextView tv_video. onClick
        // dispatches by id, not by field.
        noticeTextView = (TextView) findViewById(R.id.tv_picture);
        nameTextView = (TextView) findViewById(R.id.tv_camera);
        locationTextView = (TextView) findViewById(R.id.tv_location);
        tipTextView = (TextView) findViewById(R.id.tv_card);
        countTextView = (TextView) findViewById(R.id.tv_video);
        panTextView = (TextView) findViewById(R.id.tv_pan);
        secretChatTextView = (TextView) findViewById(R.id.tv_sec_chat);

        // The secure-chat entry is hidden when the target is the current user's own id.
        if (TextUtils.equals(targetId, UserProfileManager.getInstance().getUserId2())) {
            secretChatTextView.setVisibility(View.GONE);
        } else {
            secretChatTextView.setVisibility(View.VISIBLE);
        }

        //根据用户权限显示网盘入口
        if (UserProfileManager.getInstance().isEnablePan()) {
            panTextView.setVisibility(View.VISIBLE);
        } else {
            panTextView.setVisibility(View.GONE);
        }

        noticeTextView.setOnClickListener(this);
        locationTextView.setOnClickListener(this);
        tipTextView.setOnClickListener(this);
        countTextView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        panTextView.setOnClickListener(this);
        secretChatTextView.setOnClickListener(this);

        sendCompressedTextView = (TextView) findViewById(R.id.chat_add_pic_send);
        sendOriginalTextView = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
        cancelTextView = (TextView) findViewById(R.id.chat_add_pic_cancle);
        sendTypeLayout = (LinearLayout) findViewById(R.id.layout_send_type);
        picSendLayout = (LinearLayout) findViewById(R.id.layout_send_pic);
        chatRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);

        // The picture strip scrolls horizontally.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chatRecyclerView.setLayoutManager(manager);

        // This button sends the selection compressed. sendOriginalTextView below sends the same
        // paths uncompressed.
        sendCompressedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPicturesCompressed(picturePaths);
                inputBarLayout.setVisibility(View.GONE);
            }
        });
        sendOriginalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPictures(picturePaths);
                inputBarLayout.setVisibility(View.GONE);
            }
        });
        // Cancel only hides the panel; picturePaths and the strip keep their last selection.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBarLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化表情布局
     */
    private void initEmojiFragment() {
        // Replaces the emojicons container with a new EmojiconsFragment each time it is called;
        // the transaction is committed asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
    }

    private void initInputViews() {
        // Only the wait notice and the secure chat bar depend on friendship; the other input views
        // are bound below whatever the mode.
        waitUserComment = (TextView) findViewById(R.id.wait_user_comment);
        waitUserLayout = (LinearLayout) findViewById(R.id.wait_user_container);
        securityChatBarLayout = (LinearLayout) findViewById(R.id.security_chat_bar_container);
        notFriendTip = getResources().getString(R.string.not_friend);
        notFriendTip = String.format(notFriendTip, targetName);
        waitUserComment.setText(notFriendTip);

        // In friend-only mode a non-friend sees the wait notice instead of the input bar. The
        // friend accept and delete events switch the two later.
        if (UserProfileManager.getInstance().isFriendChatOnly()) {
            if (isSensorRegistered) {
                waitUserLayout.setVisibility(View.GONE);
                securityChatBarLayout.setVisibility(View.VISIBLE);
            } else {
                waitUserLayout.setVisibility(View.VISIBLE);
                securityChatBarLayout.setVisibility(View.GONE);
            }
        } else {
            waitUserLayout.setVisibility(View.GONE);
            securityChatBarLayout.setVisibility(View.VISIBLE);
        }

        // Note the ids: voiceSwitchButton is btn_chat_keyboard and keyboardSwitchButton is
        // btn_chat_voice; onClick dispatches by these ids.
        emojiButton = (Button) findViewById(R.id.btn_chat_emo);
        emojiButton.setOnClickListener(this);

        moreButton = (Button) findViewById(R.id.btn_chat_add);
        moreButton.setOnClickListener(this);

        voiceSwitchButton = (Button) findViewById(R.id.btn_chat_keyboard);
        voiceSwitchButton.setOnClickListener(this);

        keyboardSwitchButton = (Button) findViewById(R.id.btn_chat_voice);
        keyboardSwitchButton.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(this);
        inputBarLayout = (LinearLayout) findViewById(R.id.layout_more);
        moreActionsLayout = (LinearLayout) findViewById(R.id.layout_add);
        // initSendTypeViews and initEmojiFragment come after these layouts are bound, since the
        // send-type handlers hide inputBarLayout.
        bottomBarLayout = (LinearLayout) findViewById(R.id.layout_emo);
        initSendTypeViews();
        initEmojiFragment();

        audioRecorderButton = (AudioRecorderButton) findViewById(R.id.btn_speak);
        // Flag 1 is passed to the recorder as given here.
        audioRecorderButton.setFlag(1);
        audioRecorderButton.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinishListener() {
            @Override
            public void onAudioFinish(double seconds, String filePath) {
                // A finished recording becomes a voice message with its length in seconds. It is
                // shown and scrolled to before sending, so it appears even while the send is
                // pending.
                ReceivedMessageBodyBean message = MessageBuilder.getInstance().buildVoiceMessage(
                        targetId, targetName, getMessageType(), filePath, seconds);
                chatAdapter.addOrUpdateMessage(message);
                mListView.setSelection(mListView.getCount() - 1);
                MessageBuilder.getInstance().send(message);
            }
        });

        inputEditText = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        inputEditText.setOnClickListener(this);
        // Non-empty text shows the send button and hides the add button; clearing the text swaps
        // them back.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initTouchListener() {
        // Any touch on the list hides the keyboard and both bottom panels.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                inputBarLayout.setVisibility(View.GONE);
                moreActionsLayout.setVisibility(View.GONE);
                // Returning false leaves the event to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the input field, the emoji, add, voice, keyboard and send
        // buttons, and the seven send-type entries.
        int id = view.getId();
        if (id == R.id.edit_user_comment) {
            // Scrolls to the newest message after 100 ms, then closes any open bottom panel so the
            // keyboard can take its place.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }, 100);
            if (inputBarLayout.getVisibility() == View.VISIBLE) {
                moreActionsLayout.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.GONE);
            }
            moreActionsLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_chat_emo) {
            // With the panel closed, it opens in emoji mode. With the add actions showing, it
            // switches to emoji. With emoji already showing, it closes.
            if (inputBarLayout.getVisibility() == View.GONE) {
                switchToTextInput(true);
                moreActionsLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                inputBarLayout.setVisibility(View.VISIBLE);
            } else {
                if (moreActionsLayout.getVisibility() == View.VISIBLE) {
                    moreActionsLayout.setVisibility(View.GONE);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                } else {
                    inputBarLayout.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.btn_chat_add) {
            // Opens the picture picker dialog, then after 50 ms shows the add-actions panel with
            // the emoji bar hidden.
            hideKeyboard();
            showLocalPicturePicker();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputBarLayout.setVisibility(View.VISIBLE);
                    moreActionsLayout.setVisibility(View.VISIBLE);
                    bottomBarLayout.setVisibility(View.GONE);
                }
            }, 50);
        } else if (id == R.id.btn_chat_voice) {
            // Voice input needs the RECORD_AUDIO permission; without it only a toast is shown and
            // the input stays in text mode.
            if (PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                hideKeyboard();
                inputEditText.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.GONE);
                keyboardSwitchButton.setVisibility(View.GONE);
                voiceSwitchButton.setVisibility(View.VISIBLE);
                audioRecorderButton.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showToastOnUiThread(this, getString(R.string.need_record_permission));
            }
        } else if (id == R.id.btn_chat_keyboard) {
            // Switching back to text passes false, so switchToTextInput tries to show the
            // keyboard.
            switchToTextInput(false);
        } else if (id == R.id.btn_chat_send) {
            String msg = inputEditText.getText().toString();
            // Empty text is rejected with a toast and the field is left as it is.
            if (msg.equals("")) {
                Toast.makeText(this, R.string.sendcontentconnotbenull, Toast.LENGTH_SHORT).show();
                return;
            }
            // The commands are matched case-insensitively, for example "//ShowGifOn". They are not
            // sent; the adapter is rebuilt over the same pendingMessages and attached again, then
            // the field is cleared.
            if (TextUtils.equals(msg.toLowerCase(), "//showgifon")) {
                showGifEnabled = true;
                chatAdapter = new ChatAdapter(this, pendingMessages, targetId, "user");
                mListView.setAdapter(chatAdapter);
                mListView.setSelection(mListView.getCount() - 1);
            } else if (TextUtils.equals(msg.toLowerCase(), "//showgifoff")) {
                showGifEnabled = false;
                chatAdapter = new ChatAdapter(this, pendingMessages, targetId, "user");
                mListView.setAdapter(chatAdapter);
                mListView.setSelection(mListView.getCount() - 1);
            } else {
                // Text longer than Constant.sTimeout characters is refused with a dialog; the
                // early return keeps the text in the field.
                if (msg.length() > Constant.sTimeout) {
                    showContentDialog(getString(R.string.tip_msg_max_length));
                    return;
                }
                ReceivedMessageBodyBean message;
                // Text that AppUtils accepts as a URL is sent as a URL message, and anything else
                // as a text message.
                if (AppUtils.isValidUrl(msg)) {
                    message = MessageBuilder.getInstance().buildUrlMessage(targetId, targetName, getMessageType(), msg);
                } else {
                    message = MessageBuilder.getInstance().buildTextMessage(targetId, targetName, getMessageType(), msg);
                }
                // The message is added to the adapter before sending so it shows immediately; the
                // server ack later replaces it through eventOnReceivedSendMsgAck.
                chatAdapter.addOrUpdateMessage(message);
                mListView.setSelection(mListView.getCount() - 1);
                MessageBuilder.getInstance().send(message);
            }
            inputEditText.setText("");
        } else if (id == R.id.tv_camera) {
            takePhoto();
        } else if (id == R.id.tv_picture) {
            openImageSelector();
        } else if (id == R.id.tv_location) {
            openLocationSelect();
        } else if (id == R.id.tv_card) {
            shareContactCard();
        } else if (id == R.id.tv_video) {
            startSmallVideoRecord();
        } else if (id == R.id.tv_pan) {
            Intent intent = new Intent();
            intent.setClass(this, OnlineDiskActivity.class);
            // Opens the online disk in send mode at the root; the chosen files come back through
            // the PanHelper callback, not onActivityResult.
            intent.putExtra(PanHelper.PAN_SEND_MODE, true);
            intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
            intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.my_online_disk));
            PanHelper.setCallback(new FileListCallback() {
                @Override
                public void deliverResults(List<FileVO> fileVOs, List<Activity> activities) {
                    for (FileVO vo : fileVOs) {
                        // Each chosen file's path is set to "0" before building its file message;
                        // one message is built and sent per file.
                        vo.setPath("0");
                        ReceivedMessageBodyBean message = MessageBuilder.getInstance().buildFileMessage(
                                targetId, targetName, getMessageType(), vo);
                        chatAdapter.addOrUpdateMessage(message);
                        mListView.setSelection(mListView.getCount() - 1);
                        MessageBuilder.getInstance().send(message);
                        inputBarLayout.setVisibility(View.GONE);
                    }

                    // After all messages are sent, the disk screens opened for the choice are
                    // finished.
                    PanHelper.finishActivities(activities);
                }
            });
            startActivity(intent);
        } else if (id == R.id.tv_sec_chat) {
            getSecurityChatDialog().show();
        }
    }

    public ConfirmDialog getSecurityChatDialog() {
        // Built once and cached. On confirm it opens SecurityChatActivity for the same target with
        // "from" 4 and tag "private", then finishes this screen so the two do not stay stacked.
        if (securityChatDialog == null) {
            securityChatDialog = new ConfirmDialog(getActivity());
            securityChatDialog.setTitle(R.string.security_chat_tip_title);
            securityChatDialog.setMessage(R.string.security_chat_tip_content);
            securityChatDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(getActivity(), SecurityChatActivity.class);
                    it.putExtra("userId", getTargetId());
                    it.putExtra("name", getTargetName());
                    it.putExtra("from", 4);
                    it.putExtra("tag", "private");
                    startActivity(it);
                    finish();
                }
            });
        }

        return securityChatDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes: 1 camera, 2 single gallery image, 3 file, 4 location, 6 video,
        // REQUEST_IMAGE compressed picture list. RESULT_ORIGINAL carries a list sent uncompressed.
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK results build messages. Each sending case adds the message to the
            // adapter and scrolls before MessageBuilder sends it.
            switch (requestCode) {
                case 1:
                    // The camera stores its photo at the path kept in AppPreferences, so no intent
                    // data is read here.
                    sendCompressedPictureMessage(AppPreferences.getInstance().getCameraPicPath());
                    break;
                case 2:
                    if (intent != null) {
                        // A gallery URI that cannot be turned into a file path shows chat_no_pic
                        // and stops without sending.
                        String filePath = FileUtils2.getPathFromUri(intent.getData());
                        if (StringUtils2.isEmpty(filePath)) {
                            Toast.makeText(this, R.string.chat_no_pic, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendCompressedPictureMessage(filePath);
                    }
                    break;
                case 3:
                    // The file fields come from string extras; totalSize is passed as a string to
                    // setSizeInBytes.
                    String fileId = intent.getStringExtra("fileId");
                    String fileuId = intent.getStringExtra("fileuId");
                    String fileName = intent.getStringExtra("fileName");
                    String fileSize = intent.getStringExtra("totalSize");
                    String pathId = intent.getStringExtra("pathId");
                    String ext = intent.getStringExtra("ext");

                    FileVO fileVO = new FileVO();
                    fileVO.setId(fileId);
                    fileVO.setUid(fileuId);
                    fileVO.setName(fileName);
                    fileVO.setSizeInBytes(fileSize);
                    fileVO.setType(ext);
                    fileVO.setPath(pathId);

                    ReceivedMessageBodyBean message = MessageBuilder.getInstance().buildFileMessage(targetId, targetName, getMessageType(), fileVO);
                    chatAdapter.addOrUpdateMessage(message);
                    mListView.setSelection(mListView.getCount() - 1);
                    MessageBuilder.getInstance().send(message);
                    inputBarLayout.setVisibility(View.GONE);

                    break;
                case 4:
                    if (intent != null) {
                        double latitude = intent.getDoubleExtra("latitude", 0);
                        double longitude = intent.getDoubleExtra("longitude", 0);
                        String address = intent.getStringExtra("address");
                        String locationName = intent.getStringExtra("name");
                        // A location without a name shows unable_to_get_loaction and sends
                        // nothing; latitude and longitude default to 0 when absent.
                        if (locationName == null || locationName.equals("")) {
                            ToastUtils.showToastResId(getActivity(), R.string.unable_to_get_loaction);
                            break;
                        }
                        message = MessageBuilder.getInstance().buildLocationMessage(
                                getTargetId(), getTargetName(), getMessageType(), latitude, longitude, address, locationName, "baidu");
                        chatAdapter.addOrUpdateMessage(message);
                        mListView.setSelection(mListView.getCount() - 1);
                        MessageBuilder.getInstance().send(message);
                        inputBarLayout.setVisibility(View.GONE);
                        break;
                    }
                    break;
                case 6:
                    if (intent != null) {
                        // Both the video and its screenshot are passed by the URI strings in the
                        // extras.
                        String videoUrl = intent.getStringExtra("video_uri");
                        String screenshotUrl = intent.getStringExtra("video_screenshot");
                        final ReceivedMessageBodyBean vMessage = MessageBuilder.getInstance().buildVideoMessage(
                                targetId, targetName, getMessageType(), videoUrl, screenshotUrl);
                        chatAdapter.addOrUpdateMessage(vMessage);
                        mListView.setSelection(mListView.getCount() - 1);
                        MessageBuilder.getInstance().send(vMessage);
                    }
                    break;
                case ImageSelectorActivity.REQUEST_IMAGE:
                    if (intent == null) {
                        return;
                    }
                    // Each chosen image is sent as its own compressed picture message, in list
                    // order.
                    ArrayList<String> list2 = (ArrayList<String>) intent.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);

                    if (list2 != null && list2.size() > 0) {
                        for (String s : list2) {
                            sendCompressedPictureMessage(s);
                        }
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled camera request shows the camera permission dialog; other cancellations
            // are ignored.
            if (requestCode == 1) {
                PermissionUtils.showCameraPermissionDialog(this);
            }
        } else if (resultCode == ImageSelectorActivity.RESULT_ORIGINAL) {
            // RESULT_ORIGINAL is handled for any request code; its images are sent uncompressed
            // through sendPictureMessage.
            ArrayList<String> list = (ArrayList<String>) intent.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);
            if (list != null && list.size() > 0) {
                for (String s : list) {
                    sendPictureMessage(s);
                }
            }
        }
    }

    /**
     * 切换文字输入模式
     *
     * @param hideKeyboard 是否将键盘和更多操作隐藏起来
     */
    private void switchToTextInput(boolean hideKeyboard) {
        // Shows the text field and the voice-switch button and hides the recorder, then either
        // hides the keyboard (emoji mode) or shows it.
        inputEditText.setVisibility(View.VISIBLE);
        voiceSwitchButton.setVisibility(View.GONE);
        keyboardSwitchButton.setVisibility(View.VISIBLE);
        audioRecorderButton.setVisibility(View.GONE);
        inputEditText.requestFocus();
        if (hideKeyboard) {
            hideKeyboard();
            // The add-actions panel is hidden after 50 ms, once hideKeyboard has been called.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moreActionsLayout.setVisibility(View.GONE);
                }
            }, 50);
        } else {
            showKeyboard();
        }
    }

    /**
     * Show the keyboard
     */
    public void showKeyboard() {
        // The keyboard is shown only while the window's soft input mode is SOFT_INPUT_STATE_HIDDEN
        // and some view has focus; otherwise nothing happens.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEditText, 0);
        }
    }

    /**
     * Hide the keyboard
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token; flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    @Override
    protected void onStop() {
        // The draft is saved before super.onStop, using the field's current text and a
        // RecentChatVO built for this target.
        MessageBuilder.getInstance().saveDraft(inputEditText.getText().toString(), buildRecentChat());
        super.onStop();
    }

    private RecentChatVO buildRecentChat() {
        RecentChatVO vo = new RecentChatVO();
        vo.setTargetId(getTargetId());
        vo.setTargetName(getTargetName());
        vo.setMsgType(getMessageType());
        vo.setAvatar(getAvatarUrl());
        // The preview is the text of the last element in msgList, which is the newest row after
        // the sorts in codes 0 and 2. With an empty list no message is set.
        if (msgList != null && !msgList.isEmpty()) {
            vo.setMessage(msgList.get(msgList.size() - 1).getMessage().getMsg());
        }
        return vo;
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        // The static chat target and type in ImHelper are reset to "" so that no open chat is
        // recorded for this target.
        ImHelper.chatTarget = "";
        ImHelper.chatType = "";
        List<String> subTopics = new ArrayList<String>();
        subTopics.add(targetId);
        // 添加结束会话的监听
        imManager.addTopicListener(chatEndListener);

        super.onDestroy();
    }

    /**
     * Registered in onCreate and after each reconnect. Its first matching reply unsubscribes the
     * start topic for this target.
     */
    private ImTopicListener chatStartListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetId;
        }

        @Override
        public void onTopicMessage(ReceivedMessageBean bean) {
            if (bean.getDestination().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetId)) {
                imManager.unsubscribe2(Constant.Topic.MOBILE_CHAT_START, targetId);
            }
        }

        @Override
        public void onTopicError(String errorMessage) {
        }
    };

    /**
     * Registered in onDestroy. It unsubscribes the end topic for this target when the matching
     * reply arrives.
     */
    private ImTopicListener chatEndListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + targetId;
        }

        @Override
        public void onTopicMessage(ReceivedMessageBean bean) {
            if (bean.getDestination().equals(Constant.Topic.MOBILE_CHAT_END.getTopicStr() + targetId)) {
                imManager.unsubscribe2(Constant.Topic.MOBILE_CHAT_END, targetId);
            }
        }

        @Override
        public void onTopicError(String errorMessage) {
        }
    };

    /**
     * On its topic, the reply body goes to mHandler as code 0 with the body in obj, and the unread
     * topic for this target is unsubscribed.
     */
    private ImTopicListener chatUnreadListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_UNREAD.getTopicStr() + targetId;
        }

        @Override
        public void onTopicMessage(ReceivedMessageBean bean) {
            if (bean.getDestination().equals(Constant.Topic.MOBILE_CHAT_UNREAD.getTopicStr() + targetId)) {
                try {
                    ReceivedMessageBodyBean rst = bean.getData();
                    Message message = new Message();
                    message.what = 0;
                    message.obj = rst;
                    mHandler.sendMessage(message);
                    imManager.unsubscribe2(Constant.Topic.MOBILE_CHAT_UNREAD, targetId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTopicError(String errorMessage) {
        }
    };

    private ImTopicListener chatHistoryListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            // The topic is rebuilt from id and cursor "now", so it matches the destination built
            // the same way in onTopicMessage.
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", targetId);
            params.put("cursor", "now");
            return StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
        }

        @Override
        public void onTopicMessage(ReceivedMessageBean bean) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("id", targetId);
            params.put("cursor", "now");
            if (bean.getDestination().equals(StringListUtils.buildTopicWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                try {
                    ReceivedMessageBodyBean recvMsg = bean.getData();
                    // Every row's voice state is set to 1 before the rows are added to the adapter
                    // and the list scrolls to the end.
                    for (ReceivedMessageBodyBean msgBean : recvMsg.getDatas()) {
                        msgBean.getMessage().getFmfb().setVoiceState(1);
                    }
                    List<ReceivedMessageBodyBean> msgs = recvMsg.getDatas();
                    chatAdapter.addMessages(msgs);
                    mListView.setSelection(mListView.getCount() - 1);
                    imManager.unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTopicError(String errorMessage) {
        }
    };

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks act on inputEditText through EmojiconsFragment's static helpers, so
        // the emoji panel always edits the chat input.
        EmojiconsFragment.backspace(inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputEditText, emojicon);
    }

    /**
     * 接受到新的消息
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent uiEvent) {
        String uId = (String) uiEvent.getData("targetUserId");
        String messageType = (String) uiEvent.getData("message_type");
        // Only messages for this target and message type are added; events for other chats are
        // ignored.
        if (TextUtils.equals(uId, getTargetId()) && TextUtils.equals(messageType, getMessageType())) {
            ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) uiEvent.getData("message");
            if (msg != null) {
                chatAdapter.addOrUpdateMessage(msg);
            }
        }
    }

    /**
     * 点击了消息中的某个命令链接
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.CommandClick)
    public void eventOnCommandClick(UIEvent uiEvent) {
        ReceivedMessageLinkBean msgLinkVO = (ReceivedMessageLinkBean) uiEvent.getData("message");
        if (msgLinkVO != null && TextUtils.equals(msgLinkVO.getMessageType(), "user")) {
            String content = msgLinkVO.getText();
            // One trailing newline is removed before sending. Example: "help\n" becomes "help",
            // while "help\n\n" keeps one newline.
            if (content.endsWith("\n")) {
                content = content.substring(0, content.length() - "\n".length());
            }
            ReceivedMessageBodyBean message = MessageBuilder.getInstance().buildTextMessage(
                    targetId, targetName, getMessageType(), content);
            chatAdapter.addOrUpdateMessage(message);
            mListView.setSelection(mListView.getCount() - 1);
            MessageBuilder.getInstance().send(message);
            // The input field is cleared after sending a command.
            inputEditText.setText("");
        }
    }

    /**
     * 清空聊天记录
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent uiEvent) {
        String targetId = uiEvent.getString("targetId");
        String messageType = uiEvent.getString("messageType");
        if (StringUtils2.equals(targetId, this.targetId) && StringUtils2.equals(messageType, getMessageType())) {
            // Code 10 clears the adapter and reloads from the database. The skip flag stops the
            // reload's code 0 from requesting the newest history again.
            mHandler.sendEmptyMessage(10);
            skipHistoryLoad = true;
        }
    }

    /**
     * 接受到服务器消息已收到的回执
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent uiEvent) {
        String uId = uiEvent.getString("targetUserId");
        String messageType = uiEvent.getString("message_type");

        // Acks for other targets or message types are ignored.
        if (TextUtils.equals(messageType, getMessageType()) && TextUtils.equals(uId, targetId)) {
            ReceivedMessageBodyBean ack = (ReceivedMessageBodyBean) uiEvent.getData("message");
            List<ReceivedMessageBodyBean> msgs = chatAdapter.getMessages();
            if (msgs != null) {
                int msgsCount = msgs.size();
                if (msgsCount > 0) {
                    boolean flag = false;
                    // Searches from the newest end for an entry equal to the ack, as
                    // ReceivedMessageBodyBean defines equals, and replaces it. If none is found,
                    // the ack is appended.
                    for (int i = msgs.size() - 1; i >= 0; i--) {
                        if (ack.equals(msgs.get(i))) {
                            msgs.set(i, ack);
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        msgs.add(ack);
                    }
                    try {
                        // The entry whose id equals the ack's inner message id gets a time one
                        // less than the ack and local status 1. Example: ack time 5000 gives 4999,
                        // so after sorting that entry sits just before the ack.
                        String sId = ack.getMessage().getId();
                        for (int i = msgs.size() - 1; i >= 0; i--) {
                            String fId = msgs.get(i).getId();
                            if (TextUtils.equals(sId, fId)) {
                                ReceivedMessageBodyBean first = msgs.get(i);
                                first.setTime(ack.getTime() - 1);
                                first.setLocalMsgStatus(1);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msgsCount == 0) {
                    msgs.add(ack);
                }
                // The list is sorted by time and the adapter is refreshed once after all changes.
                Collections.sort(msgs);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 判断message是否和此聊天的对象相关
     *
     * @param message
     * @return 若相关则返回true，否则返回false
     */
    @Override
    protected boolean isMessageOperable(ReceivedMessageBodyBean message) {
        // A message belongs here when its type is "user" and this target is either its sender or
        // its recipient.
        return StringUtils2.equals(message.getType(), getMessageType()) &&
                (StringUtils2.equals(targetId, message.getSender()) || StringUtils2.equals(message.getRecipient(), targetId));
    }

    /**
     * 重发出错的消息
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.UIChatMessageFailIconClick)
    public void eventOnUIChatMessageFailIconClick(UIEvent uiEvent) {
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        // The resend dialog is offered only for the user's own messages on this chat that have
        // local status 1; the message is kept in selectedMessage for the confirm handler.
        if (isMessageOperable(message) && MessageUtils.isSentByMe(message) && message.getLocalMsgStatus() == 1) {
            selectedMessage = message;
            ConfirmDialog dialog = getConfirmDialog();
            dialog.setMessage(R.string.confirm_resend_message);
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedMessage != null) {
                        resendSelectedMessage();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 发送消息失败
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent uiEvent) {
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        String errmsg = uiEvent.getString("errmsgstr");
        // Only failures of the user's own messages on this chat are shown; the list is then
        // reloaded from the database through code 10.
        if (isMessageOperable(message) && MessageUtils.isSentByMe(message)) {
            ToastUtils.showToastOnUiThread(getActivity(), errmsg);
            mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * 添加好友成功消息
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        ReceivedMessageBodyBean notice = (ReceivedMessageBodyBean) uiEvent.getData("data");
        String userId = UserProfileManager.getInstance().getUserId2();

        // The notice applies when the target sent it, or when the current user sent it to the
        // target.
        if (StringUtils2.equals(notice.getSender(), targetId)
                || (StringUtils2.equals(notice.getSender(), userId) && StringUtils2.equals(notice.getRecipient(), targetId))) {
            // Only friend-only mode changes the screen: the friend flag is set and the input bar
            // replaces the wait notice.
            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                isSensorRegistered = true;
                waitUserLayout.setVisibility(View.GONE);
                securityChatBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 删除好友成功消息
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        ReceivedMessageBodyBean notice = (ReceivedMessageBodyBean) uiEvent.getData("data");
        String userId = UserProfileManager.getInstance().getUserId2();

        if (StringUtils2.equals(notice.getSender(), targetId)
                || (StringUtils2.equals(notice.getSender(), userId) && StringUtils2.equals(notice.getRecipient(), targetId))) {
            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                // In friend-only mode, the friend flag is cleared and the wait notice, with the
                // not_friend text formatted with targetName, replaces the input bar.
                String notFriendTip = getActivity().getResources().getString(R.string.not_friend);
                isSensorRegistered = false;
                String notFriendTip2 = String.format(notFriendTip, targetName);

                waitUserLayout.setVisibility(View.VISIBLE);
                securityChatBarLayout.setVisibility(View.GONE);
                waitUserComment.setText(notFriendTip2);
            }
        }
    }

    public String getAvatarUrl() {
        // The avatar URL is built from the target id; buildRecentChat stores it with the draft.
        return UrlBuilder.getUserMobileSmallAvatarUrl(getTargetId());
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    protected void initViews() {
        // The handler must exist before initData runs, since every load path posts to it. Its
        // codes are: 0 replace the list, 2 prepend an older page, 3 append one notice, 10 clear
        // and reload.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // The newest-history request starts first. Its reply arrives later, so the
                        // rest of this case works on the msgList set by initData.
                        fetchLatestHistory();
                        // The adapter's list is cleared in place and filled from msgList,
                        // replacing whatever was shown.
                        chatAdapter.getMessages().clear();
                        chatAdapter.addMessages(msgList);
                        Collections.sort(msgList);
                        if (msgList.size() > 0) {
                            // After sorting, element 0 is the oldest message. Its time becomes
                            // both the local paging bound (lastMessageTime) and the remote cursor
                            // (historyCursor) for the next pull-down.
                            lastMessageTime = msgList.get(0).getTime();
                            historyCursor = String.valueOf(msgList.get(0).getTime());
                        }
                        // When entered from a search result (fromSearch), the list opens at the
                        // top, which is the searched time. Otherwise it opens at the newest
                        // message.
                        if (fromSearch) {
                            mListView.setSelection(0);
                        } else {
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                        break;
                    case 3:
                        // A single message in obj is added or updated, and the list scrolls to the
                        // end.
                        ReceivedMessageBodyBean notice = (ReceivedMessageBodyBean) msg.obj;
                        chatAdapter.addOrUpdateMessage(notice);
                        mListView.setSelection(mListView.getCount() - 1);
                        break;
                    case 2:
                        int current;
                        // Older rows are added to the adapter, and msgList's oldest row then moves
                        // both paging bounds back.
                        chatAdapter.addMessages(msgList);
                        Collections.sort(msgList);
                        if (msgList.size() > 0) {
                            lastMessageTime = msgList.get(0).getTime();
                            historyCursor = String.valueOf(msgList.get(0).getTime());
                        }
                        refreshLayout.refreshComplete();
                        // This equals msgList.size() - 1. Example: 30 rows shown and 20 older
                        // added gives 50 - (50 - 20) - 1 = 19, the newest of the added rows, so
                        // the row that was at the top sits just below it.
                        current = mListView.getCount() - (mListView.getCount() - msgList.size()) - 1;
                        mListView.setSelection(current);
                        break;
                    case 10:
                        // The shown list is cleared and lastMessageTime is reset to 0 before
                        // initData queries the database again and posts code 0.
                        chatAdapter.getMessages().clear();
                        lastMessageTime = 0;
                        initData();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public String getMessageType() {
        // The fixed type "user" scopes the database queries, event filters, saved messages and
        // everything MessageBuilder builds on this screen.
        return "user";
    }
}
