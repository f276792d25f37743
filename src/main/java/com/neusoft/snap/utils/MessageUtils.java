/*
 * Classifies chat messages by conversation type and inner content type, builds the local
 * conversation keys used to store and look up history, derives display text, and converts between
 * stored records and message beans. Incoming pushes go through the dispatch methods: the user's
 * own messages are skipped, the type is normalized, saveReceived writes the recent chat, and
 * broadcastReceived fires UI events. ImHelper.chatTarget and chatType are shared state:
 * openChatActivity sets them and saveReceived reads them to decide the unread count. Offline
 * batches go through saveIfAbsent, which skips ids already stored. Group change notices are routed
 * to leaveGroup, renameRecentChat or plain UI events.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天消息的判断、显示文字、本地会话id，以及收到消息后的保存与分发。
 * <p>
 * 会话类型（消息的type）：user、security、micro_app_msg、public_account_0/1，
 * 群组 group、teamGroup、groupMeeting、groupTraining。
 * 消息内容类型（message.type）：空为普通文字，另有 system、meeting、discussion、url、task、
 * publishVoteApp、ai（AI未确定类型的提示）、question（被AI提示的提问）等；
 * 附件类型为 message.fmfb.from（image、file、CloudFile、location 等）。
 */
public class MessageUtils {

    /**
     * Conversation types are compared with message.getType(). TYPE_PUBLIC_ACCOUNT is matched only
     * as a prefix, so both public_account_0 and public_account_1 count.
     */
    private static final String TYPE_USER = "user";
    private static final String TYPE_SECURITY = "security";
    private static final String TYPE_MICRO_APP = "micro_app_msg";
    private static final String TYPE_PUBLIC_ACCOUNT = "public_account";

    /**
     * Content types are compared with the inner message type read through contentType, which turns
     * null into "".
     */
    private static final String CONTENT_SYSTEM = "system";
    private static final String CONTENT_MEETING = "meeting";
    private static final String CONTENT_DISCUSSION = "discussion";
    private static final String CONTENT_URL = "url";
    private static final String CONTENT_TASK = "task";
    private static final String CONTENT_VOTE = "publishVoteApp";
    private static final String CONTENT_AI = "ai";
    private static final String CONTENT_QUESTION = "question";

    /**
     * 会议通知、工作通知等系统账号的用户id
     */
    private static final String MEETING_ACCOUNT = "meeting";

    // ------------------------------------------------------------------ 会话id

    /**
     * 单聊的本地会话id，与两人的先后无关
     */
    public static String buildChatId(String userId1, String userId2) {
        // Null ids become "", so compareTo never throws. A null id and "" therefore give the same
        // key.
        String a = userId1 == null ? "" : userId1;
        String b = userId2 == null ? "" : userId2;
        // Putting the smaller id first makes the key symmetric: ("b7", "a3") and ("a3", "b7") both
        // give "a3_b7".
        return a.compareTo(b) <= 0 ? a + "_" + b : b + "_" + a;
    }

    /**
     * 消息在本地库中所属会话的id：单聊、密聊为双方的会话id，群组为群id，微应用和公众号为发送方
     */
    public static String getChatTargetId(ReceivedMessageBodyBean message) {
        String type = message.getType();
        if (TYPE_USER.equals(type) || TYPE_SECURITY.equals(type)) {
            return buildChatId(message.getRecipient(), message.getSender());
        } else if (isGroupType(type)) {
            return message.getRecipient();
        }
        return message.getSender();
    }

    /**
     * 按会话对象和类型求本地会话id，用于查询聊天记录
     */
    public static String resolveChatKey(String targetId, String type) {
        // Does the same as getChatTargetId from the viewer's side by pairing the current user with
        // the target. History queried with this key therefore matches messages stored under
        // getChatTargetId.
        if (TYPE_USER.equals(type) || TYPE_SECURITY.equals(type)) {
            return buildChatId(currentUserId(), targetId);
        }
        return targetId;
    }

    /**
     * Returns exactly what resolveChatKey returns for the same arguments.
     */
    public static String resolveUserChatKey(String targetId, String type) {
        return resolveChatKey(targetId, type);
    }

    /**
     * 会话对象：单聊、密聊、微应用为对方，群组和公众号为接收方（群或公众号）
     */
    public static String getPeerId(ReceivedMessageBodyBean message) {
        String type = message.getType();
        if (isGroupType(type) || isPublicAccountConversation(message)) {
            return message.getRecipient();
        }
        return isSentByMe(message) ? message.getRecipient() : message.getSender();
    }

    /**
     * For groups and public accounts, recipientName is used, falling back to getName when it is
     * empty. Beans built by fromRecentChat set both.
     */
    public static String getPeerName(ReceivedMessageBodyBean message) {
        String type = message.getType();
        if (isGroupType(type) || isPublicAccountConversation(message)) {
            return TextUtils.isEmpty(message.getRecipientName()) ? message.getName() : message.getRecipientName();
        }
        return isSentByMe(message) ? message.getRecipientName() : message.getSenderName();
    }

    public static String getAvatarUrl(ReceivedMessageBodyBean message) {
        // An explicit avatar on the bean always wins. Otherwise a URL is built from getPeerId: the
        // discussion avatar for groups, and the small user avatar for everything else, public
        // accounts and micro-apps included.
        if (!TextUtils.isEmpty(message.getAvatar())) {
            return message.getAvatar();
        }
        if (isGroupType(message.getType())) {
            return UrlBuilder.getDiscussionAvatarUrl(getPeerId(message));
        }
        return UrlBuilder.getUserMobileSmallAvatarUrl(getPeerId(message));
    }

    /**
     * 服务端的群类型（3 团队、4 会议群、5 培训群，其余为普通群）转成会话类型
     */
    public static String normalizeGroupType(String type) {
        // Accepts both the server's numeric codes and the already-normalized names, so a second
        // call changes nothing. For example, "4" and "groupMeeting" both give "groupMeeting". Null
        // and any other value become "group".
        if ("3".equals(type) || "teamGroup".equals(type)) {
            return "teamGroup";
        } else if ("4".equals(type) || "groupMeeting".equals(type)) {
            return "groupMeeting";
        } else if ("5".equals(type) || "groupTraining".equals(type)) {
            return "groupTraining";
        }
        return "group";
    }

    public static String newRandomId() {
        // A random UUID with the dashes removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ------------------------------------------------------------------ 判断

    public static boolean isSentByMe(ReceivedMessageBodyBean message) {
        // Returns false for a null message or an empty sender, so an empty sender can never match
        // an empty current user id.
        return message != null && !TextUtils.isEmpty(message.getSender())
                && TextUtils.equals(message.getSender(), currentUserId());
    }

    public static boolean isSelfMessage(ReceivedMessageBodyBean message) {
        // Returns exactly what isSentByMe returns.
        return isSentByMe(message);
    }

    public static boolean isSystemOrNoSender(ReceivedMessageBodyBean message) {
        // contentType tolerates a null inner message, but message itself must be non-null because
        // getSender is called first.
        return TextUtils.isEmpty(message.getSender()) || CONTENT_SYSTEM.equals(contentType(message));
    }

    /**
     * AI未确定类型的提示消息（message.id为被提示的提问消息的id）
     */
    public static boolean isUntypedMessage(ReceivedMessageBodyBean message) {
        // Null-safe: a null message, or one without an inner message, gives false.
        return message != null && CONTENT_AI.equals(contentType(message));
    }

    public static boolean isPublicAccountConversation(ReceivedMessageBodyBean message) {
        // A prefix test, so any type beginning with public_account counts.
        return message != null && message.getType() != null && message.getType().startsWith(TYPE_PUBLIC_ACCOUNT);
    }

    public static boolean isPublicAccountMessage(ReceivedMessageBodyBean message) {
        return isPublicAccountConversation(message);
    }

    public static boolean isMicroAppMessage(ReceivedMessageBodyBean message) {
        // Only the exact type micro_app_msg counts; null gives false.
        return message != null && TYPE_MICRO_APP.equals(message.getType());
    }

    public static boolean isTaskMessage(ReceivedMessageBodyBean message) {
        return message != null && CONTENT_TASK.equals(contentType(message));
    }

    /**
     * 会议通知：会议账号发来的消息或会议类型的消息
     */
    public static boolean isMeetingMessage(ReceivedMessageBodyBean message) {
        // The sender check also catches messages from the meeting account whose content type is
        // not meeting.
        return message != null && (MEETING_ACCOUNT.equals(message.getSender()) || CONTENT_MEETING.equals(contentType(message)));
    }

    /**
     * 好友请求的处理结果（同意、删除）
     */
    public static boolean isFriendMessage(ReceivedMessageBodyBean message) {
        String type = contentType(message);
        // contentType tolerates a missing inner message, but getFriendId does not, so
        // message.getMessage() must be non-null whenever the content type is neither accept nor
        // delete.
        return "accept".equals(type) || "delete".equals(type) || !TextUtils.isEmpty(message.getMessage().getFriendId());
    }

    /**
     * 成为好友后的第一条消息，显示为固定的欢迎语
     */
    public static boolean isFriendWelcomeMsg(ReceivedMessageBodyBean message) {
        // Only accept counts, so a delete result is a friend message but not a welcome.
        return "accept".equals(contentType(message));
    }

    /**
     * 新建群的通知（其余为被邀请入群）
     */
    public static boolean isGroupCreateMsg(ReceivedMessageBodyBean message) {
        return "create".equals(contentType(message));
    }

    /**
     * 不能当作普通文字复制、转发、转任务的消息
     */
    public static boolean isSpecialMessage(ReceivedMessageBodyBean message) {
        String type = contentType(message);
        // question is not in this list, so questions that AI marked stay copyable like ordinary
        // text.
        return CONTENT_SYSTEM.equals(type) || CONTENT_MEETING.equals(type) || CONTENT_DISCUSSION.equals(type)
                || CONTENT_URL.equals(type) || CONTENT_TASK.equals(type) || CONTENT_VOTE.equals(type)
                || CONTENT_AI.equals(type);
    }

    /**
     * 附件类型（message.fmfb.from），普通文字为空字符串
     */
    public static String getContentType(ReceivedMessageBodyBean message) {
        // Null-safe at each level and gives "" for plain text, unlike the fields themselves, which
        // may be null until parseMessageContent runs.
        ReceivedMessageFileBean file = message.getMessage() == null ? null : message.getMessage().getFmfb();
        return file == null || file.getFrom() == null ? "" : file.getFrom();
    }

    // ------------------------------------------------------------------ 显示文字

    /**
     * 补全消息中可能为空的部分，之后可直接读取文字和附件
     */
    public static void parseMessageContent(ReceivedMessageBodyBean message) {
        // Fills only the parts that are null and keeps existing values. Afterwards getMessage(),
        // getMsg(), getType(), getFmfb() and getFmfb().getFrom() are all non-null, which
        // resolveFilePaths, getHaveOriginalFlags and getAiContactsText rely on. message itself
        // must be non-null.
        if (message.getMessage() == null) {
            message.setMessage(new ReceivedMessageBaseBean());
        }
        ReceivedMessageBaseBean base = message.getMessage();
        if (base.getMsg() == null) {
            base.setMsg("");
        }
        if (base.getType() == null) {
            base.setType("");
        }
        if (base.getFmfb() == null) {
            base.setFmfb(new ReceivedMessageFileBean());
        }
        if (base.getFmfb().getFrom() == null) {
            base.getFmfb().setFrom("");
        }
    }

    /**
     * 可复制的文字：去掉机器人标记
     */
    public static String getMessageText(ReceivedMessageBodyBean message) {
        // A missing inner message or missing text gives "" rather than null.
        String msg = message.getMessage() == null ? null : message.getMessage().getMsg();
        if (msg == null) {
            return "";
        }
        // Both patterns are escaped literals: the parenthesized bot tag and the "-*-" marker.
        // Every occurrence is removed, so "hi-*-" becomes "hi".
        return msg.replaceAll("\\(snapbot\\)", "").replaceAll("-\\*-", "");
    }

    /**
     * 系统消息的文字
     */
    public static String getDisplayText(ReceivedMessageBodyBean message) {
        ReceivedMessageBaseBean base = message.getMessage();
        // Only system messages with subType recall get special text: a fixed string for my own
        // recalls, or the sender's name formatted in for others. Everything else falls back to the
        // stripped text. getMessage() must be non-null.
        if (CONTENT_SYSTEM.equals(base.getType()) && "recall".equals(base.getSubType())) {
            if (isSentByMe(message)) {
                return ResourceStringUtils.getString(R.string.msg_recalled_by_me);
            }
            return ResourceStringUtils.getString(R.string.msg_recalled_by_other, message.getSenderName());
        }
        return getMessageText(message);
    }

    public static String getMeetingText(ReceivedMessageBodyBean message) {
        ReceivedMessageMsgJsonBean json = message.getMessage().getMsgJson();
        // A missing msgJson, a missing operation or an unknown operation all give the create
        // notice.
        String operation = json == null ? null : json.operation;
        if ("update".equals(operation)) {
            return ResourceStringUtils.getString(R.string.meeting_notice_update);
        } else if ("cancel".equals(operation)) {
            return ResourceStringUtils.getString(R.string.meeting_notice_cancel);
        }
        return ResourceStringUtils.getString(R.string.meeting_notice_create);
    }

    public static String getMeetingTheme(ReceivedMessageBodyBean message) {
        ReceivedMessageMsgJsonBean json = message.getMessage().getMsgJson();
        // Without msgJson, the stripped text serves as the theme. Otherwise theme is used, and
        // meetingName when theme is empty; meetingName may itself be null.
        if (json == null) {
            return getMessageText(message);
        }
        return TextUtils.isEmpty(json.theme) ? json.meetingName : json.theme;
    }

    public static String getDiscussionText(ReceivedMessageBodyBean message) {
        return ResourceStringUtils.getString(R.string.discussion_notice, message.getSenderName());
    }

    public static String getTaskText(ReceivedMessageBodyBean message) {
        return ResourceStringUtils.getString(R.string.task_notice);
    }

    /**
     * 微应用消息卡片的标题：消息标题，没有时为应用名
     */
    public static String getAiTitle(ReceivedMessageBodyBean message) {
        ReceivedMessageBaseBean base = message.getMessage();
        // Falls back in order: msgJson.title, then funname, then the sender's name.
        ReceivedMessageMsgJsonBean json = base.getMsgJson();
        if (json != null && !TextUtils.isEmpty(json.title)) {
            return json.title;
        }
        if (!TextUtils.isEmpty(base.getFunname())) {
            return base.getFunname();
        }
        return message.getSenderName();
    }

    public static String getMicroAppMessageText(ReceivedMessageBodyBean message) {
        ReceivedMessageMsgJsonBean json = message.getMessage().getMsgJson();
        // Uses the content from msgJson when it is non-empty, otherwise the stripped message text.
        if (json != null && !TextUtils.isEmpty(json.content)) {
            return json.content;
        }
        return getMessageText(message);
    }

    public static String getAiPreviewText(ReceivedMessageBodyBean message) {
        return getMessageText(message);
    }

    /**
     * AI找到联系人时的说明文字，其中包含联系人姓名
     */
    public static String getAiContactsText(ReceivedMessageBodyBean message) {
        // Stripped text wins when present. Only when it is empty is the formatted notice built
        // from the contact's user name. That path needs a non-null fmfb, which parseMessageContent
        // guarantees; a missing contact gives "".
        String text = getMessageText(message);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        ReceivedMessageFileBean file = message.getMessage().getFmfb();
        String name = file.getContact() == null ? "" : file.getContact().getUserName();
        return ResourceStringUtils.getString(R.string.ai_contacts_found, name);
    }

    // ------------------------------------------------------------------ 转换

    /**
     * 本地消息记录转成消息，无法解析的记录跳过
     */
    public static List<ReceivedMessageBodyBean> toMessageBodyBeans(List<MessageVO> messages) {
        // A null list gives an empty list. Records whose body fails to parse are dropped, so the
        // result can be shorter than the input and its indexes need not match the input's.
        List<ReceivedMessageBodyBean> beans = new ArrayList<ReceivedMessageBodyBean>();
        if (messages == null) {
            return beans;
        }
        for (MessageVO vo : messages) {
            ReceivedMessageBodyBean bean = JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
            if (bean != null) {
                // The read state is taken from the record, not from the JSON body.
                bean.setReadState(vo.getReadState());
                beans.add(bean);
            }
        }
        return beans;
    }

    public static List<ReceivedMessageBodyBean> parseMessageVOs(ArrayList<MessageVO> messages) {
        // Returns exactly what toMessageBodyBeans returns.
        return toMessageBodyBeans(messages);
    }

    /**
     * 图片消息的显示地址：本地文件存在时用本地文件，否则用服务器上的原图
     */
    public static List<String> resolveFilePaths(List<ReceivedMessageBodyBean> messages) {
        // One path per message, in the same order. Every message must have a non-null fmfb.
        List<String> paths = new ArrayList<String>();
        for (ReceivedMessageBodyBean message : messages) {
            paths.add(message.getMessage().getFmfb().getRealImageUrlFromPath());
        }
        return paths;
    }

    public static int[] getHaveOriginalFlags(List<ReceivedMessageBodyBean> messages) {
        // flags[i] lines up with the path at index i from resolveFilePaths for the same list.
        int[] flags = new int[messages.size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = messages.get(i).getMessage().getFmfb().getHaveOriginal();
        }
        return flags;
    }

    /**
     * 消息存库时的JSON
     */
    public static String serialize(ReceivedMessageBodyBean message) {
        // markQuestionRead uses this to write an edited message back to the database.
        return JsonUtils.toJson2(message);
    }

    /**
     * 最近会话转成会话列表项，userId为会话对象
     */
    public static ReceivedMessageBodyBean fromRecentChat(RecentChatVO vo) {
        ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
        // The target id goes into both userId and recipient. replaceBeansByKey reads userId, and
        // getPeerId reads recipient for groups and public accounts. The sender is not set.
        bean.setUserId(vo.getTargetId());
        bean.setRecipient(vo.getTargetId());
        bean.setType(vo.getMsgType());
        bean.setName(vo.getTargetName());
        bean.setRecipientName(vo.getTargetName());
        bean.setTime(vo.getTime());
        bean.setNewMsgCtr(vo.getUnreadCount());
        bean.setDiscussionGroupId(vo.getDiscussionGroupId());
        bean.setDiscussionGroupName(vo.getTargetName());
        bean.setDept(vo.getDept());
        bean.setCreatorId(vo.getCreatorId());
        bean.setLocalMsgStatus(vo.getSendState());
        bean.setAvatar(vo.getAvatar());
        // A non-empty messageJson that parses restores the full inner message. Otherwise a minimal
        // inner message is built from the flat columns: text, subType and langJson.
        ReceivedMessageBaseBean base = TextUtils.isEmpty(vo.getMessageJson()) ? null
                : JsonUtils.fromJson(vo.getMessageJson(), ReceivedMessageBaseBean.class);
        if (base == null) {
            base = new ReceivedMessageBaseBean();
            base.setMsg(vo.getMessage());
            base.setSubType(vo.getSubType());
            base.setLangJson(vo.getLangJson());
        }
        bean.setMessage(base);
        return bean;
    }

    /**
     * 把beans放进会话表，键为"会话对象id + 会话类型"，同键的旧项被替换
     */
    public static void replaceBeansByKey(ConcurrentHashMap<String, ReceivedMessageBodyBean> map,
                                         List<ReceivedMessageBodyBean> beans) {
        for (ReceivedMessageBodyBean bean : beans) {
            // userId is preferred, with getPeerId as the fallback. The key concatenates with no
            // separator, e.g. "g12" + "group" gives "g12group". A later bean with the same key
            // replaces the earlier one.
            String targetId = TextUtils.isEmpty(bean.getUserId()) ? getPeerId(bean) : bean.getUserId();
            map.put(targetId + bean.getType(), bean);
        }
    }

    // ------------------------------------------------------------------ 打开会话

    /**
     * 打开群聊；不在群中时打开申请入群页面
     */
    public static void openChatActivity(Context context, boolean isMember, String groupId, String type,
                                        CharSequence groupName, String creatorId, String avatarUrl) {
        // A null group name is passed on as "".
        String name = groupName == null ? "" : groupName.toString();
        if (isMember) {
            Intent intent = new Intent();
            intent.setClass(context, TalkGroupChatActivity.class);
            intent.putExtra("discussionGroupId", groupId);
            intent.putExtra("creatorId", creatorId);
            intent.putExtra("name", name);
            intent.putExtra("team_group_avatar", avatarUrl);
            // Set before starting the chat so that saveReceived treats this group as open and
            // gives its incoming messages an unread count of 0. The apply branch leaves the
            // previous values in place.
            ImHelper.chatTarget = groupId;
            ImHelper.chatType = type;
            start(context, intent);
        } else {
            Intent intent = new Intent(context, ApplyGroupActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("GROUP_TYPE", type);
            intent.putExtra("groupName", name);
            start(context, intent);
        }
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ 收到消息

    /**
     * 收到单聊、微应用或公众号消息：存库、更新最近会话（正在看该会话时不计未读）、通知页面
     */
    public static void dispatchSingleMessage(ReceivedMessageBodyBean message) {
        if (message == null || isSentByMe(message)) {
            // 自己发的消息在发送回执中已处理
            return;
        }
        // An empty type defaults to user so that saveReceived accepts the message and getPeerId
        // resolves to the sender.
        if (TextUtils.isEmpty(message.getType())) {
            message.setType(TYPE_USER);
        }
        // Saving comes first, so the recent chat is written before the typed event and
        // RefreshImList are broadcast.
        saveReceived(message);
        broadcastReceived(UIEventType.ReceivedSingleMsg, message);
    }

    /**
     * 收到群消息，处理同单聊
     */
    public static void dispatchGroupMessage(ReceivedMessageBodyBean message) {
        if (message == null || isSentByMe(message)) {
            return;
        }
        // Only non-group types are normalized, so "3" becomes teamGroup and names that are already
        // group types are kept as they are.
        if (!isGroupType(message.getType())) {
            message.setType(normalizeGroupType(message.getType()));
        }
        saveReceived(message);
        broadcastReceived(UIEventType.ReceivedGroupMsg, message);
    }

    /**
     * 收到密聊消息：只存在本机（阅后计时删除），由密聊页面从库中读取
     */
    public static void dispatchSecurityMessage(ReceivedMessageBodyBean message) {
        if (message == null || isSentByMe(message)) {
            return;
        }
        // The type is forced to security whatever arrived. readState 0 marks the message unread,
        // which is what loadSecurityUnreadCount counts.
        message.setType(TYPE_SECURITY);
        message.setReadState(0);
        saveReceived(message);
        broadcastReceived(UIEventType.ReceivedSecurityMsg, message);
    }

    private static void saveReceived(ReceivedMessageBodyBean message) {
        String type = message.getType();
        // Messages outside this list are not saved, but the dispatch methods still broadcast them.
        if (!(TYPE_USER.equals(type) || TYPE_SECURITY.equals(type) || TYPE_MICRO_APP.equals(type)
                || isGroupType(type) || isPublicAccountConversation(message))) {
            // 不属于任何会话的消息不存库
            return;
        }
        String peerId = getPeerId(message);
        // Both checks must match. With group "g1" of type group open, an incoming g1 group message
        // gets 0, while a user chat whose peer id is also "g1" still gets 1.
        boolean chatting = TextUtils.equals(ImHelper.chatTarget, peerId)
                && TextUtils.equals(ImHelper.chatType, message.getType());
        // The count is set on the bean before saveRecentChat receives it.
        message.setNewMsgCtr(chatting ? 0 : 1);
        MessageBuilder.getInstance().saveRecentChat(message, message.getType(), true);
    }

    private static void broadcastReceived(UIEventType type, ReceivedMessageBodyBean message) {
        // Two broadcasts: a typed event carrying the peer id, the type and the message, then a
        // list refresh.
        UIEvent event = new UIEvent(type);
        event.putData("targetUserId", getPeerId(message));
        event.putData("message_type", message.getType());
        event.putData("message", message);
        UIEventManager.getInstance().broadcast(event);
        UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
    }

    /**
     * 自己的消息得到服务端回执：回执中的消息不带本地文件路径，从本地保存的副本补回，图片等继续显示本地文件
     */
    public static void handleSentMessageAck(ReceivedMessageBodyBean message) {
        // The acknowledged message is marked read even when no local copy is found.
        // message.getMessage() must be non-null.
        message.setReadState(1);
        // The local copy is looked up by chat key, conversation type and message id.
        MessageVO local = db().findMessage(getChatTargetId(message), message.getType(), message.getId());
        if (local == null) {
            return;
        }
        ReceivedMessageBodyBean localBean = JsonUtils.fromJson(local.getBody(), ReceivedMessageBodyBean.class);
        // If the local copy cannot be parsed or has no attachment, the acknowledgement is left as
        // received.
        if (localBean == null || localBean.getMessage() == null || localBean.getMessage().getFmfb() == null) {
            return;
        }
        ReceivedMessageFileBean localFile = localBean.getMessage().getFmfb();
        ReceivedMessageFileBean file = message.getMessage().getFmfb();
        // An acknowledgement without an attachment takes the whole local attachment object.
        // Otherwise only the four local-only fields are copied over.
        if (file == null) {
            message.getMessage().setFmfb(localFile);
            return;
        }
        file.setRealPath(localFile.getRealPath());
        file.setVideoImageRealPath(localFile.getVideoImageRealPath());
        file.setMarkId(localFile.getMarkId());
        file.setSelfFlag(localFile.isSelfFlag());
    }

    /**
     * 收到AI的类型提示时，把它所指的提问消息在本地库中标记为question
     */
    public static void markQuestionRead(ReceivedMessageBodyBean message) {
        // Only AI hint messages are handled; their inner id names the question message.
        if (!isUntypedMessage(message)) {
            return;
        }
        String questionId = message.getMessage().getId();
        if (TextUtils.isEmpty(questionId)) {
            return;
        }
        // The question is looked up in the same chat key and conversation type as the hint.
        MessageVO local = db().findMessage(getChatTargetId(message), message.getType(), questionId);
        if (local == null) {
            return;
        }
        ReceivedMessageBodyBean question = JsonUtils.fromJson(local.getBody(), ReceivedMessageBodyBean.class);
        // The record is rewritten only when it is not already a question, so a repeated hint
        // causes no update.
        if (question != null && !CONTENT_QUESTION.equals(contentType(question))) {
            question.getMessage().setType(CONTENT_QUESTION);
            db().updateMessage(serialize(question), questionId);
        }
    }

    /**
     * 登录后拉取的离线单聊消息：只补存消息，未读数已随最近会话列表得到
     */
    public static void saveUnpushedMessages(List<ReceivedMessageBodyBean> messages) {
        for (ReceivedMessageBodyBean message : messages) {
            // Gets the same default type as dispatchSingleMessage, but with no unread counter and
            // no broadcast.
            if (TextUtils.isEmpty(message.getType())) {
                message.setType(TYPE_USER);
            }
            saveIfAbsent(message);
        }
    }

    public static void saveUnpushedGroupMessages(List<ReceivedMessageBodyBean> messages) {
        for (ReceivedMessageBodyBean message : messages) {
            // An extraType of train overrides the type to groupTraining; otherwise the type is
            // normalized as for pushed group messages.
            String type = "train".equals(message.getExtraType()) ? "groupTraining" : normalizeGroupType(message.getType());
            message.setType(type);
            saveIfAbsent(message);
        }
    }

    private static void saveIfAbsent(ReceivedMessageBodyBean message) {
        // Duplicates are detected by message id alone. Own messages are stored as read (1) and
        // others as unread (0).
        if (!db().hasMessage(message.getId())) {
            message.setReadState(isSentByMe(message) ? 1 : 0);
            MessageBuilder.getInstance().saveMessage(message, message.getType(), false);
        }
    }

    /**
     * 连接后收到的最近会话列表存入本地，未读数以服务端为准
     */
    public static void syncRecentChats(List<ReceivedMessageBodyBean> chats) {
        // A null list is ignored, and chats without a type are skipped.
        if (chats == null) {
            return;
        }
        for (ReceivedMessageBodyBean chat : chats) {
            if (TextUtils.isEmpty(chat.getType())) {
                continue;
            }
            MessageBuilder.getInstance().saveRecentChatUnread(chat, chat.getType(), true);
        }
    }

    public static void saveRecentChatsFromBeans(List<ReceivedMessageBodyBean> beans) {
        // Behaves exactly like syncRecentChats.
        syncRecentChats(beans);
    }

    /**
     * 密聊的消息不在服务端保存，未读数按本机库中对方发来且未读的消息计算
     */
    public static void loadSecurityUnreadCount(ReceivedMessageBodyBean chat) {
        int unread = 0;
        // Counts stored rows for this chat key that are unread and sent by someone else; rows that
        // fail to parse are skipped. Example: three unread rows, one of them mine, give 2.
        for (MessageVO vo : db().queryMessages(getChatTargetId(chat))) {
            if (vo.getReadState() == 0) {
                ReceivedMessageBodyBean bean = JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
                if (bean != null && !isSentByMe(bean)) {
                    unread++;
                }
            }
        }
        chat.setNewMsgCtr(unread);
    }

    /**
     * 对方在密聊中截屏：提醒当前用户
     */
    public static void notifyScreenshot(String userId, String messageType) {
        AppUtils.playNotificationFeedback(false);
    }

    /**
     * 群的变化：type为dissolved（解散）、user（value的用户被移出）、name（改名为value）、
     * admin（管理员变化）、banned（value为1时禁言）、upload（value为1时只允许管理员上传）
     */
    public static void handleGroupChange(ReceivedMessageBodyBean change, String groupId, String groupType) {
        // Here getType() is the kind of change, not a conversation type; the value user reuses
        // TYPE_USER.
        String type = change.getType();
        String value = change.getValue();
        if ("dissolved".equals(type)) {
            leaveGroup(groupId, groupType, ResourceStringUtils.getString(R.string.title_group_dissolved));
        } else if (TYPE_USER.equals(type)) {
            // Removal of the current user leaves the group. Removal of anyone else only triggers a
            // member-change event.
            if (TextUtils.equals(value, currentUserId())) {
                leaveGroup(groupId, groupType, ResourceStringUtils.getString(R.string.title_group_removed));
            } else {
                UIEvent event = new UIEvent(UIEventType.GroupMemChangeMsg);
                event.putData("groupId", groupId);
                UIEventManager.getInstance().broadcast(event);
            }
        } else if ("name".equals(type)) {
            // The local recent chat is renamed before the broadcasts, so RefreshImList already
            // finds the new name.
            renameRecentChat(groupId, groupType, value);
            UIEvent event = new UIEvent(UIEventType.GroupNameChangeMsg);
            event.putData("groupId", groupId);
            event.putData("group_new_name", value);
            UIEventManager.getInstance().broadcast(event);
            UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
        } else if ("admin".equals(type)) {
            UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.MeetingGroupAdminChanged));
        } else if ("banned".equals(type)) {
            UIEvent event = new UIEvent(UIEventType.MeetingGroupUserBanned);
            // Only "1" gives true; null and any other value give false.
            event.putData("userBannedFlag", "1".equals(value));
            UIEventManager.getInstance().broadcast(event);
        } else if ("upload".equals(type)) {
            UIEvent event = new UIEvent(UIEventType.MeetingGroupAdminUpload);
            event.putData("adminUploadFlag", "1".equals(value));
            UIEventManager.getInstance().broadcast(event);
        }
    }

    /**
     * 不再是群成员：退订群消息，删除本地的群和会话，通知页面
     */
    private static void leaveGroup(String groupId, String groupType, String reason) {
        ImProvider provider = ImProvider.getInstance();
        // Both group topics are unsubscribed and removed for this group id before the local group
        // and its recent chat are deleted.
        provider.unsubscribe(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP, groupId);
        provider.unsubscribe(Constant.Topic.RECEIVE_GROUP_CHANGE, groupId);
        provider.removeTopicWithSuffix(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP, groupId);
        provider.removeTopicWithSuffix(Constant.Topic.RECEIVE_GROUP_CHANGE, groupId);
        db().deleteGroup(groupId);
        db().deleteRecentChat(groupId, groupType);

        // The exit event carries the reason text, followed by a list refresh.
        UIEvent event = new UIEvent(UIEventType.GroupExitMsg);
        event.putData("groupId", groupId);
        event.putData("group_exit_reason_msg", reason);
        UIEventManager.getInstance().broadcast(event);
        UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
    }

    private static void renameRecentChat(String groupId, String groupType, String name) {
        // Stops at the first row whose target id and type both match. With no match, nothing is
        // saved.
        for (RecentChatVO chat : db().getRecentChats()) {
            if (TextUtils.equals(groupId, chat.getTargetId()) && TextUtils.equals(groupType, chat.getMsgType())) {
                chat.setTargetName(name);
                db().saveRecentChat(chat, false, false);
                return;
            }
        }
    }

    // ------------------------------------------------------------------

    private static boolean isGroupType(String type) {
        // Exactly four names count. Raw codes such as "3" do not, which is why
        // dispatchGroupMessage normalizes them.
        return "group".equals(type) || "teamGroup".equals(type) || "groupMeeting".equals(type)
                || "groupTraining".equals(type);
    }

    private static String contentType(ReceivedMessageBodyBean message) {
        // Null-safe, returning "" for plain text, which is why the content checks can use equals
        // on the constants.
        if (message == null || message.getMessage() == null) {
            return "";
        }
        String type = message.getMessage().getType();
        return type == null ? "" : type;
    }

    private static String currentUserId() {
        // Every call asks UserProfileManager again, so a change of user takes effect at once.
        return UserProfileManager.getInstance().getUserId2();
    }

    private static SnapDBManager db() {
        // Each call fetches the database manager instance with the application context.
        return SnapDBManager.getInstance(SnapApplication.getInstance());
    }
}
