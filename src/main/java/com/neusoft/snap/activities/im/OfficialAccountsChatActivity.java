/*
 * Shows a chat with an official account. The target id, name, avatar and message type come from
 * the launching intent, and older messages are paged in by a pull-down gesture. Every loader fills
 * the shared msgList and posts a code to mHandler. The handler copies msgList into the adapter,
 * sorts it, and advances the lastMessageTime and historyCursor cursors: code 0 replaces the list,
 * 1 adds an older page, 10 reloads from scratch and 2 adds one message. Pages are read from the
 * local database and checked against a size of 20. Once local rows run short and IM is connected,
 * pages come from server history topics that are subscribed and then unsubscribed when their
 * matching reply arrives.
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
import com.neusoft.libuicustom.CommonDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrContentChecker;
import com.neusoft.snap.views.ptr.PtrHandler2;
import com.neusoft.snap.vo.MessageVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <公众号聊天界面>
 */
public class OfficialAccountsChatActivity extends BaseChatActivity {
    /**
     * Pull-to-refresh container around the list; its handler, set in initListener, starts every
     * older-page load.
     */
    private PtrFrameLayout pullRefresh;
    private ListView mListView;

    /**
     * Account id from the "targetUserId" extra; it keys local queries, server history params and
     * the chat start and end topics.
     */
    private String targetId="";
    private String targetName = "";
    private String avatar="";
    /**
     * Message type from the "officail_accounts_type" extra, returned by getMessageType;
     * getStringExtra gives null when the extra is absent.
     */
    private String type = "";
    /**
     * Read from the "officail_accounts_history_flag" extra and defaults to false when that extra
     * is absent.
     */
    private boolean historyFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and listeners are set up before initData, because initData writes the title
        // and posts loads that touch the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officail_accounts_chat);
        initView();
        initListener();
        initData();
        // Marks the conversation read for this target and type once the first load has been
        // started.
        ChatReadMarker.markAsRead(getTargetId(),getMessageType());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that the getIntent calls in initData read the new extras instead
        // of the ones from the first launch.
        setIntent(intent);
        // Resetting the cursor to 0 makes the next local query start from the newest messages
        // again, the same reset that handler code 10 performs.
        lastMessageTime = 0L;
        initData();
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mListView= (ListView) findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullRefresh = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the chat read before closing, so leaving by the title bar also clears the
                // unread state.
                ChatReadMarker.markAsRead(getTargetId(),getMessageType());
                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the account's detail screen for the current target id.
                OfficialAccountDetailActivity.start(getActivity(), getTargetId());
            }
        });

        pullRefresh = (PtrFrameLayout) findViewById(R.id.mlistview_frame);

        //调整拉动阻尼
        pullRefresh.setResistance(1.7f);//拉动阻力
        //调整触发下拉刷新需要下拉的比例
        pullRefresh.setRatioOfHeaderHeightToRefresh(1.2f);//拉动高度系数
        // Close animation duration in milliseconds.
        pullRefresh.setDurationToClose(200);
        //刷新过程下拉关闭Header的过程，这个值也影响了刷新完成后，Header关闭的时长
        pullRefresh.setDurationToCloseHeader(300);
        // Passes false for pull-to-refresh on this container.
        pullRefresh.setPullToRefresh(false);
        //刷新的时候是否保留Header高度
        pullRefresh.setKeepHeaderWhenRefresh(true);

        // The header and footer each get a separate PtrHeaderView instance.
        pullRefresh.setHeaderView(new PtrHeaderView(this));
        pullRefresh.setFooterView(new PtrHeaderView(this));

        pullRefresh.setPtrHandler(new PtrHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // localHistoryExhausted is set once local history runs short. From then on every
                // pull asks the server.
                if(localHistoryExhausted) {
                    loadGroupHistory();
                }else {
                    loadChatHistory();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header1) {
                // Lets the shared checker decide whether the list's content position allows a pull
                // to start.
                return PtrContentChecker.checkCanDoRefresh(frame, content, header1);
            }
        });
    }


    public void initData() {
        // A missing network only shows a notice; the load below still runs, and with IM
        // disconnected it falls back to local rows.
        if(!NetworkUtils.isNetworkAvailable()){
            showDialog(getString(R.string.network_error));
        }

        targetId = getIntent().getStringExtra("targetUserId");
        targetName = getIntent().getStringExtra("targetUserName");
        avatar = getIntent().getStringExtra("officail_accounts_avatar");
        type = getIntent().getStringExtra("officail_accounts_type");
        historyFlag = getIntent().getBooleanExtra("officail_accounts_history_flag",false);
        titleBar.setTitle(targetName);
        initTitle();

        // Subscribes the chat start topic before the adapter and messages are loaded.
        sendChatStart();

        // The adapter is rebuilt on each call, so a new intent gets a fresh adapter bound to the
        // current targetId and type.
        chatAdapter = new ChatAdapter(this,pendingMessages,targetId, type);
        mListView.setAdapter(chatAdapter);

        loadMessages();

        AnalyticsUtil.onEvent("NEUSOFT_SUBSCRIBE_NUMBER", "subscribeNumberType" ,targetName);
    }

    @Override
    protected void onDestroy() {
        // Clears the static chat target and type kept in ImHelper before announcing the chat end.
        ImHelper.chatTarget = "";
        ImHelper.chatType = "";
        sendChatEnd();
        super.onDestroy();
    }

    /**
     * First load after open or a new intent; it always posts code 0, so the handler replaces
     * whatever the adapter showed.
     */
    public void loadMessages(){
        List<MessageVO> messageVOs = SnapDBManager.getInstance(getApplicationContext()).queryMessages(targetId,getMessageType(),lastMessageTime);
        // Fewer than 20 local rows means the local store is used up. localHistoryExhausted then
        // sends later pulls to loadGroupHistory on the server instead of loadChatHistory.
        if( messageVOs.size()<20 ){

            localHistoryExhausted = true;

            final List<ReceivedMessageBodyBean> historyMessages = parseMessages(messageVOs);
            Collections.sort(historyMessages);
            if( historyMessages.size()>0 ){
                // The time of the first element after sorting becomes the server cursor, so the
                // server is asked for messages before the oldest local one.
                historyCursor = String.valueOf(historyMessages.get(0).getTime());
            }else {
                // If there is no local message the server cursor is the literal "now". Later code
                // reads historyCursor as a time, and it is only replaced once a message arrives.
                historyCursor = "now";
            }

            // Offline, only the local rows are shown. msgList is cleared and refilled in place
            // rather than replaced.
            if( !ImHelper.isImConnected() ){
                msgList.clear();
                msgList.addAll(historyMessages);
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
                return;
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("id", getTargetId());
            params.put("cursor", historyCursor);

            // One-shot request: the listener handles the first reply whose destination matches
            // this topic and params, then unsubscribes.
            ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params,new ImTopicListener() {
                @Override
                public String getTopicKey() {
                    return StringListUtils.buildTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onMessageReceived(final ReceivedMessageBean message) {
                    // The destination must equal the key built from the same topic and params;
                    // other traffic delivered to this listener is ignored.
                    if(message.getDestination().equals(StringListUtils.buildTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params))){
                        try {
                            ReceivedMessageBodyBean msg = message.getData();
                            // The server page replaces msgList, and each row is also saved locally
                            // so later local queries can find it.
                            msgList = msg.getDatas();
                            for (ReceivedMessageBodyBean bean : msgList) {
                                MessageBuilder.getInstance().saveMessage(bean, getMessageType(),false);
                            }

                            // The local rows are appended after the server rows, so code 0 shows
                            // both; the handler sorts msgList afterwards.
                            msgList.addAll(historyMessages);

                            Message message2 = new Message();
                            message2.what = 0;
                            mHandler.sendMessage(message2);

                            ImProvider.getInstance().unsubscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY,params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                }
            });

        }else {
            // Twenty or more local rows fill the screen without a server call, and
            // localHistoryExhausted is left as it was.
            msgList = parseMessages(messageVOs);
            Message message3 = new Message();
            message3.what = 0;
            mHandler.sendMessage(message3);
        }
    }

    private void sendChatStart(){
        List<String> target = new ArrayList<String>();
        target.add(targetId);
        // The listener ignores replies and unsubscribes only when an error is reported.
        ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), target, new ImTopicListener() {
            @Override
            public String getTopicKey() {
                // Key is the topic string followed directly by the target id.
                return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + targetId;
            }

            @Override
            public void onMessageReceived(ReceivedMessageBean message) {

            }

            @Override
            public void onError(String error) {
                ImProvider.getInstance().unsubscribe2(Constant.Topic.MOBILE_GROUP_CHAT_START, targetId);
            }
        });

    }

    private void sendChatEnd(){
        List<String> target = new ArrayList<String>();
        target.add(targetId);
        // Same pattern as sendChatStart, but on the chat end topic, and it is called from
        // onDestroy.
        ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(), target, new ImTopicListener() {
            @Override
            public String getTopicKey() {
                return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr() + targetId;
            }

            @Override
            public void onMessageReceived(ReceivedMessageBean message) {

            }

            @Override
            public void onError(String error) {
                ImProvider.getInstance().unsubscribe2(Constant.Topic.MOBILE_GROUP_CHAT_END, targetId);
            }
        });
    }

    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(final UIEvent event) {
        // The local type shadows the field. Only events whose target id and message type both
        // match this chat reach the adapter.
        String uid = (String)event.getData("targetUserId");
        String type = (String)event.getData("message_type");
        if(TextUtils.equals(uid, getTargetId()) && TextUtils.equals(type, getMessageType())){
            ReceivedMessageBodyBean msgObj = (ReceivedMessageBodyBean)event.getData("message");
            if(null != msgObj){
                chatAdapter.addOrUpdateMessage(msgObj);
            }
        }
    }

    @Override
    protected void initViews() {
        // The loaders and the server listeners only post codes to this handler, so it must be
        // assigned before any of them run; the adapter and list work is done here.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // initData starts a new loadMessages, which later posts its own code 0.
                    // Execution then falls through and also shows the current msgList straight
                    // away.
                    case 10:
                        chatAdapter.getMessages().clear();
                        lastMessageTime = 0l;
                        initData();
                        // 继续执行 case 0
                    case 0:
                        //在本地数据库拿了历史纪录，需要清空已有的列表
                        chatAdapter.getMessages().clear();
                        // 继续执行 case 1
                    case 1:
                        // 添加消息到列表
                        chatAdapter.addMessages(msgList);

                        // 对列表进行排序
                        Collections.sort(msgList);

                        // 记录列表第一条消息的时间
                        if( msgList.size()>0 ){
                            // This first message's time is the cursor for the next local query.
                            // lastMessageTime bounds queryMessages and historyCursor bounds the
                            // server history request, so both must move together.
                            lastMessageTime = msgList.get(0).getTime();
                            // Example: if the sorted page starts with a message at time 1700, both
                            // cursors become 1700 and the next pull asks for messages before it.
                            historyCursor = String.valueOf(msgList.get(0).getTime());
                        }

                        // Only pull-driven loads post code 1, so only they stop the refresh
                        // animation. Codes 0 and 10 jump to the first or the last row.
                        if(msg.what==1) {
                            pullRefresh.refreshComplete();
                            // The expression reduces to msgList.size() minus 1. For example, with
                            // 50 rows after adding a page of 20, it selects row 19, the last row
                            // of the new page, so the view stays near where the user was reading.
                            mListView.setSelection(mListView.getCount() - (mListView.getCount() - msgList.size()) - 1);
                        }else {
                            // fromSearch keeps the list at the top, presumably so a searched-for
                            // old message stays visible; otherwise the view jumps to the newest
                            // row.
                            if(fromSearch) {
                                mListView.setSelection(0);
                            }else {
                                mListView.setSelection(mListView.getCount() - 1);
                            }
                        }

                        break;
                    case 2:
                        // For code 2, msg.obj must hold a single ReceivedMessageBodyBean; it is
                        // merged through the adapter and the list scrolls to the end.
                        ReceivedMessageBodyBean msg2= (ReceivedMessageBodyBean) msg.obj;
                        chatAdapter.addOrUpdateMessage(msg2);
                        mListView.setSelection(mListView.getCount() - 1);
                        break;
                    default:
                        break;
                }

            }

        };
    }

    /**
     * Loads one older page while the local store still has rows, always posting code 1 so the
     * handler adds the page and completes the refresh.
     */
    public void loadChatHistory(){

        List<MessageVO> messageVOs = SnapDBManager.getInstance(getApplicationContext()).queryMessages(targetId,getMessageType(),lastMessageTime);
        // Below 20 rows the store is treated as used up, and the remaining rows are topped up from
        // the server.
        if( messageVOs.size()<20 ){

            localHistoryExhausted = true;

            final List<ReceivedMessageBodyBean> historyMessages = parseMessages(messageVOs);
            Collections.sort(historyMessages);
            // If the local page is empty, historyCursor keeps the cursor from the previous load.
            if( historyMessages.size()>0 ){
                historyCursor = String.valueOf(historyMessages.get(0).getTime());
            }

            if( !ImHelper.isImConnected() ){
                //向ListView的顶部添加消息
                msgList = parseMessages(messageVOs);
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
                return;
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("id", targetId);
            params.put("cursor", historyCursor);

            ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params,new ImTopicListener() {
                @Override
                public String getTopicKey() {
                    return StringListUtils.buildTopicKey(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onMessageReceived(final ReceivedMessageBean message) {
                    if(message.getDestination().equals(StringListUtils.buildTopicKey(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))){
                        try {
                            ReceivedMessageBodyBean msg = message.getData();
                            msgList = msg.getDatas();
                            // The server rows are sorted before saving, and the local rows are
                            // appended afterwards.
                            Collections.sort(msgList);

                            for (ReceivedMessageBodyBean bean : msgList) {
                                // Each row is stamped with this chat's type before saving, because
                                // isMessageOperable compares the message type with getMessageType.
                                bean.setType(getMessageType());
                                MessageBuilder.getInstance().saveMessage(bean, getMessageType(),false);
                            }

                            msgList.addAll(historyMessages);

                            Message message2 = new Message();
                            message2.what = 1;
                            mHandler.sendMessage(message2);

                            ImProvider.getInstance().unsubscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY,params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        } else if(messageVOs.size()==20){
            //向ListView的顶部添加消息
            msgList = parseMessages(messageVOs);
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Used once local history is exhausted: every pull fetches the page before historyCursor from
     * the group history topic, with no local rows mixed in.
     */
    private void loadGroupHistory(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", targetId);
        params.put("cursor", historyCursor);

        ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params,new ImTopicListener() {
            @Override
            public String getTopicKey() {
                return StringListUtils.buildTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
            }

            @Override
            public void onMessageReceived(final ReceivedMessageBean message) {
                if(message.getDestination().equals(StringListUtils.buildTopicKey(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params))){
                    try {
                        ReceivedMessageBodyBean msg = message.getData();
                        msgList = msg.getDatas();

                        for (ReceivedMessageBodyBean bean : msgList) {
                            // The type is copied from the inner message, and the recipient is set
                            // to the sender. For example, a row sent by the account "A" gets
                            // recipient "A", so isMessageOperable's recipient check matches
                            // targetId.
                            bean.setType(bean.getMessage().getType());
                            bean.setRecipient(bean.getSender());
                            bean.setRecipientName(bean.getSenderName());
                            // Each row is saved under its own inner message type rather than
                            // getMessageType.
                            MessageBuilder.getInstance().saveMessage(bean, bean.getMessage().getType(),false);
                        }

                        // Code 1 lets the handler add the page, advance both cursors and stop the
                        // refresh.
                        Message message2 = new Message();
                        message2.what = 1;
                        mHandler.sendMessage(message2);

                        ImProvider.getInstance().unsubscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY,params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    @Override
    protected boolean isMessageOperable(ReceivedMessageBodyBean message) {
        // A message qualifies when its type equals this chat's type and either its sender or its
        // recipient is targetId; a message with the wrong type is rejected even when the ids
        // match.
        return  StringUtils2.equals(message.getType(), getMessageType()) && (
                StringUtils2.equals(targetId, message.getSender()) || StringUtils2.equals(message.getRecipient(), targetId) );
    }

    @Override
    public String getMessageType() {
        return type;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    public void showDialog(String content){
        // The dialog cannot be cancelled by back or an outside touch; only its confirm button
        // dismisses it.
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setContent(content);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
