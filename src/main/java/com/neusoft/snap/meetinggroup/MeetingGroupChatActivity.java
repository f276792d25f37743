/*
 * Runs the chat screen of one meeting or training group. It loads history in pages of 20 from the
 * local database and then from the IM server, takes live messages and group changes from IM
 * topics, and sends text, voice, picture, file, location and video messages. Every change to the
 * shown list goes through mHandler, built in initViews and keyed by what-codes 0, 1, 2, 5, 6 and
 * 10. The loaders and that handler share the paging state (msgList, lastMessageTime,
 * historyCursor, localHistoryExhausted). When ImHelper.chatType equals "groupTraining", tabs,
 * menus and buttons switch to their training variants.
 */
package com.neusoft.snap.meetinggroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.libuicustom.ActionSheetDialog;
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
import com.neusoft.nmaf.im.api.ApiConfig;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamInfoActivity;
import com.neusoft.snap.activities.group.team.TeamMainActivity;
import com.neusoft.snap.activities.im.BaseChatActivity;
import com.neusoft.snap.activities.im.MemberSelectCallback;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.TalkGroupMemActivity;
import com.neusoft.snap.activities.onlinedisk.FileListCallback;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.adapters.PhotoPickerAdapter;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.conference.detail.ConferenceDetailInfoActivtiy;
import com.neusoft.snap.train.microapp.ConferenceMicroAppListActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.meetinggroup.createmeetinggroup.CreateMeetingGroupActivity;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.train.bean.SignUpInfoBean;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.ImageSelectDialog;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.ChatAudioPlayer;
import com.neusoft.snap.views.MentionSpan;
import com.neusoft.snap.views.NetworkStatusView;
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
 * 会议聊天
 */
public class MeetingGroupChatActivity extends BaseChatActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Key for every IM topic, database query, request and intent on this screen. It is empty until
     * onCreate reads the "discussionGroupId" extra, so a topic string built before then carries no
     * id.
     */
    public String groupId = "";
    private String creatorId = "";
    private String groupName = "";
    /**
     * The default is replaced with "groupMeeting" in onCreate whatever the intent says.
     * getMessageType returns this value, history messages are stamped with it, and the event
     * filters compare against it, so all of them must agree.
     */
    private String groupType = "group";
    private String groupAvatar = "";
    /**
     * Consumed by handler case 1. A self message that has an fmfb id and a false selfFlag is shown
     * while this is true. After a voice recording sets it to false, exactly one such echo is
     * dropped and the flag goes back to true.
     */
    private boolean ignoreOwnEcho = true;
    /**
     * Sum of the byte lengths of the currently selected pictures, rebuilt from zero on each
     * selection change. For example, files of 100 KB and 250 KB give 350 KB in the send-original
     * label.
     */
    public long sentFileSize;
    private int sendCount = 0;
    private TextView fileTab, meetTab, logTab, moreTab;
    private RelativeLayout tipsLayout;
    private TextView tipsText;
    private ImageView tipsCloseButton;
    private TextView cardTextView, videoTextView;
    /**
     * Set to true while onCreate restores the draft, so an "@" already in the draft does not open
     * the member picker. The first onTextChanged clears it, so any "@" typed later does open the
     * picker.
     */
    private boolean suppressAtMention;
    private String conferenceId;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    private ImageView noticeCloseButton;
    /**
     * Filled by getSignInStatus. Both sign-in actions return at once while it is true, so a user
     * already signed in sends no second request.
     */
    private boolean signedIn = false;
    private TrainApi trainManager;
    private TrainApi trainService;
    /**
     * True when the conference reports "1" or a MeetingGroupAdminUpload event says so. Upload is
     * then allowed only for the creator or an admin. A plain member gets enableUpload = !true =
     * false.
     */
    private boolean adminUploadAllowed = false;
    /**
     * Together with isCreator and isAdmin, this decides the input area. The wait layout replaces
     * the chat bar only when the user is banned and is neither creator nor admin.
     */
    private boolean userBanned = false;
    private boolean isCreator = false;
    private boolean isAdmin = false;
    private DragImageView signInButton;
    private DragImageView microAppButton;
    private ConferenceApi conferenceService;
    /**
     * Result of checkGroupAdmin. In training groups it adds an extra item to the training menu; in
     * other groups it makes microAppButton visible.
     */
    private boolean hasMicroApp = false;
    /**
     * Conference id placed in the training-info URL of the more menu. It stays 0 until
     * loadConferenceDetail succeeds.
     */
    private int confId;
    private ImProvider imClient;
    private NetworkStatusView networkStatusView;
    /**
     * Live-message listener for this group's topic. Each matching body is handed to handler case
     * 1, so the adapter is changed only from the handler and never from the IM callback.
     */
    private ImTopicListener chatMessageReceiver = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId;
        }

        @Override
        public void onMessage(ReceivedMessageBean msg) {
            // Only the exact topic of this group is accepted; any other destination delivered to
            // this listener is ignored.
            if (msg.getDestination().equals(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId)) {
                ReceivedMessageBodyBean body = msg.getData();
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = body;
                mHandler.sendMessage(msg1);
            }

        }

        @Override
        public void onError(String reason) {
        }
    };
    /**
     * Token appended to the training page URL. It stays empty until TokenUtils succeeds, after
     * which meet-tab taps skip fetching the token.
     */
    String webToken = "";
    private ApiConfig topicRegistry;
    /**
     * Group-change listener subscribed in onCreate. "dissolved" and the removal of the current
     * user both send the dialog text to handler case 6. A non-empty "name" goes to case 5 for a
     * rename. Any other type is ignored.
     */
    private ImTopicListener groupChangeReceiver = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
        }

        @Override
        public void onMessage(ReceivedMessageBean msg) {
            if (msg.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                String type = msg.getData().getType();
                String value = msg.getData().getValue();
                if (type.equals("dissolved")) {
                    String message = getString(R.string.title_group_dissolved);
                    Message msg1 = mHandler.obtainMessage(6, message);
                    mHandler.sendMessage(msg1);
                } else if (type.equals("user") && !value.isEmpty()
                        && value.equals(currentUserId)) {
                    String message = getString(R.string.title_group_removed);
                    Message msg1 = mHandler.obtainMessage(6, message);
                    mHandler.sendMessage(msg1);
                } else if (type.equals("name") && !value.isEmpty()) {
                    Message msg1 = new Message();
                    msg1.what = 5;
                    msg1.obj = value;
                    mHandler.sendMessage(msg1);
                }
            }
        }

        @Override
        public void onError(String reason) {

        }
    };
    /**
     * Sign-up identity of the user, "other" until fetchSignUpInfo returns. Only the value "user"
     * adds the publishing item to the more menu.
     */
    private String identity = "other";

    /**
     * Order matters here: groupId and the other extras are read first, the adapter is built before
     * initViews2 attaches it to mListView, and initData posts to mHandler once the views exist.
     * The IM subscriptions come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topicRegistry = new ApiConfig();
        imClient = ImProvider.getInstance();

        setContentView(R.layout.activity_meeting_group_chat_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // Every later step depends on this value, so it is read before anything that builds a
        // topic or a query.
        groupId = getIntent().getStringExtra("discussionGroupId");
        newMsgCtr = getIntent().getIntExtra("newMsgCtr", 0);

        creatorId = getIntent().getStringExtra("creatorId");
        groupName = getIntent().getStringExtra("name");
        // The fixed type overrides the "group" default, so history, draft and event filtering all
        // use "groupMeeting".
        groupType = "groupMeeting";
        // When the screen opens from a search, initData loads messages starting at the clicked
        // time ("time" extra) instead of the newest page.
        fromSearch = getIntent().getBooleanExtra("searchFlag", false);//查询数据库按条件查询历史记录
        lastClickTime = getIntent().getLongExtra("time", 0);

        groupAvatar = getIntent().getStringExtra("team_group_avatar");

        // pendingMessages is the adapter's backing list. The handler clears and refills it through
        // getMessages().
        chatAdapter = new ChatAdapter(this, pendingMessages, groupId, groupType);
        dbManager = SnapDBManager.getInstance(SnapApplication.getInstance());
        gson = new Gson();

        initViews2();
        initData();

        // Must be set before setText below, because the input filter runs during setText and would
        // otherwise treat a restored "@" as new input.
        suppressAtMention = true;
        inputEditText.setText(getIntent().getStringExtra("DRAFT"));

        // Puts the caret after the restored draft so typing continues at its end.
        int len = inputEditText.getText().toString().length();
        if (len > 0) {
            inputEditText.setSelection(len);
        }

        // Clears this group's unread marker on entry; exitChat marks it again on leave.
        ChatReadMarker.markRead(groupId, groupType);

        // Group changes (dissolve, removal, rename) are subscribed here, and subscribeChatStart
        // tells the server that the chat is open.
        imClient.subscribe(groupChangeReceiver);
        subscribeChatStart();

        // Broadcasts LearnGroupMsgRefresh with this group id so that other UI listening for the
        // event can refresh its entry for the group.
        broadcastGroupRefresh();
    }

    /**
     * A new intent for the same group goes to the base class. An intent for another group finishes
     * this instance and starts a fresh one, so no group-specific state carries over.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String newGroupId = intent.getStringExtra("discussionGroupId");
        if (StringUtils2.equals(newGroupId, groupId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    /**
     * Stores the name used in outgoing messages and in the draft. The title bar is updated only
     * once initViews2 has assigned it.
     */
    public void setGroupTitle(String groupName) {
        this.groupName = groupName;
        if (titleBar != null) {
            titleBar.setTitle(groupName);
        }
    }

    /**
     * Chooses the first page. From a search, rows from the clicked time are shown and the server
     * is never asked. Otherwise a page with fewer than 20 rows marks local history exhausted; when
     * online, the server page before the earliest local row is fetched and merged with those rows.
     * A full page of 20 is shown as it is. All branches end in handler case 0.
     */
    private void initData() {
        List<MessageVO> dbLst;
        if (fromSearch) {
            dbLst = dbManager.queryMessagesFrom(groupId, getMessageType(), lastClickTime);
        } else {
            dbLst = dbManager.queryMessagesBefore(groupId, getMessageType(), lastMessageTime);
        }
        // 20 is the local page size. For example, 12 rows means the database has no more, so the
        // server fills the gap; 20 rows means more local rows may exist, so the server is skipped.
        if (dbLst.size() < 20) {
            if (fromSearch) {
                msgList = parseMessages(dbLst);
                Message msg8 = new Message();
                msg8.what = 0;
                mHandler.sendMessage(msg8);
            } else {
                localHistoryExhausted = true;
                final List<ReceivedMessageBodyBean> historyList = parseMessages(dbLst);
                Collections.sort(historyList);
                if (historyList.size() > 0) {
                    // The earliest local time becomes the server cursor. For example, local rows
                    // at times 500 and 300 give cursor "300", so the server returns messages
                    // before them.
                    historyCursor = String.valueOf(historyList.get(0).getTime());
                } else {
                    // With no local rows at all, the cursor "now" asks the server for the newest
                    // messages.
                    historyCursor = "now";
                }
                // When offline, only local rows are shown and no server request is made.
                // localHistoryExhausted is still set, so a later pull goes to the server.
                if (ImHelper.isImConnected() == false) {
                    msgList.clear();
                    msgList.addAll(historyList);
                    Message msg2 = new Message();
                    msg2.what = 0;
                    mHandler.sendMessage(msg2);
                    return;
                }

                // 去服务器端查询历史消息
                final Map<String, String> params = new HashMap<String, String>();
                params.put("id", groupId);
                params.put("cursor", historyCursor);

                // One-shot request. The listener's topic is built from the same params, so only
                // the answer to this request matches, and it unsubscribes after handling it.
                imClient.request(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImTopicListener() {

                    @Override
                    public String getTopic() {
                        return StringListUtils.buildTopic(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
                    }

                    @Override
                    public void onMessage(ReceivedMessageBean msg) {
                        if (msg.getDestination().equals(StringListUtils.buildTopic(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params))) {
                            try {
                                ReceivedMessageBodyBean bean = msg.getData();
                                // msgList is replaced with the server page, and each message is
                                // stamped with this group's type, id and name before it is saved,
                                // so later local queries find it.
                                msgList = bean.getDatas();
                                for (ReceivedMessageBodyBean bodyBean : msgList) {
                                    bodyBean.setType(groupType);
                                    bodyBean.setRecipient(groupId);
                                    bodyBean.setRecipientName(groupName);
                                    MessageBuilder.getInstance().saveMessage(bodyBean, groupType, false);
                                }

                                // Local rows are appended after the server rows; handler case 0
                                // sorts the combined list by time.
                                msgList.addAll(historyList);

                                Message msg2 = new Message();
                                msg2.what = 0;
                                mHandler.sendMessage(msg2);
                                imClient.unsubscribe(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String reason) {
                    }
                });
            }
        } else {
            msgList = parseMessages(dbLst);
            Message msg3 = new Message();
            msg3.what = 0;
            mHandler.sendMessage(msg3);
        }
    }

    /**
     * Pull-to-refresh page while local history is not yet exhausted. The next 20 local rows before
     * lastMessageTime are shown through handler case 2. A short page marks local history exhausted
     * and, when online, merges one server page before its earliest row.
     */
    private void loadHistoryPage() {
        // 查询本地消息
        final List<MessageVO> dbLst = dbManager.queryMessagesBefore(groupId, getMessageType(), lastMessageTime);
        // When fewer than 20 rows remain, this page and every later pull also reach the server,
        // because localHistoryExhausted stays true.
        if (dbLst.size() < 20) {
            localHistoryExhausted = true;
            final List<ReceivedMessageBodyBean> historyList = parseMessages(dbLst);
            Collections.sort(historyList);
            if (historyList.size() > 0) {
                // With no local rows, historyCursor keeps the cursor set by the last page, so the
                // server continues from there.
                historyCursor = String.valueOf(historyList.get(0).getTime());
            }

            // Offline, only the local rows are shown and the server is not asked.
            if (ImHelper.isImConnected() == false) {
                msgList = parseMessages(dbLst);
                Message msg4 = new Message();
                msg4.what = 2;
                mHandler.sendMessage(msg4);
                return;
            }

            // 去服务器端查询历史消息
            final Map<String, String> params = new HashMap<String, String>();
            params.put("id", groupId);
            params.put("cursor", historyCursor);

            // The same one-shot request pattern as in initData, but the result goes to case 2 so
            // it is added before the rows already shown.
            imClient.request(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImTopicListener() {
                @Override
                public String getTopic() {
                    return StringListUtils.buildTopic(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onMessage(ReceivedMessageBean msg) {
                    if (msg.getDestination().equals(StringListUtils.buildTopic(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params))) {
                        try {
                            ReceivedMessageBodyBean bean = msg.getData();
                            msgList = bean.getDatas();
                            for (ReceivedMessageBodyBean bodyBean : msgList) {
                                bodyBean.setType(groupType);
                                bodyBean.setRecipient(groupId);
                                bodyBean.setRecipientName(groupName);
                                MessageBuilder.getInstance().saveMessage(bodyBean, groupType, false);
                            }

                            msgList.addAll(historyList);

                            Message msg2 = new Message();
                            msg2.what = 2;
                            mHandler.sendMessage(msg2);
                            imClient.unsubscribe(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String reason) {

                }
            });
        } else if (dbLst.size() == 20) {
            // 刷新前直接刷新前20条（未向服务端查询）
            msgList = parseMessages(dbLst);
            Message msg5 = new Message();
            msg5.what = 2;
            mHandler.sendMessage(msg5);
        }
    }

    /**
     * Used once localHistoryExhausted is true. The cursor is historyCursor, which handler case 2
     * moves to the earliest loaded time after every page.
     */
    private void loadHistoryFromServer() {
        // The answer is saved to the database and shown through case 2, which moves historyCursor
        // again, so repeated pulls walk back page by page.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", groupId);
        params.put("cursor", historyCursor);
        imClient.request(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImTopicListener() {
            @Override
            public String getTopic() {
                return StringListUtils.buildTopic(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
            }

            @Override
            public void onMessage(ReceivedMessageBean msg) {

                if (msg.getDestination().equals(StringListUtils.buildTopic(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params))) {
                    try {
                        ReceivedMessageBodyBean bean = msg.getData();
                        msgList = bean.getDatas();
                        for (ReceivedMessageBodyBean bodyBean : msgList) {
                            bodyBean.setType(groupType);
                            bodyBean.setRecipient(groupId);
                            bodyBean.setRecipientName(groupName);
                            MessageBuilder.getInstance().saveMessage(bodyBean, groupType, false);
                        }

                        Message msg2 = new Message();
                        msg2.what = 2;
                        mHandler.sendMessage(msg2);
                        imClient.unsubscribe(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String reason) {
            }
        });
    }

    /**
     * Stops any recording in progress when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioRecorderButton != null) {
            audioRecorderButton.onPause();
        }
    }

    /**
     * Broadcasts LearnGroupMsgRefresh with this group id for any listener registered for that
     * event type.
     */
    private void broadcastGroupRefresh() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.LearnGroupMsgRefresh);
        event.putData("targetUserId", groupId);
        UIEventManager.getInstance().broadcast(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitChat();
    }

    /**
     * Shared leave path for the back key and the title bar's left button. It stops the voice clip
     * that ChatAudioPlayer is playing, marks the chat read and finishes.
     */
    protected void exitChat() {
        if (ChatAudioPlayer.isPlaying) {
            ChatAudioPlayer.activePlayer.stopVoice();
        }
        ChatReadMarker.markRead(groupId, groupType);
        finish();
    }

    /**
     * Accepts only events whose target id and message type match this screen; other groups'
     * messages are ignored.
     */
    @UIEventHandler(UIEventType.ReceivedGroupMsg)
    public void eventOnReceiveGroupMsg(UIEvent event) {
        String targetUserId = (String) event.getData("targetUserId");
        String type = (String) event.getData("message_type");

        if ((TextUtils.equals(targetUserId, getTargetId())) && (TextUtils.equals(type, getMessageType()))) {
            ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
            if (msg != null) {
                chatAdapter.addOrUpdateMessage(msg);
            }
        }
    }

    /**
     * Binds the title bar, tabs, banners, list, pull-to-refresh, input bar and floating buttons,
     * then starts the conference, sign-in and admin lookups. initInputBar must run before
     * loadConferenceDetail, because the detail callback toggles waitUserLayout and
     * securityChatBarLayout, which initInputBar assigns.
     */
    private void initViews2() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitChat();
            }
        });
        //默认设置标题
        setGroupTitle(groupName);
        // Opens team info with request code 7. A RESULT_OK return reloads the notice in
        // onActivityResult.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MeetingGroupChatActivity.this, TeamInfoActivity.class);
                intent.putExtra("TEAM_TEAM_ID", groupId);
                intent.putExtra("TEAM_TEAM_NAME", groupName);
                intent.putExtra("from_meeting_group", "4");
                startActivityForResult(intent, 7);
            }
        });

        fileTab = (TextView) findViewById(R.id.meeting_group_team_main_file);
        meetTab = (TextView) findViewById(R.id.meeting_group_team_main_meet);
        logTab = (TextView) findViewById(R.id.meeting_group_team_main_log);
        moreTab = (TextView) findViewById(R.id.meeting_group_team_main_more);

        fileTab.setOnClickListener(this);
        meetTab.setOnClickListener(this);
        logTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);

        // Training groups relabel the first three tabs and give them their own icons. The bounds
        // must be set before setCompoundDrawables or the drawables have no size.
        if (ImHelper.chatType.equals("groupTraining")) {

            fileTab.setText("培训库");
            Drawable drawablePxk = getResources().getDrawable(R.drawable.team_main_pxk);
            drawablePxk.setBounds(0, 0, drawablePxk.getMinimumWidth(), drawablePxk.getMinimumHeight());
            fileTab.setCompoundDrawables(drawablePxk, null, null, null);

            meetTab.setText("话题");
            Drawable drawableHt = getResources().getDrawable(R.drawable.team_main_ht);
            drawableHt.setBounds(0, 0, drawableHt.getMinimumWidth(), drawableHt.getMinimumHeight());
            meetTab.setCompoundDrawables(drawableHt, null, null, null);

            logTab.setText("学习情况");
            Drawable drawableXx = getResources().getDrawable(R.drawable.team_main_xxqk);
            drawableXx.setBounds(0, 0, drawableXx.getMinimumWidth(), drawableXx.getMinimumHeight());
            logTab.setCompoundDrawables(drawableXx, null, null, null);
        }

        initTitle();

        tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        tipsText = (TextView) findViewById(R.id.tips);
        noticeLayout = (RelativeLayout) findViewById(R.id.notice_layout);
        noticeText = (TextView) findViewById(R.id.notice);
        noticeCloseButton = (ImageView) findViewById(R.id.meeting_notice_click_btn);
        noticeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeLayout.setVisibility(View.GONE);
            }
        });

        tipsCloseButton = (ImageView) findViewById(R.id.meeting_tips_click_btn);
        tipsCloseButton.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setAdapter(chatAdapter);

        // Pull resistance 1.7, a pull of 1.2 header heights needed to trigger, close animations of
        // 200 and 300 ms, and the header kept visible while a page loads.
        refreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(300);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setHeaderView(new PtrHeaderView(this));
        refreshLayout.addUIHandler(new PtrHeaderView(this));
        // Each pull picks the source by localHistoryExhausted: the local page first, then the
        // server once the local rows have run out.
        refreshLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                if (localHistoryExhausted) {
                    loadHistoryFromServer();
                } else {
                    loadHistoryPage();
                }
            }

            @Override
            public boolean canRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrContentChecker.canRefresh(frame, content, header);
            }
        });

        // Created lazily; loadNoticeContent uses it below and again after team info returns.
        if (trainService == null) {
            trainService = new TrainApiClient();
        }

        // Network status
        networkStatusView = (NetworkStatusView) findViewById(R.id.network_status_view);

        // Only training groups show the more tab and fetch the notice and the sign-up identity.
        if (ImHelper.chatType.equals("groupTraining")) {
            moreTab.setVisibility(View.VISIBLE);
            loadNoticeContent();
            loadSignUpIdentity();
        }

        initInputBar();
        initListTouch();
        initSignInButton();
        initMicroAppButton();
        loadConferenceDetail();
    }

    /**
     * Re-reads connectivity on every return to the foreground; while visible, the
     * NetworkStatusChanged event keeps the banner current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (networkStatusView != null) {
            updateNetworkStatus(NetworkUtils.isConnected());
        }
    }

    @UIEventHandler(UIEventType.NetworkStatusChanged)
    public void eventOnNetworkStatusChanged(UIEvent event) {
        boolean status = event.getBoolean("connected");
        if (networkStatusView != null) {
            updateNetworkStatus(status);
        }
    }

    /**
     * The banner is visible while disconnected and hidden while connected.
     */
    private void updateNetworkStatus(boolean status) {
        if (status == false) {
            networkStatusView.setVisibility(View.VISIBLE);
        } else {
            networkStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the group's conference settings. Each flag is true only for the string "1". The
     * settings decide upload rights, the banned-member input bar and confId. Errors leave the
     * earlier values unchanged.
     */
    private void loadConferenceDetail() {
        if (conferenceService == null) {
            conferenceService = new ConferenceApiImpl();
        }

        conferenceService.getConferenceDetail(groupId, "", new ConferenceApi.ConferenceDetailListener() {
            @Override
            public void onSuccess(ConferenceDetailBean data) {
                adminUploadAllowed = TextUtils.equals("1", data.getData().getAdminFileUpload()) ? true : false;
                userBanned = TextUtils.equals("1", data.getData().getUserBanned()) ? true : false;
                isCreator = TextUtils.equals("1", data.getData().getCreator()) ? true : false;
                isAdmin = TextUtils.equals("1", data.getData().getAdmin()) ? true : false;

                // 被禁言的普通成员只显示提示栏
                boolean voiceButtonVisible = !(isCreator) && !(isAdmin) && userBanned ? false : true;
                // For example, a banned plain member sees only the wait layout, while a banned
                // admin or creator keeps the normal chat bar.
                waitUserLayout.setVisibility(voiceButtonVisible ? View.GONE : View.VISIBLE);
                securityChatBarLayout.setVisibility(voiceButtonVisible ? View.VISIBLE : View.GONE);

                confId = data.getData().getConfId();
            }

            @Override
            public void onError(String errorMsg) {
                // ignore
            }
        });
    }

    /**
     * Shows the returned text in the notice banner, or hides the banner when the text is empty.
     * Errors leave the banner as it was.
     */
    private void loadNoticeContent() {
        trainService.confirmAttendance(groupId, new TrainApi.StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                // 设置公告
                if (!TextUtils.isEmpty(result)) {
                    noticeLayout.setVisibility(View.VISIBLE);
                    noticeText.setText(result);
                } else {
                    noticeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * Training groups show the button with the training menu right away. Other groups keep it
     * hidden unless checkGroupAdmin reports the user as admin or creator.
     */
    private void initMicroAppButton() {
        // The button is given the chat frame as its parent view before any visibility change.
        microAppButton = (DragImageView) findViewById(R.id.publish_microapp_img);
        microAppButton.setParentView(findViewById(R.id.chat_frame_layout));
        if (ImHelper.chatType.equals("groupTraining")) {
            microAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTrainingMenu();
                }
            });
        } else {
            microAppButton.setVisibility(View.GONE);
        }

        if (conferenceService == null) {
            conferenceService = new ConferenceApiImpl();
        }
        // The admin check runs for every group type. Its result is stored for the training menu
        // and, outside training groups, reveals the button that opens the micro-app list. The
        // method runs again on MeetingGroupAdminChanged, so the listener is simply set again.
        conferenceService.checkGroupAdmin(groupId, new ConferenceApi.GroupAdminListener() {
            @Override
            public void onResult(boolean enabled) {
                hasMicroApp = enabled;
                if (!(ImHelper.chatType.equals("groupTraining")) && hasMicroApp) {
                    microAppButton.setVisibility(View.VISIBLE);
                    microAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConferenceMicroAppListActivity.start(getActivity(), groupId);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {
                // ignore
            }
        });
    }

    /**
     * Outside training groups, the floating sign-in button stays hidden until the status is known
     * and shows the signed or unsigned icon. Training groups never assign signInButton here; the
     * status call still runs so signedIn drives the training menu text.
     */
    private void initSignInButton() {
        if (!(ImHelper.chatType.equals("groupTraining"))) {
            signInButton = (DragImageView) findViewById(R.id.meeting_signin);
            signInButton.setVisibility(View.GONE);
            signInButton.setParentView(findViewById(R.id.chat_frame_layout));
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already signed in, so the tap does nothing.
                    if (signedIn) {
                        return;
                    }

                    if (conferenceService == null) {
                        conferenceService = new ConferenceApiImpl();
                    }
                    conferenceService.signIn(groupId, new ConferenceApi.SignInListener() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.show(getActivity(), "签到成功");
                            signInButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_signin));
                        }

                        @Override
                        public void onError(String errorMsg) {
                            ToastUtils.show(getActivity(), errorMsg);
                        }
                    });
                }
            });
        }

        if (conferenceService == null) {
            conferenceService = new ConferenceApiImpl();
        }

        // Also called again after a training-menu sign-in succeeds, so signedIn is refreshed from
        // the server.
        conferenceService.getSignInStatus(groupId, new ConferenceApi.SignInStatusListener() {
            @Override
            public void onResult(boolean status) {
                signedIn = status;
                if (!(ImHelper.chatType.equals("groupTraining"))) {
                    signInButton.setVisibility(View.VISIBLE);
                    if (status == true) {
                        signInButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_signin));
                    } else {
                        signInButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_unsignin));
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                // ignore
            }
        });
    }

    /**
     * Loads local images into a horizontal strip inside the more panel. Selection changes switch
     * between the type menu and the send-picture bar, and rebuild picturePaths and sentFileSize
     * each time.
     */
    private void loadLocalPhotos() {
        ImageSelectDialog dialog = new ImageSelectDialog(this);

        dialog.loadImages(new ImageSelectDialog.Callback() {
            @Override
            public void onImagesLoaded(ArrayList<String> images) {
                sendTypeLayout.setVisibility(View.VISIBLE);
                picSendLayout.setVisibility(View.GONE);

                if (images != null && images.size() > 0) {
                    chatRecyclerView.setVisibility(View.VISIBLE);
                    LinearLayoutManager manager3 = new LinearLayoutManager(getActivity());
                    manager3.setOrientation(LinearLayoutManager.HORIZONTAL);
                    chatRecyclerView.setLayoutManager(manager3);

                    photoPickerAdapter = new PhotoPickerAdapter(MeetingGroupChatActivity.this, images);
                    chatRecyclerView.setAdapter(photoPickerAdapter);

                    photoPickerAdapter.setOnSelectionChangedListener(new PhotoPickerAdapter.OnSelectionChangedListener() {
                        @Override
                        public void onSelectionChanged(HashMap<Integer, String> map) {
                            Iterator iter = map.entrySet().iterator();
                            // Both are rebuilt from zero so that deselected images leave the send
                            // set and the total size.
                            picturePaths.clear();
                            sentFileSize = 0;
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                Integer key = (Integer) entry.getKey();

                                String val = entry.getValue().toString();
                                if (!picturePaths.containsKey(key)) {
                                    picturePaths.put(key, val);
                                }
                            }

                            if (map.size() != 0) {
                                sendTypeLayout.setVisibility(View.GONE);
                                picSendLayout.setVisibility(View.VISIBLE);

                                // The count is formatted into both labels; for example, 3 selected
                                // images fill "3" into each string, and the original label also
                                // gets the formatted total size.
                                String str = String.format(getResources().getString(R.string.local_pic_send), map.size() + "");
                                sendCompressedTextView.setText(str);
                                String str1 = String.format(getResources().getString(R.string.local_pic_send_two), map.size() + "");
                                Iterator iter2 = picturePaths.entrySet().iterator();
                                while (iter2.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iter2.next();
                                    File imageFile = new File(picturePaths.get(entry.getKey()));
                                    Log.d("picsize", "file.length():" + imageFile.length());
                                    sentFileSize += imageFile.length();
                                    Log.d("picsize", "entry.getKey():" + entry.getKey());
                                }
                                sendOriginalTextView.setText(str1 + String.format(getString(R.string.chat_all), CommonUtils.formatBytesShort(sentFileSize)));
                            } else {
                                sendTypeLayout.setVisibility(View.VISIBLE);
                                picSendLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds the more-panel actions and the picture send bar. The network-disk entry appears only
     * when the profile enables it, and the secret-chat entry is always hidden on this screen. Both
     * send choices act on picturePaths and then close the panel.
     */
    private void initSendMenu() {
        // 初始化发送菜单
        countTextView = (TextView) findViewById(R.id.tv_picture);
        nameTextView = (TextView) findViewById(R.id.tv_camera);
        locationTextView = (TextView) findViewById(R.id.tv_location);
        cardTextView = (TextView) findViewById(R.id.tv_card);

        videoTextView = (TextView) findViewById(R.id.tv_video);
        panTextView = (TextView) findViewById(R.id.tv_pan);
        secretChatTextView = (TextView) findViewById(R.id.tv_sec_chat);

        if (UserProfileManager.getInstance().isEnablePan()) {
            panTextView.setVisibility(View.VISIBLE);
        } else {
            panTextView.setVisibility(View.GONE);
        }

        countTextView.setOnClickListener(this);
        locationTextView.setOnClickListener(this);
        cardTextView.setOnClickListener(this);
        videoTextView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        panTextView.setOnClickListener(this);
        tipsLayout.setOnClickListener(this);
        secretChatTextView.setVisibility(View.GONE);

        sendCompressedTextView = (TextView) findViewById(R.id.chat_add_pic_send);
        sendOriginalTextView = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
        cancelTextView = (TextView) findViewById(R.id.chat_add_pic_cancle);
        sendTypeLayout = (LinearLayout) findViewById(R.id.layout_send_type);
        picSendLayout = (LinearLayout) findViewById(R.id.layout_send_pic);
        chatRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);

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

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBarLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds the input area. It must run before loadConferenceDetail and initListTouch, which use
     * waitUserLayout, securityChatBarLayout, inputBarLayout and moreActionsLayout.
     */
    private void initInputBar() {
        tipTextView = (TextView) findViewById(R.id.wait_user_comment);
        tipTextView.setText("");
        waitUserLayout = (LinearLayout) findViewById(R.id.wait_user_container);
        securityChatBarLayout = (LinearLayout) findViewById(R.id.security_chat_bar_container);

        moreButton = (Button) findViewById(R.id.btn_chat_emo);
        moreButton.setOnClickListener(this);
        emojiButton = (Button) findViewById(R.id.btn_chat_add);
        emojiButton.setOnClickListener(this);
        voiceSwitchButton = (Button) findViewById(R.id.btn_chat_keyboard);
        keyboardSwitchButton = (Button) findViewById(R.id.btn_chat_voice);
        keyboardSwitchButton.setOnClickListener(this);
        voiceSwitchButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(this);
        inputBarLayout = (LinearLayout) findViewById(R.id.layout_more);
        moreActionsLayout = (LinearLayout) findViewById(R.id.layout_add);
        bottomBarLayout = (LinearLayout) findViewById(R.id.layout_emo);

        initSendMenu();

        initEmojiFragment();

        audioRecorderButton = (AudioRecorderButton) findViewById(R.id.btn_speak);
        audioRecorderButton.setFlag(2);
        // A finished recording is added to the list before it is sent. Clearing ignoreOwnEcho lets
        // handler case 1 drop the next server echo of a self message.
        audioRecorderButton.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinishListener() {
            @Override
            public void onAudioFinish(double seconds, String filePath) {
                ignoreOwnEcho = false;
                ReceivedMessageBodyBean imessage = MessageBuilder.getInstance()
                        .createVoiceMessage(groupId, groupName, getMessageType(), filePath, seconds);
                chatAdapter.addOrUpdateMessage(imessage);

                mListView.setSelection(mListView.getCount() - 1);
                MessageBuilder.getInstance().sendMessage(imessage);
            }
        });

        inputEditText = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        inputEditText.setOnClickListener(this);

        // The send button replaces the button stored in emojiButton whenever the input has text,
        // and the two swap back when it is empty.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressAtMention) {
                    suppressAtMention = false;
                }

                if (!TextUtils.isEmpty(s)) {
                    sendButton.setVisibility(View.VISIBLE);
                    emojiButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    emojiButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // setFilters replaces any filters already on the field, so MentionInputFilter is the only
        // one.
        InputFilter inputFilter = new MentionInputFilter();
        InputFilter[] filters = new InputFilter[]{inputFilter};
        inputEditText.setFilters(filters);
    }

    /**
     * Collects the contact behind every MentionSpan in the input. If the same contact was inserted
     * twice, it can appear twice, which is why sending removes repeated ids.
     * Non-SpannableStringBuilder text yields an empty list.
     */
    List<ContactsInfoVO> getMentionedContacts() {
        List<ContactsInfoVO> mentionedContacts = new ArrayList<>();
        Editable value = inputEditText.getText();
        if (value instanceof SpannableStringBuilder) {
            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) value;
            MentionSpan[] mentionSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), MentionSpan.class);
            if (mentionSpans != null && mentionSpans.length > 0) {
                for (MentionSpan mentionSpan : mentionSpans) {
                    mentionedContacts.add((ContactsInfoVO) mentionSpan.getValue());
                }
            }
        }

        return mentionedContacts;
    }

    /**
     * Opens the meeting-creation screen for this group with "meeting_create_flag" set to false.
     */
    public void createMeeting(View view){
        Intent intent = new Intent();
        intent.setClass(getActivity(),CreateMeetingGroupActivity.class);
        intent.putExtra("meeting_create_flag",false);
        intent.putExtra("TEAM_TEAM_ID",groupId);
        startActivity(intent);
    }

    /**
     * Inserts a contact's name at the caret, then rebuilds the whole text so that every mentioned
     * contact, old and new, carries a MentionSpan. For example, with "hi" and the caret at 2,
     * choosing Li gives "hi@Li "; with "hi@" from a typed @, it also gives "hi@Li ".
     */
    private void insertMention(final ContactsInfoVO contact) {
        String name = contact.getUserName();
        int position = inputEditText.getSelectionStart();
        // 光标前没有@时补一个@
        final boolean appendTrailingAtCharacter = inputEditText.getText().length() == 0 || (position - 1) >= 0 && inputEditText.getText().charAt(position - 1) != '@' && inputEditText.getText().charAt(position - 1) != '＠';
        // The "@" is added only when the text is empty or the character before the caret is
        // neither "@" nor "＠". A caret at 0 in non-empty text inserts the bare name.
        if (appendTrailingAtCharacter) {
            inputEditText.getText().insert(position, "@" + name);
        } else {
            inputEditText.getText().insert(position, name);
        }

        // The new contact is added to those already spanned, so setTextKeepState below does not
        // lose earlier mentions.
        List<ContactsInfoVO> mentionedContacts = getMentionedContacts();
        mentionedContacts.add(contact);

        // A trailing "@" or "＠" is dropped, and a space is added so the next typed character falls
        // outside the mention.
        String text = String.valueOf(inputEditText.getText());
        if (text.endsWith("@") || text.endsWith("＠")) {
            text = text.substring(0, text.length() - 1);
        }

        text += " ";

        SpannableString ss = new SpannableString(text);

        // Each contact is spanned at the first occurrence of "@name" or, failing that, "＠name";
        // later copies of the same name stay plain text.
        for (ContactsInfoVO mentionedContact : mentionedContacts) {
            String mentionName = mentionedContact.getUserName();
            String key = "@" + mentionName;
            String key2 = "＠" + mentionName;
            for (String k : new String[]{key, key2}) {
                if (text.contains(k)) {
                    if ((text.indexOf(k) + k.length()) <= text.length()) {
                        MentionSpan span = new MentionSpan();
                        span.setValue(mentionedContact);
                        span.setText(k);
                        span.setTextColor(getResources().getColor(R.color.text_black));
                        span.setTextSize(inputEditText.getTextSize());
                        ss.setSpan(span, text.indexOf(k), text.indexOf(k) + k.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }

        // The input filter sees the whole new text, not a lone "@", so replacing the text does not
        // reopen the picker; the caret position is kept.
        inputEditText.setTextKeepState(ss);
    }

    /**
     * The fragment reports taps back through onEmojiconClicked and onEmojiconBackspaceClicked,
     * which edit inputEditText.
     */
    private void initEmojiFragment() {
        EmojiconsFragment gf = EmojiconsFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, gf)
                .commit();
    }

    /**
     * Touching the list hides the keyboard and both panels. Returning false lets the list still
     * scroll and handle clicks.
     */
    private void initListTouch() {
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                inputBarLayout.setVisibility(View.GONE);
                moreActionsLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Single click handler for the tabs, the input controls, the more-panel actions and the tips
     * close button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.meeting_group_team_main_file) {
            if (ImHelper.chatType.equals("groupTraining")) {
                // Training groups open the library web page for this group; other groups open the
                // group file list.
                openWebPage(UrlBuilder.getRootUrl() + "/librarymobile#/sampletenant/library/" + groupId + "/company");
            } else {
                Intent intent = new Intent(getActivity(), GroupFileActivity.class);
                intent.putExtra(PanHelper.CREATOR_ID, creatorId);
                intent.putExtra(PanHelper.GROUP_ID, groupId);
                intent.putExtra(PanHelper.MESSAGE_TYPE, "group");
                intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.team_group_file));

                // Creator and admin may always upload; other members may upload only while
                // adminUploadAllowed is false.
                boolean enableUpload = isCreator || isAdmin ? true : !adminUploadAllowed;
                intent.putExtra(PanHelper.ENABLE_UPLOAD, enableUpload);
                startActivity(intent);
            }
        } else if (id == R.id.meeting_group_team_main_meet) {
            // Training groups need webToken. The first tap fetches it through goToOhwYaa, and
            // later taps go straight to openTrainingPage. showLoading is dismissed in those
            // callbacks.
            if (ImHelper.chatType.equals("groupTraining")) {
                showLoading();
                if (TextUtils.isEmpty(webToken)) {
                    goToOhwYaa();
                } else {
                    openTrainingPage();
                }
            } else {
                ConferenceDetailInfoActivtiy.launch(getActivity(), groupId);
            }
        } else if (id == R.id.meeting_group_team_main_log) {
            if (ImHelper.chatType.equals("groupTraining")) {
                openWebPage(UrlBuilder.getRootUrl()
                        + "/webim/module/traininggroup.html?isPC=true&timeStamp="
                        + System.currentTimeMillis()
                        + "#/studyInfo/"
                        + groupId
                        + "/1");
            } else {
                Intent intent = new Intent(MeetingGroupChatActivity.this, TeamMainActivity.class);
                intent.putExtra("TEAM_TEAM_ID", groupId);
                intent.putExtra("TEAM_TEAM_NAME", groupName);
                startActivity(intent);
            }
        } else if (id == R.id.meeting_group_team_main_more) {
            showMoreMenu();
        } else if (id == R.id.edit_user_comment) {
            // Scrolls to the newest message 100 ms after the input is tapped, and closes the more
            // panel.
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
        } else if (id == R.id.btn_chat_add) {
            // The panel is shown 50 ms after the keyboard is hidden, with moreActionsLayout
            // visible and bottomBarLayout hidden.
            hideKeyboard();
            loadLocalPhotos();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputBarLayout.setVisibility(View.VISIBLE);
                    moreActionsLayout.setVisibility(View.VISIBLE);
                    bottomBarLayout.setVisibility(View.GONE);
                }
            }, 50);
        } else if (id == R.id.btn_chat_voice) {
            // 显示录音图标
            hideKeyboard();
            showVoiceInput();
        } else if (id == R.id.btn_chat_keyboard) {
            // 显示键盘图标
            showInputMode(false);
        } else if (id == R.id.btn_chat_emo) {
            // Three states: a closed panel opens with bottomBarLayout; an open panel showing
            // moreActionsLayout switches to bottomBarLayout; otherwise the panel closes.
            if (inputBarLayout.getVisibility() == View.GONE) {
                showInputMode(true);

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
        } else if (id == R.id.btn_chat_send) {
            // Empty text gives a toast, and text longer than Constant.MAX_MESSAGE_LENGTH gives a
            // dialog; neither is sent.
            String content = inputEditText.getText().toString();
            if (content.equals("")) {
                Toast.makeText(this, getString(R.string.chat_content_empty), Toast.LENGTH_LONG).show();
                return;
            }

            if (content.length() > Constant.MAX_MESSAGE_LENGTH) {
                showContentDialog(getString(R.string.tip_msg_max_length));
                return;
            }

            ReceivedMessageBodyBean msg;

            // AppUtils.isRichText chooses between the rich-text and the plain-text message
            // builder.
            if (AppUtils.isRichText(content)) {
                msg = MessageBuilder.getInstance().createRichTextMessage(groupId, groupName, getMessageType(), content);
            } else {
                msg = MessageBuilder.getInstance().createTextMessage(groupId, groupName, getMessageType(), content);
            }

            msg.setCreatorId(creatorId);

            // Mentioned ids are sent without repeats; for example, the same user spanned twice
            // gives a single id in the refer list.
            List<ContactsInfoVO> mentionedContacts = getMentionedContacts();
            if (mentionedContacts.size() > 0) {
                List<String> userIds = new ArrayList<>();
                for (ContactsInfoVO mentionedContact : mentionedContacts) {
                    if (!userIds.contains(mentionedContact.getUserId())) {
                        userIds.add(mentionedContact.getUserId());
                    }
                }

                msg.setReferUserIdList(userIds);
            }

            // Outgoing messages carry groupAvatar and creatorId so that receivers get this group's
            // avatar and creator.
            msg.setAvatar(groupAvatar);

            MessageBuilder.getInstance().sendMessage(msg);
            chatAdapter.addOrUpdateMessage(msg);

            mListView.setSelection(mListView.getCount() - 1);
            inputEditText.setText("");
        } else if (id == R.id.tv_camera) {
            // 拍照
            takePhoto();
        } else if (id == R.id.tv_picture) {// 图片
            openImageSelector();
        } else if (id == R.id.tv_location) {// 位置
            openLocationSelect();
        } else if (id == R.id.tv_card) {// 名片
            shareContactCard();
        } else if (id == R.id.tv_video) {
            // 发送视频
            startSmallVideoRecord();
        } else if (id == R.id.tv_pan) {
            // The same upload rule as the file tab; a member who may not upload sees a toast and
            // the disk is not opened.
            boolean enableUpload = isCreator || isAdmin ? true : !adminUploadAllowed;

            if (!enableUpload) {
                ToastUtils.show(getActivity(), getString(R.string.msg_admin_upload));
                return;
            }

            Intent intent = new Intent();
            intent.setClass(this, OnlineDiskActivity.class);
            intent.putExtra(PanHelper.PAN_SEND_MODE, true);
            intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
            intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.my_online_disk));
            //把当前的activity实例传进去，在需要finish时调用List<Activity>里所有的finish
            PanHelper.setCallback(new FileListCallback() {
                // Each chosen file gets path "0" and goes out as its own file message. The picker
                // activities are finished once all files are sent.
                @Override
                public void deliverResults(List<FileVO> fileVos, List<Activity> activities) {

                    for (FileVO fileVo : fileVos) {
                        fileVo.setPath("0");
                        ReceivedMessageBodyBean file = MessageBuilder.getInstance()
                                .createFileMessage(groupId, groupName, getMessageType(), fileVo);
                        chatAdapter.addOrUpdateMessage(file);
                        mListView.setSelection(mListView.getCount() - 1);
                        MessageBuilder.getInstance().sendMessage(file);
                        inputBarLayout.setVisibility(View.GONE);
                    }

                    PanHelper.finishActivities(activities);

                }
            });

            startActivity(intent);
        }
    }

    /**
     * Training-group menu behind the more tab. The publishing item appears only for identity
     * "user". The training-info URL uses confId, which is 0 until loadConferenceDetail succeeds.
     * The cancel item has no listener.
     */
    private void showMoreMenu() {
        List<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();

        if (identity.equals("user")) {
            items.add(new ActionSheetDialog.ActionSheetItem("发文", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 发文
                    openWebPage(UrlBuilder.getRootUrl() + "/allmgr/?noMenu=true&inPlantform=true&timeStamp=" + System.currentTimeMillis() + "#/knowledge/enterprisePublish/all/" + groupId);
                }
            }));
        }

        items.add(new ActionSheetDialog.ActionSheetItem("培训信息", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(UrlBuilder.getRootUrl() + "/webim/module/traininggroup.html?isPC=true&timeStamp=" + System.currentTimeMillis() + "#/view/" + groupId + "/" + confId + "/dialog");
            }
        }));

        items.add(new ActionSheetDialog.ActionSheetItem("文件", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupFileActivity.class);
                intent.putExtra(PanHelper.CREATOR_ID, creatorId);
                intent.putExtra(PanHelper.GROUP_ID, groupId);
                intent.putExtra(PanHelper.MESSAGE_TYPE, "group");
                intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.team_group_file));

                boolean enableUpload = (isCreator || isAdmin) ? true : !adminUploadAllowed;
                intent.putExtra(PanHelper.ENABLE_UPLOAD, enableUpload);
                startActivity(intent);
            }
        }));

        items.add(new ActionSheetDialog.ActionSheetItem("日志", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingGroupChatActivity.this, TeamMainActivity.class);
                intent.putExtra("TEAM_TEAM_ID", groupId);
                intent.putExtra("TEAM_TEAM_NAME", groupName);
                startActivity(intent);
            }
        }));

        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null));

        if (items.size() > 0) {
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
            for (ActionSheetDialog.ActionSheetItem item : items) {
                actionSheetDialog.addItem(item);
            }

            actionSheetDialog.init();
            actionSheetDialog.show();
        }
    }

    /**
     * The string returned by rejectInvite is used as a URL prefix with webToken appended, and the
     * result opens in the web page. Both callbacks hide the loading indicator started by the meet
     * tab.
     */
    private void openTrainingPage() {
        if (trainManager == null) {
            trainManager = new TrainApiClient();
        }
        trainManager.rejectInvite(groupId, new TrainApi.StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                openWebPage(result + webToken);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoading();
                ToastUtils.show(getActivity(), errorMsg);
            }
        });
    }

    /**
     * Fetches a token, stores it in webToken for later taps, then calls openTrainingPage. On
     * failure it hides the loading indicator and shows a network error.
     */
    private void goToOhwYaa() {
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onGetTokenSuccess(String token) {
                webToken = token;
                openTrainingPage();
            }

            @Override
            public void onGetTokenFailed(String errorMsg) {
                hideLoading();
                ToastUtils.show(getActivity(), getString(R.string.web_net_error));
            }
        });
    }

    /**
     * Training menu opened from microAppButton. The sign-in label follows signedIn, survey and
     * exam open web pages, and the third-party item appears only when hasMicroApp is true.
     */
    private void showTrainingMenu() {
        List<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();
        String signInText = signedIn ? "已签" : "签到";
        items.add(new ActionSheetDialog.ActionSheetItem(signInText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signedIn) {
                    return;
                }

                if (conferenceService == null) {
                    conferenceService = new ConferenceApiImpl();
                }
                // On success, training groups call initSignInButton again to refetch the status,
                // because signInButton is never assigned there.
                conferenceService.signIn(groupId, new ConferenceApi.SignInListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(getActivity(), "签到成功");
                        if (!(ImHelper.chatType.equals("groupTraining"))) {
                            signInButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_signin));
                        } else {
                            initSignInButton();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.show(getActivity(), errorMsg);
                    }
                });
            }
        }));

        items.add(new ActionSheetDialog.ActionSheetItem("调查", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(UrlBuilder.getRootUrl() + "/webim/module/exam.html?lang=zh-CN&tenantId=sampletenant#/research/list/" + groupId);
            }
        }));

        items.add(new ActionSheetDialog.ActionSheetItem("考试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(UrlBuilder.getRootUrl() + "/webim/module/exam.html?lang=zh-CN&tenantId=sampletenant#/list/" + groupId + "/my");
            }
        }));

        if (hasMicroApp) {
            items.add(new ActionSheetDialog.ActionSheetItem("接入第三方", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConferenceMicroAppListActivity.start(getActivity(), groupId);
                }
            }));
        }

        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null));

        if (items.size() > 0) {
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
            for (ActionSheetDialog.ActionSheetItem item : items) {
                actionSheetDialog.addItem(item);
            }

            actionSheetDialog.init();
            actionSheetDialog.show();
        }
    }

    /**
     * Every web page opens through ContactUtils.openH5App with cache clearing and the cookie flag
     * set.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent();
        intent.putExtra("H5_URL", url);
        intent.putExtra("snap_webview_clear_cache", true);
        intent.putExtra("H5_COOKIECO_FLAG", true);
        ContactUtils.openH5App(this, intent);
    }

    /**
     * Handles results of the camera, pickers, file forward, location, video and team-info screens.
     * Every sent item is added to the list, scrolled into view, then sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Request codes: 1 camera, 2 single picture, 3 file forward, 4
        // location, 6 video, 7 return from team info, REQUEST_IMAGE multiple pictures.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    String takePhotoFileName = AppPreferences.getInstance().getCameraPicPath();
                    sendCompressedPictureMessage(takePhotoFileName);
                    break;

                case 2:
                    // 发送选中图片
                    if (data != null) {
                        // A picked image whose path cannot be resolved gives a toast and nothing
                        // is sent.
                        String pathName = FileUtils2.getPath(data.getData());
                        if (StringUtils2.isEmpty(pathName)) {
                            Toast.makeText(this, getString(R.string.chat_no_pic), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendCompressedPictureMessage(pathName);
                    }
                    break;

                case 3:// 文件转发
                    // The forwarded file's fields arrive as separate string extras and are copied
                    // into a FileVO before the message is built.
                    String fileId = data.getStringExtra("fileId");
                    String fileuId = data.getStringExtra("fileuId");
                    String fileName = data.getStringExtra("fileName");
                    String totalSize = data.getStringExtra("totalSize");
                    String pathId = data.getStringExtra("pathId");
                    String ext = data.getStringExtra("ext");

                    FileVO fileVo = new FileVO();
                    fileVo.setId(fileId);
                    fileVo.setUid(fileuId);
                    fileVo.setName(fileName);
                    fileVo.setSizeInBytes(totalSize);
                    fileVo.setType(ext);
                    fileVo.setPath(pathId);

                    ReceivedMessageBodyBean file = MessageBuilder.getInstance()
                            .createFileMessage(groupId, groupName, getMessageType(), fileVo);
                    chatAdapter.addOrUpdateMessage(file);

                    mListView.setSelection(mListView.getCount() - 1);
                    MessageBuilder.getInstance().sendMessage(file);
                    inputBarLayout.setVisibility(View.GONE);
                    break;

                case 4:// 位置
                    if (data != null) {
                        double latitude = data.getDoubleExtra("latitude", 0.0);
                        double longtitude = data.getDoubleExtra("longitude", 0.0);
                        String address = data.getStringExtra("address");
                        String name = data.getStringExtra("name");

                        // A location without a name is not sent; the user sees a toast.
                        if (name != null && !name.equals("")) {
                            ReceivedMessageBodyBean locationMsg = MessageBuilder.getInstance()
                                    .createLocationMessage(getTargetId(), getTargetName(), getMessageType(), latitude, longtitude,
                                            address, name, "baidu");

                            chatAdapter.addOrUpdateMessage(locationMsg);
                            mListView.setSelection(mListView.getCount() - 1);
                            MessageBuilder.getInstance().sendMessage(locationMsg);
                            inputBarLayout.setVisibility(View.GONE);
                        } else {
                            ToastUtils.showRes(getActivity(), R.string.unable_to_get_loaction);
                        }
                    }
                    break;

                case 6:// 视频
                    if (data != null) {
                        String videoUri = data.getStringExtra("video_uri");
                        String thumbUri = data.getStringExtra("video_screenshot");

                        ReceivedMessageBodyBean videoMsg = MessageBuilder.getInstance()
                                .createVideoMessage(getTargetId(), getTargetName(), getMessageType(), videoUri, thumbUri);

                        chatAdapter.addOrUpdateMessage(videoMsg);
                        mListView.setSelection(mListView.getCount() - 1);

                        MessageBuilder.getInstance().sendMessage(videoMsg);
                    }
                    break;

                // Returning from team info reloads the notice.
                case 7:
                    loadNoticeContent();
                    break;

                case ImageSelectorActivity.REQUEST_IMAGE: {
                    if (data == null) {
                        return;
                    }
                    // Each selected path is sent as its own compressed picture message.
                    ArrayList<String> outsize = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);
                    if (outsize != null && outsize.size() > 0) {
                        for (String path : outsize) {
                            sendCompressedPictureMessage(path);
                        }
                    }
                    break;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled camera result shows the camera permission dialog.
            if (requestCode == 1) {
                PermissionUtils.showCameraPermissionDialog(this);
            }
        }
    }

    /**
     * Switches from voice to text input. With emoji true the keyboard is hidden and the more
     * actions close 50 ms later; otherwise the keyboard is requested.
     */
    private void showInputMode(boolean emoji) {
        inputEditText.setVisibility(View.VISIBLE);
        voiceSwitchButton.setVisibility(View.GONE);
        keyboardSwitchButton.setVisibility(View.VISIBLE);
        audioRecorderButton.setVisibility(View.GONE);
        inputEditText.requestFocus();
        if (emoji) {
            hideKeyboard();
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

    public void showKeyboard() {
        // The keyboard is requested only when the window's soft-input mode equals
        // SOFT_INPUT_STATE_HIDDEN and some view has focus.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEditText, 0);
            }
        }
    }

    /**
     * Exceptions from the input method service are logged and not rethrown.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the chat-start request for this group and drops the subscription on the first response
     * whose destination starts with the chat-start prefix. It runs again on WebSocketConnSuccess.
     */
    private void subscribeChatStart() {
        List<String> args = new ArrayList<>();
        args.add(groupId);
        imClient.request(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), args, new ImTopicListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + groupId;
            }

            @Override
            public void onMessage(ReceivedMessageBean msg) {
                if (msg.getDestination().startsWith(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr())) {
                    imClient.unsubscribeTopic(Constant.Topic.MOBILE_GROUP_CHAT_START, groupId);
                }
            }

            @Override
            public void onError(String reason) {
                // ignore
            }
        });
    }

    /**
     * Clears the static ImHelper chat target and type, then 500 ms later sends the chat-end
     * request and removes both group listeners. The delayed runnable still runs after destroy,
     * because the Handler keeps it.
     */
    @Override
    protected void onDestroy() {
        hideKeyboard();
        ImHelper.chatTarget = "";
        ImHelper.chatType = "";

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                args.add(groupId);

                imClient.request(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(), args, new ImTopicListener() {
                    @Override
                    public String getTopic() {
                        return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr() + groupId;
                    }

                    @Override
                    public void onMessage(ReceivedMessageBean msg) {
                        // The chat-end listener removes itself on its first message.
                        imClient.removeListener(this);
                    }

                    @Override
                    public void onError(String reason) {

                    }
                });

                imClient.removeListener(chatMessageReceiver);
                imClient.removeListener(groupChangeReceiver);
            }
        }, 500);

        super.onDestroy();
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputEditText, emojicon);
    }

    /**
     * After each reconnect the chat-start request is sent again.
     */
    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void eventOnSocketConnSuccess(UIEvent event) {
        subscribeChatStart();
    }

    /**
     * A ClearChatLog for this group goes to handler case 10, which empties the list and reloads
     * history.
     */
    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent event) {
        String targetId = event.getString("targetId");
        String messageType = event.getString("messageType");

        if ((StringUtils2.equals(targetId, groupId)
                && (StringUtils2.equals(messageType, getMessageType())))) {
            mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Merges a send acknowledgement into the adapter's list. It searches from the newest end,
     * replaces the first message that equals the ack, or appends it when none matches, then sorts
     * and redraws.
     */
    @UIEventHandler(UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent event) {
        String receiverId = event.getString("targetUserId");
        String messageType = event.getString("message_type");
        if (TextUtils.equals(messageType, getMessageType())
                && TextUtils.equals(receiverId, groupId)) {
            ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
            List<ReceivedMessageBodyBean> dataList = chatAdapter.getMessages();
            if (dataList != null) {
                int len = dataList.size();
                if (len > 0) {
                    boolean found = false;
                    for (int i = dataList.size() - 1; i >= 0; i--) {
                        if (msg.equals(dataList.get(i))) {
                            dataList.set(i, msg);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        dataList.add(msg);
                    }
                } else if (len == 0) {
                    dataList.add(msg);
                }
                Collections.sort(dataList);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only a self message of this group whose getLocalMsgStatus() returns 1 asks for confirmation.
     * The resend works on selectedMessage, set before the dialog opens.
     */
    @UIEventHandler(UIEventType.UIChatMessageFailIconClick)
    public void eventOnUIChatMessageFailIconClick(UIEvent event) {
        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
        if (isMessageOperable(msg) && MessageUtils.isSelfMessage(msg)) {
            // Resend message
            Log.d("snap_im_test", "eventOnUIChatMessageFailIconClick:" + msg);
            if (msg.getLocalMsgStatus() == 1) {
                selectedMessage = msg;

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
    }

    /**
     * A message belongs to this screen when both its type and its recipient match groupType and
     * groupId.
     */
    @Override
    protected boolean isMessageOperable(ReceivedMessageBodyBean msg) {
        return StringUtils2.equals(msg.getType(), groupType)
                && StringUtils2.equals(msg.getRecipient(), groupId);
    }

    /**
     * A failed send of our own message shows the server text, then reloads the list through
     * handler case 10.
     */
    @UIEventHandler(UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent event) {
        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
        String msgStr = event.getString("errmsgstr");
        if (isMessageOperable(msg) && MessageUtils.isSelfMessage(msg)) {
            ToastUtils.show(getActivity(), msgStr);
            mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * A long press on someone else's avatar inserts a mention of that sender; our own avatar is
     * ignored.
     */
    @UIEventHandler(UIEventType.UIChatAvatarLongClick)
    public void eventOnUIChatAvatarLongClick(UIEvent event) {
        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
        if (StringUtils2.equals(msg.getType(), groupType)
                && StringUtils2.equals(msg.getRecipient(), groupId)) {
            if (!MessageUtils.isSelfMessage(msg)) {
                ContactsInfoVO contact = new ContactsInfoVO();
                contact.setUserId(msg.getSender());
                contact.setUserName(msg.getSenderName());
                insertMention(contact);
            }
        }
    }

    /**
     * Uses the small user-avatar URL of groupAvatar when one is set; otherwise it uses the
     * discussion-avatar URL of groupId. groupType is always "groupMeeting" after onCreate, so only
     * the avatar decides.
     */
    public String getAvatarUrl() {
        if (StringUtils2.equals(groupType, "groupMeeting") && StringUtils2.isNotEmpty(groupAvatar)) {
            return UrlBuilder.getUserMobileSmallAvatarUrl(groupAvatar);
        }

        return UrlBuilder.getDiscussionAvatarUrl(groupId);
    }

    @Override
    public String getMessageType() {
        return groupType;
    }

    @Override
    public String getTargetId() {
        return groupId;
    }

    @Override
    public String getTargetName() {
        return groupName;
    }

    /**
     * Builds mHandler, the only place where the message list is replaced, prepended or reloaded.
     */
    @Override
    protected void initViews() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Replaces the whole list with msgList. A search result shows its first
                    // message; otherwise the view jumps to the newest.
                    case 0:
                        chatAdapter.getMessages().clear();
                        chatAdapter.addMessages(msgList);
                        Collections.sort(msgList);
                        if (msgList.size() > 0) {
                            // After sorting, element 0 is the boundary used for the next local
                            // query (lastMessageTime) and the next server cursor (historyCursor).
                            lastMessageTime = msgList.get(0).getTime();
                            historyCursor = String.valueOf(msgList.get(0).getTime());
                        }

                        if (fromSearch) {
                            mListView.setSelection(0);
                        } else {
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                        break;

                    // Live message. Others' messages are always shown; our own with an empty fmfb
                    // id are shown as new; for ours with an id, only those with a false selfFlag
                    // may be shown, subject to ignoreOwnEcho.
                    case 1:
                        ReceivedMessageBodyBean msg1 = (ReceivedMessageBodyBean) msg.obj;

                        if (!msg1.getSender().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                            // Not self
                            chatAdapter.addOrUpdateMessage(msg1);
                        } else {
                            // Self message
                            if (TextUtils.isEmpty(msg1.getMessage().getFmfb().getId())) {
                                // New local chat message
                                chatAdapter.addOrUpdateMessage(msg1);
                            } else {
                                if (!msg1.getMessage().getFmfb().isSelfFlag()) {
                                    if (ignoreOwnEcho) {
                                        chatAdapter.addOrUpdateMessage(msg1);
                                    } else {
                                        ignoreOwnEcho = true;
                                    }
                                }
                            }
                        }

                        mListView.setSelection(mListView.getCount() - 1);
                        break;

                    // Prepends a history page and closes the refresh header.
                    case 2:
                        chatAdapter.addMessages(msgList);
                        Collections.sort(msgList);

                        if (msgList.size() > 0) {
                            lastMessageTime = msgList.get(0).getTime();
                            historyCursor = String.valueOf(msgList.get(0).getTime());
                        }

                        refreshLayout.finishRefresh();

                        // This reduces to msgList.size() - 1; for example, a page of 20 selects
                        // row 19, the newest of the added rows, which keeps the reader near where
                        // they were.
                        int position = mListView.getCount() - (mListView.getCount() - msgList.size()) - 1;
                        mListView.setSelection(position);
                        break;

                    // Renames the title from a group-change event.
                    case 5:
                        String groupName = (String) msg.obj;
                        setGroupTitle(groupName);
                        break;

                    case 6:
                        String message = (String) msg.obj;
                        showGroupChangeInfoDialog(message);
                        break;

                    // Resetting lastMessageTime to 0 before initData makes the reload start over
                    // from its first page.
                    case 10:
                        chatAdapter.getMessages().clear();
                        lastMessageTime = 0;
                        initData();
                        break;
                }
            }
        };
    }

    /**
     * Saves the current input as a draft together with a recent-chat entry built from this screen.
     */
    @Override
    protected void onStop() {
        MessageBuilder.getInstance().saveDraft(inputEditText.getText().toString(), buildRecentChat());
        super.onStop();
    }

    private RecentChatVO buildRecentChat() {
        RecentChatVO recentChat = new RecentChatVO();
        recentChat.setTargetId(getTargetId());
        recentChat.setTargetName(getTargetName());
        recentChat.setMsgType(getMessageType());
        recentChat.setAvatar(getAvatarUrl());
        recentChat.setDiscussionGroupId(groupId);
        recentChat.setCreatorId(creatorId);
        // The last element of msgList gives the preview text; with no loaded messages, no preview
        // is set.
        if (msgList != null && !msgList.isEmpty()) {
            recentChat.setMessage(msgList.get(msgList.size() - 1).getMessage().getMsg());
        }
        return recentChat;
    }

    /**
     * Stores the sign-up identity used by showMoreMenu. Errors show a toast and keep "other".
     */
    private void loadSignUpIdentity() {
        if (trainManager == null) {
            trainManager = new TrainApiClient();
        }
        trainManager.fetchSignUpInfo(groupId, new TrainApi.SignUpInfoCallback() {
            @Override
            public void onSignUpInfoLoaded(SignUpInfoBean info) {
                hideLoading();
                identity = info.getIdentity();
            }

            @Override
            public void onError(String errorMsg) {
                hideLoading();
                ToastUtils.show(getActivity(), errorMsg);
            }
        });
    }

    /**
     * Only stores the conference id from the event.
     */
    @Override
    @UIEventHandler(UIEventType.ConferenceMsg)
    public void handleConferenceMsg(UIEvent event) {
        conferenceId = event.getString("conferenceId");
    }

    @UIEventHandler(UIEventType.MeetingGroupAdminUpload)
    public void handleAdminUploadMsg(UIEvent event) {
        adminUploadAllowed = event.getBoolean("adminUploadFlag");
    }

    /**
     * Applies the same banned-member rule as loadConferenceDetail, then closes the keyboard and
     * panels. Any exception, such as views not yet bound, is only logged.
     */
    @UIEventHandler(UIEventType.MeetingGroupUserBanned)
    public void handleUserBannedMsg(UIEvent event) {
        userBanned = event.getBoolean("userBannedFlag");
        boolean voiceButtonVisible = !isCreator && !isAdmin && userBanned ? false : true;
        try {
            waitUserLayout.setVisibility(voiceButtonVisible ? View.GONE : View.VISIBLE);
            securityChatBarLayout.setVisibility(voiceButtonVisible ? View.VISIBLE : View.GONE);
            hideKeyboard();
            inputBarLayout.setVisibility(View.GONE);
            moreActionsLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An admin change re-runs the micro-app check and the conference detail, so the button, the
     * upload rights and the input bar follow the new roles.
     */
    @UIEventHandler(UIEventType.MeetingGroupAdminChanged)
    public void handleAdminChanngedMsg(UIEvent event) {
        initMicroAppButton();
        loadConferenceDetail();
    }

    /**
     * Replies to a tapped command link by sending the link text as a mention of its sender.
     * User-type links are ignored.
     */
    @UIEventHandler(UIEventType.CommandClick)
    public void eventOnCommandClick(UIEvent event) {
        ReceivedMessageLinkBean link = (ReceivedMessageLinkBean) event.getData("message");
        if (link != null && !TextUtils.equals(link.getMessageType(), "user")) {
            String text = link.getText();
            // Only one trailing newline is removed; for example, "ok\n" from Li becomes "@Li ok".
            String content = text.endsWith("\n") ? text.substring(0, text.length() - "\n".length()) : text;
            String mentionText = "@" + link.getSenderName() + " " + content;
            ReceivedMessageBodyBean msg = MessageBuilder.getInstance()
                    .createTextMessage(groupId, groupName, getMessageType(), mentionText);
            msg.setCreatorId(creatorId);
            List<String> userIds = new ArrayList<>();
            userIds.add(link.getSender());
            msg.setReferUserIdList(userIds);
            msg.setAvatar(groupAvatar);
            MessageBuilder.getInstance().sendMessage(msg);
            chatAdapter.addOrUpdateMessage(msg);
            mListView.setSelection(mListView.getCount() - 1);
            inputEditText.setText("");
        }
    }

    /**
     * 输入@时打开群成员选择界面
     */
    private class MentionInputFilter implements InputFilter {
        /**
         * Runs for every edit of the input. Only an edit that inserts exactly "@" or "＠" opens the
         * member picker, and never while suppressAtMention is true.
         */
        @Override
        public CharSequence filter(CharSequence source,
                                   int start,
                                   int end,
                                   Spanned dest,
                                   int dstart,
                                   int dend) {
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                if (!suppressAtMention) {
                    Context context = getActivity();
                    Intent intent = new Intent();
                    intent.setClass(context, TalkGroupMemActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("creatorId", creatorId);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("myTitle", context.getString(R.string.title_select_at_people));
                    SelectHelper.setSelectMode(intent);

                    // The current user is excluded from the picker, and at most one member may be
                    // chosen.
                    ArrayList<String> excludedList = new ArrayList<>();
                    if (!excludedList.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                        excludedList.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
                    }

                    intent.putStringArrayListExtra("myExcludeUserIds", excludedList);
                    intent.putExtra("myMaxSelectMembers", 1);

                    SelectHelper.setListener(new MemberSelectCallback() {
                        @Override
                        public void onSelected(List<SelectBaseVO> selectedContactList, List<Activity> selectMemberActivities) {
                            // The single chosen contact is inserted as a mention; insertMention
                            // sees the "@" before the caret and adds no second one.
                            ContactsInfoVO contact = (ContactsInfoVO) selectedContactList.get(0);
                            insertMention(contact);
                            finishActivities(selectMemberActivities);
                        }
                    });
                    context.startActivity(intent);
                }
            }
            // The source is returned unchanged, so the typed "@" stays in the text.
            return source;
        }
    }
}
