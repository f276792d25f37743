/*
 * Shows one micro-app conversation. It reads the target id, name, message type and avatar from the
 * launching intent, fills a ChatAdapter with history and keeps it current from IM UI events.
 * Initial history comes from the local database, or from one server page fetched through a
 * one-shot topic subscription when the IM link is up. Pulling the list down requests further pages
 * from historyCursor. Network results are handed to mHandler by message code (0 initial load, 1
 * pulled page, 2 single message, 10 cleared log), and list rebuilds for them happen in
 * handleMessage. msgList, lastMessageTime and historyCursor are shared by the callbacks and the
 * handler.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.views.ptr.PtrContentChecker;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.vo.MessageVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroAppChatActivity extends BaseChatActivity {

    private PtrFrameLayout pullRefreshLayout;

    private ListView mListView;

    /**
     * Empty until initData copies the intent extra, which may be null; loadChatHistory refuses to
     * run while it is null.
     */
    private String targetUserId = "";

    private String targetUserName = "";

    private String avatar = "";

    /**
     * The default is micro_app_msg, but initData overwrites it from the message_type extra on
     * every call, so a missing extra leaves it null.
     */
    private String mType = "micro_app_msg";

    /**
     * Created lazily and only once, by getClearLogDialog.
     */
    protected ConfirmDialog clearLogDialog = null;//清理聊天记录对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_app_chat);
        // initView must run first, because initListener and initData dereference titleBar,
        // mListView and pullRefreshLayout.
        initView();
        initListener();
        initData();
        // Runs after initData so getTargetId and getMessageType already return the values taken
        // from the intent.
        ChatReadMarker.markAsRead(getTargetId(), getMessageType());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Reset so loadChatHistory does not pass the previous conversation's time to the database
        // query.
        lastMessageTime = 0;
        // Rereads every extra, subscribes again and builds a new adapter for the new target.
        initData();
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullRefreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击返回按钮，对未读消息进行标记
                ChatReadMarker.markAsRead(getTargetId(), getMessageType());
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClearLogDialog().show();
            }
        });
        pullRefreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        pullRefreshLayout.setResistance(1.7F);
        pullRefreshLayout.setRatioOfHeaderHeightToRefresh(1.2F);
        pullRefreshLayout.setDurationToClose(200);
        pullRefreshLayout.setDurationToCloseHeader(300);
        // These settings only tune the pull gesture and header; the data load itself happens in
        // onRefreshBegin below.
        pullRefreshLayout.setPullToRefresh(false);
        pullRefreshLayout.setKeepHeaderWhenRefresh(true);
        pullRefreshLayout.setHeaderView(new PtrHeaderView(this));
        pullRefreshLayout.addPtrUIHandler(new PtrHeaderView(this));
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Requests the page for the current historyCursor; the header is closed by handler
                // code 1 or by the listener's onFailure.
                refreshChatHistory();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrContentChecker.canPullDown(frame, content, header);
            }
        });
    }

    public void initData() {
        targetUserId = getIntent().getStringExtra("targetUserId");
        targetUserName = getIntent().getStringExtra("targetUserName");
        // Any missing extra becomes null here; loadChatHistory checks targetUserId and mType for
        // that case.
        mType = getIntent().getStringExtra("message_type");
        avatar = getIntent().getStringExtra("officail_accounts_avatar");
        titleBar.setTitle(targetUserName);
        initTitle();
        // onNewIntent reaches this too, so each intent subscribes for its own target.
        subscribeChatStart();
        // A new adapter is built on every call, bound to the current target and message type.
        chatAdapter = new ChatAdapter(MicroAppChatActivity.this, pendingMessages, targetUserId, mType);
        mListView.setAdapter(chatAdapter);
        loadChatHistory();
    }

    /**
     * 清空聊天记录对话框
     */
    public ConfirmDialog getClearLogDialog() {
        // Built on the first call and reused; later calls return the same dialog.
        if (clearLogDialog == null) {
            clearLogDialog = new ConfirmDialog(getActivity());
            clearLogDialog.setMessage(R.string.confirm_clear_chatlog);
            clearLogDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    // 清除聊天记录
                    MessageBuilder.getInstance().clearChatLog(targetUserId, mType, new ImResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            hideLoading();
                            // 清除聊天记录后，更新UI
                            onMessagesEmpty();
                            ToastUtils.showResToast(getActivity(), R.string.clear_chat_log_success);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            hideLoading();
                            // The error text from the callback is shown as-is.
                            ToastUtils.showTextToast(getActivity(), message);
                        }
                    });
                }
            });
        }
        return clearLogDialog;
    }

    @Override
    protected void onDestroy() {
        // ImHelper.chatTarget and chatType are static, so they are reset here rather than left
        // pointing at this conversation after it closes.
        ImHelper.chatTarget = "";
        ImHelper.chatType = "";
        subscribeChatEnd();
        super.onDestroy();
    }

    /**
     * 加载聊天记录
     */
    public void loadChatHistory() {
        // With a missing extra the method only shows a toast and loads nothing.
        if (targetUserId == null || mType == null) {
            ToastUtils.showTextToast(MicroAppChatActivity.this, "数据为空！");
            return;
        }
        // 读取本地保存的聊天记录
        List<MessageVO> messages4DB = SnapDBManager.getInstance(
                getApplicationContext()).queryChatMessages(
                MessageUtils.resolveUserChatKey(targetUserId, mType),
                getMessageType(), lastMessageTime);
        // parseMessages is inherited and turns the stored rows into beans; the sort uses the
        // beans' own ordering.
        List<ReceivedMessageBodyBean> messagesForList = parseMessages(messages4DB);
        Collections.sort(messagesForList);  // 聊天记录排序
        // Initial loads ask the server from "now"; handler codes 0 and 1 later replace the cursor
        // with the first message's time.
        historyCursor = "now";
        // Offline, the local rows become msgList and go through the same handler path, code 0, as
        // a server result.
        if (ImHelper.isImConnected() == false) {
            msgList.clear();
            msgList.addAll(messagesForList);
            Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The same params build the topic key that incoming messages are matched against below.
        params.put("id", getTargetId());
        params.put("cursor", historyCursor);
        ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params,
                new ImTopicListener() {

                    @Override
                    public String getTopicKey() {
                        return StringListUtils.buildTopicKey(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                    }

                    @Override
                    public void onReceived(
                            ReceivedMessageBean receivedMessage) {
                        // Responses whose topic key differs, for example one built with another
                        // cursor, are ignored.
                        if (receivedMessage.getTopicKey().equals(StringListUtils.buildTopicKey(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                            try {
                                ReceivedMessageBodyBean response = receivedMessage.getBody();
                                // msgList is replaced by the server page; each bean is stamped
                                // with mType and saved locally before the handler sees the list.
                                msgList = response.getDatas();
                                for (ReceivedMessageBodyBean bean : msgList) {
                                    bean.setType(mType);
                                    MessageBuilder.getInstance().saveMessage(bean,
                                            getMessageType(), false);
                                }

                                Message message = new Message();
                                message.what = 0;
                                mHandler.sendMessage(message);
                                // Unsubscribes after the first matching page, so this listener
                                // handles a single response.
                                ImProvider.getInstance().unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String topicKey) {

                    }

                });
    }

    /**
     * 监听对方开始聊天生命周期
     */
    private void subscribeChatStart() {
        List<String> targetIds = new ArrayList<String>();
        targetIds.add(targetUserId);
        // The listener reacts only to failure, by unsubscribing; received start events are
        // ignored.
        ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_CHAT_START.getTopicStr(), targetIds,
                new ImTopicListener() {

                    @Override
                    public String getTopicKey() {
                        return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetUserId;
                    }

                    @Override
                    public void onReceived(
                            ReceivedMessageBean receivedMessage) {

                    }

                    @Override
                    public void onFailure(String topicKey) {
                        ImProvider.getInstance().unsubscribe(Constant.Topic.MOBILE_CHAT_START, targetUserId);
                    }
                });
    }

    /**
     * 监听对方聊天结束生命周期
     */
    private void subscribeChatEnd() {
        List<String> targetIds = new ArrayList<String>();
        targetIds.add(targetUserId);
        // Called from onDestroy, after the static chat target has been reset.
        ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_CHAT_END.getTopicStr(), targetIds,
                new ImTopicListener() {

                    @Override
                    public String getTopicKey() {
                        return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + targetUserId;
                    }

                    @Override
                    public void onReceived(ReceivedMessageBean receivedMessage) {
                    }

                    @Override
                    public void onFailure(String topicKey) {
                        ImProvider.getInstance()
                                .unsubscribe(
                                        Constant.Topic.MOBILE_CHAT_END,
                                        targetUserId);
                    }
                });
    }

    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent event) {
        String targetUserId = (String) event.getData("targetUserId");
        String messageType = (String) event.getData("message_type");
        // Events for other conversations are ignored: both the target id and the message type must
        // match this screen.
        if (TextUtils.equals(targetUserId, getTargetId())
                && TextUtils.equals(messageType, getMessageType())) {
            ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) event
                    .getData("message");
            if (receivedMessageBodyBean != null) {
                // Applied directly rather than through mHandler; the clear button is shown because
                // the log now has at least one message.
                chatAdapter.addOrUpdateMessage(receivedMessageBodyBean);
                if (titleBar != null) {
                    titleBar.showRightLayout();
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // Codes 1 and 2 finish inside their case, codes 0 and 10 fall through to the shared
        // rebuild below, and any other code returns without effect.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:  //加载聊天记录
                        break;
                    case 1:  //刷新聊天记录
                        // Unlike codes 0 and 10, the adapter is not cleared first, so this page
                        // joins the messages already shown.
                        chatAdapter.addMessages(msgList);
                        Collections.sort(msgList);
                        if (msgList.size() > 0) {
                            // The first message after sorting supplies both lastMessageTime and
                            // the next cursor used by refreshChatHistory.
                            lastMessageTime = msgList.get(0).getTime();
                            historyCursor = String.valueOf(msgList.get(0).getTime());
                        }
                        pullRefreshLayout.refreshComplete();// 停止下拉刷新
                        // The expression reduces to msgList.size() - 1; with 30 rows and a
                        // 10-message page it gives 30 - (30 - 10) - 1 = 9.
                        mListView.setSelection(mListView.getCount() - (mListView.getCount() - msgList.size()) - 1);
                        return;
                    case 2: {  //添加或更新消息
                        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) msg.obj;
                        // Code 2 carries its message in msg.obj and scrolls to the last row.
                        chatAdapter.addOrUpdateMessage(message);
                        mListView.setSelection(mListView.getCount() - 1);
                        return;
                    }
                    case 10:  //当前对话框中清除聊天记录
                        // initData below creates a new adapter and requests history again.
                        // Afterwards the shared block runs with msgList, emptied here so the
                        // cleared messages do not come back.
                        chatAdapter.getMessages().clear();
                        msgList.clear();
                        lastMessageTime = 0;
                        initData();
                        break;
                    default:
                        return;
                }

                // Codes 0 and 10 replace the adapter contents with msgList, so the screen shows
                // exactly the last full load.
                chatAdapter.getMessages().clear();
                chatAdapter.addMessages(msgList);
                // 消息按时间排序
                Collections.sort(msgList);

                // 更新消息上次发送时间
                if (msgList.size() > 0) {
                    lastMessageTime = msgList.get(0).getTime();
                    historyCursor = String.valueOf(msgList.get(0).getTime());
                    // 显示"清空记录"
                    if (titleBar != null) {
                        titleBar.showRightLayout();
                    }
                } else {
                    // 隐藏"清空记录"
                    onMessagesEmpty();
                }

                // fromSearch is inherited; when set the list stays at the top instead of jumping
                // to the newest message.
                if (fromSearch) {
                    // 滑动到第一条消息处
                    mListView.setSelection(0);
                } else {
                    // 滑动到最后一行
                    mListView.setSelection(mListView.getCount() - 1);
                }

            }
        };


    }

    private void refreshChatHistory() {

        // Uses the targetUserId field and the cursor left by the last handled load or page.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", targetUserId);
        params.put("cursor", historyCursor);
        ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params,
                new ImTopicListener() {

                    @Override
                    public String getTopicKey() {
                        return StringListUtils.buildTopicKey(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                    }

                    @Override
                    public void onReceived(ReceivedMessageBean receivedMessage) {
                        if (receivedMessage.getTopicKey().equals(StringListUtils.buildTopicKey(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                            try {
                                ReceivedMessageBodyBean response = receivedMessage.getBody();
                                msgList = response.getDatas();
                                for (ReceivedMessageBodyBean bean : msgList) {
                                    // The type taken from the inner message is overwritten by
                                    // mType below, while the save call still receives the inner
                                    // message's type.
                                    bean.setType(bean.getMessage().getType());
                                    // Recipient id and name are copied from the sender before
                                    // saving.
                                    bean.setRecipient(bean.getSender());
                                    bean.setRecipientName(bean.getSenderName());
                                    bean.setType(mType);
                                    MessageBuilder.getInstance().saveMessage(bean,
                                            bean.getMessage().getType(), false);
                                }
                                Message message = new Message();
                                message.what = 1;
                                mHandler.sendMessage(message);
                                ImProvider.getInstance().unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parsing errors take the same path as a transport failure, so the
                                // pull header is still closed.
                                onFailure(receivedMessage.getTopicKey());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String topicKey) {
                        // An unreadable or failed page still ends the request and the pull.
                        ImProvider.getInstance().unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                        // refreshComplete is posted through mHandler so it runs on that handler's
                        // thread, not the callback's.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pullRefreshLayout.refreshComplete();
                            }
                        });
                    }

                });
    }

    @Override
    protected boolean isMessageOperable(ReceivedMessageBodyBean message) {
        // A message belongs here when its type matches and this target is either its sender or its
        // recipient, so both directions pass.
        return StringUtils.equals(message.getType(), getMessageType())
                && (StringUtils.equals(targetUserId, message.getSender())
                || StringUtils.equals(message.getRecipient(), targetUserId));
    }

    @Override
    public String getMessageType() {
        return mType;
    }

    @Override
    public String getTargetId() {
        return targetUserId;
    }

    @Override
    public String getTargetName() {
        return targetUserName;
    }

    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent event) {
        String targetId = event.getString("targetId");
        String messageType = event.getString("messageType");
        // Only a clear for this target and type triggers code 10; others are ignored.
        if (StringUtils.equals(targetId, targetUserId) && StringUtils
                .equals(messageType, getMessageType())) {
            mHandler.sendEmptyMessage(10);
        }
    }

    @Override
    protected void onMessagesEmpty() {
        // titleBar is null until initView runs, so the check keeps an early call from failing.
        if (titleBar != null) {
            titleBar.hideRightLayout();
        }
    }

}
