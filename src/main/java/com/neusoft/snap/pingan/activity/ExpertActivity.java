/*
 * Drives a landing screen where a customer either asks a question of an assigned manager or of a
 * service group, then hands off to the full chat screen. onCreate first asks the ad-info service
 * for the user's role; role 2 loads one manager for one-to-one chat, role 3 (and 4, remapped to 3)
 * either reads an existing service group or creates one and records it. In parallel it connects to
 * the IM server and registers topic listeners that save incoming single and group messages, track
 * new and changed groups, and react to a forced logout. Sending a text, voice or file message goes
 * through MessageBuilder; when the send ack or a send failure for this target arrives, pageHandler
 * opens ChatActivity or TalkGroupChatActivity and this screen finishes. The role field, customer
 * fields and group fields are written by network callbacks and read later by click handlers, so
 * their values depend on those responses having arrived.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.FileUtils2;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImConnectionListener;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.BaseChatActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.adapters.PhotoPickerAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ImageSelectDialog;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与专家对话的页面
 */
public class ExpertActivity extends BaseChatActivity implements OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Points at the most recently created screen; onDestroy clears it only when it still points at
     * the instance being destroyed, so a newer instance is not wiped by an older one.
     */
    public static ExpertActivity instance;
    //一键问答接口
    private String quickQaUrl = CommonUtils.imKey + "mobile/quickQA/getquickaqInfo";
    //广告信息接口
    String maxUpdTimeUrl = CommonUtils.imKey + "AdInfo/adInfo/getMaxUpdTimeAdInfo";
    /**
     * Endpoint that stores a newly created service group's id, name and creator; used by
     * uploadGroupInfo after createServiceGroup succeeds.
     */
    String createGroupUrl = CommonUtils.imKey + "AdInfo/adInfo/creategroup";
    /**
     * Filled from the ad-info response only when role is above 2, and then used to build the new
     * service group's name.
     */
    private String orgName = "";
    /**
     * Parsed from the ad-info response for role 3; 0 means no service group exists yet and one is
     * created, any other value means groupInfo is read instead.
     */
    private int existTeam = 1;
    //客户经理ID
    public String customerId = "";
    //客户经理名称
    private String customerName = "";
    //头像Url
    private String avatarUrl = "";
    //手机号
    private String customerPhone = "";

    //服务群组
    public String groupId = "";
    /**
     * Group id, creator and name are set either from groupInfo in the ad-info response or from the
     * create-group response, and are later put into the group chat intent and into group messages.
     */
    private String creatorId = "";
    private String groupName = "";

    /**
     * Seven entry tiles; bindViews looks each up and onClick maps them to product areas 1 to 7.
     */
    private View expertOneView,
            expertTwoView,
            expertThreeView,
            expertFourView,
            expertFiveView,
            expertSixView,
            expertSevenView;
    /**
     * Touching this area hides the keyboard and the bottom panels; the listener is set in
     * initView.
     */
    private LinearLayout expertShowLayout;

    //是否是文字输入
    private boolean isTextInput = true;
    /**
     * Container for the bottom panels; addLayout holds the picture picker and emoLayout the emoji
     * grid, and onClick swaps which of the two is visible inside it.
     */
    protected LinearLayout moreLayout;
    protected LinearLayout addLayout;
    protected LinearLayout emoLayout;
    /**
     * Static map from a chat key (peer id followed by "user") to the bean that represents that
     * one-to-one chat; initView replaces it with a new empty map each time the screen is created.
     */
    private static ConcurrentHashMap<String, ReceivedMessageBodyBean> recentBeans;
    /**
     * Group beans gathered from the group list and new-group topics; listeners add to it under its
     * own lock and broadcastGroupMessage reads it to find a group's creator.
     */
    private final List<ReceivedMessageBodyBean> chatItems = new ArrayList<>();

    //保存当前用户所在的会话ID和类型
    public static String currentChatId = "";
    public static String currentChatType = "";
    /**
     * Handler for what == 1 only, posted when a send ack or a send failure for this target
     * arrives; it switches to the real chat screen via openChat.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                openChat();
            }
        }
    };


    /**
     * True when the message has this screen's one-to-one type ("user") and the manager is either
     * its sender or its recipient; eventOnSendMsgFail uses it to ignore failures for other chats.
     */
    @Override
    protected boolean isMessageOperable(ReceivedMessageBodyBean message) {
        return StringUtils2.equals(message.getType(), getMessageType())
                && (StringUtils2.equals(customerId, message.getSender()) ||
                StringUtils2.equals(message.getRecipient(), customerId));
    }

    /**
     * The role request in initData is started before any view is bound, but its callback can only
     * touch views through applyRole, which needs audioRecorderButton from initChatInput; initView
     * and initChatInput read role while it may still be 0, so applyRole repeats the role-dependent
     * setup once the response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_expert);
        initData();
        instance = this;
        dbManager = SnapDBManager.getInstance(SnapApplication.getInstance());
        bindViews();
        initView();
        initChatInput();
        initImConnection();
    }

    //用户角色
    private int role = 0;

    /**
     * @description 请求网络，根据获取的值来进行页面的显示
     */
    private void initData() {
        // Posts an empty request; the server decides the role from the caller's session and
        // returns it with any group or organisation data.
        RequestParams params = new RequestParams();
        HttpRequestUtils.postAbsolute(maxUpdTimeUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                super.onSuccess(data);
                try {
                    Log.e("广告的数据", data.toString());
                    String code = data.getString("code");
                    // Only a zero code from CommonUtils.isZeroValue is treated as success; any
                    // other code leaves the screen in its default state with role 0.
                    if (CommonUtils.isZeroValue(code)) {
                        //返回的json
                        JSONObject jsonObject = data.getJSONObject("data");
                        // The result is not kept, but getJSONObject throws when "adinfo" is
                        // absent, which jumps to the catch below and skips all role handling.
                        jsonObject.getJSONObject("adinfo");
                        String roles = jsonObject.getString("role");
                        // Integer.parseInt throws NumberFormatException for a non-numeric role,
                        // which the JSONException catch does not handle.
                        role = Integer.parseInt(roles);
                        if (role == 4) {
                            //role 4 按 role 3 处理
                            role = 3;
                        }
                        // Runs after role is final, so the phone button and the recorder flag
                        // match the role from the server.
                        applyRole();
                        // orgName is read only for role 3 and above; with role 2 the key need not
                        // be present.
                        if (role > 1) {
                            if (role > 2) {
                                orgName = jsonObject.getString("orgName");
                            }
                        }
                        if (role == 3 || role == 4) {
                            //队伍是否存在
                            String existTeamStr = jsonObject.getString("existTeam");
                            existTeam = Integer.parseInt(existTeamStr);
                            //如果服务群组不存在，也就是existTeam == 0;创建服务群组
                            if (existTeam == 0) {
                                // Only role 3 creates the group; productMgrs becomes the member
                                // list.
                                if (role == 3) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("productMgrs");
                                    // Joins the manager ids with commas and drops the trailing
                                    // comma; for ["a","b"] the buffer is "a,b," and the call
                                    // receives "a,b". With an empty array no group is created.
                                    StringBuffer strBfu = new StringBuffer();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        strBfu.append(jsonArray.get(i).toString() + ",");
                                    }
                                    if (strBfu.length() > 0) {
                                        createServiceGroup(strBfu.substring(0, strBfu.length() - 1).toString());
                                    }
                                }
                            } else {
                                // An existing group's id, name and creator are taken as-is; they
                                // feed openChat and the group text and voice messages.
                                JSONObject groupInfo = jsonObject.getJSONObject("groupInfo");
                                groupId = groupInfo.getString("groupid");
                                groupName = groupInfo.getString("groupname");
                                creatorId = groupInfo.getString("creatorid");
                                if (groupId == null) {
                                    Toast.makeText(getApplicationContext(), "对不起，您的客户经理群为空", Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            }
                        } else if (role == 2) {
                            // Role 2 needs the manager's id, name and phone from a second request
                            // before a message can be addressed.
                            loadCustomerManager(role);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Creates the service group through the IM API with the current user as creator, the given
     * comma-separated ids as members and type "1"; orgName was read just before for role 3, so
     * orgName "X" gives the name "X-服务群".
     */
    private void createServiceGroup(String ids) {
        RequestParams params = new RequestParams();
        //1.创建人
        params.put("creatorId", UserProfileManager.getInstance().getCurrentUser().getUserId().toString().trim());
        //2.成员
        params.put("ids", ids);
        //3、群组类型
        params.put("type", "1");
        //4. 群组名称:orgName + "-服务群"
        params.put("groupName", orgName + "-服务群");
        // The URL is built from UrlBuilder.getApiUrl(), so this request goes to the IM server
        // rather than the ad-info host used by the other requests.
        HttpRequestUtils.postAbsolute(UrlBuilder.getApiUrl() + "api/group/create", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                Log.e("利用http接口创建群组", "返回:" + data);
                try {
                    //群组创建成功，保存返回的群组ID和群组名称
                    String code = data.getString("code");
                    // On success the returned discussion group id and name replace the fields, and
                    // the current user becomes creatorId; these must be set before
                    // uploadGroupInfo, which reads them.
                    if (CommonUtils.isZeroValue(code)) {
                        JSONObject jsonObject = data.getJSONObject("data");
                        groupId = jsonObject.getString("discussionGroupId");
                        groupName = jsonObject.getString("discussionGroupName");
                        creatorId = UserProfileManager.getInstance().getCurrentUser().getUserId().toString().trim();
                        //调用接口上传群组的信息
                        uploadGroupInfo();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
                Toast.makeText(getApplicationContext(), "创建群组信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @description 上传群组信息
     */
    private void uploadGroupInfo() {
        // Sends the three group fields set by createServiceGroup to the ad-info service, so the
        // calling order createServiceGroup then uploadGroupInfo is required.
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put("groupname", groupName);
        params.put("creatorid", creatorId);

        Log.e("上传群组信息", createGroupUrl);
        // The response code is checked but the screen does not change on either outcome.
        HttpRequestUtils.postAbsolute(createGroupUrl, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                super.onSuccess(statusCode, data);
                try {
                    CommonUtils.isZeroValue(data.getString("code"));
                } catch (JSONException e) {
                }
            }
        });

    }

    /**
     * @description 初始化与IM的连接
     */
    private void initImConnection() {
        // imManager comes from the base class and is used by every listener below, so it is
        // assigned before any listener is registered.
        imManager = ImProvider.getInstance();
        // When IM is already connected the connect callback is invoked directly with an empty
        // session id, which registers the topic listeners at once.
        if (ImHelper.isImConnected()) {
            Log.e("jw", "im is connected");
            imConnectListener.onConnected("");
        } else {
            Log.e("expertActivity", "初始化IM服务");

            // These flags are set before connecting so the helper treats the user as logged in and
            // allowed to reconnect; the listener is added before connectImSync so the onConnected
            // callback is not missed.
            ImHelper.setCanReconnect(true);
            ImHelper.setImConnected(false);
            ImHelper.setImLogined(true);
            ImProvider.getInstance().addConnectionListener(imConnectListener);
            ImHelper.connectImSync(false);
        }
    }

    /**
     * Queues at most one pending refresh per object; refreshList always passes true, which
     * autoboxes to the shared Boolean.TRUE instance, so repeated calls while one is pending add
     * nothing. What the refresh does is up to the handler held in mHandler.
     */
    private void postRefreshMessage(Boolean refresh) {
        if (!mHandler.hasMessages(1, refresh)) {
            Message message = mHandler.obtainMessage(1, refresh);
            mHandler.sendMessage(message);
        }
    }

    private void refreshList() {
        postRefreshMessage(true);
    }


    /**
     * Bridges the IM connection to this screen: registering topic listeners only after connecting,
     * and showing a network error toast when the connection closes or fails.
     */
    private ImConnectionListener imConnectListener = new ImConnectionListener() {
        @Override
        public void onConnected(String connectionSid) {
            //添加各种监听
            imManager.addTopicListener(singleMsgListener);
            imManager.addTopicListener(groupListListener);
            imManager.addTopicListener(offlineListener);
            imManager.addTopicListener(newGroupListener);
        }

        @Override
        public void onClosed(int code, String reason, boolean remote) {
            // getActivity() is not checked for null here as it is in onConnectFailed.
            hideLoading();
            ToastUtils.showToastOnUiThread(getActivity(), getActivity().getString(R.string.network_error));
        }

        @Override
        public void onConnectFailed(Exception exception) {
            hideLoading();
            if (getActivity() != null) {
                ToastUtils.showToastOnUiThread(getActivity(), getActivity().getString(R.string.network_error));
            }
        }
    };


    /**
     * Handles notices that a group was created; only groups whose member list includes the current
     * user are stored and subscribed.
     */
    private ImTopicListener newGroupListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.GET_NEW_GROUPS.getTopicStr();
        }

        @Override
        public void onError(String errorMessage) {

        }

        //监听有新群创建
        @Override
        public void onMessage(ReceivedMessageBean receivedMessageBean) {
            // Each listener checks the destination against its own topic because messages may
            // reach listeners for other topics.
            if (receivedMessageBean.getDestination().equals(Constant.Topic.GET_NEW_GROUPS.getTopicStr())) {
                final String currentAccountId = UserProfileManager.getInstance().getCurrentUser().getUserId();
                List<String> userIdList = receivedMessageBean.getData().getUserIdList();

                // A group not containing the current user is ignored entirely.
                if (userIdList.contains(currentAccountId)) {
                    String groupId = receivedMessageBean.getData().getId();
                    String groupName = receivedMessageBean.getData().getName();
                    String actorId = receivedMessageBean.getData().getCreatorId();

                    final ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
                    bean.setTime(System.currentTimeMillis());
                    bean.setDiscussionGroupId(groupId);
                    bean.setName(groupName);
                    bean.setRecipientName(groupName);
                    bean.setCreatorId(actorId);
                    bean.setId(groupId);
                    bean.setType("group");
                    bean.setRecipient(bean.getId());

                    // The group name is split on the Chinese enumeration comma and its first part
                    // is used in the notice; for "A、B" the message reads "A 创建了群组".
                    String[] groupNames = groupName.split("、");
                    // The creator's own new group starts with no unread message; any other member
                    // sees one.
                    if (StringUtils2.equals(actorId, currentAccountId)) {
                        bean.setNewMsgCtr(0);
                    } else {
                        bean.setNewMsgCtr(1);
                    }

                    String name = groupNames[0];
                    bean.getMessage().setMsg(name + " 创建了群组");

                    // contains relies on ReceivedMessageBodyBean.equals to avoid adding the same
                    // group twice.
                    synchronized (chatItems) {
                        if (!chatItems.contains(bean)) {
                            chatItems.add(bean);
                        }
                    }

                    String chatKey = groupId + "group";
                    // The recent chat row is saved with the group id as both chat id and recipient
                    // and zero for the flag after the creator id.
                    RecentChatVO recentChat = new RecentChatVO(bean.getRecipient(), bean.getRecipientName(), bean.getMessage().getMsg(), bean.getMessage().getSubType(), bean.getMessage().getLangJson(), bean.getTime(), bean.getType(), bean.getNewMsgCtr(), groupId, bean.getDept(), bean.getCreatorId(), 0, bean.getAvatar(), JsonUtils.toJson2(bean.getMessage()));
                    dbManager.saveRecentChat(recentChat, true, false);
                    //订阅群组
                    subscribeGroup(groupId);
                    //刷新列表
                    refreshList();
                    // Order: save the recent chat, register the group's listeners, queue a
                    // refresh, then store the group through GroupManager.
                    GroupManager.getInstance().saveGroupLocally(bean);
                }
            }
        }
    };

    /**
     * Receives one-to-one messages; each is acknowledged to the server and then stored and counted
     * by handleSingleMessage.
     */
    private ImTopicListener singleMsgListener =
            new ImTopicListener() {

                @Override
                public String getTopic() {
                    return Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr();
                }

                @Override
                public void onError(String errorMessage) {

                }

                //接收到消息
                @Override
                public void onMessage(ReceivedMessageBean receivedMessageBean) {
                    if (receivedMessageBean.getDestination().equals(Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr())) {
                        // A content length of "0" means an empty frame; no ack is sent and nothing
                        // is stored.
                        if (receivedMessageBean.getContentLength().equals("0")) {
                            return;
                        }
                        //接收数据
                        ReceivedMessageBodyBean bean = receivedMessageBean.getData();
                        //确认回复单个消息
                        confirmSingleMsg("single", bean.getId());
                        //解析并保存单条消息
                        handleSingleMessage(bean);
                    }
                }
            };

    /**
     * Handles the user's group list once: merges it into chatItems, registers listeners for each
     * group, syncs the local group table and then removes itself.
     */
    private ImTopicListener groupListListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.GET_GROUP_LIST.getTopicStr();
        }

        @Override
        public void onError(String errorMessage) {

        }

        //获取群组列表后逐个订阅
        @Override
        public void onMessage(ReceivedMessageBean receivedMessageBean) {
            // A null list still leads on to subscribing whatever groups chatItems already holds.
            if (receivedMessageBean.getDestination().equals(Constant.Topic.GET_GROUP_LIST.getTopicStr())) {
                synchronized (chatItems) {
                    List<ReceivedMessageBodyBean> groups = receivedMessageBean.getData().getDatas();
                    if (groups != null) {
                        for (ReceivedMessageBodyBean bean : groups) {
                            if (!chatItems.contains(bean)) {
                                chatItems.add(bean);
                            }
                        }
                    }
                }
                // The collected ids are passed to syncGroups; a positive return queues a refresh
                // of the list.
                Set<String> groupIds = new HashSet<>();
                for (Iterator iterator = chatItems.iterator(); iterator.hasNext(); ) {
                    ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) iterator.next();
                    String id = bean.getId();
                    groupIds.add(id);
                    subscribeGroup(id);
                }
                if (SnapDBManager.getInstance(SnapApplication.getInstance()).syncGroups(groupIds) > 0) {
                    refreshList();
                }
                // Removing the listener means later group-list frames reach no handler on this
                // screen.
                imManager.removeTopicListener(this);
            }
        }
    };

    /**
     * Turns a server offline notice into an OfflineMsg UI event; handleOfflineMsg in this class
     * receives it through its UIEventHandler annotation.
     */
    private ImTopicListener offlineListener = new ImTopicListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_OFFLINE.getTopicStr();
        }

        @Override
        public void onError(String errorMessage) {

        }

        //收到下线通知后广播下线事件
        @Override
        public void onMessage(ReceivedMessageBean receivedMessageBean) {
            // Empty frames (content length "0") are not broadcast.
            if (receivedMessageBean.getDestination().equals(Constant.Topic.MOBILE_OFFLINE.getTopicStr())
                    && !receivedMessageBean.getContentLength().equals("0")) {
                receivedMessageBean.getData();
                UIEvent uiEvent = new UIEvent();
                uiEvent.setType(UIEventType.OfflineMsg);
                UIEventManager.getInstance().broadcast(uiEvent);
            }
        }
    };

    /**
     * Logs key presses and returns false, so the key event is never consumed and continues to
     * other handlers.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    Log.e("一键问答a", "键盘松开");
                case KeyEvent.ACTION_DOWN:
                    Log.e("一键问答a", "键盘按下");
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * @param type
     * @param messageId
     * @description 消息确认
     */
    private void confirmSingleMsg(String type, String messageId) {
        // Params form part of the confirm topic, so each message id gets its own topic string, for
        // example the confirm topic plus recordId and type.
        final Map<String, String> params = new HashMap<>();
        params.put("recordId", messageId);
        params.put("type", type);
        // A listener is created per confirmation; when the confirm topic answers, it unsubscribes
        // that topic with the same params.
        ImTopicListener confirmTopicListener = new ImTopicListener() {

            @Override
            public String getTopic() {
                return StringListUtils.buildTopic(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), params);
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onMessage(ReceivedMessageBean receivedMessageBean) {
                // The destination is rebuilt with the same params so only this message's
                // confirmation matches.
                if (receivedMessageBean.getDestination().equals(StringListUtils.buildTopic(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), params))) {
                    //取消订阅
                    imManager.unsubscribeWithParams(Constant.Topic.CONFIRM_SINGLE_MSG, params);
                }
            }
        };
        // The listener is added before subscribing so a fast reply is not missed.
        imManager.addTopicListener(confirmTopicListener);
        imManager.subscribeWithParams(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), params, confirmTopicListener);
    }

    /**
     * Stores one incoming or own one-to-one message and keeps the recent-chat bean for the other
     * party up to date. The other party is the recipient when the current user sent it and the
     * sender otherwise; the chat key is that id plus "user", e.g. "u7" gives "u7user".
     */
    private void handleSingleMessage(final ReceivedMessageBodyBean bean) {
        String currentAccountId = UserProfileManager.getInstance().getCurrentUser().getUserId();
        String id = "";
        // bean.getSender() must not be null here; equals is called on it.
        if (bean.getSender().equals(currentAccountId)) {
            id = bean.getRecipient();
        } else {
            id = bean.getSender();
        }

        //用户的名字
        String senderName = bean.getSender().equals(currentAccountId) ? bean.getRecipientName() : bean.getSenderName();

        // Friend-request style messages return before anything is stored or counted.
        if (MessageUtils.isFriendMessage(bean)) {
            String friendId = bean.getMessage().getFriendId();
            if (!friendId.equals(currentAccountId)) {
            }
            return;
        }


        //判断点对点聊天是否有这个人的信息，如果有就直接读取否则再取一次
        String chatKey = id + "user";
        //与这个人第一次聊天的时候
        if (!recentBeans.containsKey(chatKey)) {
            Log.e("snap_number", "not exist");

            // First message with this person: a new bean carries the peer id, name, message, time
            // and security flag; it is not put into recentBeans until the online-status reply
            // arrives.
            final ReceivedMessageBodyBean userBean = new ReceivedMessageBodyBean();
            userBean.setSecurityFlag(bean.getSecurityFlag());
            userBean.setType("user");
            userBean.setUserId(id);
            userBean.setName(senderName);
            userBean.setMessage(bean.getMessage());
            userBean.setTime(bean.getTime());
            List<String> userIds = new ArrayList<>();
            final String userId = userBean.getUserId();
            userIds.add(userId);

            // This first unread count is replaced below, since each branch of the following chain
            // assigns newMsgCtr.
            if (!MessageUtils.isSentByMe(bean)) {
                //判断是否正在与发送者聊天
                if (currentChatId.equals(bean.getSender()) && currentChatType.equals(bean.getType())) {
                    userBean.setNewMsgCtr(0);
                } else {
                    userBean.setNewMsgCtr(1);
                }
            } else {
                userBean.setNewMsgCtr(1);
            }

            // With state "close", the user not in a "user" chat and neither sender nor recipient
            // being the current chat, the count is the message's own count plus one, e.g. 2
            // becomes 3. When the recipient is the current chat the count is 0 and the recipient's
            // name is used; every other case gives 0.
            if (!currentChatId.equals(bean.getSender()) && !currentChatType.equals("user") && !currentChatId.equals(bean.getRecipient()) && bean.getState().equals("close")) {
                userBean.setNewMsgCtr(bean.getNewMsgCtr() + 1);
            } else if (!currentChatId.equals(bean.getSender()) && !currentChatType.equals("user") && currentChatId.equals(bean.getRecipient()) && bean.getState().equals("close")) {
                userBean.setName(bean.getRecipientName());
                userBean.setNewMsgCtr(0);
            } else {
                userBean.setNewMsgCtr(0);
            }

            // Copies the final count back onto the message so saveMessage writes it into the
            // recent chat row. Below, the online status of the peer is then requested with a
            // one-off listener whose topic ends with the peer id.
            bean.setNewMsgCtr(userBean.getNewMsgCtr());

            //请求聊天者的在线状态
            imManager.subscribe(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr(), userIds, new ImTopicListener() {
                @Override
                public String getTopic() {
                    return Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr() + userId;
                }

                @Override
                public void onError(String errorMessage) {

                }

                @Override
                public void onMessage(ReceivedMessageBean receivedMessageBean) {
                    // The reply fills dept, avatar and online flag on userBean and only then
                    // stores it in recentBeans; until a reply arrives, further messages from the
                    // same person also take the first-message path.
                    if (receivedMessageBean.getDestination().equals(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr() + userId)) {
                        List<ReceivedMessageBodyBean> beans = receivedMessageBean.getData().getDatas();
                        // An empty reply leaves the subscription in place and stores nothing.
                        if (beans.size() > 0) {
                            ReceivedMessageBodyBean _bean = beans.get(0);
                            String userAvatar = _bean.getAvatar();
                            Integer online = _bean.getOnline();
                            String dept = _bean.getDept();
                            userBean.setDept(dept);
                            userBean.setAvatar(userAvatar);
                            userBean.setOnline(online);
                            recentBeans.put(chatKey, userBean);
                            refreshList();
                            //取消订阅
                            imManager.unsubscribe2(Constant.Topic.GET_USERS_ONLINE_STATUS, userId);
                        }
                    }
                }
            });


        } else {
            // Known chat: the stored bean is updated in place and its count copied onto the
            // message before saving.
            ReceivedMessageBodyBean existBean = recentBeans.get(chatKey);
            Log.e("snap_number", "exist");
            //已经和这个人聊天过,进行数值更新来实现显示
            updateExistingBean(currentAccountId, bean, existBean);
            bean.setNewMsgCtr(existBean.getNewMsgCtr());
            // Only queues a refresh; duplicates are dropped by postRefreshMessage.
            postRefreshMessage(true);
        }

        //如果收到的消息不是自己发的信息，就采用用户这个类型来保存并广播
        if (!bean.getSender().equals(currentAccountId)) {
            // Messages from others are saved with type "user" and offline flag 0, then announced
            // by a broadcast carrying the current user, the sender and the message id.
            bean.setType("user");
            bean.setOnline(0);
            saveMessage(bean, "user", true);
            //发广播通知
            Intent intent = new Intent();
            intent.setAction("com.neusoft.snap.SINGLE_MESSAGE");
            intent.putExtra("userId", currentAccountId);
            intent.putExtra("targetId", bean.getSender());
            intent.putExtra("msgId", bean.getId());
            intent.putExtra("msg", "Single_Message_Reached");
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }
        } else {
            //如果信息是自己发的，设置状态并存入数据库
            bean.setMessageType(1);
            // Own messages are stored as message type 1 under a chat id built from the current
            // user and the recipient, and no broadcast is sent.
            String chatId = MessageUtils.buildChatId(currentAccountId, bean.getRecipient());
            dbManager.saveMessageRecord(0, chatId, bean.getId(), bean.getTime(), new Gson().toJson(bean));
        }
    }

    /**
     * Moves the newest message and time onto the stored chat bean and resets its local status to
     * 0; the message takes the stored bean's type. For incoming messages the counter becomes 0
     * when that chat is open and otherwise goes up by one, e.g. 4 to 5; own messages leave it
     * unchanged.
     */
    private void updateExistingBean(String currentAccountId, ReceivedMessageBodyBean bean, ReceivedMessageBodyBean existBean) {
        existBean.setMessage(bean.getMessage());
        existBean.setTime(bean.getTime());
        existBean.setLocalMsgStatus(0);
        bean.setType(existBean.getType());
        if (!MessageUtils.isSentByMe(bean)) {
            if (currentChatId.equals(bean.getSender()) && currentChatType.equals(bean.getType())) {
                existBean.setNewMsgCtr(0);
            } else {
                existBean.setNewMsgCtr(existBean.getNewMsgCtr() + 1);
            }
        }
    }

    /**
     * Kept across calls so repeated offline events reuse one dialog instead of stacking several.
     */
    private ConfirmDialog offlineDialog = null;

    /**
     * Handles a forced logout: only the screen at the top of ActivityCollector reacts, and only
     * while the user is still logged in, so the login state is cleared once.
     */
    @UIEventHandler(UIEventType.OfflineMsg)
    @Override
    public void handleOfflineMsg(UIEvent uiEvent) {
        Log.e("一件问答页", "接收下线通知");
        if (ActivityCollector.getInstance().getTopActivity() != getActivity()) {
            return;
        }
        if (!ImHelper.isImLogined2()) {
            return;
        }
        // Clears the login state first, then closes the database on a background thread so the UI
        // thread is not blocked.
        ImLoginManager.getInstance().clearLoginState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SnapDBManager.getInstance(getApplicationContext()).closeDatabase();
            }
        }).start();
        if (offlineDialog == null) {
            offlineDialog = new ConfirmDialog(getActivity());
        }
        // Not cancelable by back or by an outside touch, so the confirm button is the only way
        // out.
        offlineDialog.setCancelable(false);
        offlineDialog.setCanceledOnTouchOutside(false);
        // The offline text gets the current time formatted as year.month.day hour:minute:second
        // with a trailing space.
        String message = String.format(getResources().getString(R.string.offline_msg), new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ").format(new Date(System.currentTimeMillis())));
        offlineDialog.setContent(message);
        // Confirming opens the login screen and finishes this one.
        offlineDialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineDialog.dismiss();
                if (getActivity() != null) {
                    ContactUtils.openLogin(getActivity());
                    finish();
                }
            }
        });
        // The show call is skipped while the dialog is already visible.
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    /**
     * @description 订阅群组
     */
    private void subscribeGroup(final String targetId) {
        // Registers two listeners for one group: one for its messages and one for changes such as
        // dissolution. Only addTopicListener is called here; the topic strings end with the group
        // id.
        final ImTopicListener singleMessageListener = new ImTopicListener() {

            @Override
            public String getTopic() {
                return Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + targetId;
            }

            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onMessage(ReceivedMessageBean receivedMessageBean) {

                // Every group message is acknowledged with type "group" before it is stored.
                if (receivedMessageBean.getDestination().equals(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + targetId)) {
                    final ReceivedMessageBodyBean bean = receivedMessageBean.getData();
                    final String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
                    confirmSingleMsg("group", bean.getId());
                    //当消息里没有recipient时，使用targetId
                    String groupId;

                    if ("null".equals(bean.getRecipient()) || bean.getRecipient().isEmpty()) {
                        groupId = targetId;
                    } else {
                        groupId = bean.getRecipient();
                    }
                    // An empty sender is handled like a message from someone else.
                    if (StringUtils2.isNotEmpty(bean.getSender())) {
                        if (!bean.getSender().equals(userId)) {
                            broadcastGroupMessage(bean, userId, targetId);
                        } else {
                            //自己发送的消息直接存入数据库，不需要广播
                            bean.setMessageType(1);
                            // Own group messages are stored with message type 1 under the
                            // recipient id and not broadcast.
                            dbManager.saveMessageRecord(0, bean.getRecipient(), bean.getId(), bean.getTime(), new Gson().toJson(bean));
                        }
                    } else {
                        broadcastGroupMessage(bean, userId, targetId);
                    }
                }
            }
        };

        // Reacts to group changes; dissolution or removal of the current user tears down the
        // group's listeners and deletes its recent chat row.
        final ImTopicListener deleteListener = new ImTopicListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + targetId;
            }

            @Override
            public void onError(String errorMessage) {

            }

            //处理群组变更（解散、成员变化等）
            @Override
            public void onMessage(ReceivedMessageBean receivedMessageBean) {
                if (receivedMessageBean.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + targetId)) {
                    String changeType = receivedMessageBean.getData().getType();
                    String userId = receivedMessageBean.getData().getValue();
                    String chatKey = targetId + "group";
                    // currentUserId comes from the base class; a "user" change naming anyone else
                    // only clears the avatar cache and refreshes.
                    if (changeType.equals("dissolved") || (changeType.equals("user") && currentUserId.equals(userId))) {
                        //清除头像缓存数据
                        AppUtils.clearImageCache(UrlBuilder.getDiscussionAvatarUrl(targetId));

                        // Both unsubscribe2 and unsubscribe are called for each topic.
                        imManager.unsubscribe2(Constant.Topic.RECEIVE_GROUP_CHANGE, targetId);
                        imManager.unsubscribe2(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP, targetId);
                        imManager.unsubscribe(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP, targetId);
                        imManager.unsubscribe(Constant.Topic.RECEIVE_GROUP_CHANGE, targetId);
                        //删除聊天信息
                        dbManager.deleteRecentChat(targetId, "group");
                        // Queues a refresh so the deleted group disappears from the list.
                        postRefreshMessage(true);
                    } else if (changeType.equals("name") && !userId.isEmpty()) {

                    } else if (changeType.equals("user")) {
                        // Member changes alter the group avatar, so its cached image is cleared
                        // before the refresh.
                        AppUtils.clearImageCache(UrlBuilder.getDiscussionAvatarUrl(targetId));
                        refreshList();

                    }
                }
            }
        };
        imManager.addTopicListener(singleMessageListener);
        imManager.addTopicListener(deleteListener);
    }

    /**
     * Saves an incoming group message and broadcasts it with the group and message ids; the
     * creator id is looked up in chatItems by the group id passed in, so groups never seen in the
     * list get whatever findCreatorId returns for a miss.
     */
    private void broadcastGroupMessage(ReceivedMessageBodyBean message, String userId, String groupId) {
        message.setType("group");
        String creatorId = ChatReadMarker.findCreatorId(groupId, chatItems);
        message.setCreatorId(creatorId);
        // Saved before the broadcast so receivers can read the stored message.
        saveMessage(message, "group", true);
        Intent intent = new Intent();
        intent.setAction("com.neusoft.snap.GROUP_MESSAGE");
        intent.putExtra("userId", userId);
        intent.putExtra("targetId", message.getRecipient());
        intent.putExtra("msgId", message.getId());
        Log.e("广告页面群消息发送广播", "msgId:" + message.getId() + " targetId:" + message.getRecipient() + " userId:" + userId);
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Writes the message and its recent-chat row. For tag "user" or "security" the both-id comes
     * from recipient and sender and the row is keyed by sender with the sender's name; for "group"
     * the recipient group id is used for both and the group name is shown. Any other tag leaves
     * the ids and name empty.
     */
    public void saveMessage(ReceivedMessageBodyBean bean, String tag, boolean shouldShowImNotification) {
        String targetId = "";
        String chatId = "";
        String senderName = "";
        String recipient = "";

        MessageVO messageVO = new MessageVO(bean);

        if (tag.equals("user") || tag.equals("security")) {
            targetId = MessageUtils.buildChatId(bean.getRecipient(), bean.getSender());
            chatId = bean.getSender();
            senderName = bean.getSenderName();

        } else if (tag.equals("group")) {
            targetId = bean.getRecipient();
            chatId = bean.getRecipient();
            senderName = bean.getRecipientName();
            recipient = bean.getRecipient();

        }
        // The both-id set here links the message to its conversation in the message table.
        messageVO.setBothId(targetId);
        dbManager.insertMessage(messageVO);

        // recipient stays empty for one-to-one rows and holds the group id for group rows.
        RecentChatVO recentChat = new RecentChatVO(chatId, senderName, bean.getMessage().getMsg(), bean.getMessage().getSubType(), bean.getMessage().getLangJson(), bean.getTime(), bean.getType(), bean.getNewMsgCtr(), recipient, bean.getDept(), bean.getCreatorId(), 0, bean.getAvatar(), JsonUtils.toJson2(bean.getMessage()));

        boolean isAtMe = false;
        // Only group messages flagged isAtMe record the sender as an @-mention, and the flag is
        // passed on to saveRecentChat.
        if (tag.equals("group") && bean.isAtMe()) {
            recentChat.setRecentAtMeInfos(bean.getSenderName());
            isAtMe = true;
        }
        dbManager.saveRecentChat(recentChat, shouldShowImNotification, isAtMe);
    }

    /**
     * @description 初始化View信息
     */
    private void bindViews() {
        // expert_serven is the layout id of the seventh tile.
        expertOneView = findViewById(R.id.expert_one);
        expertTwoView = findViewById(R.id.expert_two);
        expertThreeView = findViewById(R.id.expert_three);
        expertFourView = findViewById(R.id.expert_four);
        expertFiveView = findViewById(R.id.expert_five);
        expertSixView = findViewById(R.id.expert_six);
        expertSevenView = findViewById(R.id.expert_serven);
        bindClicks();
    }

    /**
     * All seven tiles share this activity as listener; onClick tells them apart by view id.
     */
    private void bindClicks() {
        expertOneView.setOnClickListener(this);
        expertTwoView.setOnClickListener(this);
        expertThreeView.setOnClickListener(this);
        expertFourView.setOnClickListener(this);
        expertFiveView.setOnClickListener(this);
        expertSixView.setOnClickListener(this);
        expertSevenView.setOnClickListener(this);
    }

    /**
     * @param role
     * @description 根据角色请求客户经理信息
     */
    private void loadCustomerManager(final int role) {
        // Asks for the manager data with the role in the request; only role 2 results are used.
        RequestParams params = new RequestParams();
        params.put("role", role);
        //请求一键问答头部的接口
        Log.e("请求客户经理方法", quickQaUrl);
        HttpRequestUtils.postAbsolute(quickQaUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                super.onSuccess(data);
                try {
                    String code = data.getString("code");
                    Log.e("一键问答接口返回数据", data.toString());
                    if (CommonUtils.isZeroValue(code)) {
                        JSONObject jsonObject = data.getJSONObject("data");
                        if (role == 2) {
                            JSONObject customerMgrVO = jsonObject.getJSONObject("customerMgrVO");
                            // An empty user_id means no manager is assigned, so the screen leaves
                            // with a toast.
                            if (!customerMgrVO.getString("user_id").equals("")) {
                                customerId = customerMgrVO.getString("user_id");
                                customerName = customerMgrVO.getString("name");
                                customerPhone = customerMgrVO.getString("mobilephone");
                                //电话的监听添加
                                setPhone(customerPhone);
                                //创建一个头像的URL
                                avatarUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(customerId);
                                Log.e("头像地址", avatarUrl);
                            } else {
                                Toast.makeText(getApplicationContext(), "用户初始化信息失败,返回上一页", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "用户初始化信息失败,返回上一页", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only role 2 leaves on a network failure; other roles stay.
                if (role == 2) {
                    Log.e("一键问答", "请求客户经理方法失败");
                    Toast.makeText(getApplicationContext(), "用户初始化信息失败,返回上一页", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
        });
    }

    /**
     * @description 根据不同的条件，进行界面的跳转
     */
    private void openChat() {
        // Role 2 opens the one-to-one chat with the manager, role 3 the group chat; from = 1 marks
        // the entry as coming from this screen. For any other role the intent carries only that
        // extra and no target class.
        Intent intent = new Intent();
        intent.putExtra("from", 1);
        if (role == 2) {
            intent.putExtra("userId", customerId);
            intent.putExtra("name", customerName);
            intent.putExtra("avatarUrl", avatarUrl);
            intent.setClass(ExpertActivity.this, ChatActivity.class);

        } else if (role == 3) {
            intent.putExtra("discussionGroupId", groupId);
            intent.putExtra("creatorId", creatorId);
            intent.putExtra("name", groupName);
            intent.setClass(ExpertActivity.this, TalkGroupChatActivity.class);

        }
        // This screen finishes after starting the chat, so back from the chat does not return
        // here.
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * @param uiEvent
     * @description 接收消息发送完成
     */
    @UIEventHandler(UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent uiEvent) {
        Log.e("一键问答", "接收到发送消息之后的返回，跳转页面");
        // A send ack moves on to the chat screen through pageHandler.
        Message message = pageHandler.obtainMessage();
        message.what = 1;
        pageHandler.sendMessage(message);
    }

    @UIEventHandler(UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent uiEvent) {
        // The failed message is read from the event's "message" data and must not be null, since
        // the checks below dereference it.
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("message");
        Log.e("一键问答", "发送消息失败的返回:" + data);
        String errorMsg = uiEvent.getString("errmsgstr");
        // Only failures of the user's own message to this screen's target show the error and still
        // open the chat; role 2 checks the manager chat, role 3 the service group.
        if (role == 2) {
            if (isMessageOperable(data) && MessageUtils.isSentByMe(data)) {
                ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
                Message message = pageHandler.obtainMessage();
                message.what = 1;
                pageHandler.sendMessage(message);
            }
        } else if (role == 3) {
            if (isGroupMessage(data) && MessageUtils.isSentByMe(data)) {
                ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
                Message message = pageHandler.obtainMessage();
                message.what = 1;
                pageHandler.sendMessage(message);
            }
        }
    }

    /**
     * True for a "group" message whose recipient is the service group in groupId.
     */
    protected boolean isGroupMessage(ReceivedMessageBodyBean message) {
        return StringUtils2.equals(message.getType(), "group") && StringUtils2.equals(message.getRecipient(), groupId);
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void setPhone(final String phone) {
        findViewById(R.id.expert_head_right_lin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Role 2 shows the phone button and sets recorder flag 1; role 3 sets flag 2; other roles
     * change nothing.
     */
    private void applyRole() {
        if (role == 2) {
            findViewById(R.id.expert_head_right_lin).setVisibility(View.VISIBLE);
            audioRecorderButton.setFlag(1);
        } else if (role == 3) {
            audioRecorderButton.setFlag(2);
        }
    }

    /**
     * Role-dependent visibility here only applies if role was already known; applyRole repeats it
     * after the role response.
     */
    private void initView() {
        if (role == 2) {
            findViewById(R.id.expert_head_right_lin).setVisibility(View.VISIBLE);
        }

        // The left header button goes to MainTabActivity and finishes this screen.
        findViewById(R.id.expert_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ExpertActivity.this, MainTabActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        expertShowLayout = (LinearLayout) findViewById(R.id.expert_show);
        // Returns false so the touch is not consumed and normal handling of the layout still runs.
        expertShowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                moreLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
                return false;
            }
        });
        // Recreates the static chat map, dropping beans kept by an earlier instance of the screen.
        recentBeans = new ConcurrentHashMap<>(30);
    }

    /**
     * Binds the input bar. Field names do not match their ids: emojiButton holds btn_chat_add,
     * moreButton holds btn_chat_emo, voiceSwitchButton holds btn_chat_keyboard and
     * keyboardSwitchButton holds btn_chat_voice; onClick dispatches by id, so the id decides what
     * a tap does.
     */
    private void initChatInput() {
        // 发送
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(this);
        // 添加
        emojiButton = (Button) findViewById(R.id.btn_chat_add);
        emojiButton.setOnClickListener(this);
        // 键盘
        voiceSwitchButton = (Button) findViewById(R.id.btn_chat_keyboard);
        voiceSwitchButton.setOnClickListener(this);
        // 切换到语音
        keyboardSwitchButton = (Button) findViewById(R.id.btn_chat_voice);
        keyboardSwitchButton.setOnClickListener(this);
        // 表情
        moreButton = (Button) findViewById(R.id.btn_chat_emo);
        moreButton.setOnClickListener(this);
        // 更多选项的布局
        moreLayout = (LinearLayout) findViewById(R.id.layout_more);
        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        emoLayout = (LinearLayout) findViewById(R.id.layout_emo);
        //初始化相册，Image选择器
        initPicturePanel();
        // 表情
        initEmojiFragment();
        // 录音
        audioRecorderButton = (AudioRecorderButton) findViewById(R.id.btn_speak);
        // Same role flags as applyRole, applied in case the role is already known.
        if (role == 2) {
            audioRecorderButton.setFlag(1);
        } else if (role == 3) {
            audioRecorderButton.setFlag(2);
        }
        // from = 1 and the flag tell the recorder which entry and target it serves.
        audioRecorderButton.setFrom(1);
        audioRecorderButton.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinishListener() {
            @Override
            public void onAudioFinish(double seconds, String filePath) {
                // A finished recording is sent as a voice message to the manager for role 2 or to
                // the service group for role 3.
                isTextInput = false;
                Log.e("发送语音消息", "seconds:" + seconds + " path:" + filePath);
                ReceivedMessageBodyBean message = null;
                if (role == 2) {
                    message = MessageBuilder.getInstance().buildVoiceMessage(customerId, customerName, "user", filePath, seconds);
                } else if (role == 3) {
                    message = MessageBuilder.getInstance().buildVoiceMessage(groupId, groupName, "group", filePath, seconds);
                }
                MessageBuilder.getInstance().send(message);
            }
        });

        // A click on the text field closes open panels through onClick.
        inputEditText = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        inputEditText.setHint("输入业务问题");
        inputEditText.setOnClickListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the send button and hides the add button; clearing the text
                // swaps them back.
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
    }

    /**
     * The field names keep their bindings: noticeTextView is tv_picture and nameTextView is
     * tv_camera.
     */
    private void initPicturePanel() {
        noticeTextView = (TextView) findViewById(R.id.tv_picture);
        nameTextView = (TextView) findViewById(R.id.tv_camera);
        locationTextView = (TextView) findViewById(R.id.tv_location);
        panTextView = (TextView) findViewById(R.id.tv_pan);

        noticeTextView.setOnClickListener(this);
        locationTextView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        panTextView.setOnClickListener(this);

        // The send and cancel labels belong to the picture panel; sending uses the picturePaths
        // selection built by showPicturePicker.
        sendCompressedTextView = (TextView) findViewById(R.id.chat_add_pic_send);
        cancelTextView = (TextView) findViewById(R.id.chat_add_pic_cancle);

        sendTypeLayout = (LinearLayout) findViewById(R.id.layout_send_type);
        picSendLayout = (LinearLayout) findViewById(R.id.layout_send_pic);
        //相册列表
        chatRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);
        // The photo strip scrolls horizontally.
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        chatRecyclerView.setLayoutManager(mLayoutManager2);

        sendCompressedTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //发送选中的图片
                sendPicturesCompressed(picturePaths);
                moreLayout.setVisibility(View.GONE);
            }

        });
        cancelTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Sends each selected picture as a compressed image message and then clears the selection.
     */
    @Override
    protected void sendPicturesCompressed(HashMap<Integer, String> imagePaths) {
        for (Map.Entry<Integer, String> e : imagePaths.entrySet()) {
            String iamgePath = e.getValue().toString();
            // A path of the literal text "null" counts as missing.
            if (iamgePath != null && !iamgePath.equals("null")) {
                sendCompressedPictureMessage(iamgePath);
            } else {
                Toast.makeText(getApplicationContext(), "找不到图片", Toast.LENGTH_SHORT).show();
                // Returning here skips the clear below, so the selection is kept and pictures
                // before the missing one were already sent.
                return;
            }
        }
        picturePaths.clear();
    }

    /**
     * Puts the emoji grid into the emojicons container; taps come back through onEmojiconClicked
     * and onEmojiconBackspaceClicked.
     */
    private void initEmojiFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
    }

    /**
     * Dispatches every click registered with this activity by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_user_comment) {
            // Tapping the text field closes the bottom panels so the keyboard has room.
            if (moreLayout.getVisibility() == View.VISIBLE) {
                moreLayout.setVisibility(View.GONE);
            }
            if (addLayout.getVisibility() == View.VISIBLE) {
                addLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_chat_emo) {
            // Emoji button toggles: closed panel opens on the emoji grid; open on pictures
            // switches to the grid; open on the grid closes it.
            if (moreLayout.getVisibility() == View.GONE || moreLayout.getVisibility() == View.INVISIBLE) {
                switchToInput(true);
                addLayout.setVisibility(View.GONE);
                emoLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                if (addLayout.getVisibility() == View.VISIBLE) {
                    addLayout.setVisibility(View.GONE);
                    emoLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }

            }
        } else if (id == R.id.btn_chat_add) {
            // Add button hides the keyboard, loads the picture strip and, after 50 ms, shows the
            // picture panel.
            hideKeyboard();
            showPicturePicker();
            panTextView.setVisibility(View.GONE);
            // The 50 ms delay lets the keyboard start closing before the panel is shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moreLayout.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.VISIBLE);
                    emoLayout.setVisibility(View.GONE);
                }
            }, 50);
        } else if (id == R.id.btn_chat_voice) {
            // Voice mode hides text input and panels and shows the recorder and the switch back to
            // keyboard.
            hideKeyboard();
            inputEditText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            keyboardSwitchButton.setVisibility(View.GONE);
            voiceSwitchButton.setVisibility(View.VISIBLE);
            audioRecorderButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_chat_keyboard) {
            // Back to text input with the keyboard shown.
            switchToInput(false);
        } else if (id == R.id.btn_chat_send) {
            String content = inputEditText.getText().toString();
            Log.e("发送的消息内容", content);
            ReceivedMessageBodyBean message = null;
            // An empty text is rejected with a toast and nothing is sent.
            if (content.equals("")) {
                Toast.makeText(ExpertActivity.this, "发送内容不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Role 2 addresses the manager with the one-to-one type, role 3 the service group with
            // "group".
            if (role == 2) {
                message = MessageBuilder.getInstance().buildTextMessage(customerId, customerName, getMessageType(), content);
            } else if (role == 3) {
                Log.e("给群发送消息", content);
                message = MessageBuilder.getInstance().buildTextMessage(groupId, groupName, "group", content);
            }

            // The ack or failure for this send later triggers openChat through pageHandler.
            MessageBuilder.getInstance().send(message);
        } else if (id == R.id.tv_camera) {
            // Camera pictures come back through onActivityResult case 1.
            QrCardUtils.startCamera(getActivity(), null, 1);
        } else if (id == R.id.tv_picture) {
            openImageSelector();
        } else if (id == R.id.tv_location) {

        } else if (id == R.id.tv_pan) {
        } else if (id == R.id.expert_one) {
            // Each tile opens the product list with its own index from 1 to 7.
            openExpertProduct(1);
        } else if (id == R.id.expert_two) {
            openExpertProduct(2);
        } else if (id == R.id.expert_three) {
            openExpertProduct(3);
        } else if (id == R.id.expert_four) {
            openExpertProduct(4);
        } else if (id == R.id.expert_five) {
            openExpertProduct(5);
        } else if (id == R.id.expert_six) {
            openExpertProduct(6);
        }else if(id == R.id.expert_serven){
            openExpertProduct(7);
        }
    }

    /**
     * @param openIndex
     * @description 打开专家专区
     */
    private void openExpertProduct(int openIndex) {
        // Opens ProductListSecondActivity with the tile index in "from" and where = 2, then
        // finishes this screen.
        Intent i = new Intent();
        i.setClass(ExpertActivity.this, ProductListSecondActivity.class);
        //  from 判断是那个专家专区的入口
        i.putExtra("from", openIndex);
        i.putExtra("where", 2);
        startActivity(i);
        finish();
    }

    /**
     * 显示图片选择列表，并选择图片
     */
    private void showPicturePicker() {
        // Loads local images into the horizontal strip; choosing pictures switches the bottom bar
        // from the send-type options to the send-pictures bar.
        new ImageSelectDialog(ExpertActivity.this).loadImages(new ImageSelectDialog.Callback() {
            @Override
            public void onImagesLoaded(ArrayList<String> imagePaths) {
                sendTypeLayout.setVisibility(View.VISIBLE);
                picSendLayout.setVisibility(View.GONE);

                photoPickerAdapter = new PhotoPickerAdapter(ExpertActivity.this, imagePaths);
                chatRecyclerView.setAdapter(photoPickerAdapter);

                //监听图片被选中的过程
                photoPickerAdapter.setOnSelectionChangedListener(new PhotoPickerAdapter.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(HashMap<Integer, String> imagePaths) {
                        // The selection is rebuilt from the adapter's map on every change, keyed
                        // by position.
                        picturePaths.clear();
                        for (Iterator iterator = imagePaths.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<Integer, String> entry = (Map.Entry) iterator.next();
                            int position = entry.getKey();
                            String imagePath = entry.getValue().toString();
                            if (!picturePaths.containsKey(position)) {
                                picturePaths.put(position, imagePath);
                            }
                        }
                        // The send label shows how many pictures are chosen, e.g. three selected
                        // gives the local_pic_send text with "3".
                        if (imagePaths.size() != 0) {
                            sendTypeLayout.setVisibility(View.GONE);
                            picSendLayout.setVisibility(View.VISIBLE);
                            String senderTip = String.format(getResources().getString(R.string.local_pic_send), "" + imagePaths.size());
                            sendCompressedTextView.setText(senderTip);
                        } else {
                            sendTypeLayout.setVisibility(View.VISIBLE);
                            picSendLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Results other than RESULT_OK are ignored. Code 1 sends the camera picture whose path is kept
     * in AppPreferences, code 2 sends a gallery picture, and code 3 sends a picked file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                sendCompressedPictureMessage(AppPreferences.getInstance().getCameraPicPath());
                break;
            case 2:
                if (data != null) {
                    // The gallery URI is turned into a file path; an empty path shows a toast and
                    // sends nothing.
                    String path = FileUtils2.getPath(data.getData());
                    if (StringUtils2.isEmpty(path)) {
                        Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sendCompressedPictureMessage(path);
                }
                break;
            case 3:
                // The file fields are read from the returned intent extras.
                String fileID = data.getStringExtra("fileId");
                String fileName = data.getStringExtra("fileName");
                String fileSize = data.getStringExtra("totalSize");
                String pathId = data.getStringExtra("pathId");
                String ext = data.getStringExtra("ext");
                FileVO file = new FileVO();
                file.setId(fileID);
                file.setName(fileName);
                file.setSizeInBytes(fileSize);
                file.setType(ext);
                file.setPath(pathId);
                // The file message is addressed to customerId with getMessageType(), the
                // one-to-one target.
                ReceivedMessageBodyBean message = MessageBuilder.getInstance().buildFileMessage(customerId, customerName, getMessageType(), file);
                chatAdapter.addOrUpdateMessage(message);
                // Adds the message to the base-class list and scrolls to the last row before
                // sending.
                mListView.setSelection(mListView.getCount() - 1);
                MessageBuilder.getInstance().send(message);
                moreLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the text field and hides the recorder; true hides the keyboard and, after 50 ms, the
     * picture panel, while false shows the keyboard.
     */
    private void switchToInput(boolean isHideKeyboard) {
        inputEditText.setVisibility(View.VISIBLE);
        voiceSwitchButton.setVisibility(View.GONE);
        keyboardSwitchButton.setVisibility(View.VISIBLE);
        audioRecorderButton.setVisibility(View.GONE);
        inputEditText.requestFocus();
        if (isHideKeyboard) {
            hideKeyboard();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addLayout.setVisibility(View.GONE);
                }
            }, 50);
        } else {
            showKeyboard();
        }
    }

    public void showKeyboard() {
        Log.e("一键问答", "打开软键盘");
        // The keyboard is shown only when the window's soft input mode is exactly
        // SOFT_INPUT_STATE_HIDDEN and some view has focus.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(inputEditText, 0);
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Uses the text field's window token, so it works while any view of this window has focus.
        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji grid callbacks edit inputEditText directly.
        EmojiconsFragment.backspace(inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputEditText, emojicon);
    }


    /**
     * The base class gets the manager as the chat target, whatever the role.
     */
    @Override
    public String getTargetId() {
        return customerId;
    }

    @Override
    public String getTargetName() {
        return customerName;
    }

    /**
     * Removes the connection listener and the four topic listeners added in onConnected so they
     * stop calling into this finished screen.
     */
    @Override
    protected void onDestroy() {
        if (imManager != null) {
            imManager.removeConnectionListener(imConnectListener);
            imManager.removeTopicListener(singleMsgListener);
            imManager.removeTopicListener(groupListListener);
            imManager.removeTopicListener(offlineListener);
            imManager.removeTopicListener(newGroupListener);
        }
        // Cleared only if the static still points at this instance.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces mHandler, which postRefreshMessage and the delayed panel updates post to; this
     * handler reads msg.what and passes it to no other code.
     */
    @Override
    protected void initViews() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };
    }

    /**
     * One-to-one messages on this screen use type "user"; isMessageOperable compares against it.
     */
    @Override
    public String getMessageType() {
        return "user";
    }
}
