/*
 * Keeps recent-chat state in step with the local database and shapes cached message maps for the
 * chat list. Read marking and avatar updates look up the stored RecentChatVO by target id and
 * message type, save it, then broadcast a UIEvent so list screens refresh. The other helpers only
 * filter, search or sort maps and lists the caller passes in. Sorting copies the entries into a
 * new list, so the caller's map is never reordered.
 */
package com.neusoft.snap.utils;

import android.text.TextUtils;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.vo.RecentChatVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最近会话的已读标记与列表整理。最近会话缓存的键为"会话对象id + 会话类型"，如"u1user"。
 */
public class ChatReadMarker {

    /**
     * 会话已读：本地最近会话的未读数清零，并通知会话列表刷新
     */
    public static void markRead(String targetId, String type) {
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(type)) {
            return;
        }
        SnapDBManager db = SnapDBManager.getInstance(SnapApplication.getInstance());
        RecentChatVO chat = findRecentChat(db, targetId, type);
        // The save is skipped when no stored chat matches or its count is already 0. The
        // RecentAllRead broadcast below is still sent for every non-blank id and type, so
        // listeners hear of it even when nothing was saved.
        if (chat != null && chat.getUnreadCount() != 0) {
            chat.setUnreadCount(0);
            db.saveRecentChat(chat, false, false);
        }
        UIEvent event = new UIEvent(UIEventType.RecentAllRead);
        event.putData("targetUserId", targetId);
        event.putData("message_type", type);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void markAsRead(String targetId, String type) {
        markRead(targetId, type);
    }

    /**
     * 退出或被移出群组后，把该群从列表中去掉
     */
    public static void markRead(String groupId, List<ReceivedMessageBodyBean> groups) {
        if (groups == null || groupId == null) {
            return;
        }
        // Removing through the iterator lets matches be dropped mid-loop without a
        // ConcurrentModificationException. Every match goes, not just the first, and the caller's
        // list itself is changed.
        Iterator<ReceivedMessageBodyBean> it = groups.iterator();
        while (it.hasNext()) {
            ReceivedMessageBodyBean group = it.next();
            if (groupId.equals(group.getId()) || groupId.equals(group.getDiscussionGroupId())) {
                it.remove();
            }
        }
    }

    /**
     * 从会话消息中找出该群的创建者，找不到时返回空字符串
     */
    public static String findCreatorId(String groupId, List<ReceivedMessageBodyBean> items) {
        if (items != null) {
            // Holds the list's monitor for the whole scan, so code synchronizing on the same list
            // cannot change it mid-loop. The first matching entry with a non-empty creator wins.
            synchronized (items) {
                for (ReceivedMessageBodyBean item : items) {
                    boolean sameGroup = TextUtils.equals(groupId, item.getId())
                            || TextUtils.equals(groupId, item.getDiscussionGroupId())
                            || TextUtils.equals(groupId, item.getRecipient());
                    if (sameGroup && !TextUtils.isEmpty(item.getCreatorId())) {
                        return item.getCreatorId();
                    }
                }
            }
        }
        return "";
    }

    /**
     * 缓存中的某个最近会话，没有时返回null
     */
    public static ReceivedMessageBodyBean findRecentChat(String type, String targetId,
                                                         Map<String, ReceivedMessageBodyBean> cached) {
        if (cached == null) {
            return null;
        }
        // Puts the target id before the type, the reverse of the parameter order. A null map gives
        // null, the same as a missing key.
        return cached.get(targetId + type);
    }

    /**
     * 待办：会议通知和微应用消息
     */
    public static ConcurrentHashMap<String, ReceivedMessageBodyBean> getToDoMessages(
            Map<String, ReceivedMessageBodyBean> cached) {
        // Builds a fresh map holding the same bean references under their original keys. A null
        // cache gives an empty map rather than null, and toMessageMap follows the same rules.
        ConcurrentHashMap<String, ReceivedMessageBodyBean> result = new ConcurrentHashMap<String, ReceivedMessageBodyBean>();
        if (cached != null) {
            for (Map.Entry<String, ReceivedMessageBodyBean> entry : cached.entrySet()) {
                ReceivedMessageBodyBean bean = entry.getValue();
                if (MessageUtils.isMeetingMessage(bean) || MessageUtils.isMicroAppMessage(bean)) {
                    result.put(entry.getKey(), bean);
                }
            }
        }
        return result;
    }

    /**
     * 公众号会话
     */
    public static ConcurrentHashMap<String, ReceivedMessageBodyBean> toMessageMap(
            Map<String, ReceivedMessageBodyBean> cached) {
        ConcurrentHashMap<String, ReceivedMessageBodyBean> result = new ConcurrentHashMap<String, ReceivedMessageBodyBean>();
        if (cached != null) {
            for (Map.Entry<String, ReceivedMessageBodyBean> entry : cached.entrySet()) {
                if (MessageUtils.isPublicAccountMessage(entry.getValue())) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * 置顶的会话在前（后置顶的在前），其余按最后消息时间从新到旧
     */
    public static List<Map.Entry<String, ReceivedMessageBodyBean>> sortEntries(
            ConcurrentHashMap<String, ReceivedMessageBodyBean> map) {
        // Example: pinned A with top time 200, pinned B with top time 100 and unpinned C with the
        // newest message time 900 sort as A, B, C. A pin flag other than "1" counts as unpinned. A
        // null or non-numeric top time parses as 0, placing that chat behind pinned chats with a
        // positive top time. Pinned chats with equal top times fall back to message time.
        List<Map.Entry<String, ReceivedMessageBodyBean>> entries = toList(map);
        Collections.sort(entries, new Comparator<Map.Entry<String, ReceivedMessageBodyBean>>() {
            @Override
            public int compare(Map.Entry<String, ReceivedMessageBodyBean> lhs, Map.Entry<String, ReceivedMessageBodyBean> rhs) {
                boolean lhsTop = isTop(lhs.getValue());
                boolean rhsTop = isTop(rhs.getValue());
                if (lhsTop != rhsTop) {
                    return lhsTop ? -1 : 1;
                }
                if (lhsTop) {
                    int byTopTime = compareDesc(parseLong(lhs.getValue().getTopTime()), parseLong(rhs.getValue().getTopTime()));
                    if (byTopTime != 0) {
                        return byTopTime;
                    }
                }
                return compareDesc(lhs.getValue().getTime(), rhs.getValue().getTime());
            }
        });
        return entries;
    }

    /**
     * 按最后消息时间从新到旧
     */
    public static List<Map.Entry<String, ReceivedMessageBodyBean>> toEntryList(
            ConcurrentHashMap<String, ReceivedMessageBodyBean> map) {
        List<Map.Entry<String, ReceivedMessageBodyBean>> entries = toList(map);
        Collections.sort(entries, new Comparator<Map.Entry<String, ReceivedMessageBodyBean>>() {
            @Override
            public int compare(Map.Entry<String, ReceivedMessageBodyBean> lhs, Map.Entry<String, ReceivedMessageBodyBean> rhs) {
                return compareDesc(lhs.getValue().getTime(), rhs.getValue().getTime());
            }
        });
        return entries;
    }

    /**
     * 修改群头像后更新最近会话中的头像
     */
    public static void updateChatAvatar(String groupId, String avatar, String type) {
        SnapDBManager db = SnapDBManager.getInstance(SnapApplication.getInstance());
        // Saves only when a stored chat matches, but always broadcasts RefreshImList.
        RecentChatVO chat = findRecentChat(db, groupId, type);
        if (chat != null) {
            chat.setAvatar(avatar);
            db.saveRecentChat(chat, false, false);
        }
        UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
    }

    private static RecentChatVO findRecentChat(SnapDBManager db, String targetId, String type) {
        // Walks every chat getRecentChats returns and needs both the target id and the message
        // type to match, so one id stored under two types stays two separate chats.
        for (RecentChatVO chat : db.getRecentChats()) {
            if (TextUtils.equals(targetId, chat.getTargetId()) && TextUtils.equals(type, chat.getMsgType())) {
                return chat;
            }
        }
        return null;
    }

    /**
     * A null map gives an empty list, so both sort methods return an empty list instead of
     * failing.
     */
    private static List<Map.Entry<String, ReceivedMessageBodyBean>> toList(Map<String, ReceivedMessageBodyBean> map) {
        List<Map.Entry<String, ReceivedMessageBodyBean>> entries = new ArrayList<Map.Entry<String, ReceivedMessageBodyBean>>();
        if (map != null) {
            entries.addAll(map.entrySet());
        }
        return entries;
    }

    private static boolean isTop(ReceivedMessageBodyBean bean) {
        return "1".equals(bean.getTopFlag());
    }

    private static long parseLong(String value) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text, so both become 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Compares instead of subtracting, because a long difference cast to int could flip sign.
     * Larger values return -1, which gives newest-first order.
     */
    private static int compareDesc(long lhs, long rhs) {
        return lhs == rhs ? 0 : (lhs > rhs ? -1 : 1);
    }
}
