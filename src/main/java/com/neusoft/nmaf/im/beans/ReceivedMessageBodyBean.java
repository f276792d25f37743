/*
 * Represents one chat message with its routing data (sender, recipient, group, time), and is also
 * reused as a generic list item and server reply, with nested items kept in datas. The message
 * content lives in the ReceivedMessageBaseBean held in message, which the six-argument constructor
 * fills. Ordering comes from compareTo on time, while equals and hashCode identify an item purely
 * by its id, so list lookups, removals and replacements match beans by id regardless of their
 * other fields. isAtMe reads the current user from UserProfileManager, so that singleton must be
 * ready when it is called.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.utils.TimestampFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收到或发送的一条消息，也用于最近会话、群组、成员等列表项（服务器回复的数组放在datas中）
 */
public class ReceivedMessageBodyBean implements Serializable, Comparable<ReceivedMessageBodyBean> {

    private static final long serialVersionUID = 1L;
    private String id = "";
    private String sender = "";
    private String senderName = "";
    private String recipient = "";
    private String recipientName = "";
    /**
     * Sort key for compareTo and the value formatted by getStrTime; being a primitive, it is 0
     * until set.
     */
    private long time;
    private long chatTime;
    private String type = "";
    private String extraType = "";
    private String discussionGroupId = "";
    private String discussionGroupName = "";
    private String name = "";
    private String avatar = "";
    private String dept = "";
    private String creatorId = "";
    private String userId = "";
    /**
     * Counters, states and flags are primitives, so they read as 0 or false until their setters
     * run.
     */
    private int newMsgCtr;
    private int online;
    /**
     * Null by default; isAtMe treats null as nobody being mentioned.
     */
    private List<String> referUserIdList;
    private boolean starFlag;
    private List<String> starUserIds;
    private List<String> userIdList;
    /**
     * Created eagerly so the constructor and callers can write message fields without a null
     * check; setMessage can still replace it with null.
     */
    private ReceivedMessageBaseBean message = new ReceivedMessageBaseBean();
    private int messageType;
    private int localMsgStatus;
    private int readState;
    private int count;
    private int msgCount;
    private int unreadCount;
    private String code = "";
    private String msg = "";
    private String contactId = "";
    private String state = "";
    private String value = "";
    private String conferenceType = "";
    private String teleconfrenceId = "";
    private String topFlag = "";
    private String topTime = "";
    private String securityFlag = "";
    private String strMsg = "";
    /**
     * Child items for list-style replies; starts as an empty mutable list, so a bean with no
     * children iterates zero times unless setDatas stored null.
     */
    private List<ReceivedMessageBodyBean> datas = new ArrayList<ReceivedMessageBodyBean>();
    /**
     * Marked transient, so Java serialization skips it and a deserialized bean always has false
     * here.
     */
    private transient boolean longClick;

    public ReceivedMessageBodyBean() {
    }

    /**
     * Copies the basic fields and the message text into the pre-built content bean; the file bean
     * is replaced only when file is non-null, so passing null keeps the default empty
     * ReceivedMessageFileBean.
     */
    public ReceivedMessageBodyBean(String id, String sender, String recipient, long time, String msg, ReceivedMessageFileBean file) {
        this.id = id;
        this.sender = sender;
        this.recipient = recipient;
        this.time = time;
        this.message.setMsg(msg);
        if (file != null) {
            this.message.setFmfb(file);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    /**
     * Returns the primitive time autoboxed as Long, so the result is never null.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getChatTime() {
        return chatTime;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    public String getDiscussionGroupId() {
        return discussionGroupId;
    }

    public void setDiscussionGroupId(String discussionGroupId) {
        this.discussionGroupId = discussionGroupId;
    }

    public String getDiscussionGroupName() {
        return discussionGroupName;
    }

    public void setDiscussionGroupName(String discussionGroupName) {
        this.discussionGroupName = discussionGroupName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getNewMsgCtr() {
        return newMsgCtr;
    }

    public void setNewMsgCtr(int newMsgCtr) {
        this.newMsgCtr = newMsgCtr;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public List<String> getReferUserIdList() {
        return referUserIdList;
    }

    public void setReferUserIdList(List<String> referUserIdList) {
        this.referUserIdList = referUserIdList;
    }

    public boolean getStarFlag() {
        return starFlag;
    }

    public void setStarFlag(boolean starFlag) {
        this.starFlag = starFlag;
    }

    public List<String> getStarUserIds() {
        return starUserIds;
    }

    public void setStarUserIds(List<String> starUserIds) {
        this.starUserIds = starUserIds;
    }

    public List<String> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }

    public ReceivedMessageBaseBean getMessage() {
        return message;
    }

    public void setMessage(ReceivedMessageBaseBean message) {
        this.message = message;
    }

    /**
     * Autoboxes the primitive messageType; the result is never null.
     */
    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getLocalMsgStatus() {
        return localMsgStatus;
    }

    public void setLocalMsgStatus(int localMsgStatus) {
        this.localMsgStatus = localMsgStatus;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getConferenceType() {
        return conferenceType;
    }

    public void setConferenceType(String conferenceType) {
        this.conferenceType = conferenceType;
    }

    public String getTeleconfrenceId() {
        return teleconfrenceId;
    }

    public void setTeleconfrenceId(String teleconfrenceId) {
        this.teleconfrenceId = teleconfrenceId;
    }

    public String getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(String topFlag) {
        this.topFlag = topFlag;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public String getSecurityFlag() {
        return securityFlag;
    }

    public void setSecurityFlag(String securityFlag) {
        this.securityFlag = securityFlag;
    }

    public String getStrMsg() {
        return strMsg;
    }

    public void setStrMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public List<ReceivedMessageBodyBean> getDatas() {
        return datas;
    }

    public void setDatas(List<ReceivedMessageBodyBean> datas) {
        this.datas = datas;
    }

    public boolean isLongClick() {
        return longClick;
    }

    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
    }

    /**
     * 消息中@了当前用户
     */
    public boolean isAtMe() {
        // True only when the mention list exists and contains the current user's id as returned by
        // UserProfileManager.getUserId2(); contains uses String.equals, so the ids must match
        // exactly.
        return referUserIdList != null && referUserIdList.contains(UserProfileManager.getInstance().getUserId2());
    }

    public String getStrTime() {
        // Formats time with TimestampFormatUtils.formatDefault on every call; nothing is cached.
        return TimestampFormatUtils.formatDefault(time);
    }

    /**
     * 按时间先后排序
     */
    @Override
    public int compareTo(ReceivedMessageBodyBean another) {
        // Orders by ascending time without subtracting, so large differences cannot overflow an
        // int; for example times 100 and 250 give -1, and two beans with equal time compare as 0
        // even when their ids differ, so this order disagrees with equals.
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }

    /**
     * 同一条消息（或同一个列表项）以id相同为准：发送回执、撤回通知替换列表中的原消息
     */
    @Override
    public boolean equals(Object o) {
        // Two distinct beans are equal only when both are ReceivedMessageBodyBean and share a
        // non-empty id; a bean with a null or empty id equals only itself. Example: two beans with
        // id "a1" match even if their times differ.
        return this == o || o instanceof ReceivedMessageBodyBean && id != null && id.length() > 0
                && id.equals(((ReceivedMessageBodyBean) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it uses only id; since id is mutable, changing it while
        // the bean is in a HashSet or is a HashMap key leaves it in the wrong bucket.
        return id == null ? 0 : id.hashCode();
    }
}
