/*
 * Runs a group or team-group conversation screen. It pages chat history from the local database in
 * batches of 20, and once the local rows run short it asks the IM server's history topic for older
 * ones. It sends text, mention, voice, picture, file, location and video messages through
 * MessageBuilder and shows them in ChatAdapter. The history and group-topic listeners post
 * numbered messages to mHandler instead of touching views; handler cases 0, 2 and 10 rebuild or
 * extend the list and move the paging cursors. The fields msgList, lastMessageTime, historyCursor
 * and localHistoryExhausted carry paging state between initData, loadOlderMessages,
 * fetchGroupHistory and the handler.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.neusoft.libuicustom.DragImageView;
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
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamInfoActivity;
import com.neusoft.snap.activities.group.team.TeamMainActivity;
import com.neusoft.snap.activities.group.team.TeamMeetListActivity;
import com.neusoft.snap.activities.onlinedisk.FileListCallback;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.adapters.PhotoPickerAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.ImageSelectDialog;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.MentionSpan;
import com.neusoft.snap.views.ChatAudioPlayer;
import com.neusoft.snap.views.ptr.PtrContentChecker;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler2;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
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
 * Acts as the click listener for every input-bar and menu view that registers it, dispatching in
 * onClick by view id. It is also the emoji panel's listener for emoji taps and backspace.
 */
public class TalkGroupChatActivity extends BaseChatActivity implements View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {
    private ImProvider imManager;
    /**
     * Holds the group id from the discussionGroupId extra. It is the suffix of every per-group
     * topic string and the recipient of every message built here.
     */
    public String groupId = "";
    private String creatorId = "";
    private String groupName = "";
    /**
     * Either group or teamGroup, switched by the team_group_flag extra. It is returned as the
     * message type and stamped onto server history rows. It also decides the team-only menu items,
     * which detail screen the title bar opens and which avatar URL is used.
     */
    private String groupType = "group";
    private TextView teamFileText = null;
    private TextView teamMeetText = null;
    private TextView teamLogText = null;
    private String teamAvatar = "";
    /**
     * One-shot flag read by handler case 1. Setting it false after a voice recording makes the
     * next own echo that carries an fmfb id and no selfFlag be dropped once; that drop sets it
     * back to true.
     */
    private boolean skipSelfEcho = true;
    /**
     * Byte total of the currently selected local pictures. It is recomputed from zero on every
     * selection change and shown next to the send-original label.
     */
    public long selectedFilesBytes = 0;
    private int pendingCount = 0;
    private DragImageView taskCreateImage = null;
    /**
     * Listener for this group's incoming-message topic. onMessage forwards the message body to
     * mHandler as what 1, and onDestroy removes the listener from imManager.
     */
    private ImTopicListener groupChatListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + TalkGroupChatActivity.this.groupId;
        }

        @Override
        public void onMessage(ReceivedMessageBean receivedMessageBean) {
            // The destination must equal the topic prefix plus groupId exactly, so messages
            // addressed to any other group are ignored.
            if (receivedMessageBean.getDestination().equals(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + TalkGroupChatActivity.this.groupId)) {
                ReceivedMessageBodyBean data = receivedMessageBean.getData();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                // Posting through mHandler runs the adapter update on the handler's thread instead
                // of the IM callback's thread.
                TalkGroupChatActivity.this.mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(String error) {
        }
    };
    /**
     * Listener for group membership and name changes. onCreate adds it and onDestroy removes it.
     * Each outcome goes to mHandler as what 5 (rename) or what 6 (notice dialog).
     */
    private ImTopicListener groupChangeListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + TalkGroupChatActivity.this.groupId;
        }

        @Override
        public void onMessage(ReceivedMessageBean receivedMessageBean) {
            if (receivedMessageBean.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + TalkGroupChatActivity.this.groupId)) {
                String type = receivedMessageBean.getData().getType();
                String value = receivedMessageBean.getData().getValue();
                // dissolved needs no value, while user and name need a non-empty value. A user
                // change counts only when the value is the current user's id, which raises the
                // removed notice. Changes about other members fall through and do nothing.
                if (type.equals("dissolved")) {
                    String notice = TalkGroupChatActivity.this.getString(R.string.title_group_dissolved);
                    Message msg = TalkGroupChatActivity.this.mHandler.obtainMessage(6, notice);
                    TalkGroupChatActivity.this.mHandler.sendMessage(msg);
                } else if (type.equals("user") && !value.isEmpty() && value.equals(TalkGroupChatActivity.this.currentUserId)) {
                    String notice = TalkGroupChatActivity.this.getString(R.string.title_group_removed);
                    Message msg = TalkGroupChatActivity.this.mHandler.obtainMessage(6, notice);
                    TalkGroupChatActivity.this.mHandler.sendMessage(msg);
                } else if (type.equals("name") && !value.isEmpty()) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = value;
                    TalkGroupChatActivity.this.mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onError(String error) {
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent for the same group is handed to the base class. An intent for another group
        // finishes this screen and starts a fresh one, so every per-group field and listener is
        // rebuilt from the new extras by onCreate.
        String newGroupId = intent.getStringExtra("discussionGroupId");
        if (StringUtils2.equals(newGroupId, this.groupId)) {
            super.onNewIntent(intent);
            return;
        }
        finish();
        startActivity(intent);
    }

    /**
     * Stores the name used for outgoing messages and for stamping history rows, and mirrors it
     * into the title bar. The null check lets this run before initTitleBar has found the bar.
     * Handler case 5 calls it when the server reports a rename.
     */
    public void setGroupName(String name) {
        this.groupName = name;
        if (this.titleBar != null) {
            this.titleBar.setTitle(this.groupName);
        }
    }

    /**
     * Loads the first page. From search it queries by the search hit's time (lastClickTime);
     * otherwise it queries with lastMessageTime, which is 0 after a clear. A page of 20 or more
     * rows goes straight to handler case 0. A shorter page outside search marks local history as
     * used up. It then either shows the local rows (offline) or asks the server history topic for
     * more and combines both before case 0 shows them.
     */
    private void initData() {
        List<MessageVO> dbMessages;
        if (this.fromSearch) {
            dbMessages = this.dbManager.queryMessagesByTime(this.groupId, getMessageType(), this.lastClickTime);
        } else {
            dbMessages = this.dbManager.queryMessages(this.groupId, getMessageType(), this.lastMessageTime);
        }
        // 20 acts as the page size: a query that returns fewer rows is taken to mean there is no
        // more local history.
        if (dbMessages.size() < 20) {
            // Search results show only the local rows and leave localHistoryExhausted unchanged,
            // so the next pull still pages locally.
            if (this.fromSearch) {
                this.msgList = parseMessages(dbMessages);
                Message msg = new Message();
                msg.what = 0;
                this.mHandler.sendMessage(msg);
                return;
            }
            // localHistoryExhausted true routes every later pull-to-refresh to fetchGroupHistory
            // instead of the local query.
            this.localHistoryExhausted = true;
            final List<ReceivedMessageBodyBean> localMessages = parseMessages(dbMessages);
            Collections.sort(localMessages);
            // The time of index 0 after sorting becomes the server cursor. With no local rows at
            // all, the string now is sent as the cursor instead of a time.
            if (localMessages.size() > 0) {
                this.historyCursor = String.valueOf(localMessages.get(0).getTime());
            } else {
                this.historyCursor = "now";
            }
            // Offline, only the local rows are shown and no server request is made.
            // localHistoryExhausted stays true, so the next pull goes to the server.
            if (!ImHelper.isImConnected()) {
                this.msgList.clear();
                this.msgList.addAll(localMessages);
                Message msg = new Message();
                msg.what = 0;
                this.mHandler.sendMessage(msg);
                return;
            }
            // params is both the request body and, through StringListUtils.getTopicKey, the key of
            // the reply topic. getTopic, the destination check and the unsubscribe call therefore
            // all depend on the same map, and it must not change after subscribing.
            final Map<String, String> params = new HashMap<>();
            params.put("id", this.groupId);
            params.put("cursor", this.historyCursor);
            this.imManager.subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImTopicListener() {
                @Override
                public void onError(String error) {
                }

                @Override
                public String getTopic() {
                    return StringListUtils.getTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onMessage(ReceivedMessageBean receivedMessageBean) {
                    if (receivedMessageBean.getDestination().equals(StringListUtils.getTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params))) {
                        try {
                            ReceivedMessageBodyBean data = receivedMessageBean.getData();
                            // The server rows replace msgList. Each row is stamped with this
                            // group's type, id and name, then saved with saveMessage so later
                            // local queries can find it. The local rows are appended afterwards,
                            // so case 0 shows both sets together.
                            TalkGroupChatActivity.this.msgList = data.getDatas();
                            for (ReceivedMessageBodyBean receivedMessageBodyBean : TalkGroupChatActivity.this.msgList) {
                                receivedMessageBodyBean.setType(TalkGroupChatActivity.this.groupType);
                                receivedMessageBodyBean.setRecipient(TalkGroupChatActivity.this.groupId);
                                receivedMessageBodyBean.setRecipientName(TalkGroupChatActivity.this.groupName);
                                MessageBuilder.getInstance().saveMessage(receivedMessageBodyBean, TalkGroupChatActivity.this.groupType, false);
                            }
                            TalkGroupChatActivity.this.msgList.addAll(localMessages);
                            Message msg = new Message();
                            msg.what = 0;
                            TalkGroupChatActivity.this.mHandler.sendMessage(msg);
                            // Unsubscribing after the first matching reply makes each history
                            // request one-shot. An exception while reading the reply skips the
                            // handler message and the unsubscribe call.
                            TalkGroupChatActivity.this.imManager.unsubscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            this.msgList = parseMessages(dbMessages);
            Message msg = new Message();
            msg.what = 0;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on pull-to-refresh while local history remains. It follows the same short-page rule as
     * initData but sends results to handler case 2, which adds them without clearing the adapter
     * and ends the refresh animation. Unlike initData there is no now fallback: with no local rows
     * the previous historyCursor is kept.
     */
    private void loadOlderMessages() {
        List<MessageVO> dbMessages = this.dbManager.queryMessages(this.groupId, getMessageType(), this.lastMessageTime);
        if (dbMessages.size() < 20) {
            this.localHistoryExhausted = true;
            final List<ReceivedMessageBodyBean> localMessages = parseMessages(dbMessages);
            Collections.sort(localMessages);
            if (localMessages.size() > 0) {
                this.historyCursor = String.valueOf(localMessages.get(0).getTime());
            }
            if (!ImHelper.isImConnected()) {
                // Offline, msgList is rebuilt from the unsorted query result rather than from
                // localMessages; handler case 2 sorts it before reading index 0.
                this.msgList = parseMessages(dbMessages);
                Message msg = new Message();
                msg.what = 2;
                this.mHandler.sendMessage(msg);
                return;
            }
            final Map<String, String> params = new HashMap<>();
            params.put("id", this.groupId);
            params.put("cursor", this.historyCursor);
            this.imManager.subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImTopicListener() {
                @Override
                public void onError(String error) {
                }

                @Override
                public String getTopic() {
                    return StringListUtils.getTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onMessage(ReceivedMessageBean receivedMessageBean) {
                    if (receivedMessageBean.getDestination().equals(StringListUtils.getTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params))) {
                        try {
                            ReceivedMessageBodyBean data = receivedMessageBean.getData();
                            TalkGroupChatActivity.this.msgList = data.getDatas();
                            for (ReceivedMessageBodyBean receivedMessageBodyBean : TalkGroupChatActivity.this.msgList) {
                                receivedMessageBodyBean.setType(TalkGroupChatActivity.this.groupType);
                                receivedMessageBodyBean.setRecipient(TalkGroupChatActivity.this.groupId);
                                receivedMessageBodyBean.setRecipientName(TalkGroupChatActivity.this.groupName);
                                MessageBuilder.getInstance().saveMessage(receivedMessageBodyBean, TalkGroupChatActivity.this.groupType, false);
                            }
                            TalkGroupChatActivity.this.msgList.addAll(localMessages);
                            Message msg = new Message();
                            msg.what = 2;
                            TalkGroupChatActivity.this.mHandler.sendMessage(msg);
                            TalkGroupChatActivity.this.imManager.unsubscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (dbMessages.size() == 20) {
            this.msgList = parseMessages(dbMessages);
            Message msg = new Message();
            msg.what = 2;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Server-only paging from the current historyCursor. The reply replaces msgList, and handler
     * case 2 moves the cursors.
     */
    private void fetchGroupHistory() {
        final Map<String, String> params = new HashMap<>();
        params.put("id", this.groupId);
        params.put("cursor", this.historyCursor);
        this.imManager.subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImTopicListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public String getTopic() {
                return StringListUtils.getTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
            }

            @Override
            public void onMessage(ReceivedMessageBean receivedMessageBean) {
                if (receivedMessageBean.getDestination().equals(StringListUtils.getTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params))) {
                    try {
                        ReceivedMessageBodyBean data = receivedMessageBean.getData();
                        // There are no local rows to append here, so msgList holds only the server
                        // reply. An empty reply still reaches case 2, which leaves both cursors
                        // unchanged and just completes the refresh.
                        TalkGroupChatActivity.this.msgList = data.getDatas();
                        for (ReceivedMessageBodyBean receivedMessageBodyBean : TalkGroupChatActivity.this.msgList) {
                            receivedMessageBodyBean.setType(TalkGroupChatActivity.this.groupType);
                            receivedMessageBodyBean.setRecipient(TalkGroupChatActivity.this.groupId);
                            receivedMessageBodyBean.setRecipientName(TalkGroupChatActivity.this.groupName);
                            MessageBuilder.getInstance().saveMessage(receivedMessageBodyBean, TalkGroupChatActivity.this.groupType, false);
                        }
                        Message msg = new Message();
                        msg.what = 2;
                        TalkGroupChatActivity.this.mHandler.sendMessage(msg);
                        TalkGroupChatActivity.this.imManager.unsubscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the recorder button so it can react to the screen leaving the
        // foreground.
        if (this.audioRecorderButton != null) {
            this.audioRecorderButton.onPause();
        }
    }

    /**
     * Intent extras are read before ChatAdapter is built because the adapter receives groupId and
     * groupType. initTitleBar must come before initData and the draft restore. It creates
     * mListView, which handler case 0 scrolls, and through initInputBar it creates inputEditText,
     * which receives the draft.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talkgroup_chat);
        this.imManager = ImProvider.getInstance();
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        this.groupId = getIntent().getStringExtra("discussionGroupId");
        this.newMsgCtr = getIntent().getIntExtra("newMsgCtr", 0);
        this.creatorId = getIntent().getStringExtra("creatorId");
        this.groupName = getIntent().getStringExtra("name");
        if (getIntent().getBooleanExtra("team_group_flag", false)) {
            this.groupType = "teamGroup";
        }
        this.fromSearch = getIntent().getBooleanExtra("searchFlag", false);
        this.lastClickTime = getIntent().getLongExtra("time", 0L);
        this.teamAvatar = getIntent().getStringExtra("team_group_avatar");
        this.chatAdapter = new ChatAdapter(this, this.pendingMessages, this.groupId, this.groupType);
        this.dbManager = SnapDBManager.getInstance(SnapApplication.getInstance());
        this.gson = new Gson();
        initTitleBar();
        initData();
        initTaskImage();
        // The DRAFT extra is put back into the input field. A null extra leaves the field empty.
        String draft = getIntent().getStringExtra("DRAFT");
        this.inputEditText.setText(draft);
        // Marks the conversation read on entry; exitChat repeats this when leaving.
        ChatReadMarker.markRead(this.groupId, this.groupType);
        // From here on, groupChangeListener receives rename, removal and dissolve notices for this
        // group.
        this.imManager.addTopicListener(this.groupChangeListener);
        // Announces on the chat-start topic that this chat is open; onDestroy later sends the
        // matching chat-end topic.
        joinGroupChat();
    }

    /**
     * The draggable image is constrained by the chat frame given to setParentView. Tapping it
     * opens the web page for creating a task in this group, built by UrlBuilder from groupId.
     */
    private void initTaskImage() {
        this.taskCreateImage = (DragImageView) findViewById(R.id.task_create_img);
        this.taskCreateImage.setParentView(findViewById(R.id.chat_frame_layout));
        this.taskCreateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QrCardUtils.openWebPage(TalkGroupChatActivity.this.getActivity(), UrlBuilder.getCreateTaskGroupUrl(TalkGroupChatActivity.this.groupId, ""));
            }
        });
    }

    /**
     * super already starts finishing the activity. exitChat then stops any playing voice clip and
     * marks the chat read; its own finish call repeats the finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitChat();
    }

    protected void exitChat() {
        // isPlaying and activePlayer are static members of ChatAudioPlayer, so a clip started from
        // this chat is stopped when leaving it.
        if (ChatAudioPlayer.isPlaying) {
            ChatAudioPlayer.activePlayer.stopVoice();
        }
        ChatReadMarker.markRead(this.groupId, this.groupType);
        finish();
    }

    @UIEventHandler(UIEventType.ReceivedGroupMsg)
    public void eventOnReceiveGroupMsg(UIEvent event) {
        String targetUserId = (String) event.getData("targetUserId");
        String messageType = (String) event.getData("message_type");
        if (TextUtils.equals(targetUserId, getTargetId()) && TextUtils.equals(messageType, getMessageType())) {
            ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) event.getData("message");
            if (receivedMessageBodyBean != null) {
                this.chatAdapter.addOrUpdateMessage(receivedMessageBodyBean);
            }
        }
    }

    /**
     * Besides the title bar, this wires the team menu, the message list, pull-to-refresh and,
     * through initInputBar, the whole input area. Later setup steps depend on the views found
     * here.
     */
    private void initTitleBar() {
        this.titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        this.titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalkGroupChatActivity.this.exitChat();
            }
        });
        setGroupName(this.groupName);
        // The right title action opens team info for teamGroup and the discussion group detail
        // screen for any other type.
        this.titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(TalkGroupChatActivity.this.groupType, "teamGroup")) {
                    TeamInfoActivity.start(TalkGroupChatActivity.this, TalkGroupChatActivity.this.groupId, TalkGroupChatActivity.this.groupName);
                } else {
                    ContactUtils.openTalkGroupDetail(TalkGroupChatActivity.this.getActivity(), TalkGroupChatActivity.this.groupId, TalkGroupChatActivity.this.groupName, TalkGroupChatActivity.this.creatorId);
                }
            }
        });
        initTitle();
        // The team menu and its shadow line are visible only for team groups and gone otherwise.
        // Meet and log follow the same rule.
        boolean isTeamGroup = TextUtils.equals(this.groupType, "teamGroup");
        int fileVisibility = View.VISIBLE;
        int teamVisibility = isTeamGroup ? View.VISIBLE : View.GONE;
        View menuLayout = findViewById(R.id.talk_group_menu_layout);
        View shadowLine = findViewById(R.id.talk_group_shadow_line);
        this.teamFileText = (TextView) findViewById(R.id.talk_group_team_main_file);
        this.teamMeetText = (TextView) findViewById(R.id.talk_group_team_main_meet);
        this.teamLogText = (TextView) findViewById(R.id.talk_group_team_main_log);
        menuLayout.setVisibility(teamVisibility);
        shadowLine.setVisibility(teamVisibility);
        // The file entry needs both teamGroup and the pan feature; for a plain group, or with pan
        // disabled, it is gone. For example, a teamGroup with pan disabled shows meet and log but
        // not file.
        if (!(TextUtils.equals(this.groupType, "teamGroup") && UserProfileManager.getInstance().isEnablePan())) {
            fileVisibility = View.GONE;
        }
        this.teamFileText.setVisibility(fileVisibility);
        this.teamMeetText.setVisibility(teamVisibility);
        this.teamLogText.setVisibility(teamVisibility);
        this.mListView = (ListView) findViewById(R.id.mListView);
        this.mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.mListView.setAdapter(this.chatAdapter);
        this.refreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        this.refreshLayout.setResistance(1.7f);
        this.refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        this.refreshLayout.setDurationToClose(200);
        this.refreshLayout.setDurationToCloseHeader(300);
        this.refreshLayout.setPullToRefresh(false);
        this.refreshLayout.setKeepHeaderWhenRefresh(true);
        this.refreshLayout.setHeaderView(new PtrHeaderView(this));
        this.refreshLayout.addUIHandler(new PtrHeaderView(this));
        // Each pull picks its source from localHistoryExhausted. It uses local pages until a short
        // page has been seen, then the server history topic starting from historyCursor.
        this.refreshLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (TalkGroupChatActivity.this.localHistoryExhausted) {
                    TalkGroupChatActivity.this.fetchGroupHistory();
                } else {
                    TalkGroupChatActivity.this.loadOlderMessages();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrContentChecker.checkCanDoRefresh(frame, content, header);
            }
        });
        initInputBar();
        initListTouchListener();
    }

    /**
     * Opens the image selection dialog and shows the offered images in the horizontal
     * chatRecyclerView. Selecting and unselecting thumbnails then rebuilds picturePaths, the byte
     * total and the two send labels.
     */
    private void showLocalPicPanel() {
        new ImageSelectDialog(this).setCallback(new ImageSelectDialog.Callback() {
            @Override
            public void onImagesSelected(ArrayList<String> imagePaths) {
                TalkGroupChatActivity.this.sendTypeLayout.setVisibility(View.VISIBLE);
                TalkGroupChatActivity.this.picSendLayout.setVisibility(View.GONE);
                TalkGroupChatActivity.this.photoPickerAdapter = new PhotoPickerAdapter(TalkGroupChatActivity.this, imagePaths);
                TalkGroupChatActivity.this.chatRecyclerView.setAdapter(TalkGroupChatActivity.this.photoPickerAdapter);
                TalkGroupChatActivity.this.photoPickerAdapter.setOnSelectionChangedListener(new PhotoPickerAdapter.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(HashMap<Integer, String> selected) {
                        // picturePaths and selectedFilesBytes are rebuilt from the full selection
                        // map each time, so unselecting an image drops both its path and its
                        // bytes.
                        Iterator<Map.Entry<Integer, String>> it = selected.entrySet().iterator();
                        TalkGroupChatActivity.this.picturePaths.clear();
                        TalkGroupChatActivity.this.selectedFilesBytes = 0L;
                        while (it.hasNext()) {
                            Map.Entry<Integer, String> next = it.next();
                            Integer key = next.getKey();
                            String path = next.getValue().toString();
                            if (!TalkGroupChatActivity.this.picturePaths.containsKey(key)) {
                                TalkGroupChatActivity.this.picturePaths.put(key, path);
                            }
                        }
                        if (selected.size() != 0) {
                            TalkGroupChatActivity.this.sendTypeLayout.setVisibility(View.GONE);
                            TalkGroupChatActivity.this.picSendLayout.setVisibility(View.VISIBLE);
                            String compressedLabel = TalkGroupChatActivity.this.getResources().getString(R.string.local_pic_send);
                            // Both labels are format strings filled with the selection count, and
                            // the original label also gets the summed size. For example, two files
                            // of 1,000,000 and 500,000 bytes give selectedFilesBytes 1,500,000,
                            // which CommonUtils.formatBytesShort turns into the shown size.
                            TalkGroupChatActivity.this.sendCompressedTextView.setText(String.format(compressedLabel, "" + selected.size()));
                            String originalLabel = TalkGroupChatActivity.this.getResources().getString(R.string.local_pic_send_two);
                            for (Map.Entry<Integer, String> entry : TalkGroupChatActivity.this.picturePaths.entrySet()) {
                                File file = new File(TalkGroupChatActivity.this.picturePaths.get(entry.getKey()));
                                Log.d("devtag", "file.length():" + file.length());
                                TalkGroupChatActivity.this.selectedFilesBytes += file.length();
                                Log.d("devtag", "entry.getKey():" + entry.getKey());
                            }
                            TalkGroupChatActivity.this.sendOriginalTextView.setText(String.format(originalLabel, "" + selected.size()) + "(共" + CommonUtils.formatBytesShort(TalkGroupChatActivity.this.selectedFilesBytes) + ")");
                            return;
                        }
                        // An empty selection hides the picture send row and brings back the normal
                        // send-type row.
                        TalkGroupChatActivity.this.sendTypeLayout.setVisibility(View.VISIBLE);
                        TalkGroupChatActivity.this.picSendLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The view fields are reused for the attach menu. nameTextView is the picture entry,
     * tipTextView card and countTextView video.
     */
    private void initSendMenu() {
        this.nameTextView = (TextView) findViewById(R.id.tv_picture);
        this.noticeTextView = (TextView) findViewById(R.id.tv_camera);
        this.locationTextView = (TextView) findViewById(R.id.tv_location);
        this.tipTextView = (TextView) findViewById(R.id.tv_card);
        this.countTextView = (TextView) findViewById(R.id.tv_video);
        this.panTextView = (TextView) findViewById(R.id.tv_pan);
        // The pan entry is shown only when the user profile enables pan.
        if (UserProfileManager.getInstance().isEnablePan()) {
            this.panTextView.setVisibility(View.VISIBLE);
        } else {
            this.panTextView.setVisibility(View.GONE);
        }
        this.nameTextView.setOnClickListener(this);
        this.locationTextView.setOnClickListener(this);
        this.tipTextView.setOnClickListener(this);
        this.countTextView.setOnClickListener(this);
        this.noticeTextView.setOnClickListener(this);
        this.panTextView.setOnClickListener(this);
        // The team menu entries share this activity's onClick. initTitleBar finds them before it
        // calls initInputBar, and initInputBar then calls this method; without that order these
        // calls would act on null fields.
        this.teamFileText.setOnClickListener(this);
        this.teamMeetText.setOnClickListener(this);
        this.teamLogText.setOnClickListener(this);
        this.sendCompressedTextView = (TextView) findViewById(R.id.chat_add_pic_send);
        this.sendOriginalTextView = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
        this.cancelTextView = (TextView) findViewById(R.id.chat_add_pic_cancle);
        this.sendTypeLayout = (LinearLayout) findViewById(R.id.layout_send_type);
        this.picSendLayout = (LinearLayout) findViewById(R.id.layout_send_pic);
        this.chatRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.chatRecyclerView.setLayoutManager(linearLayoutManager);
        this.sendCompressedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send compressed and send original both pass the current picturePaths and then
                // hide the input bar. Cancel only hides the bar and leaves picturePaths unchanged.
                TalkGroupChatActivity.this.sendPicturesCompressed(TalkGroupChatActivity.this.picturePaths);
                TalkGroupChatActivity.this.inputBarLayout.setVisibility(View.GONE);
            }
        });
        this.sendOriginalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalkGroupChatActivity.this.sendPictures(TalkGroupChatActivity.this.picturePaths);
                TalkGroupChatActivity.this.inputBarLayout.setVisibility(View.GONE);
            }
        });
        this.cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalkGroupChatActivity.this.inputBarLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * onClick dispatches by view id, and several field names differ from the ids they hold.
     * moreButton is btn_chat_emo, emojiButton is btn_chat_add, voiceSwitchButton is
     * btn_chat_keyboard and keyboardSwitchButton is btn_chat_voice. Check the ids when changing
     * visibility code.
     */
    private void initInputBar() {
        this.moreButton = (Button) findViewById(R.id.btn_chat_emo);
        this.moreButton.setOnClickListener(this);
        this.emojiButton = (Button) findViewById(R.id.btn_chat_add);
        this.emojiButton.setOnClickListener(this);
        this.voiceSwitchButton = (Button) findViewById(R.id.btn_chat_keyboard);
        this.keyboardSwitchButton = (Button) findViewById(R.id.btn_chat_voice);
        this.keyboardSwitchButton.setOnClickListener(this);
        this.voiceSwitchButton.setOnClickListener(this);
        this.sendButton = (Button) findViewById(R.id.btn_chat_send);
        this.sendButton.setOnClickListener(this);
        this.inputBarLayout = (LinearLayout) findViewById(R.id.layout_more);
        this.moreActionsLayout = (LinearLayout) findViewById(R.id.layout_add);
        this.bottomBarLayout = (LinearLayout) findViewById(R.id.layout_emo);
        // initSendMenu reads the team text views, which initTitleBar has already set by the time
        // it calls this method.
        initSendMenu();
        initEmojiPanel();
        this.audioRecorderButton = (AudioRecorderButton) findViewById(R.id.btn_speak);
        this.audioRecorderButton.setFlag(2);
        this.audioRecorderButton.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinishListener() {
            @Override
            public void onAudioFinish(double second, String filePath) {
                // Arms the one-shot skip in handler case 1 before the voice message is shown
                // locally and sent.
                TalkGroupChatActivity.this.skipSelfEcho = false;
                ReceivedMessageBodyBean buildVoiceMessage = MessageBuilder.getInstance().buildVoiceMessage(TalkGroupChatActivity.this.groupId, TalkGroupChatActivity.this.groupName, TalkGroupChatActivity.this.getMessageType(), filePath, second);
                TalkGroupChatActivity.this.chatAdapter.addOrUpdateMessage(buildVoiceMessage);
                TalkGroupChatActivity.this.mListView.setSelection(TalkGroupChatActivity.this.mListView.getCount() - 1);
                MessageBuilder.getInstance().send(buildVoiceMessage);
            }
        });
        this.inputEditText = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        this.inputEditText.setOnClickListener(this);
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the send button in place of btn_chat_add. Clearing the field,
                // including the setText call after sending, swaps them back.
                if (!TextUtils.isEmpty(s)) {
                    TalkGroupChatActivity.this.sendButton.setVisibility(View.VISIBLE);
                    TalkGroupChatActivity.this.emojiButton.setVisibility(View.GONE);
                    return;
                }
                TalkGroupChatActivity.this.sendButton.setVisibility(View.GONE);
                TalkGroupChatActivity.this.emojiButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // setFilters replaces any filters already on the field, leaving only the mention filter.
        this.inputEditText.setFilters(new InputFilter[]{new AtMentionFilter()});
    }

    /**
     * Collects the contacts held by MentionSpans in the input text, in the order getSpans returns
     * them. Text that is not a SpannableStringBuilder, or that has no spans, gives an empty list.
     * Both sending and insertMention rely on this list.
     */
    List<ContactsInfoVO> getMentionedContacts() {
        ArrayList contacts = new ArrayList();
        Editable text = this.inputEditText.getText();
        if (text instanceof SpannableStringBuilder) {
            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) text;
            int length = spannableStringBuilder.length();
            MentionSpan[] spans = spannableStringBuilder.getSpans(0, length, MentionSpan.class);
            if (spans != null && spans.length > 0) {
                for (MentionSpan span : spans) {
                    contacts.add((ContactsInfoVO) span.getValue());
                }
            }
        }
        return contacts;
    }

    private void insertMention(ContactsInfoVO contactsInfoVO) {
        String userName = contactsInfoVO.getUserName();
        int selectionStart = this.inputEditText.getSelectionStart();
        // whether the inserted name still needs a leading "@"
        boolean needsAtSign;
        // A non-empty field has its cursor moved to the end first, so the name is appended
        // wherever the user was typing. An empty field inserts an at sign plus the name at the
        // current selection.
        if (this.inputEditText.getText().length() != 0) {
            if (this.inputEditText != null) {
                String current = this.inputEditText.getText().toString();
                if (current != null) {
                    this.inputEditText.setSelection(current.length());
                }
            }
            selectionStart = this.inputEditText.getSelectionStart();
            int prevIndex = selectionStart - 1;
            needsAtSign = prevIndex >= 0 && this.inputEditText.getText().charAt(prevIndex) != '@' && this.inputEditText.getText().charAt(prevIndex) != 65312;
        } else {
            needsAtSign = true;
        }
        if (needsAtSign) {
            this.inputEditText.getText().insert(selectionStart, "@" + userName);
        } else {
            this.inputEditText.getText().insert(selectionStart, userName);
        }
        List<ContactsInfoVO> mentionedContacts = getMentionedContacts();
        mentionedContacts.add(contactsInfoVO);
        String input = String.valueOf(this.inputEditText.getText());
        // A trailing at sign left in the text is dropped before the space is added.
        if (input.endsWith("@") || input.endsWith("＠")) {
            input = input.substring(0, input.length() - 1);
        }
        String text = input + " ";
        SpannableString spannableString = new SpannableString(text);
        // Each span goes at the first occurrence of the at-sign form of the name, else at the
        // first occurrence of the other at form. Two mentions with the same name therefore both
        // attach to that first occurrence.
        for (ContactsInfoVO mentioned : mentionedContacts) {
            String mentionedName = mentioned.getUserName();
            String[] mentions = {"@" + mentionedName, "＠" + mentionedName};
            int length = mentions.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                } else if (text.contains(mentions[index]) && text.indexOf(mentions[index]) + mentions[index].length() <= text.length()) {
                    MentionSpan span = new MentionSpan();
                    span.setValue(mentioned);
                    span.setText(mentions[index]);
                    span.setTextColor(getResources().getColor(R.color.text_black));
                    span.setTextSize(this.inputEditText.getTextSize());
                    // Text typed at either edge does not grow the mention span.
                    spannableString.setSpan(span, text.indexOf(mentions[index]), text.indexOf(mentions[index]) + mentions[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                } else {
                    index++;
                }
            }
        }
        // setTextKeepState swaps in the spanned text while keeping the current selection.
        this.inputEditText.setTextKeepState(spannableString);
    }

    private class AtMentionFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                Context activity = TalkGroupChatActivity.this.getActivity();
                Intent intent = new Intent();
                intent.setClass(activity, TalkGroupMemActivity.class);
                intent.putExtra("groupId", TalkGroupChatActivity.this.groupId);
                intent.putExtra("creatorId", TalkGroupChatActivity.this.creatorId);
                intent.putExtra("groupName", TalkGroupChatActivity.this.groupName);
                intent.putExtra("myTitle", activity.getString(R.string.title_select_at_people));
                SelectHelper.setSelectMode(intent);
                ArrayList<String> excludeUserIds = new ArrayList<>();
                if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                    excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
                }
                // The current user is excluded from the picker and only one member can be chosen.
                // The callback reads members.get(0) on that basis.
                intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
                intent.putExtra("myMaxSelectMembers", 1);
                // The picker reports back through the listener held by SelectHelper, not through
                // onActivityResult. The chosen member is inserted as a mention and the picker
                // screens are closed.
                SelectHelper.setListener(new MemberSelectCallback() {
                    @Override
                    public void onMembersSelected(List<SelectBaseVO> members, List<Activity> activities) {
                        ContactsInfoVO contactsInfoVO = (ContactsInfoVO) members.get(0);
                        TalkGroupChatActivity.this.insertMention(contactsInfoVO);
                        finishSelectActivities(activities);
                    }
                });
                activity.startActivity(intent);
            }
            return source;
        }
    }

    /**
     * Puts the emoji fragment into the emojicons container. Its taps and backspaces come back
     * through onEmojiconClicked and onEmojiconBackspaceClicked.
     */
    private void initEmojiPanel() {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
    }

    /**
     * Touching the list hides the keyboard and both panels below the input. Returning false lets
     * the list still handle the touch for scrolling.
     */
    private void initListTouchListener() {
        this.mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TalkGroupChatActivity.this.hideKeyboard();
                TalkGroupChatActivity.this.inputBarLayout.setVisibility(View.GONE);
                TalkGroupChatActivity.this.moreActionsLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Dispatches by view id for every view whose listener is this activity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The group file screen opens at root folder id 0, and passes message type group even for
        // team groups.
        if (id == R.id.talk_group_team_main_file) {
            Intent intent = new Intent(getActivity(), GroupFileActivity.class);
            intent.putExtra(PanHelper.CREATOR_ID, this.creatorId);
            intent.putExtra(PanHelper.GROUP_ID, this.groupId);
            intent.putExtra(PanHelper.MESSAGE_TYPE, "group");
            intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
            intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.share_group_file));
            startActivity(intent);
        } else if (id == R.id.talk_group_team_main_meet) {
            Intent intent = new Intent(this, TeamMeetListActivity.class);
            intent.putExtra("TEAM_TEAM_ID", this.groupId);
            startActivity(intent);
        } else if (id == R.id.talk_group_team_main_log) {
            Intent intent = new Intent(this, TeamMainActivity.class);
            intent.putExtra("TEAM_TEAM_ID", this.groupId);
            intent.putExtra("TEAM_TEAM_NAME", this.groupName);
            startActivity(intent);
        } else if (id == R.id.edit_user_comment) {
            // A tap on the input field scrolls the list to its last item 100 ms later and closes
            // any open panel below the input.
            this.inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TalkGroupChatActivity.this.mListView.setSelection(TalkGroupChatActivity.this.mListView.getCount() - 1);
                }
            }, 100L);
            if (this.inputBarLayout.getVisibility() == View.VISIBLE) {
                this.moreActionsLayout.setVisibility(View.GONE);
                this.inputBarLayout.setVisibility(View.GONE);
            }
            this.moreActionsLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_chat_add) {
            // btn_chat_add hides the keyboard and shows the image dialog. After 50 ms it opens the
            // input bar on the more-actions panel with the emoji bar hidden.
            hideKeyboard();
            showLocalPicPanel();
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TalkGroupChatActivity.this.inputBarLayout.setVisibility(View.VISIBLE);
                    TalkGroupChatActivity.this.moreActionsLayout.setVisibility(View.VISIBLE);
                    TalkGroupChatActivity.this.bottomBarLayout.setVisibility(View.GONE);
                }
            }, 50L);
        } else if (id == R.id.btn_chat_voice) {
            hideKeyboard();
            showVoiceInput();
        } else if (id == R.id.btn_chat_keyboard) {
            switchInputMode(false);
        } else if (id == R.id.btn_chat_emo) {
            if (this.inputBarLayout.getVisibility() == View.GONE) {
                switchInputMode(true);
                this.moreActionsLayout.setVisibility(View.GONE);
                this.bottomBarLayout.setVisibility(View.VISIBLE);
                this.inputBarLayout.setVisibility(View.VISIBLE);
            } else if (this.moreActionsLayout.getVisibility() == View.VISIBLE) {
                this.moreActionsLayout.setVisibility(View.GONE);
                this.bottomBarLayout.setVisibility(View.VISIBLE);
            } else {
                this.inputBarLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_chat_send) {
            // Empty text shows a toast, and text longer than Constant.sTimeout characters shows
            // the length dialog; neither is sent.
            String content = this.inputEditText.getText().toString();
            if (content.equals("")) {
                Toast.makeText(this, "发送内容不能为空!", Toast.LENGTH_LONG).show();
            } else if (content.length() > Constant.sTimeout) {
                showContentDialog(getString(R.string.tip_msg_max_length));
            } else {
                // Text accepted by AppUtils.isValidUrl goes out as a URL message and anything else
                // as plain text; both end up in the same variable.
                ReceivedMessageBodyBean buildUrlMessage = AppUtils.isValidUrl(content) ? MessageBuilder.getInstance().buildUrlMessage(this.groupId, this.groupName, getMessageType(), content) : MessageBuilder.getInstance().buildTextMessage(this.groupId, this.groupName, getMessageType(), content);
                buildUrlMessage.setCreatorId(this.creatorId);
                List<ContactsInfoVO> mentionedContacts = getMentionedContacts();
                // Mentioned user ids are deduplicated, so mentioning one person twice lists the id
                // once. Without mentions, no refer list is set.
                if (mentionedContacts.size() > 0) {
                    ArrayList referUserIds = new ArrayList();
                    for (ContactsInfoVO contactsInfoVO : mentionedContacts) {
                        if (!referUserIds.contains(contactsInfoVO.getUserId())) {
                            referUserIds.add(contactsInfoVO.getUserId());
                        }
                    }
                    buildUrlMessage.setReferUserIdList(referUserIds);
                }
                buildUrlMessage.setAvatar(this.teamAvatar);
                // The message is handed to send before it appears in the adapter. The send-ack
                // event later replaces the entry that equals it.
                MessageBuilder.getInstance().send(buildUrlMessage);
                this.chatAdapter.addOrUpdateMessage(buildUrlMessage);
                this.mListView.setSelection(this.mListView.getCount() - 1);
                this.inputEditText.setText("");
            }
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
            // Opens the online disk in send mode at root id 0. Each returned file is reset to path
            // 0 and sent as its own file message, after which all disk screens are closed.
            Intent intent = new Intent();
            intent.setClass(this, OnlineDiskActivity.class);
            intent.putExtra(PanHelper.PAN_SEND_MODE, true);
            intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
            intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.my_online_disk));
            PanHelper.setCallback(new FileListCallback() {
                @Override
                public void deliverResults(List<FileVO> files, List<Activity> activities) {
                    for (FileVO fileVO : files) {
                        fileVO.setPath("0");
                        ReceivedMessageBodyBean buildFileMessage = MessageBuilder.getInstance().buildFileMessage(TalkGroupChatActivity.this.groupId, TalkGroupChatActivity.this.groupName, TalkGroupChatActivity.this.getMessageType(), fileVO);
                        TalkGroupChatActivity.this.chatAdapter.addOrUpdateMessage(buildFileMessage);
                        TalkGroupChatActivity.this.mListView.setSelection(TalkGroupChatActivity.this.mListView.getCount() - 1);
                        MessageBuilder.getInstance().send(buildFileMessage);
                        TalkGroupChatActivity.this.inputBarLayout.setVisibility(View.GONE);
                    }
                    PanHelper.finishActivities(activities);
                }
            });
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList paths;
        ArrayList originalPaths;
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the camera, whose path comes from preferences. 2 is a single gallery image,
        // 3 a disk file described by extras, 4 a location, 6 a video and REQUEST_IMAGE several
        // images, all sent compressed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera writes to a path kept in AppPreferences, so this case does not
                    // read the data intent.
                    sendCompressedPictureMessage(AppPreferences.getInstance().getCameraPicPath());
                    return;
                case 2:
                    if (data != null) {
                        String filePath = FileUtils2.getFilePath(data.getData());
                        if (StringUtils2.isEmpty(filePath)) {
                            Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendCompressedPictureMessage(filePath);
                        return;
                    }
                    return;
                case 3:
                    // A disk pick carries its file fields as string extras, which are copied into
                    // a FileVO for buildFileMessage.
                    String fileId = data.getStringExtra("fileId");
                    String fileUid = data.getStringExtra("fileuId");
                    String fileName = data.getStringExtra("fileName");
                    String totalSize = data.getStringExtra("totalSize");
                    String pathId = data.getStringExtra("pathId");
                    String ext = data.getStringExtra("ext");
                    FileVO fileVO = new FileVO();
                    fileVO.setId(fileId);
                    fileVO.setUid(fileUid);
                    fileVO.setName(fileName);
                    fileVO.setSizeInBytes(totalSize);
                    fileVO.setType(ext);
                    fileVO.setPath(pathId);
                    ReceivedMessageBodyBean buildFileMessage = MessageBuilder.getInstance().buildFileMessage(this.groupId, this.groupName, getMessageType(), fileVO);
                    this.chatAdapter.addOrUpdateMessage(buildFileMessage);
                    this.mListView.setSelection(this.mListView.getCount() - 1);
                    MessageBuilder.getInstance().send(buildFileMessage);
                    this.inputBarLayout.setVisibility(View.GONE);
                    return;
                case 4:
                    if (data != null) {
                        double latitude = data.getDoubleExtra("latitude", 0.0d);
                        double longitude = data.getDoubleExtra("longitude", 0.0d);
                        String address = data.getStringExtra("address");
                        String name = data.getStringExtra("name");
                        // A location without a name shows an error toast and sends nothing.
                        // Latitude and longitude default to 0.0 when absent.
                        if (name == null || name.equals("")) {
                            ToastUtils.showToastResId(getActivity(), R.string.unable_to_get_loaction);
                            return;
                        }
                        // getTargetId and getTargetName return groupId and groupName, so location
                        // and video messages go to the same group as the other cases.
                        ReceivedMessageBodyBean buildLocationMessage = MessageBuilder.getInstance().buildLocationMessage(getTargetId(), getTargetName(), getMessageType(), latitude, longitude, address, name, "baidu");
                        this.chatAdapter.addOrUpdateMessage(buildLocationMessage);
                        this.mListView.setSelection(this.mListView.getCount() - 1);
                        MessageBuilder.getInstance().send(buildLocationMessage);
                        this.inputBarLayout.setVisibility(View.GONE);
                        return;
                    }
                    return;
                case 6:
                    if (data != null) {
                        String videoUri = data.getStringExtra("video_uri");
                        String videoScreenshot = data.getStringExtra("video_screenshot");
                        ReceivedMessageBodyBean buildVideoMessage = MessageBuilder.getInstance().buildVideoMessage(getTargetId(), getTargetName(), getMessageType(), videoUri, videoScreenshot);
                        this.chatAdapter.addOrUpdateMessage(buildVideoMessage);
                        this.mListView.setSelection(this.mListView.getCount() - 1);
                        MessageBuilder.getInstance().send(buildVideoMessage);
                        return;
                    }
                    return;
                case ImageSelectorActivity.REQUEST_IMAGE:
                    if (data == null || (paths = (ArrayList) data.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST)) == null || paths.size() <= 0) {
                        return;
                    }
                    Iterator it = paths.iterator();
                    while (it.hasNext()) {
                        sendCompressedPictureMessage((String) it.next());
                    }
                    return;
                default:
                    return;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled camera capture shows the camera permission dialog; other cancelled
            // requests do nothing.
            if (requestCode == 1) {
                PermissionUtils.showCameraPermissionDialog(this);
            }
        } else if (resultCode == ImageSelectorActivity.RESULT_ORIGINAL) {
            if (data == null || (originalPaths = (ArrayList) data.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST)) == null || originalPaths.size() <= 0) {
                return;
            }
            Iterator it = originalPaths.iterator();
            while (it.hasNext()) {
                sendPictureMessage((String) it.next());
            }
        }
    }

    /**
     * Both modes show and focus the text field in place of the recorder. Emoji mode hides the
     * keyboard and hides more actions 50 ms later; keyboard mode asks showKeyboard to open the
     * keyboard.
     */
    private void switchInputMode(boolean emojiMode) {
        this.inputEditText.setVisibility(View.VISIBLE);
        this.voiceSwitchButton.setVisibility(View.GONE);
        this.keyboardSwitchButton.setVisibility(View.VISIBLE);
        this.audioRecorderButton.setVisibility(View.GONE);
        this.inputEditText.requestFocus();
        if (emojiMode) {
            hideKeyboard();
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TalkGroupChatActivity.this.moreActionsLayout.setVisibility(View.GONE);
                }
            }, 50L);
        } else {
            showKeyboard();
        }
    }

    public void showKeyboard() {
        // The whole softInputMode must equal SOFT_INPUT_STATE_HIDDEN, and something must hold
        // focus.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.inputEditText, 0);
        }
    }

    /**
     * Hides the soft keyboard attached to the input field's window.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.inputEditText.getWindowToken(), 0);
    }

    /**
     * Announces on the chat-start topic that this group chat is open, passing a one-element group
     * id list. The listener unsubscribes on the first reply whose destination begins with the
     * topic prefix, so each call is one-shot. eventOnSocketConnSuccess calls it again after each
     * websocket reconnect.
     */
    private void joinGroupChat() {
        ArrayList groupIds = new ArrayList();
        groupIds.add(this.groupId);
        this.imManager.subscribe(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), groupIds, new ImTopicListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public String getTopic() {
                return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + TalkGroupChatActivity.this.groupId;
            }

            @Override
            public void onMessage(ReceivedMessageBean receivedMessageBean) {
                if (receivedMessageBean.getDestination().startsWith(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr())) {
                    TalkGroupChatActivity.this.imManager.unsubscribe2(Constant.Topic.MOBILE_GROUP_CHAT_START, TalkGroupChatActivity.this.groupId);
                }
            }
        });
    }

    /**
     * Clears ImHelper's current chat target and type at once. The chat-end topic is sent and the
     * group listeners are removed only 500 ms later, from a new Handler, and the end listener
     * removes itself on its first reply. The delayed code still reads groupId after
     * super.onDestroy has run.
     */
    @Override
    protected void onDestroy() {
        hideKeyboard();
        ImHelper.chatTarget = "";
        ImHelper.chatType = "";
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList groupIds = new ArrayList();
                groupIds.add(TalkGroupChatActivity.this.groupId);
                TalkGroupChatActivity.this.imManager.subscribe(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(), groupIds, new ImTopicListener() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public String getTopic() {
                        return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr() + TalkGroupChatActivity.this.groupId;
                    }

                    @Override
                    public void onMessage(ReceivedMessageBean receivedMessageBean) {
                        TalkGroupChatActivity.this.imManager.removeTopicListener(this);
                    }
                });
                TalkGroupChatActivity.this.imManager.removeTopicListener(TalkGroupChatActivity.this.groupChatListener);
                TalkGroupChatActivity.this.imManager.removeTopicListener(TalkGroupChatActivity.this.groupChangeListener);
            }
        }, 500L);
        super.onDestroy();
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(this.inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(this.inputEditText, emojicon);
    }

    /**
     * A reconnected websocket sends the chat-start announcement again.
     */
    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void eventOnSocketConnSuccess(UIEvent event) {
        joinGroupChat();
    }

    /**
     * Clearing this chat's log posts what 10, which empties the adapter, resets lastMessageTime to
     * 0 and reloads through initData.
     */
    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent event) {
        String targetId = event.getString("targetId");
        String messageType = event.getString("messageType");
        if (StringUtils2.equals(targetId, this.groupId) && StringUtils2.equals(messageType, getMessageType())) {
            this.mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * The ack carries the server copy of a sent message. It replaces the newest equal entry,
     * searching from the end, or is appended if none matches; the list is then re-sorted and
     * redrawn. For example, with messages A, B, C and an ack equal to B, index 1 is replaced.
     */
    @UIEventHandler(UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent event) {
        String targetUserId = event.getString("targetUserId");
        if (TextUtils.equals(event.getString("message_type"), getMessageType()) && TextUtils.equals(targetUserId, this.groupId)) {
            ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) event.getData("message");
            List<ReceivedMessageBodyBean> messages = this.chatAdapter.getMessages();
            if (messages != null) {
                int size = messages.size();
                if (size > 0) {
                    int size2 = messages.size();
                    boolean found = false;
                    int i = size2 - 1;
                    while (true) {
                        if (i >= 0) {
                            if (receivedMessageBodyBean.equals(messages.get(i))) {
                                messages.set(i, receivedMessageBodyBean);
                                found = true;
                                break;
                            }
                            i--;
                        } else {
                            break;
                        }
                    }
                    if (!found) {
                        messages.add(receivedMessageBodyBean);
                    }
                } else if (size == 0) {
                    messages.add(receivedMessageBodyBean);
                }
                Collections.sort(messages);
                this.chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only this chat's own messages with local status 1 offer a resend. The message is kept in
     * selectedMessage so that the confirm listener can resend it.
     */
    @UIEventHandler(UIEventType.UIChatMessageFailIconClick)
    public void eventOnUIChatMessageFailIconClick(UIEvent event) {
        ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) event.getData("message");
        if (isMessageOperable(receivedMessageBodyBean) && MessageUtils.isSentByMe(receivedMessageBodyBean)) {
            Log.d("snap_im_test", "eventOnUIChatMessageFailIconClick:" + receivedMessageBodyBean);
            if (receivedMessageBodyBean.getLocalMsgStatus() == 1) {
                this.selectedMessage = receivedMessageBodyBean;
                ConfirmDialog confirmDialog = getConfirmDialog();
                confirmDialog.setMessage(R.string.confirm_resend_message);
                confirmDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TalkGroupChatActivity.this.selectedMessage != null) {
                            TalkGroupChatActivity.this.resendSelectedMessage();
                        }
                    }
                });
                confirmDialog.show();
            }
        }
    }

    /**
     * A message belongs to this chat when its type equals groupType and its recipient equals
     * groupId.
     */
    @Override
    protected boolean isMessageOperable(ReceivedMessageBodyBean receivedMessageBodyBean) {
        return StringUtils2.equals(receivedMessageBodyBean.getType(), this.groupType) && StringUtils2.equals(receivedMessageBodyBean.getRecipient(), this.groupId);
    }

    /**
     * A failed send of one of this user's own messages shows the server's error text and reloads
     * the chat through handler case 10.
     */
    @UIEventHandler(UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent event) {
        ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) event.getData("message");
        String errorMessage = event.getString("errmsgstr");
        if (isMessageOperable(receivedMessageBodyBean) && MessageUtils.isSentByMe(receivedMessageBodyBean)) {
            ToastUtils.showToastOnUiThread(getActivity(), errorMessage);
            this.mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Long-pressing another member's avatar inserts that sender as a mention, built from the
     * sender's id and name. Own messages are ignored.
     */
    @UIEventHandler(UIEventType.UIChatAvatarLongClick)
    public void eventOnUIChatAvatarLongClick(UIEvent event) {
        ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) event.getData("message");
        if (StringUtils2.equals(receivedMessageBodyBean.getType(), this.groupType) && StringUtils2.equals(receivedMessageBodyBean.getRecipient(), this.groupId) && !MessageUtils.isSentByMe(receivedMessageBodyBean)) {
            ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
            contactsInfoVO.setUserId(receivedMessageBodyBean.getSender());
            contactsInfoVO.setUserName(receivedMessageBodyBean.getSenderName());
            insertMention(contactsInfoVO);
        }
    }

    /**
     * A team group with an avatar id uses the user avatar URL for it. Every other case uses the
     * discussion group avatar URL for groupId.
     */
    public String getAvatarUrl() {
        if (StringUtils2.equals(this.groupType, "teamGroup") && StringUtils2.isNotEmpty(this.teamAvatar)) {
            return UrlBuilder.getUserMobileSmallAvatarUrl(this.teamAvatar);
        }
        return UrlBuilder.getDiscussionAvatarUrl(this.groupId);
    }

    @Override
    public String getMessageType() {
        return this.groupType;
    }

    @Override
    public String getTargetId() {
        return this.groupId;
    }

    @Override
    public String getTargetName() {
        return this.groupName;
    }

    /**
     * Builds mHandler, which the history loaders, topic listeners and event handlers post to; it
     * must exist before any of them post.
     */
    @Override
    protected void initViews() {
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // Case 0 shows a fresh first page. It empties the adapter before adding
                    // msgList, then scrolls to the top for search results or to the bottom
                    // otherwise.
                    case 0:
                        TalkGroupChatActivity.this.chatAdapter.getMessages().clear();
                        TalkGroupChatActivity.this.chatAdapter.addMessages(TalkGroupChatActivity.this.msgList);
                        Collections.sort(TalkGroupChatActivity.this.msgList);
                        if (TalkGroupChatActivity.this.msgList.size() > 0) {
                            // The first element after sorting becomes both the local paging cursor
                            // (lastMessageTime) and the server cursor (historyCursor) for the next
                            // pull.
                            TalkGroupChatActivity.this.lastMessageTime = TalkGroupChatActivity.this.msgList.get(0).getTime();
                            TalkGroupChatActivity.this.historyCursor = String.valueOf(TalkGroupChatActivity.this.msgList.get(0).getTime());
                        }
                        if (TalkGroupChatActivity.this.fromSearch) {
                            TalkGroupChatActivity.this.mListView.setSelection(0);
                            return;
                        } else {
                            TalkGroupChatActivity.this.mListView.setSelection(TalkGroupChatActivity.this.mListView.getCount() - 1);
                            return;
                        }
                    case 1:
                        // Case 1 filters live group messages. Messages from others are added, and
                        // own messages without an fmfb id are added. Own messages with an fmfb id
                        // are added only when selfFlag is false and skipSelfEcho is true; with
                        // selfFlag true nothing is added.
                        ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) message.obj;
                        if (!receivedMessageBodyBean.getSender().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                            TalkGroupChatActivity.this.chatAdapter.addOrUpdateMessage(receivedMessageBodyBean);
                        } else if (TextUtils.isEmpty(receivedMessageBodyBean.getMessage().getFmfb().getId())) {
                            TalkGroupChatActivity.this.chatAdapter.addOrUpdateMessage(receivedMessageBodyBean);
                        } else if (!receivedMessageBodyBean.getMessage().getFmfb().isSelfFlag()) {
                            if (TalkGroupChatActivity.this.skipSelfEcho) {
                                TalkGroupChatActivity.this.chatAdapter.addOrUpdateMessage(receivedMessageBodyBean);
                            } else {
                                TalkGroupChatActivity.this.skipSelfEcho = true;
                            }
                        }
                        TalkGroupChatActivity.this.mListView.setSelection(TalkGroupChatActivity.this.mListView.getCount() - 1);
                        return;
                    // Case 2 adds an older page to what is already shown, without clearing, and
                    // then ends the refresh animation.
                    case 2:
                        TalkGroupChatActivity.this.chatAdapter.addMessages(TalkGroupChatActivity.this.msgList);
                        Collections.sort(TalkGroupChatActivity.this.msgList);
                        if (TalkGroupChatActivity.this.msgList.size() > 0) {
                            TalkGroupChatActivity.this.lastMessageTime = TalkGroupChatActivity.this.msgList.get(0).getTime();
                            TalkGroupChatActivity.this.historyCursor = String.valueOf(TalkGroupChatActivity.this.msgList.get(0).getTime());
                        }
                        TalkGroupChatActivity.this.refreshLayout.refreshComplete();
                        // The expression reduces to msgList.size() - 1, so a page of 20 moves the
                        // selection to position 19.
                        TalkGroupChatActivity.this.mListView.setSelection((TalkGroupChatActivity.this.mListView.getCount() - (TalkGroupChatActivity.this.mListView.getCount() - TalkGroupChatActivity.this.msgList.size())) - 1);
                        return;
                    default:
                        // Cases 5 and 6 reach this inner switch through default. Case 10 below is
                        // still matched directly, because a Java switch matches labels wherever
                        // they sit relative to default.
                        switch (message.what) {
                            case 5:
                                String name = (String) message.obj;
                                TalkGroupChatActivity.this.setGroupName(name);
                                return;
                            case 6:
                                String notice = (String) message.obj;
                                TalkGroupChatActivity.this.showGroupChangeInfoDialog(notice);
                                return;
                            default:
                                return;
                        }
                    case 10:
                        TalkGroupChatActivity.this.chatAdapter.getMessages().clear();
                        // Resetting lastMessageTime to 0 makes initData query the first page
                        // again; localHistoryExhausted is not reset here.
                        TalkGroupChatActivity.this.lastMessageTime = 0L;
                        TalkGroupChatActivity.this.initData();
                        return;
                }
            }
        };
    }

    /**
     * Saves the current input as a draft on the recent-chat entry each time the screen stops.
     */
    @Override
    protected void onStop() {
        MessageBuilder.getInstance().saveDraft(this.inputEditText.getText().toString(), buildRecentChat());
        super.onStop();
    }

    /**
     * Builds the recent-chat row from this chat's target, type, avatar and creator. The preview
     * text comes from the last element of msgList, which after a pull holds the most recently
     * loaded page rather than the whole chat.
     */
    private RecentChatVO buildRecentChat() {
        RecentChatVO recentChatVO = new RecentChatVO();
        recentChatVO.setTargetId(getTargetId());
        recentChatVO.setTargetName(getTargetName());
        recentChatVO.setMsgType(getMessageType());
        recentChatVO.setAvatar(getAvatarUrl());
        recentChatVO.setDiscussionGroupId(this.groupId);
        recentChatVO.setCreatorId(this.creatorId);
        if (this.msgList != null && !this.msgList.isEmpty()) {
            recentChatVO.setMessage(this.msgList.get(this.msgList.size() - 1).getMessage().getMsg());
        }
        return recentChatVO;
    }

    @UIEventHandler(UIEventType.CommandClick)
    public void eventOnCommandClick(UIEvent event) {
        ReceivedMessageLinkBean receivedMessageLinkBean = (ReceivedMessageLinkBean) event.getData("message");
        if (receivedMessageLinkBean != null && !TextUtils.equals(receivedMessageLinkBean.getMessageType(), "user")) {
            String text = receivedMessageLinkBean.getText();
            String trimmedText = text.endsWith("\n") ? text.substring(0, text.length() - "\n".length()) : text;
            String content = "@" + receivedMessageLinkBean.getSenderName() + " " + trimmedText;
            ReceivedMessageBodyBean buildTextMessage = MessageBuilder.getInstance().buildTextMessage(this.groupId, this.groupName, getMessageType(), content);
            buildTextMessage.setCreatorId(this.creatorId);
            ArrayList referUserIds = new ArrayList();
            referUserIds.add(receivedMessageLinkBean.getSender());
            buildTextMessage.setReferUserIdList(referUserIds);
            buildTextMessage.setAvatar(this.teamAvatar);
            MessageBuilder.getInstance().send(buildTextMessage);
            this.chatAdapter.addOrUpdateMessage(buildTextMessage);
            this.mListView.setSelection(this.mListView.getCount() - 1);
            this.inputEditText.setText("");
        }
    }
}
