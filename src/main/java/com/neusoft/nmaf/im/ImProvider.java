package com.neusoft.nmaf.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.KeyValueStore;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.MessageBody;
import com.neusoft.nmaf.im.beans.MessageFileInfo;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.SendMessageFrame;
import com.neusoft.nmaf.im.beans.StompFrame;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.BaseChatActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.conference.ConferenceUtils;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ThreadUtils;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.nio.channels.NotYetConnectedException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLContext;

import org.apache.http.cookie.Cookie;
import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM服务提供者
 * ImProvider
 *
 */
public final class ImProvider {

    private static ImProvider instance;
    private WebSocketClient webSocket = null;
    private static final Constant.WebsocketVersion websocketVersion = Constant.WebsocketVersion.V17;
    private List<ImConnectionListener> connectionListeners = Collections.synchronizedList(new ArrayList<ImConnectionListener>());
    private ConcurrentMap<String, Set<ImTopicListener>> topicListeners = new ConcurrentHashMap<>();
    private static Map<String, String> subscribedTopics = new ConcurrentHashMap<>();
    private Timer heartBeatTimer;
    private List<ReceivedMessageBodyBean> groupList = Collections.synchronizedList(new ArrayList<ReceivedMessageBodyBean>());
    final Set<String> avatarIds = new HashSet<>();
    private Map<String, ReceivedMessageBodyBean> pendingMessages;
    private final MessageHandler handler = new MessageHandler();
    private final Context mContext = SnapApplication.getInstance();

    public boolean hasTopicListeners() {
        if (topicListeners != null && topicListeners.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private Timer getHeartBeatTimer() {
        if (heartBeatTimer == null) {
            heartBeatTimer = new Timer();
        }
        return heartBeatTimer;
    }

    /**
     * webSocket回调函数
     */
    private final ImWebSocketClient.WebSocketCallback socketListener = new ImWebSocketClient.WebSocketCallback() {

        @Override
        public void onOpen() {
            Log.d("snap_im_provider", "open");
        }

        @Override
        public void onMessage(String message) {
            try {
                handleFrame(message);
            } catch (Exception e) {
                Log.e("error", "处理消息出现异常" + e);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Exception ex) {
            Log.e("error", "" + ex.getMessage());
            ex.printStackTrace();
            ImHelper.setConnecting(false);
            if (ImHelper.isImLogined2()) {
                ImHelper.onImConnectionLost(false);
            }

            //webSocket断开连接
            for (ImConnectionListener listener : new ArrayList<ImConnectionListener>(connectionListeners)) {
                listener.onConnectFailed(ex);
            }

            for (ReceivedMessageBodyBean message : getPendingMessages().values()) {
                notifySendFailure(message, "");
            }
            getPendingMessages().clear();
            cancelTimerTask();

        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            ImHelper.setConnecting(false);
            if (ImHelper.isImLogined2()) {
                ImHelper.onImConnectionLost(false);
            }
            //webSocket关闭连接
            for (ImConnectionListener listener : new ArrayList<ImConnectionListener>(connectionListeners)) {
                listener.onClosed(code, reason, remote);
            }


            cancelTimerTask();

        }
    };

    public void addConnectionListener(ImConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ImConnectionListener listener) {
        connectionListeners.remove(listener);
    }


    private void sendHeartBeat() {
        webSocket.send("[\"SEND\\ndestination:/app/mobile-heartbeat\\n\\n\\u0000\"]");
        webSocket.send("");

        Log.d("im_heart", "heart beat at " + CommonUtils.currentTimeString());

    }

    public void reconnect() {
        if (webSocket.getConnection() == null) {
            webSocket.connect();
        } else {
            if (!webSocket.getConnection().isConnecting()) {
                webSocket.close();
                webSocket.connect();
            }
        }
    }

    public void close() {
        if (webSocket != null && webSocket.getConnection() != null && !webSocket.getConnection().isClosed()) {
            webSocket.close();
        }

        if (subscribedTopics != null && subscribedTopics.size() > 0) {
            Iterator<String> it = subscribedTopics.keySet().iterator();
            while (it.hasNext()) {
                String temp = it.next();
                subscribedTopics.put(temp, "");
            }
        }

        cancelTimerTask();
    }

    public void clearSubscriptions() {


        topicListeners.clear();
        subscribedTopics.clear();

    }

    private void startHeartBeat2() {
        Log.i("snap_im_provider", "startHeartBeat()");

        cancelTimerTask();
        TimerTask heartBeatTimerTask = new HeartBeatTask();
        getHeartBeatTimer().scheduleAtFixedRate(heartBeatTimerTask, 0, 20 * 1000);
    }

    public synchronized void cancelTimerTask() {
        Log.d("snap_im_provider", "cancelTimerTask");
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer.purge();
            heartBeatTimer = null;
        }
    }

    public boolean isSocketOpen() {
        return webSocket != null && webSocket.getConnection() != null && webSocket.getConnection().isOpen();

    }

    public boolean isSocketConnecting() {
        return webSocket != null && webSocket.getConnection() != null && webSocket.getConnection().isConnecting();
    }

    private class HeartBeatTask extends TimerTask {
        @Override
        public void run() {
            try {
                sendHeartBeat();
            } catch (Exception e) {
                e.printStackTrace();
                cancelTimerTask();
                ImHelper.onImConnectionLost(false);
                Log.e("im_heart", "HeartBeatTimerTask  is stopped");
            }
        }
    }

    private void registerDefaultListeners() {
        //重新订阅已记录的topic
        if (subscribedTopics != null && subscribedTopics.size() > 0) {
            Iterator<String> it = subscribedTopics.keySet().iterator();

            while (it.hasNext()) {
                String temp = it.next();
                subscribeDestination(temp);
            }
        }

        if (isChatPageShowing()) {
            ImHelper.openChatWithTarget();
        }
        addTopicListener(lastChatListListener);
        addTopicListener(singleMessageListener);
        addTopicListener(chatStateListener);
        addTopicListener(groupListListener);

        addTopicListener(securityMessageListener);

        addTopicListener(newGroupListener);
        addTopicListener(refreshListener);
        addTopicListener(conferenceListener);
        addTopicListener(friendMessageListener);
        addTopicListener(groupRequestListener);

        addTopicListener(offlineListener);
    }

    public void subscribe(String topic, List<String> paraList, ImTopicListener listener) {
        if (listener != null) {
            registerListener(listener);
        }

        if (paraList != null) {
            topic += StringListUtils.joinAsPath(paraList);
        }

        subscribeDestination(topic);
    }

    private void subscribeDestination(String destination) {
        boolean needSubscribe;
        String id;
        if (isAppDestination(destination)) {
            needSubscribe = true;
            id = generateClientId();
        } else {
            id = subscribedTopics.get(destination);
            if (id == null || "".equals(id)) {
                id = generateClientId();
                subscribedTopics.put(destination, id);
                needSubscribe = true;
            } else {
                needSubscribe = false;
            }
        }

        if (needSubscribe && isSocketOpen()) {
            StompFrame subFrame = new StompFrame("SUBSCRIBE", id, destination);
            String subStr = Constant.beanToString(subFrame);
            sendRaw(subStr);
        }
    }

    private boolean isAppDestination(String destination) {
        return destination != null && destination.startsWith("/app");
    }

    public void subscribeWithParams(String topic, Map<String, ?> parameters, ImTopicListener listener) {
        if (listener != null) {
            registerListener(listener);
        }
        String temp = topic;
        if (parameters != null) {
            Set<String> keys = parameters.keySet();

            for (String key : keys) {
                String regex = "\\{" + key + "\\}";
                temp = temp.replaceAll(regex, String.valueOf(parameters.get(key)));
            }
        }

        subscribeDestination(temp);
    }


    public void unsubscribe(Constant.Topic topicName, String paraSuffix) {
        String destination = topicName.getTopicStr();
        unsubscribeWithSuffix(destination, paraSuffix);
    }

    private void unsubscribeWithSuffix(String destination, String suffix) {
        if (suffix != null && !suffix.isEmpty()) {
            destination += suffix;
        }

        unsubscribeDestination(destination);
    }

    private void unsubscribeDestination(String destination) {
        Set<String> temp_set = subscribedTopics.keySet();

        Iterator<String> it = temp_set.iterator();
        while (it.hasNext()) {
            String temp = it.next();
            if (temp.equals(destination)) {
                if (!isAppDestination(destination)) {
                    Log.d("UnSubScribe::::", destination);
                    String unsubscibeStr = subscribedTopics.get(temp);
                    StompFrame subFrame = new StompFrame("UNSUBSCRIBE", unsubscibeStr, "");
                    String unSubStr = Constant.beanToString(subFrame);
                    sendRaw(unSubStr);
                    subscribedTopics.remove(temp);
                }
                break;
            }
        }
    }

    // 调用方使用的其他方法名

    public void subscribe(ImTopicListener listener) {
        addTopicListener(listener);
    }

    public void subscribeUsersTopic(String topic, List<String> userIds, ImTopicListener listener) {
        subscribe(topic, userIds, listener);
    }

    public void request(String topic, Map<String, String> parameters, ImTopicListener listener) {
        subscribeWithParams(topic, parameters, listener);
    }

    public void request(String topic, List<String> paraList, ImTopicListener listener) {
        subscribe(topic, paraList, listener);
    }

    public void removeListener(ImTopicListener listener) {
        removeTopicListener(listener);
    }

    public void unsubscribe(Constant.Topic topicName) {
        removeTopic(topicName);
    }

    public void unsubscribe(Constant.Topic topicName, Map<String, String> paraMap) {
        unsubscribeWithParams(topicName, paraMap);
    }

    public void unsubscribe2(Constant.Topic topicName, String paraSuffix) {
        removeTopicWithSuffix(topicName, paraSuffix);
    }

    public void unsubscribeTopic(Constant.Topic topicName, String paraSuffix) {
        removeTopicWithSuffix(topicName, paraSuffix);
    }

    public void releaseQueue(Constant.Queue queueName, String paraSuffix) {
        removeQueueWithSuffix(queueName, paraSuffix);
    }

    public Map<String, ReceivedMessageBodyBean> getSendingMessages() {
        return getPendingMessages();
    }

    public void unsubscribeQueue(Constant.Queue queueName, String paraSuffix) {
        String destination = queueName.getQueueStr();
        unsubscribeWithSuffix(destination, paraSuffix);
    }

    public void deleteRecentContact(Map<String, String> paraMap) {
        String appString = StringListUtils.fillTemplate(Constant.App.DELETE_RENCENT_CONTACT.getAppStr(), paraMap);
        Log.e("snap_im_provider", "appString = " + appString);
        SendMessageFrame frame = new SendMessageFrame("SEND", appString, null, new MessageBody(""));
        sendRaw(frame.toString());
    }

    private void sendRaw(final String originMsg) {
        new Thread() {
            @Override
            public void run() {
                Log.d("im_msg_send", originMsg);
                try {
                    if (originMsg != null) {
                        webSocket.send(originMsg);
                    }
                } catch (NotYetConnectedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void sendMessage(String targetId, String message, MessageFileInfo fileInfo, String chatType, String id) {
        String destination = null;

        if ("user".equals(chatType)){
            destination = Constant.Topic.SEND_DESTINATION.getTopicStr();
        }else if("group".equals(chatType) || "teamGroup".equals(chatType)|| "groupTraining".equals(chatType) || "groupMeeting".equals(chatType)){
            destination = Constant.Topic.SEND_MSG_FOR_GROUP.getTopicStr();
        }else if("security".equals(chatType)){
            destination = Constant.App.SECURITY_CHAT_SENDMSG.getAppStr();
        }else {
            destination = null;
        }

        sendFrame(targetId, destination, message, null, fileInfo, id);
    }

    private void sendFrame(String receiver, String destination, String msg, ImTopicListener listener, MessageFileInfo fileInfo, String id) {
        if (listener != null) {
            registerListener(listener);
        }

        MessageBody msgInfo = new MessageBody(id, msg, fileInfo);
        SendMessageFrame frame = new SendMessageFrame("SEND", destination, receiver, msgInfo);
        sendRaw(frame.toString());
    }

    public void confirmSecurityChat(String receiver, String msg) {
        String destination = Constant.App.SECURITY_CHAT_CONFIRM.getAppStr() + msg;

        sendFrame(receiver, destination, msg, null, null, null);
    }

    public void inviteSecurityChat(String msg) {
        String receiver = msg;
        String destination = Constant.App.SECURITY_CHAT_INVITE.getAppStr() + msg;

        sendFrame(receiver, destination, msg, null, null, null);
    }

    public boolean addTopicListener(ImTopicListener listener) {
        subscribe(listener.getTopic(), null, listener);
        return true;
    }

    /**
     * 移除一个监听
     */
    public boolean removeTopicListener(ImTopicListener listener) {
        return unregisterListener(listener);
    }

    public void removeTopic(Constant.Topic topicName) {
        String destination = topicName.getTopicStr();
        removeDestination(destination);
    }

    public void removeTopicWithSuffix(Constant.Topic topicName, String paraSuffix) {
        String destination = topicName.getTopicStr() + paraSuffix;
        removeDestination(destination);
    }

    public void unsubscribeApp(Constant.App appName, String suffixStr) {
        String destination = appName.getAppStr() + suffixStr;
        removeDestination(destination);
    }

    public void removeQueueWithSuffix(Constant.Queue queueName, String paraSuffix) {
        String destination = queueName.getQueueStr() + paraSuffix;
        removeDestination(destination);
    }

    public void unsubscribeWithParams(Constant.Topic topicName, Map<String, ?> paraMap) {
        String destination = topicName.getTopicStr();
        Set<String> keys = paraMap.keySet();

        for (String key : keys) {
            String regex = "\\{" + key + "\\}";
            destination = destination.replaceAll(regex, String.valueOf(paraMap.get(key)));
        }

        removeDestination(destination);
    }

    public void connect(List<Cookie> cookies) {
        ImWebSocketClient client = new ImWebSocketClient(cookies);

        switch (websocketVersion.getVersion()) {
            case 10:
                this.webSocket = client.createDraft10Client(this.socketListener);
                break;
            case 17:
                this.webSocket = client.createDraft17Client(this.socketListener);
                if (UserProfileManager.getInstance().isLegacyMode()) {
                    try {
                        // 使用系统默认的证书校验
                        SSLContext ctx = SSLContext.getInstance("TLS");
                        ctx.init(null, null, new SecureRandom());
                        this.webSocket.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(ctx));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 75:
                this.webSocket = client.createDraft75Client(this.socketListener);
                break;
            case 76:
                this.webSocket = client.createDraft76Client(this.socketListener);
                break;
            default:
                break;
        }
    }

    /**
     * 获取储存的实例
     *
     * @return ImProvider
     */
    public static ImProvider getInstance() {
        if (instance == null) {
            instance = new ImProvider();
        }
        return instance;
    }

    private static String generateClientId() {
        return "android-" + StringListUtils.randomString(6);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * 处理发送过来的消息
     *
     * @param response
     */
    public void handleFrame(String response) {
        if (response.startsWith("a[\"MESSAGE")) {
            ReceivedMessageBean beanWrapper = MessageParser.parseFrame(response);
            String destination = beanWrapper.getDestination();
            String currentUserId = UserProfileManager.getInstance().getUserId2();
            // data实体
            ReceivedMessageBodyBean msgBodyBean = beanWrapper.getData();
            if (msgBodyBean.getExtraType().equals("train")) {
                msgBodyBean.setType("groupTraining");
            } else {
                msgBodyBean.setType(msgBodyBean.getType());
            }

            if (!TextUtils.equals(destination, Constant.Topic.TOPIC_PANELMINIMUM.getTopicStr())) {
                Log.d("im_msg", response);
            }

            if (TextUtils.equals(destination, Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr()) || destination.startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())) {
                //属于group或single消息
                if (TextUtils.equals(msgBodyBean.getSender(), currentUserId)) { //当前用户为发送者
                    ReceivedMessageBodyBean pendingMessage2;
                    if (getPendingMessages().containsKey(msgBodyBean.getId())){
                        pendingMessage2 = getPendingMessages().get(msgBodyBean.getId());
                        getPendingMessages().remove(msgBodyBean.getId());
                    }else {
                        pendingMessage2 = msgBodyBean;
                    }
                    if (TextUtils.equals(destination, Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr())) {
                        pendingMessage2.setType("user");
                    }else if(destination.startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())){
                        pendingMessage2.setType(msgBodyBean.getType());
                    }
                    pendingMessage2.getMessage().setMsgJson(msgBodyBean.getMessage().getMsgJson());
                    pendingMessage2.getMessage().setType(msgBodyBean.getMessage().getType());
                    pendingMessage2.setMessage(msgBodyBean.getMessage());
                    pendingMessage2.getMessage().setMsg(msgBodyBean.getMessage().getMsg());//保证是最新数据
                    pendingMessage2.setMessageType(1);
                    pendingMessage2.setTime(msgBodyBean.getTime());
                    pendingMessage2.setLocalMsgStatus(0);
                    String bothId = MessageUtils.getChatTargetId(pendingMessage2);
                    String body = JsonUtils.toJson2(pendingMessage2);

                    MessageUtils.handleSentMessageAck(pendingMessage2);
                    //更新本地消息
                    getDatabase().updateMessage(pendingMessage2.getLocalMsgStatus(), bothId, pendingMessage2.getId(), pendingMessage2.getTime(), body);

                    updateRecentChat(pendingMessage2);
                    UIEvent event = new UIEvent(UIEventType.ReceivedSendMsgAck);
                    event.putData("message_type", pendingMessage2.getType());
                    event.putData("msgId", pendingMessage2.getId());
                    event.putData("targetUserId", pendingMessage2.getRecipient());
                    event.putData("message", pendingMessage2);

                    UIEventManager.getInstance().broadcast(event);

                    beanWrapper.setData(pendingMessage2);

                } else if (!isNotifyDisabled(TextUtils.isEmpty(msgBodyBean.getDiscussionGroupId()) ? msgBodyBean.getRecipient() : msgBodyBean.getDiscussionGroupId())
                        || (msgBodyBean.getReferUserIdList() != null && msgBodyBean.getReferUserIdList().contains(UserProfileManager.getInstance().getUserId2())) && !MessageUtils.isUntypedMessage(msgBodyBean)) {

                    if (!MessageUtils.isUntypedMessage(msgBodyBean) && !MessageUtils.isPublicAccountConversation(msgBodyBean)) {
                        boolean starFlag = msgBodyBean.getStarFlag();
                        if (destination.startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())) {
                            starFlag = msgBodyBean.getStarUserIds() != null && msgBodyBean.getStarUserIds().contains(currentUserId);
                        }

                        AppUtils.playNotificationFeedback(starFlag);
                    }
                }
            } else if (TextUtils.equals(destination, Constant.Queue.SECURITY_CHAT_RECEIVEMSG.getQueueStr())) {
                msgBodyBean.setType("security");

                if (!TextUtils.equals(msgBodyBean.getSender(),currentUserId) && !MessageUtils.isPublicAccountConversation(msgBodyBean)) {
                    AppUtils.playNotificationFeedback(msgBodyBean.getStarFlag());
                }

            }

            MessageUtils.markQuestionRead(msgBodyBean);

            //分发给已注册的监听
            for (String topic : topicListeners.keySet()) {
                if (topic.indexOf(destination) > -1) {    //包含关系
                    Set<ImTopicListener> topicListenerSet = topicListeners.get(topic);
                    if (topicListenerSet != null && topicListenerSet.size() > 0) {
                        for (ImTopicListener listener : new ArrayList<ImTopicListener>(topicListenerSet)) {
                            if(StringUtils2.isNotEmpty(msgBodyBean.getStrMsg())){
                                listener.onStrMessage(msgBodyBean.getStrMsg());
                            } else {
                                listener.onMessage(beanWrapper);
                            }
                        }
                    }
                }
            }

        } else if (response.equals("h")) {
            Log.i("error", "" + response);
        } else if (response.equals("o")) {
            String connectOnFrame = "[\"CONNECT\\naccept-version:1.1,1.0\\nheart-beat:20000,20000\\nlogin:snap\\npasscode:snap\\n\\n\\u0000\"]";
            webSocket.send(connectOnFrame);
        } else if (response.indexOf("CONNECTED") >= 0) {
            ImHelper.onImConnectionLost(true);

            startHeartBeat2();
            for (ImConnectionListener listener : new ArrayList<ImConnectionListener>(connectionListeners)) {
                listener.onConnected(response);
            }

            UIEvent event = new UIEvent();
            event.setType(UIEventType.WebSocketConnSuccess);
            UIEventManager.getInstance().broadcast(event);

            registerDefaultListeners();
            handler.sendEmptyMessage(4);
            ImHelper.setCanReconnect(true);
            ImHelper.setConnecting(false);
        }
    }

    private void subscribeGroupMessages(final String groupId, final String groupType) {

        //Group消息
        ImTopicListener groupMessageListener = new ImTopicListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId;
            }

            @Override
            public void onMessage(ReceivedMessageBean message) {
                String destination = message.getDestination();
                if (destination.equals(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId) == false) {
                    return;
                }
                ReceivedMessageBodyBean data = message.getData();
                if (data.getExtraType().equals("train")) {
                    data.setType("groupTraining");
                }
                //收到了新的部门消息，需要发送确认消息
                confirmSingleMessage("group", data.getId());

                MessageUtils.dispatchGroupMessage(data);
            }

			@Override
			public void onStrMessage(String str) {

			}
		};

        //Group的变化
        ImTopicListener groupChangeListener = new ImTopicListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
            }

            @Override
            public void onMessage(ReceivedMessageBean message) {
                String destination = message.getDestination();
                if (destination.equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId) == false) {
                    return;
                }
                ReceivedMessageBodyBean data = message.getData();
                MessageUtils.handleGroupChange(data, groupId, groupType);
            }

			@Override
			public void onStrMessage(String str) {

			}
		};

        instance.addTopicListener(groupMessageListener);
        instance.addTopicListener(groupChangeListener);
    }

    private void confirmSingleMessage(final String chatType, final String msgId) {
        final Map<String, String> recordParams = new HashMap<String, String>();
        recordParams.put("recordId", msgId);
        recordParams.put("type", chatType);

        ImTopicListener confirmListener = new ImTopicListener() {
            @Override
            public String getTopic() {

                return StringListUtils.fillTemplate(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), recordParams);
            }

            @Override
            public void onMessage(ReceivedMessageBean message) {
                String destination = message.getDestination();
                if (destination.equals(StringListUtils.fillTemplate(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), recordParams)) == false) {
                    return;
                }

                instance.unsubscribeWithParams(Constant.Topic.CONFIRM_SINGLE_MSG, recordParams);
            }

			@Override
			public void onStrMessage(String str) {

			}
		};

        instance.addTopicListener(confirmListener);
    }

    /**
     * 返回最顶端视图是否显示聊天界面的值
     *
     * @return 是否正在显示聊天界面
     */
    public boolean isChatPageShowing() {

        Activity activity = NMafApplication.getInstance().getActivityStack().getTopActivity();
        if (activity instanceof ChatActivity || activity instanceof TalkGroupChatActivity
                || activity instanceof OfficialAccountsChatActivity || activity instanceof MicroAppChatActivity) {
            return true;
        }
        return false;
    }

    public boolean isNotifyDisabled(String targetId) {
        String allGroupList = new KeyValueStore("talkgroupdata", true).getString("list", "");
        if (!TextUtils.isEmpty(allGroupList)) {
            List<TalkGroupVO> talkGroupList = JsonUtils.fromJsonArray(allGroupList, TalkGroupVO.class);

            for (TalkGroupVO talkGroupVO : talkGroupList) {
                if (TextUtils.equals(targetId, talkGroupVO.getId())) {
                    return TextUtils.equals(talkGroupVO.getNotifyStatus(), "0");
                }
            }
        }
        return false;
    }

    /**
     * 注册监听
     * true表示注册成功，false为注册失败
     */
    private boolean registerListener(ImTopicListener listener) {

        if (listener != null) {
            String topicName = listener.getTopic();
            if (topicName != null) {
                Set<ImTopicListener> listeners = topicListeners.get(topicName);

                if (listeners == null) {
                    listeners = Collections.synchronizedSet(new HashSet<ImTopicListener>());
                    topicListeners.put(topicName, listeners);
                }
                //如果已此listener存在，就不在注册了
                boolean isExisted = false;
                for (ImTopicListener l : listeners) {
                    if (isSameListener(listener, l)) {
                        isExisted = true;
                        break;
                    }
                }

                if (!isExisted) {
                    listeners.add(listener);
                    return true;
                }
            }
        }

        return false;
    }

    //群消息的订阅按topic比较，其余按实例比较
    private boolean isSameListener(ImTopicListener a, ImTopicListener b) {
        if (a == null || b == null || a.getTopic() == null || b.getTopic() == null) {
            return b == a;
        }

        if (a.getTopic().startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr()) && b.getTopic().startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())) {
            return TextUtils.equals(a.getTopic(), b.getTopic());

        } else {
            return b == a;
        }
    }

    /**
     * 移除一个监听
     */
    private boolean unregisterListener(ImTopicListener listener) {
        if (listener != null) {
            String topicName = listener.getTopic();
            if (topicName != null) {
                Set<ImTopicListener> listeners = topicListeners.get(topicName);

                if (listeners != null) {
                    listeners.remove(listener);
                    if (listeners.size() == 0) {
                        topicListeners.remove(topicName);
                    }
                }
            }
        }

        return false;
    }

    /**
     * 取消订阅并移除一个topic的监听
     */
    private void removeDestination(String topicName) {
        unsubscribeDestination(topicName);
        if (topicName != null && !topicName.isEmpty()) {
            if (topicListeners.containsKey(topicName)) {
                topicListeners.remove(topicName);
            }
        }

    }

    /*
     * 重新发送消息
     * @param message 消息
     * */
    public void resendMessage(ReceivedMessageBodyBean message) {
        String messageId = message.getId();
        getPendingMessages().remove(messageId);
        getDatabase().deleteMessageById(messageId);
        message.setId(MessageUtils.newRandomId());
        message.setLocalMsgStatus(2);

        sendFileMessage(message);
    }

    /*
     * 删除消息
     * @param message 消息
     * @param callBack 回调
     * */
    public void deleteMessage(final ReceivedMessageBodyBean message, final ImResultCallback callBack) {
        Context mContext = this.mContext;
        String chatObjectId = "";
        final String url;
        final String errorText = mContext.getString(R.string.delete_msg_fail);
        RequestParams params = new RequestParams();
        if (StringUtils2.equals(message.getType(), "user")|| TextUtils.equals("micro_app_msg",message.getType())) {
            if (MessageUtils.isSentByMe(message)){
                chatObjectId = message.getRecipient();
            }else {
                chatObjectId = message.getSender();
            }

            url = UrlBuilder.getApiUrl() + "mobile/record/delete/single";
        } else if (StringUtils2.equals(message.getType(), "group") || StringUtils2.equals(message.getType(), "teamGroup")|| StringUtils2.equals(message.getType(), "groupMeeting")|| StringUtils2.equals(message.getType(), "groupTraining")
                || StringUtils2.equals(message.getType(), "public_account_1") || StringUtils2.equals(message.getType(), "public_account_0")) {
            if (MessageUtils.isSentByMe(message)){
                chatObjectId = message.getRecipient();
            }else {
                chatObjectId = message.getRecipient();
            }
            url = UrlBuilder.getApiUrl() + "mobile/record/delete/group";
        } else {
            url = "";
        }
        final String chatId = chatObjectId;

        params.put("chatObjectId", chatId);
        params.put("recordId", message.getId());
        params.put("deviceType", "android");

        if (message.getLocalMsgStatus() == 0) {
            HttpRequestUtils.getClient().requestWithContext(mContext, url, params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    String code = JsonUtils.getString(response, "code");
                    if (StringUtils2.equals(code, "0")) { //成功删除
                        MessageVO messageVO = getDatabase().getLastMessage(chatId, message.getType());
                        ReceivedMessageBodyBean lastMessage = JsonUtils.fromJson(messageVO.getBody(), ReceivedMessageBodyBean.class);
                        boolean isDeleteLastMessage = StringUtils2.equals(lastMessage.getId(), message.getId()) ? true : false;

                        getPendingMessages().remove(message.getId());
                        getDatabase().deleteMessageById(message.getId());

                        if (isDeleteLastMessage) {
                            MessageVO lastMessageVO = getDatabase().getLastMessage(chatId, message.getType());
                            ReceivedMessageBodyBean lastMsgBodyBean = null;
                            if (lastMessageVO != null) {
                                lastMsgBodyBean = JsonUtils.fromJson(lastMessageVO.getBody(), ReceivedMessageBodyBean.class);
                                updateRecentChat(lastMsgBodyBean); //更新chatlist中的属性
                            }else {
                                getDatabase().removeRecentChat(chatId,message.getType());
                            }

                            UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
                            event.putData("targetId", chatId);
                            event.putData("messageType", message.getType());
                            event.putData("lastMsg", lastMsgBodyBean);
                            UIEventManager.getInstance().broadcast(event);
                        }

                        UIEventManager.getInstance().sendSuccessCallBack(callBack,message);
                    } else {
                        UIEventManager.getInstance().sendErrorCallBack(callBack, -1, errorText);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    UIEventManager.getInstance().sendErrorCallBack(callBack, -1, errorText);
                }
            });
        } else { //未发送成功的消息
            MessageVO messageVO = getDatabase().getLastMessage(chatId, message.getType());
            ReceivedMessageBodyBean lastMessage = JsonUtils.fromJson(messageVO.getBody(), ReceivedMessageBodyBean.class);
            boolean isDeleteLastMessage = StringUtils2.equals(lastMessage.getId(), message.getId()) ? true : false;

            getPendingMessages().remove(message.getId());
            getDatabase().deleteMessageById(message.getId());

            if (isDeleteLastMessage) {
                MessageVO lastMessageVO = getDatabase().getLastMessage(chatId, message.getType());
                ReceivedMessageBodyBean lastMsgBodyBean = null;
                if (lastMessageVO != null) {
                    lastMsgBodyBean = JsonUtils.fromJson(lastMessageVO.getBody(), ReceivedMessageBodyBean.class);
                    updateRecentChat(lastMsgBodyBean); //更新chatlist中的属性
                }else {
                    getDatabase().removeRecentChat(chatId,message.getType());
                }

                UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
                event.putData("targetId", chatId);
                event.putData("messageType", message.getType());
                event.putData("lastMsg", lastMsgBodyBean);
                UIEventManager.getInstance().broadcast(event);
            }

            UIEventManager.getInstance().sendSuccessCallBack(callBack,message);
        }
    }

    /*
     * 清空消息
     * @param chatObjectId 聊天id
     * @param messageType 聊天类型
     * @param callBack 回调
     * */
    public void clearMessages(final String chatObjectId, final String messageType, final ImResultCallback callBack) {
        Context mContext = this.mContext;
        final String url;
        final String errorText = mContext.getString(R.string.clear_msg_fail);
        RequestParams params = new RequestParams();
        if (StringUtils2.equals(messageType, "user") || StringUtils2.equals(messageType, "micro_app_msg")) {
            url = UrlBuilder.getApiUrl() + "mobile/record/clear/single";
        } else if (StringUtils2.equals(messageType, "group") || StringUtils2.equals(messageType, "teamGroup")|| StringUtils2.equals(messageType, "groupMeeting")|| StringUtils2.equals(messageType, "groupTraining")
                || StringUtils2.equals(messageType,"public_account") || StringUtils2.equals(messageType,"public_account_0") || StringUtils2.equals(messageType,"public_account_1")) {
            url = UrlBuilder.getApiUrl() + "mobile/record/clear/group";
        } else {
            url = "";
        }

        params.put("chatObjectId", chatObjectId);
        params.put("deviceType", "android");

        HttpRequestUtils.getClient().requestWithContext(mContext, url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String code = JsonUtils.getString(response, "code");
                if (StringUtils2.equals(code, "0")) { //成功清空
                    getDatabase().clearChatMessages(chatObjectId, messageType);
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.ClearChatLog);
                    event.putData("messageType", messageType);
                    event.putData("targetId", chatObjectId);
                    UIEventManager.getInstance().broadcast(event);

                    Map<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("messageType", messageType);
                    resultMap.put("targetId", chatObjectId);
                    UIEventManager.getInstance().sendSuccessCallBack(callBack, resultMap);
                } else {
                    UIEventManager.getInstance().sendErrorCallBack(callBack, -1, errorText);
                }
            }


            @Override
            public void onFailure(Throwable error, String content) {
                UIEventManager.getInstance().sendErrorCallBack(callBack, -1, errorText);
            }


        });

    }

    /**
     * 发送新消息，第一次发送消息时使用，如果是重发则使用resendMessage方法
     *
     * @param message
     */
    public void sendNewMessage(ReceivedMessageBodyBean message) {
        saveLocalMessage(message);
        updateRecentChat(message);
        getPendingMessages().put(message.getId(), message);

        ReceivedMessageFileBean msgInfo = message.getMessage().getFmfb();
        try {

            if (StringUtils2.equals(msgInfo.getFrom(), "")) { //纯文本直接发送消息
                sendRawMessage(message);
            } else if (TextUtils.equals(msgInfo.getFrom(), "GroupQRCard")) {
                sendRawMessage(message);
            }else if(TextUtils.equals(msgInfo.getFrom(),"public_account")){//发送公众号名片消息
                sendRawMessage(message);
            }else if(TextUtils.equals(msgInfo.getFrom(),"public_account_article")){//发送公众号文章消息
                sendRawMessage(message);
            }else if(TextUtils.equals(message.getMessage().getType(), "url")){
                sendRawMessage(message);
            }else if (StringUtils2.equals(msgInfo.getFrom(), "image")) {
                sendRawMessage(message);
            } else if (StringUtils2.equals(msgInfo.getFrom(), "CloudFile")) {
                RequestParams params = new RequestParams();
                if (StringUtils2.equals(message.getType(), "user")) {
                    params.put("id", msgInfo.getId());
                    params.put("filename", URLEncoder.encode(msgInfo.getName()));
                    params.put("pathId", "0");
                    params.put("sizeInBytes", msgInfo.getSize());
                    params.put("user1", UserProfileManager.getInstance().getCurrentUser().getUserId());
                    params.put("user2", message.getRecipient());
                    params.put("isImage", 0);

                } else if (StringUtils2.equals(message.getType(), "group") || StringUtils2.equals(message.getType(), "groupMeeting") || StringUtils2.equals(message.getType(), "groupTraining") || StringUtils2.equals(message.getType(), "teamGroup")) {
                    params.put("id", msgInfo.getId());
                    params.put("filename", URLEncoder.encode(msgInfo.getName()));
                    params.put("pathId", "0");
                    params.put("sizeInBytes", msgInfo.getSize());
                    params.put("groupId", message.getDiscussionGroupId());
                    params.put("isImage", 0);
                }

                String url;

                if (ImageUtils.isImageFileName(msgInfo.getExt())) {
                    url = UrlBuilder.getMirrorFileUrl() + "uploadimage";
                    message.getMessage().setMsg(mContext.getString(R.string.msg_body_image));
                    msgInfo.setFrom("image");
                    msgInfo.setImageHeight(100);
                    msgInfo.setImageWidth(100);
                } else {
                    url = UrlBuilder.getMirrorFileUrl() + "uploadfile";
                    msgInfo.setFrom("CloudFile");
                    message.getMessage().setMsg(mContext.getString(R.string.msg_body_file));
                }

                final String errorText = "发送消息出错啦";
                HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int errcode = response.getInt("errcode");
                            String errmsgStr = JsonUtils.getString(response, "errmsg");
                            if (errcode == 0 || -6 == errcode) {
                                String uid = response.getString("uid");
                                message.getMessage().getFmfb().setuId(uid);
                                sendRawMessage(message);
                            } else {
                                notifySendFailure(message, errmsgStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailure(message, errorText);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailure(message, errorText);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifySendFailure(message, "发送消息出错啦");
        }
    }

    /**
     * 发送新消息，第一次发送消息时使用，如果是重发则使用resendMessage方法
     *
     * @param message
     */
    public void sendFileMessage(final ReceivedMessageBodyBean message) {
        saveLocalMessage(message);
        updateRecentChat(message);
        getPendingMessages().put(message.getId(), message);

        final ReceivedMessageFileBean msgInfo = message.getMessage().getFmfb();

        try {

            if (StringUtils2.equals(msgInfo.getFrom(), "")) { //纯文本直接发送消息
                sendRawMessage(message);
            } else if (StringUtils2.equals(msgInfo.getFrom(), "location")) {
                sendRawMessage(message);
            } else if (StringUtils2.equals(msgInfo.getFrom(), "contact")) {  //名片消息
                sendRawMessage(message);
            } else if (TextUtils.equals(msgInfo.getFrom(), "GroupQRCard")) {
                sendRawMessage(message);
            }else if(TextUtils.equals(msgInfo.getFrom(),"public_account")){
                sendRawMessage(message);
            }else if(TextUtils.equals(msgInfo.getFrom(),"public_account_article")){
                sendRawMessage(message);
            }else if(TextUtils.equals(message.getMessage().getType(), "url")){
                sendRawMessage(message);
            }else if (StringUtils2.equals(msgInfo.getFrom(), "file")) {  //文件消息
                //上传
                RequestParams params = new RequestParams();
                params.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
                params.put("mfile", new File(msgInfo.getThumbnailPath()));
                HttpRequestUtils.getWithContext(mContext, "mobile/file/voice/upload", params, new JsonResponseHandler() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (response.getInt("code") == 0) {
                                String imageId = response.getJSONObject("data").getString("fileId");
                                msgInfo.setId(imageId);

                                sendRawMessage(message);

                            } else {
                                notifySendFailure(message, "发送消息出错啦");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailure(message, "发送消息出错啦");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailure(message, "发送消息出错啦");
                    }
                });
            } else if (StringUtils2.equals(msgInfo.getFrom(), "video")) { //视频消息

                if (!ImageUtils.isValidImageFile(msgInfo.getVideoImageRealPath())) {
                    notifySendFailure(message, "视频缩略图生成错误");
                    return;
                }
                //先上传视频缩略图
                RequestParams params = new RequestParams();
                params.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
                params.put("name", "image");
                params.put("image", new File(msgInfo.getVideoImageRealPath()));
                HttpRequestUtils.getWithContext(mContext, "image/upload", params, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (response.getInt("code") == 0) {
                                String imageId = JsonUtils.getJSONObject(response, "data").getString("imageId");
                                msgInfo.setVideoImage(imageId);

                                //上传视频文件
                                RequestParams params1 = new RequestParams();
                                params1.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
                                params1.put("mfiles", new File(msgInfo.getRealPath()));
                                params1.put("needCompress", false);
                                HttpRequestUtils.getWithContext(mContext, "file/upload", params1, new JsonResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        try {
                                            int errcode = JsonUtils.getInt(response, "code", -1);
                                            JSONArray dataArray = JsonUtils.getJSONArray(response, "data");
                                            JSONObject fileObj = JsonUtils.getJSONObjectAt(dataArray, 0);
                                            if (errcode == 0) {
                                                String fileId = JsonUtils.getString(fileObj, "fileId");
                                                msgInfo.setId(fileId);

                                                sendRawMessage(message);
                                            } else {
                                                notifySendFailure(message, "发送消息出错啦");
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            notifySendFailure(message, "发送消息出错啦");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        notifySendFailure(message, "发送消息出错啦");
                                    }

                                });
                            } else {
                                notifySendFailure(message, "发送消息出错啦");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailure(message, "发送消息出错啦");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailure(message, "发送消息出错啦");
                    }
                });
            } else if (StringUtils2.equals(msgInfo.getFrom(), "image")) { //图片消息
               if(!ImageUtils.isValidImageFile(msgInfo.getThumbnailPath())){
                   notifySendFailure(message, "您发送的不是一个有效的图片文件");
                   return;
               }
                RequestParams params = new RequestParams();
                params.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
                params.put("name", "image");
                params.put("image", new File(msgInfo.getThumbnailPath()));
                params.put("imgType", msgInfo.getHaveOriginal());
                params.put("flag", "");

                HttpRequestUtils.getWithContext(mContext, "image/upload", params, new JsonResponseHandler() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (response.getInt("code") == 0) {
                                String imageId = response.getJSONObject("data").getString("imageId");
                                int imageWidth = response.getJSONObject("data").getInt("imageWidth");
                                int imageHeight = response.getJSONObject("data").getInt("imageHeight");
                                int mthumbnailWidth = response.getJSONObject("data").getInt("mthumbnailWidth");
                                int mthumbnailHeight = response.getJSONObject("data").getInt("mthumbnailHeight");
                                msgInfo.setId(imageId);
                                msgInfo.setImageWidth(imageWidth);
                                msgInfo.setImageHeight(imageHeight);
                                msgInfo.setMthumbnailWidth(mthumbnailWidth);
                                msgInfo.setMthumbnailHeight(mthumbnailHeight);

                                sendRawMessage(message);

                            } else {
                                notifySendFailure(message, "发送消息出错啦");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailure(message, "发送消息出错啦");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailure(message, "发送消息出错啦");
                    }
                });
            } else if (StringUtils2.equals(msgInfo.getFrom(), "CloudFile")) {
                if (msgInfo.getId().equals("UPLOAD")) {
                    String pathId = "0";
                    File file = new File(msgInfo.getPathId());
                    uploadFile("simpleupload", pathId, file, msgInfo, message);
                } else {

                    final String errorText = "发送消息出错啦";
                    uploadCloudFile(message, errorText, msgInfo);
                }
            } else if (StringUtils2.equals(msgInfo.getFrom(), "folder")) {
                //文件夹
                RequestParams params = new RequestParams();
                params.put("dirId", msgInfo.getId());
                params.put("id", message.getRecipient());
                if (StringUtils2.equals(message.getType(), "user")) {
                    params.put("shareType", "0");
                } else if (StringUtils2.equals(message.getType(), "group") || StringUtils2.equals(message.getType(), "groupMeeting") || StringUtils2.equals(message.getType(), "groupTraining") || StringUtils2.equals(message.getType(), "teamGroup")) {
                    params.put("shareType", "1");
                }
                String url = UrlBuilder.getFileRootUrl() + "fileDirShare/share";
                final String errorText = "发送消息出错啦";
                HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {

                            int errcode = JsonUtils.getInt(response, "errcode", -1);
                            String errmsgStr = JsonUtils.getString(response, "errmsg");

                            if (errcode == 0) {
                                String shareId = JsonUtils.getString(response, "shareId");
                                message.getMessage().getFmfb().setshareId(shareId);

                                sendRawMessage(message);
                            } else {
                                notifySendFailure(message, errmsgStr);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailure(message, errorText);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailure(message, errorText);
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifySendFailure(message, "发送消息出错啦");
        }
    }

    /**
     * 发送消息出错
     *
     * @param message
     * @param contentExtra 错误描述
     */
    private void notifySendFailure(ReceivedMessageBodyBean message, String contentExtra) {
        message.setLocalMsgStatus(1);
        String bothId = MessageUtils.getChatTargetId(message);
        String body = JsonUtils.toJson2(message);
        Log.d("snap_im_test", "notifyHandler:\t" + body);
        getPendingMessages().remove(message.getId());
        getDatabase().updateMessage(message.getLocalMsgStatus(), bothId, message.getId(), message.getTime(), body);

        //更新最近聊天
        updateRecentChat(message);

        UIEvent event = new UIEvent(UIEventType.SendMsgFail);
        event.putData("message", message);
        event.putData("errmsgstr", contentExtra);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 返回已发送的消息列表
     *
     * @return 待处理的消息队列
     */
    public Map<String, ReceivedMessageBodyBean> getPendingMessages() {
        if (pendingMessages == null) {
            pendingMessages = new ConcurrentHashMap<String, ReceivedMessageBodyBean>();
        }

        return pendingMessages;
    }

    private boolean isChatType(String msgType) {
        return (StringUtils2.equals(msgType, "user") ||
                StringUtils2.equals(msgType, "group") ||
                StringUtils2.equals(msgType, "teamGroup") ||
                StringUtils2.equals(msgType, "groupMeeting") ||
                StringUtils2.equals(msgType, "groupTraining"));

    }

    /**
     * 发送消息，socket未连接或无网络时标记为发送失败
     *
     * @param message 等待发送的消息
     */
    public void sendRawMessage(ReceivedMessageBodyBean message) {

        if (isSocketOpen() && NetworkUtils.isNetworkAvailable()) {
            //过滤一下
            if (isChatType(message.getType()) == false) {
                throw new RuntimeException(mContext.getString(R.string.chat_send_failed_error3) + message.getType());
            }

            String destination = null;
            if ("user".equals(message.getType())) {
                destination = Constant.Topic.SEND_DESTINATION.getTopicStr();
            } else if ("group".equals(message.getType()) || "groupMeeting".equals(message.getType()) || "groupTraining".equals(message.getType()) || "teamGroup".equals(message.getType())) {
                destination = Constant.Topic.SEND_MSG_FOR_GROUP.getTopicStr();
            } else if ("security".equals(message.getType())) {
                destination = Constant.App.SECURITY_CHAT_SENDMSG.getAppStr();
            } else {
                destination = null;
            }

            MessageFileInfo fileInfo = null;
            ReceivedMessageFileBean fileInfo1 = message.getMessage().getFmfb();
            if (!StringUtils2.equals(fileInfo1.getFrom(), "")) {
                fileInfo = new MessageFileInfo();
                fileInfo.setId(fileInfo1.getId());
                fileInfo.setName(fileInfo1.getName());
                fileInfo.setSize(fileInfo1.getSize());
                fileInfo.setExt(fileInfo1.getExt());
                fileInfo.setFrom(fileInfo1.getFrom());
                fileInfo.setuId(fileInfo1.getuId());
                fileInfo.setPathId(fileInfo1.getPathId());
                fileInfo.setshareId(fileInfo1.getshareId());
                fileInfo.setOwner(fileInfo1.getOwner());
                fileInfo.setOwnerName(fileInfo1.getOwnerName());
                fileInfo.setSecond(fileInfo1.getSecond());
                fileInfo.setImageWidth(fileInfo1.getImageWidth());
                fileInfo.setImageHeight(fileInfo1.getImageHeight());
                fileInfo.setMthumbnailWidth(fileInfo1.getMthumbnailWidth());
                fileInfo.setMthumbnailHeight(fileInfo1.getMthumbnailHeight());
                fileInfo.setHaveOriginal(fileInfo1.getHaveOriginal());

                //位置信息
                fileInfo.setLocation(fileInfo1.getLocation());
                //联系人信息
                fileInfo.setContact(fileInfo1.getContact());

                //设置视频缩略图的ID
                fileInfo.setVideoImage(fileInfo1.getVideoImage());

                fileInfo.setInfo(fileInfo1.getInfo());

                fileInfo.setContent(fileInfo1.getContent());
            }

            MessageBody msgInfo = new MessageBody(message.getId(), message.getMessage().getMsg(), fileInfo);
            SendMessageFrame frame = new SendMessageFrame("SEND", destination, message.getRecipient(), msgInfo);

            //发送需要参考的用户，将参考用户id设置到对应属性。
            frame.setReferUserIdList(message.getReferUserIdList());

            sendRaw(frame.toString());
        } else {
            notifySendFailure(message, "");
        }
    }

    /**
     * 本地IM保存消息
     *
     * @param message
     */
    private void saveLocalMessage(ReceivedMessageBodyBean message) {
        MessageVO messageVO = new MessageVO(message);

        if (ImageUtils.isImageFileName(message.getMessage().getFmfb().getExt())) {
            messageVO.setMediaType("image");
        }
        messageVO.setDate(new Date().getTime());
        messageVO.setReadState(1);
        messageVO.setSendState(message.getLocalMsgStatus());
        messageVO.setBothId(MessageUtils.getChatTargetId(message));

        getDatabase().saveMessage(messageVO);
    }

    /**
     * 更新最近聊天列表
     *
     * @param message
     */
    public void updateRecentChat(ReceivedMessageBodyBean message) {
        if (message != null) {
            String chatId = null;
            String name = null;
            String dept = message.getDiscussionGroupId();
            //根据不同的聊天类型设置最近聊天的不同属性
            if (StringUtils2.equals(message.getType(), "user") || TextUtils.equals(message.getType(), "micro_app_msg")) { //个人
                if (MessageUtils.isSentByMe(message)) {
                    chatId = message.getRecipient();
                    name = message.getRecipientName();
                } else {
                    chatId = message.getSender();
                    name = message.getSenderName();
                }

            } else if (StringUtils2.equals(message.getType(), "group") ||
                    StringUtils2.equals(message.getType(), "teamGroup") ||
                    StringUtils2.equals(message.getType(), "groupMeeting") ||
                    StringUtils2.equals(message.getType(), "groupTraining") ||
                    StringUtils2.equals(message.getType(), "public_account_0") ||
                    StringUtils2.equals(message.getType(), "public_account_1")) { //部门
                if (MessageUtils.isSentByMe(message)) {
                    chatId = message.getRecipient();
                    name = message.getName();
                } else {
                    chatId = message.getRecipient();
                    name = message.getRecipientName();
                }

            } else {
                throw new RuntimeException(mContext.getString(R.string.chat_send_failed_error3) + message.getType());
            }

            RecentChatVO recentChat = new RecentChatVO(
                    chatId, name,
                    message.getMessage().getMsg(),
                    message.getMessage().getSubType(),
                    message.getMessage().getLangJson(),
                    message.getTime(),
                    message.getType(),
                    message.getNewMsgCtr(),
                    dept,
                    message.getDept(),
                    message.getCreatorId(),
                    message.getLocalMsgStatus(),
                    message.getAvatar(),
                    JsonUtils.toJson2(message.getMessage()));

            if(message.getMessage().getMsgJson()!=null) {
                recentChat.setMsgShow(message.getMessage().getMsgJson().title);
            }

            getDatabase().saveRecentChat(recentChat, false, false);
        }

    }

    private SnapDBManager getDatabase() {
        return SnapDBManager.getInstance(mContext);
    }

    /**
     * 删除消息了
     */
    public void onMessageDeleted(String chatId, String recordId, String messageType) {
        /******************************  此处代码用于通知ChatList中的最后一条消息 ******************************/
        final MessageVO messageVoBeat = getDatabase().getLastMessage(chatId, messageType);
        if (messageVoBeat == null) return;
        final ReceivedMessageBodyBean recentMessage = JsonUtils.fromJson(messageVoBeat.getBody(), ReceivedMessageBodyBean.class);


        /******************************  此处代码用于通知Chat界面中删除的消息 ******************************/
        String localId;
        if (messageType.equals("user") || messageType.equals("security")) {
            String myId = UserProfileManager.getInstance().getUserId2();
            localId = MessageUtils.buildChatId(myId, chatId);
        } else {
            localId = chatId;
        }

        MessageVO messageVO = getDatabase().findMessage(localId, messageType, recordId);
        getPendingMessages().remove(recordId);
        getDatabase().deleteMessageById(recordId);

        boolean isDeleteLastMessage = StringUtils2.equals(recentMessage.getId(), recordId) ? true : false;
        if (isDeleteLastMessage) {
            MessageVO lastMessageVO = getDatabase().getLastMessage(chatId, messageType);
            ReceivedMessageBodyBean lastMsgBodyBean = null;
            if (lastMessageVO != null) {
                lastMsgBodyBean = JsonUtils.fromJson(lastMessageVO.getBody(), ReceivedMessageBodyBean.class);
                updateRecentChat(lastMsgBodyBean); //更新chatlist中的属性
            }else {
                getDatabase().removeRecentChat(chatId,messageType);
            }

            UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
            event.putData("targetId", chatId);
            event.putData("messageType", messageType);
            event.putData("lastMsg", lastMsgBodyBean);
            UIEventManager.getInstance().broadcast(event);
        }

        //获取最顶端Activity
        Activity activity = NMafApplication.getInstance().getActivityStack().getTopActivity();
        if (activity instanceof BaseChatActivity) {
            BaseChatActivity chatActivity = (BaseChatActivity) activity;
            String targetId = chatActivity.getTargetId();

            if (chatId.equals(targetId)) {
                List<ReceivedMessageBodyBean> deletedList = null;
                if (messageVO != null) {
                    ReceivedMessageBodyBean monitor = JsonUtils.fromJson(messageVO.getBody(), ReceivedMessageBodyBean.class);
                    deletedList = new ArrayList<ReceivedMessageBodyBean>();
                    if (monitor != null) deletedList.add(monitor);
                }

                if (deletedList != null && deletedList.size() > 0) {
                    UIEvent event = new UIEvent(UIEventType.RefreshChatMessage);
                    event.putData("messageType", messageType);
                    event.putData("targetId", chatId);
                    event.putData("deletedMsgBodyBean", deletedList);
                    UIEventManager.getInstance().broadcast(event);
                }

            }
        }
    }

    /*
     * 删除消息推送
     * @param chatId 聊天ID
     * @param deletedMsgIds  消息Id列表
     * @param messageType 消息类型
     * */
    public void deleteMessages(String chatId, ArrayList<String> deletedMsgIds, String messageType) {
        //获取最顶端Activity
        Activity activity = NMafApplication.getInstance().getActivityStack().getTopActivity();
        boolean isChatActivity = activity instanceof BaseChatActivity;

        if (!isChatActivity) {
            SnapDBManager.getInstance(activity).deleteMessagesByIds(deletedMsgIds);
            return;
        }
        BaseChatActivity chatActivity = (BaseChatActivity) activity;
        String targetId = chatActivity.getTargetId();


        if (isChatActivity && chatId.equals(targetId)) {
            List<ReceivedMessageBodyBean> deletedBodyList = null;
            int length = deletedMsgIds.size();
            String localId;
            if (messageType.equals("user") || messageType.equals("security")) {
                String myId = UserProfileManager.getInstance().getUserId2();
                localId = MessageUtils.buildChatId(myId, chatId);
            } else {
                localId = chatId;
            }


            for (int i = 0; i < length; i++) {
                String msgId = deletedMsgIds.get(i);

                MessageVO messageVO = getDatabase().findMessage(localId, messageType, msgId);
                if (messageVO != null) {
                    ReceivedMessageBodyBean monitor = JsonUtils.fromJson(messageVO.getBody(), ReceivedMessageBodyBean.class);
                    if (deletedBodyList == null)
                        deletedBodyList = new ArrayList<ReceivedMessageBodyBean>();

                    if (monitor != null) deletedBodyList.add(monitor);
                }
                getPendingMessages().remove(msgId);
            }
            SnapDBManager.getInstance(activity).deleteMessagesByIds(deletedMsgIds);


            if (deletedBodyList != null && deletedBodyList.size() > 0) {
                UIEvent event = new UIEvent(UIEventType.RefreshChatMessage);
                event.putData("deletedMsgBodyBean", deletedBodyList);
                event.putData("messageType", messageType);
                event.putData("targetId", chatId);
                UIEventManager.getInstance().broadcast(event);
            }

        }

    }

    public void clearSingleMessagesByTime(String localId, String time, String messageType) {
        getDatabase().clearMessagesBefore(localId, messageType, time);


        Log.d("snap_im_provider", "li.ming clearSingleLocalMessageByTime ");
        UIEvent event = new UIEvent();
        event.setType(UIEventType.ClearChatLog);
        event.putData("messageType", messageType);
        event.putData("targetId", localId);
        UIEventManager.getInstance().broadcast(event);
    }


    /**
     * 清空消息
     *
     * @param chatId
     * @param messageType
     * @param clearedMsgTime
     */
    public void clearChatLog(String chatId, String messageType, String clearedMsgTime) {
        getDatabase().clearMessagesBefore(chatId, messageType, clearedMsgTime);

        Activity activity = NMafApplication.getInstance().getActivityStack().getTopActivity();
        if (activity instanceof BaseChatActivity) {
            BaseChatActivity chatActivity = (BaseChatActivity) activity;
            String targetId = chatActivity.getTargetId();

            if (chatId.equals(targetId)) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.ClearChatLog);
                event.putData("messageType", messageType);
                event.putData("targetId", chatId);
                UIEventManager.getInstance().broadcast(event);
            }
        }
    }

    private void deleteMessagesFromJson(JSONArray deleteArray) {

        if (deleteArray == null) {
            return;
        }

        int length = deleteArray.length();
        String chatId = null;
        JSONArray messageIdJSONArray = null;
        ArrayList<String> messageIds = null;
        String messageType = null;

        for (int i = 0; i < length; i++) {

            try {
                JSONObject json = deleteArray.getJSONObject(i);

                if (json.has("id")) {
                    chatId = json.getString("id");
                }

                if (json.has("value")) {
                    messageIdJSONArray = json.getJSONArray("value");
                }

                if (json.has("type")) {
                    messageType = json.getString("type");
                }

                int countLength = messageIdJSONArray.length();

                for (int k = 0; k < countLength; k++) {
                    String recordId = messageIdJSONArray.optString(k);
                    boolean isExisted = SnapDBManager.getInstance(mContext).hasMessage(recordId);
                    if (isExisted) {

                        if (messageIds == null) {
                            messageIds = new ArrayList<String>();
                        }

                        messageIds.add(recordId);
                    }
                }

                if (TextUtils.isEmpty(messageType)) {
                    messageType = "user";
                }

                if (messageIds != null && messageIds.size() > 0) {
                    deleteMessages(chatId, messageIds, messageType);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearMessagesFromJson(JSONArray clearArray) {

        if (clearArray == null) {
            return;
        }

        int length = clearArray.length();
        String chatId = null;
        String clearedMsgTime = null;
        String messageType = null;


        for (int j = 0; j < length; j++) {

            try {
                JSONObject json = clearArray.getJSONObject(j);

                if (json.has("id")) {
                    chatId = json.getString("id");
                }

                if (json.has("value")) {
                    clearedMsgTime = json.getString("value");
                }

                if (json.has("type")) {
                    messageType = json.getString("type");
                }

                if (TextUtils.isEmpty(messageType)) {
                    messageType = "user";
                }

                clearChatLog(chatId, messageType, clearedMsgTime);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchUnpushedGroupMessages() {

        final Map<String, String> groupLastRecordIds = new HashMap<String, String>();
        final List<ReceivedMessageBodyBean> unpushedGroup = new ArrayList<ReceivedMessageBodyBean>();
        String URL = UrlBuilder.getUnpushedGroupRecordUrl();
        ImHelper.getHttpClient().request(URL, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                UIEvent event = new UIEvent(UIEventType.GetUnPushedMsg);
                UIEventManager.getInstance().broadcast(event);

                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    try {
                        if (array == null) {
                            array = new JSONArray();
                        }
                        if (array.length() == 0) {
                            JSONArray recall = JsonUtils.getJSONArray(response, "recall");
                            if (recall != null) {
                                for (int i = 0; i < recall.length(); i++) {
                                    JSONObject object = (JSONObject) recall.get(i);
                                    JSONArray messages = object.getJSONArray("value");
                                    for (int j = 0; j < messages.length(); j++) {
                                        Object object2 = messages.get(j);
                                        array.put(object2);
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < array.length(); i++) {
                            ReceivedMessageBodyBean bodyBean = new ReceivedMessageBodyBean();
                            MessageParser.fillBody(bodyBean, new ReceivedMessageBaseBean(), (JSONObject) array.get(i));
                            unpushedGroup.add(bodyBean);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    Collections.sort(unpushedGroup);
                    for (ReceivedMessageBodyBean bodyBean : unpushedGroup) {
                        String discussionGroupId = bodyBean.getDiscussionGroupId();
                        String lastRecordId = discussionGroupId + ":" + bodyBean.getId();
                        groupLastRecordIds.put(discussionGroupId, lastRecordId);
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MessageUtils.saveUnpushedGroupMessages(unpushedGroup);

                            UIEvent event = new UIEvent(UIEventType.RefreshImList);
                            UIEventManager.getInstance().broadcast(event);
                        }
                    }).start();


                    List<String> groupRecordids = new ArrayList<String>();
                    for (String key : groupLastRecordIds.keySet()) {
                        groupRecordids.add(groupLastRecordIds.get(key));
                    }
                    RequestParams params = new RequestParams();
                    params.put("groupLastRecordIds", StringUtils2.join(groupRecordids, ",", ""));
                    ImHelper.getHttpClient().requestWithParams(UrlBuilder.getRemoveUnpushedUrl(), params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                        }
                    });

                    JSONArray deleteArray = JsonUtils.getJSONArray(response, "delete");
                    if (deleteArray != null && deleteArray.length() > 0) {
                        Log.d("snap_im_provider",
                                "li.ming getUnPushedGroupMessages()  deleteArray,deleteArray.length = " + deleteArray.length());

                        deleteMessagesFromJson(deleteArray);
                    }

                    JSONArray clearArray = JsonUtils.getJSONArray(response, "clear");
                    if (clearArray != null && clearArray.length() > 0) {
                        Log.d("snap_im_provider",
                                "li.ming getUnPushedGroupMessages()  clearArrayArray,clearArrayArray.length = " + clearArray.length());

                        clearMessagesFromJson(clearArray);

                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                RequestParams params = new RequestParams();
                params.put("groupLastRecordIds", "");
                ImHelper.getHttpClient().requestWithParams(UrlBuilder.getRemoveUnpushedUrl(), params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UIEvent event = new UIEvent(UIEventType.GetUnPushedMsg);
                        UIEventManager.getInstance().broadcast(event);
                    }
                });
            }
        });
    }

    public void fetchUnpushedMessages() {

        final List<ReceivedMessageBodyBean> unpushed = new ArrayList<ReceivedMessageBodyBean>();
        String URL = UrlBuilder.getUnpushedSingleRecordUrl();
        ImHelper.getHttpClient().request(URL, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    try {
                        if (array == null) {
                            array = new JSONArray();
                        }
                        if (array.length() == 0) {
                            JSONArray recall = JsonUtils.getJSONArray(response, "recall");
                            if (recall != null) {
                                for (int i = 0; i < recall.length(); i++) {
                                    JSONObject object = (JSONObject) recall.get(i);
                                    JSONArray messages = object.getJSONArray("value");
                                    for (int j = 0; j < messages.length(); j++) {
                                        Object object2 = messages.get(j);
                                        array.put(object2);
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < array.length(); i++) {
                            ReceivedMessageBodyBean sourceBean = new ReceivedMessageBodyBean();
                            MessageParser.fillBody(sourceBean, new ReceivedMessageBaseBean(), (JSONObject) array.get(i));
                            unpushed.add(sourceBean);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (unpushed.size() != 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MessageUtils.saveUnpushedMessages(unpushed);

                                UIEvent event = new UIEvent(UIEventType.RefreshImList);
                                UIEventManager.getInstance().broadcast(event);
                            }
                        }).start();
                    }

                    JSONArray deleteArray = JsonUtils.getJSONArray(response, "delete");
                    if (deleteArray != null && deleteArray.length() > 0) {
                        deleteMessagesFromJson(deleteArray);

                    }

                    JSONArray clearArray = JsonUtils.getJSONArray(response, "clear");
                    if (clearArray != null && clearArray.length() > 0) {
                        clearMessagesFromJson(clearArray);
                    }
                }
                fetchUnpushedGroupMessages();


            }

            @Override
            public void onFailure(Throwable error, String content) {
                fetchUnpushedGroupMessages();
            }
        });
    }

    //根据头像ID获取头像上传时间
    private void fetchAvatars(Collection<String> avatarIdList) {
        if (avatarIdList == null) return;
        RequestParams params = new RequestParams();
        String joinString = StringUtils2.join(avatarIdList, ",", "");
        params.add("avatarIdList", joinString);
        HttpRequestUtils.sendAbsoluteRequest(
                UrlBuilder.appendTenantId(UrlBuilder.getResourceUrl() + "avatar/obtain/uploaddates"),
                params, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            String code = JsonUtils.getString(response, "code");
                            if (code.equals("0")) {
                                JSONArray dataArray = JsonUtils.getJSONArray(response, "data");
                                List<RecentChatVO> dirtyObjs = new ArrayList<>();
                                List<RecentChatVO> dbObjs = SnapDBManager.getInstance(mContext).getRecentChats();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.getJSONObject(i);
                                    String imageId = JsonUtils.getString(json, "imageId");
                                    String uploadDate = JsonUtils.getString(json, "uploadDate");

                                    RecentChatVO vo = new RecentChatVO();
                                    if (imageId.endsWith("_discussionGroup")) {
                                        String targetId = imageId.substring(0, imageId.indexOf("_discussionGroup"));
                                        vo.setTargetId(targetId);
                                        vo.setAvatarUploadTime(uploadDate);
                                        for (RecentChatVO dbVo : dbObjs) {
                                            if (targetId.equals(dbVo.getTargetId())
                                                    && !uploadDate.equals(dbVo.getAvatarUploadTime())) {
                                                dirtyObjs.add(vo);
                                                AppUtils.clearImageCache(UrlBuilder.getDiscussionAvatarUrl(targetId));
                                                break;
                                            }
                                        }
                                    } else if (imageId.endsWith("_user_mobile_middle")) {
                                        String targetId = imageId.substring(0, imageId.indexOf("_user_mobile_middle"));
                                        vo.setTargetId(targetId);
                                        vo.setAvatarUploadTime(uploadDate);
                                        for (RecentChatVO dbVo : dbObjs) {
                                            if ((targetId.equals(dbVo.getTargetId()) || targetId.equals(dbVo.getAvatar()))
                                                    && !uploadDate.equals(dbVo.getAvatarUploadTime())) {
                                                dirtyObjs.add(vo);
                                                AppUtils.clearImageCache(UrlBuilder.getUserMobileSmallAvatarUrl(targetId));
                                                AppUtils.clearImageCache(UrlBuilder.getUserMobileMiddleAvatarUrl(targetId));
                                                AppUtils.clearImageCache(UrlBuilder.getUserMobileLargeAvatarUrl(targetId));
                                                AppUtils.clearImageCache(UrlBuilder.getUserOriginalAvatarUrl(targetId));
                                                break;
                                            }
                                        }
                                    }
                                }
                                SnapDBManager.getInstance(mContext).updateAvatarUploadTimes(dirtyObjs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        error.printStackTrace();
                    }

                });
    }

    private void uploadFile(String method, String pathId, final File file, final ReceivedMessageFileBean msgInfo, final ReceivedMessageBodyBean message) {

        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            notifySendFailure(message, mContext.getResources().getString(R.string.network_error));
            return;
        }

        RequestParams params = new RequestParams();
        params.put("pathId", pathId);
        try {
            params.put("mfiles", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        final UIEvent event = new UIEvent();
        event.setType(UIEventType.UploadProgressNotice);

        HttpRequestUtils.requestLinkSync(method, params, new JsonResponseHandler() {

            //上传进度
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                if (bytesWritten > totalSize) {
                    return;
                }

                event.putData("type", 2);
                event.putData("progressMsg", (int) ((double) bytesWritten * 1.0 / (double) totalSize * 100) + "%");

                UIEventManager.getInstance().broadcast(event);
            }

            @Override
            public void onFinish() {
                event.putData("type", 3);

                UIEventManager.getInstance().broadcast(event);

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String errcode = response.getString("errcode");
                    String errmsg = response.getString("errmsg");
                    if ("0".equals(errcode)) {
                        Toast.makeText(mContext, "文件上传成功",
                                Toast.LENGTH_SHORT).show();

                        onFileUploaded(response, msgInfo, message);

                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.UpdateTeamMainMsg);
                        UIEventManager.getInstance().broadcast(event);

                    } else {
                        Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
                        notifySendFailure(message, errmsg);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    notifySendFailure(message, "上传文件失败");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.i("tag", content);
                Toast.makeText(mContext, "上传文件失败", Toast.LENGTH_SHORT).show();
                Log.e("wm_upload", "/" + error);
                notifySendFailure(message, "上传文件失败");
            }


        });
    }

    private void onFileUploaded(JSONObject data, ReceivedMessageFileBean msgInfo, ReceivedMessageBodyBean message) {
        JSONObject json = JsonUtils.getJSONObject(data, "file");

        FileVO vo = new FileVO();

        try {
            vo.setFileType("file");
            vo.setCompressed(json.getString("compressed"));
            vo.setDescription(json.getString("description"));
            vo.setId(json.getString("id"));
            vo.setUid(json.getString("uid"));
            vo.setName(json.getString("name"));
            vo.setOwner(json.getString("owner"));
            vo.setPath(json.getString("path"));
            vo.setPreview(json.getString("preview"));
            vo.setPublisherName(json.getString("publisherName"));
            vo.setSizeInBytes(json.getString("sizeInBytes"));
            vo.setType(json.getString("type"));
            vo.setUid(json.getString("uid"));
            vo.setUploadTime(json.getString("uploadTime"));
            vo.setIsImage(json.getString("isImage"));
            msgInfo.setId(json.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String errorText = "发送消息出错啦";

        uploadCloudFile(message, errorText, msgInfo);
    }

    /**
     * 上传云文件(fileBean 仅用于图片和文件)
     *
     * @param message
     * @param errorText
     * @param msgInfo
     */
    private void uploadCloudFile(final ReceivedMessageBodyBean message, final String errorText, final ReceivedMessageFileBean msgInfo) {
        RequestParams params = new RequestParams();
        if (StringUtils2.equals(message.getType(), "user")) {
            params.put("id", msgInfo.getId());
            params.put("filename", URLEncoder.encode(msgInfo.getName()));
            params.put("pathId", "0");
            params.put("sizeInBytes", msgInfo.getSize());
            params.put("user1", UserProfileManager.getInstance().getCurrentUser().getUserId());
            params.put("user2", message.getRecipient());
            params.put("isImage", 0);

        } else if (StringUtils2.equals(message.getType(), "group") || StringUtils2.equals(message.getType(), "groupMeeting") || StringUtils2.equals(message.getType(), "groupTraining") || StringUtils2.equals(message.getType(), "teamGroup")) {
            params.put("id", msgInfo.getId());
            params.put("filename", URLEncoder.encode(msgInfo.getName()));
            params.put("pathId", "0");
            params.put("sizeInBytes", msgInfo.getSize());
            params.put("groupId", message.getDiscussionGroupId());
            params.put("isImage", 0);
        }

        String url;

        if (ImageUtils.isImageFileName(msgInfo.getExt())) {
            url = UrlBuilder.getMirrorFileUrl() + "uploadimage";
            message.getMessage().setMsg(mContext.getString(R.string.msg_body_image));
            msgInfo.setFrom("image");
            msgInfo.setImageHeight(100);
            msgInfo.setImageWidth(100);
        } else {
            url = UrlBuilder.getMirrorFileUrl() + "uploadfile";
            msgInfo.setFrom("CloudFile");
            message.getMessage().setMsg(mContext.getString(R.string.msg_body_file));
        }

        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int errcode = response.getInt("errcode");
                    response.getString("errmsg");
                    if (errcode == 0 || -6 == errcode) {
                        String uid = response.getString("uid");
                        message.getMessage().getFmfb().setuId(uid);
                        sendRawMessage(message);
                    } else {
                        notifySendFailure(message, JsonUtils.getString(response, "errmsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifySendFailure(message, errorText);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                notifySendFailure(message, errorText);
            }
        });
    }

    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    Bundle bundle = msg.getData();
                    String uId = bundle.getString("targetUserId");
                    String messageType = bundle.getString("message_type");
                    MessageUtils.notifyScreenshot(uId, messageType);
                    break;
                case 2:
                    fetchUnpushedMessages();
                    break;
                case 3:
                    fetchAvatars(avatarIds);
                    break;
                case 4:
                    ContactUtils.checkConferenceStatus();

                    ContactUtils.fetchUnreadFriendRequests();
                    ContactUtils.syncFriends();
                    ContactUtils.checkServerNotifications();
                    break;
                case 0:
                    ContactUtils.fetchUnreadFriendRequests();
                    break;
            }

        }
    }

    /****************************************** 各种消息的监听器  ******************************************/
    /**
     * 上次聊天列表的监听器
     */
    private ImTopicListener lastChatListListener = new ImTopicListener() {

        @Override
        public void onMessage(ReceivedMessageBean message) {
            String destination = message.getDestination();
            if (destination.startsWith(Constant.Topic.GET_LAST_CHAT_LIST.getTopicStr()) == false) {
                return;
            }

            removeTopic(Constant.Topic.GET_LAST_CHAT_LIST);
            List<ReceivedMessageBodyBean> data = message.getData().getDatas();

            for (ReceivedMessageBodyBean bodyBean : data) {
                String bodyType = bodyBean.getExtraType().equals("train") ? "groupTraining" : bodyBean.getType();
                if (bodyBean.getExtraType().equals("train")) {
                    bodyType = "groupTraining";
                    bodyBean.setType(bodyType);
                }
                if(TextUtils.equals("security",bodyType)){
                    MessageUtils.loadSecurityUnreadCount(bodyBean);
                }

                if (TextUtils.equals("group", bodyType)|| TextUtils.equals("teamGroup", bodyType) || "groupMeeting".equals(bodyType) || "groupTraining".equals(bodyType)) {
                    if (TextUtils.isEmpty(bodyBean.getAvatar())) {
                        avatarIds.add(bodyBean.getUserId() + "_discussionGroup");
                    } else {
                        avatarIds.add(bodyBean.getAvatar() + "_user_mobile_middle");
                    }
                } else {
                    avatarIds.add(bodyBean.getUserId() + "_user_mobile_middle");
                }

            }

            //同步最近list到数据库中
            MessageUtils.syncRecentChats(data);

            UIEvent event = new UIEvent(UIEventType.RefreshImList);
            UIEventManager.getInstance().broadcast(event);

            handler.sendEmptyMessage(2);  //取得离线消息
            handler.sendEmptyMessage(3);  //检查联系人头像是否更新

        }

		@Override
		public void onStrMessage(String str) {

		}

		@Override
        public String getTopic() {
            return Constant.Topic.GET_LAST_CHAT_LIST.getTopicStr();
        }

    };

    /**
     * 个人消息监听器
     */
    private ImTopicListener singleMessageListener = new ImTopicListener() {

        @Override
        public void onMessage(ReceivedMessageBean message) {
            String destination = message.getDestination();
            if (destination.equals(Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr()) == false) {
                return;
            }

            if (message.getContentLength().equals("0")) {
                return;
            }
            ReceivedMessageBodyBean data = message.getData();
            //收到了新的个人消息，需要发送确认消息
            confirmSingleMessage("single", data.getId());

            MessageUtils.dispatchSingleMessage(data);
        }

		@Override
		public void onStrMessage(String str) {

		}

		@Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr();
        }
    };

    private ImTopicListener groupListListener = new ImTopicListener() {

        @Override
        public void onMessage(ReceivedMessageBean message) {
            //部门消息列表
            String destination = message.getDestination();
            if (destination.equals(Constant.Topic.GET_GROUP_LIST.getTopicStr()) == false) {
                return;
            }

            synchronized (groupList) {
                List<ReceivedMessageBodyBean> newList = message.getData().getDatas();
                if (newList != null) {
                    for (ReceivedMessageBodyBean member : newList) {
                        if (!groupList.contains(member)) {
                            groupList.add(member);
                        }
                    }
                }
            }

            Set<String> groupIds = new HashSet<String>();
            for (ReceivedMessageBodyBean group : groupList) {
                String groupId = group.getId();
                groupIds.add(groupId);

                String type = group.getExtraType().equals("train") ? "groupTraining" : MessageUtils.normalizeGroupType(group.getType());
                subscribeGroupMessages(groupId, type);
            }

            SnapDBManager.getInstance(mContext).saveGroupIds(groupIds);
            instance.removeTopicListener(this);
        }
		@Override
		public void onStrMessage(String str) {

		}
		@Override
        public String getTopic() {
            return Constant.Topic.GET_GROUP_LIST.getTopicStr();
        }

    };

    private ImTopicListener conferenceListener = new ImTopicListener() {

        @Override
        public void onMessage(ReceivedMessageBean message) {
            String destination = message.getDestination();
            if (destination.equals(Constant.Topic.TELE_CONFRENCE.getTopicStr()) == false) {
                return;
            }

            if (message.getContentLength().equals("0")) {
                return;
            }

            ReceivedMessageBodyBean data = message.getData();
            if (data == null) {
                return;
            }

            String conferenceId = data.getTeleconfrenceId();
            String conferenceType = data.getConferenceType();

            UIEvent event = new UIEvent();
            event.setType(UIEventType.ConferenceMsg);
            event.putData("conferenceId", conferenceId);
            event.putData("conferenceType", conferenceType);
            UIEventManager.getInstance().broadcast(event);

        }

		@Override
		public void onStrMessage(String str) {

		}

		@Override
        public String getTopic() {
            return Constant.Topic.TELE_CONFRENCE.getTopicStr();
        }
    };

    private ImTopicListener friendMessageListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_FRIEND_MSG.getTopicStr();
        }

        @Override
        public void onMessage(ReceivedMessageBean message) {
           String  destination = message.getDestination();
            if (destination.equals(Constant.Topic.RECEIVE_FRIEND_MSG.getTopicStr()) == false) {
                return;
            }

            if (message.getContentLength().equals("0")) {
                return;
            }

            ReceivedMessageBodyBean data = message.getData();
            handler.sendEmptyMessage(0);
            if (TextUtils.equals("accept",data.getMessage().getType())){
                SnapDBManager.getInstance(mContext).updateFriendStatus("2",data.getSender());
                UIEvent event = new UIEvent();
                event.setType(UIEventType.FriendMsgAccept);
                event.putData("data",data);
                UIEventManager.getInstance().broadcast(event);
            }else if (TextUtils.equals("delete",data.getMessage().getType())){
                SnapDBManager.getInstance(mContext).updateFriendStatus("0",data.getSender());
                UIEvent event = new UIEvent();
                event.setType(UIEventType.FriendMsgDelete);
                event.putData("data",data);
                UIEventManager.getInstance().broadcast(event);
            }
        }

        @Override
        public void onStrMessage(String str) {

        }
    };

    private ImTopicListener groupRequestListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_GROUP_REQUEST_MSG.getTopicStr();
        }

        @Override
        public void onMessage(ReceivedMessageBean message) {

            int count = message.getData().getCount();

            UIEvent event = new UIEvent();
            event.setType(UIEventType.GetUnReadGroupApply);
            event.putData("unReadCount",count);

            UIEventManager.getInstance().broadcast(event);

        }

        @Override
        public void onStrMessage(String str) {

        }
    };

    private ImTopicListener refreshListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_REFRESH_MSG.getTopicStr();
        }

        @Override
        public void onMessage(ReceivedMessageBean message) {

            final ReceivedMessageBodyBean data = message.getData();

            final UIEvent event = new UIEvent();
            if (TextUtils.equals("refresh_public_account_follow_status", data.getType())) {
                String targetId = data.getContactId();
                String status = data.getState();

                event.setType(UIEventType.OfficialAccountsFollowStatusMsg);
                event.putData("id", targetId);
                event.putData("OFFICIAL_ACCOUNT_FOLLOW_STATUS", status);
                UIEventManager.getInstance().broadcast(event);

                if (TextUtils.equals("0", status)) {
                    SnapDBManager.getInstance(mContext).deleteRecentChat(targetId, "public_account_0");
                    SnapDBManager.getInstance(mContext).deleteRecentChat(targetId, "public_account_1");
                    SnapDBManager.getInstance(mContext).deleteOfficialAccount(targetId);
                }
            } else if (TextUtils.equals("refresh_public_account_name", data.getType())) { //修改公众号名称
                String targetId = data.getContactId();
                String name = data.getValue();

                SnapDBManager.getInstance(mContext).renameOfficialAccount(targetId, name);

                event.setType(UIEventType.OfficialAccountsRenameMsg);
                event.putData("id", targetId);
                event.putData("OFFICIAL_ACCOUNT_NAME", name);
                UIEventManager.getInstance().broadcast(event);
            } else if (TextUtils.equals("refresh_microblog_publish", data.getType())) { //刷新微博的消息
                event.setType(UIEventType.RefreshMicroBlog);
                UIEventManager.getInstance().broadcast(event);
            } else if (TextUtils.equals("notification_screenshot", data.getType())) {//截屏弹出
                String uId = data.getSender();
                String messageType = data.getType();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("targetUserId", uId);
                bundle.putString("message_type", messageType);
                msg.setData(bundle);
                handler.sendMessage(msg);
                try {
                    event.setType(UIEventType.SrceenShotMsg);
                    event.putData("message", data.getMessage().getMsg());
                    UIEventManager.getInstance().broadcast(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals("notification_logon_request", data.getType())) {
                QrcodeLoginResultActivity.launch(SnapApplication.getInstance(), data.getValue(), "");
            } else if (TextUtils.equals("meeting_expire_msg", data.getType())) { //会议过期提示

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConferenceUtils.showNoticeDialog(data.getMessage().getMsg());
                    }
                });
            } else if(TextUtils.equals("refresh_im_permit",data.getType())){
            } else if(TextUtils.equals("refresh_pan_permit",data.getType())){
            }

            if (!TextUtils.equals("android", data.getSender())) {

                if (TextUtils.equals(data.getType(), "refresh_avatar")) { //刷新头像
                    ContactUtils.clearFriendCache(UserProfileManager.getInstance().getUserId2());
                    UIEvent avatarEvent = new UIEvent();
                    avatarEvent.setType(UIEventType.UpdateUserInfoMsg);
                    UIEventManager.getInstance().broadcast(avatarEvent);

                } else if (TextUtils.equals(data.getType(), "refresh_recent")) { //刷新最近联系人
                    String uId = data.getContactId();
                    String messageType = data.getValue();
                    event.setType(UIEventType.RecentTopMsg);
                    event.putData("targetUserId", uId);
                    event.putData("message_type", messageType);
                    event.putData("topFlag",data.getTopFlag());
                    event.putData("topTime",data.getTopTime());
                    UIEventManager.getInstance().broadcast(event);

                } else if (TextUtils.equals(data.getType(), "refresh_delete_single_recored")
                        || TextUtils.equals(data.getType(), "refresh_clear_single_recored")
                        || TextUtils.equals(data.getType(), "refresh_delete_group_recored")
                        || TextUtils.equals(data.getType(), "refresh_clear_group_recored")) {

                    final String messageType = data.getValue();
                    final String chatId = data.getContactId();
                    String type = TextUtils.isEmpty(data.getCode()) ? "user" : data.getCode();
                    if (TextUtils.isEmpty(messageType) || TextUtils.isEmpty(chatId) || TextUtils.isEmpty(type)) {
                        return;
                    }
                    event.setType(UIEventType.RecentAllRead);
                    event.putData("targetUserId", chatId);
                    event.putData("message_type", type);
                    UIEventManager.getInstance().broadcast(event);

                    if(!TextUtils.equals(data.getType(),"refresh_clear_single_recored")
                            &&!TextUtils.equals(data.getType(),"refresh_clear_group_recored")){
                        ImProvider.getInstance().onMessageDeleted(chatId,messageType,type);
                    }else {
                        ImProvider.getInstance().clearSingleMessagesByTime(chatId,messageType,type);
                    }

                } else if (TextUtils.equals(data.getType(), "refresh_recent_delete")) { //刷新已经删除

                    String type = data.getValue();
                    String targetId = data.getContactId();
                    SnapDBManager.getInstance(mContext).deleteRecentChat(targetId, type);

                    event.setType(UIEventType.ClearChatRecent);
                    event.putData("targetId", targetId);
                    event.putData("messageType", type);
                    UIEventManager.getInstance().broadcast(event);
                }
            }


        }

		@Override
		public void onStrMessage(String str) {

		}

    };

    private ImTopicListener chatStateListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.GET_CHAT_USER_STATE.getTopicStr();
        }

        @Override
        public void onMessage(ReceivedMessageBean message) {

            final ReceivedMessageBodyBean data = message.getData();

            final UIEvent event = new UIEvent();
            Log.d("unReadMsgBean",data.toString());
            if(data.getState().equals("open")){

                String uId = data.getContactId();
                String messageType = data.getType();
                if (TextUtils.isEmpty(uId) || TextUtils.isEmpty(messageType)) {
                    return;
                }
                event.setType(UIEventType.RecentAllRead);
                event.putData("targetUserId", uId);
                event.putData("message_type", messageType);
                UIEventManager.getInstance().broadcast(event);
            }

        }

        @Override
        public void onStrMessage(String str) {

        }

    };

    private ImTopicListener offlineListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_OFFLINE.getTopicStr();
        }

        @Override
        public void onMessage(ReceivedMessageBean message) {
            String messageStr = message.getDestination();
            if (messageStr.equals(Constant.Topic.MOBILE_OFFLINE.getTopicStr()) == false) {
                return;
            }

            UIEvent event = new UIEvent();
            event.setType(UIEventType.OfflineMsg);
            UIEventManager.getInstance().broadcast(event);

            ConferenceUtils.leaveCurrentMeeting2();
        }

        @Override
        public void onStrMessage(String str) {
            if (!StringUtils2.equals(str, AppUtils.getDeviceToken(mContext))) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.OfflineMsg);
                UIEventManager.getInstance().broadcast(event);

                ConferenceUtils.leaveCurrentMeeting2();
            }

        }
    };

    private ImTopicListener securityMessageListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Queue.SECURITY_CHAT_RECEIVEMSG.getQueueStr();
        }

        @Override
        public void onMessage(ReceivedMessageBean message) {
            String destination = message.getDestination();
            if (destination.equals(Constant.Queue.SECURITY_CHAT_RECEIVEMSG.getQueueStr()) == false) {
                return;
            }

            if (message.getContentLength().equals("0")) {
                return;
            }

            ReceivedMessageBodyBean data = message.getData();
            if (data == null) return;

            MessageUtils.dispatchSecurityMessage(data);
        }

		@Override
		public void onStrMessage(String str) {

		}

	};

    private ImTopicListener newGroupListener = new ImTopicListener() {

        @Override
        public void onMessage(ReceivedMessageBean message) {
            String destination = message.getDestination();
            if (destination.equals(Constant.Topic.GET_NEW_GROUPS.getTopicStr()) == false) {
                return;
            }

            String currentUserId = UserProfileManager.getInstance().getUserId2();

            ReceivedMessageBodyBean data = message.getData();
            if (data == null) {
                return;
            }
            if (data.getUserIdList().contains(currentUserId)) {
                String groupId = data.getId();
                AppUtils.clearImageCache(UrlBuilder.getDiscussionAvatarUrl(groupId)); //清除部门头像缓存
                String name = data.getName();
                String type = data.getExtraType().equals("train") ? "groupTraining" : MessageUtils.normalizeGroupType(data.getType());
                String creatorId = data.getCreatorId();

                //新建的群在Snap内转换成了 ReceivedMessageBodyBean
                ReceivedMessageBodyBean newBean = new ReceivedMessageBodyBean();
                newBean.setTime(System.currentTimeMillis());
                newBean.setDiscussionGroupId(groupId);
                newBean.setName(name);
                newBean.setRecipientName(name);
                newBean.setCreatorId(creatorId);
                newBean.setId(groupId);
                newBean.setType(type);
                newBean.setRecipient(newBean.getId());
                newBean.setAvatar(data.getAvatar());
                newBean.getMessage().setType(data.getMessage().getType());
                newBean.getMessage().setSubType(data.getMessage().getSubType());
                newBean.getMessage().setLangJson(data.getMessage().getLangJson());

                if (TextUtils.equals(currentUserId, creatorId)) {
                    newBean.setNewMsgCtr(0);
                } else {
                    newBean.setNewMsgCtr(1);
                }

                String originalStr = data.getMessage().getMsg();
                String messageStr = mContext.getResources().getString(R.string.add_group_message);
                if (MessageUtils.isGroupCreateMsg(data)) {
                    messageStr = messageStr + originalStr;
                } else {
                    messageStr = originalStr;
                }
                newBean.getMessage().setMsg(messageStr);

                synchronized (groupList) {
                    if (!groupList.contains(newBean)) {
                        groupList.add(newBean);
                    }
                }

                RecentChatVO recentChat = new RecentChatVO(
                        newBean.getRecipient(),
                        newBean.getRecipientName(),
                        messageStr,
                        newBean.getMessage().getSubType(),
                        newBean.getMessage().getLangJson(),
                        newBean.getTime(),
                        newBean.getType(),
                        newBean.getNewMsgCtr(),
                        groupId,
                        newBean.getDept(),
                        newBean.getCreatorId(),
                        0,
                        newBean.getAvatar(),
                        JsonUtils.toJson2(newBean.getMessage()));

                getDatabase().saveRecentChat(recentChat, true, false);
                GroupManager.getInstance().saveGroupLocally(newBean);
                subscribeGroupMessages(groupId, type);

                UIEvent event = new UIEvent();
                event.setType(UIEventType.NewGroupMsg);
                event.putData("targetUserId", groupId);
                event.putData("message_type", type);
                event.putData("message", newBean);
                UIEventManager.getInstance().broadcast(event);
            }
        }

        @Override
        public String getTopic() {
            return Constant.Topic.GET_NEW_GROUPS.getTopicStr();
        }

		@Override
		public void onStrMessage(String str) {

		}
	};
}
