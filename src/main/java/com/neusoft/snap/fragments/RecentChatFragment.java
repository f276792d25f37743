/*
 * Shows the recent conversations read from SnapDBManager and opens the matching chat page when a
 * row is tapped. Every path funnels into loadRecentChats, which snapshots the static
 * cachedMessages map, rebuilds it from the database while carrying over pinned flags, gives sorted
 * entries to the adapter and pushes the summed unread count to the main tab label. onCreateView,
 * onHiddenChanged and the UI event handlers all trigger that reload; the read and pin handlers
 * first change the database row or the cached bean so the rebuild picks the change up.
 */
package com.neusoft.snap.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.SecurityChatActivity;
import com.neusoft.snap.adapters.ImListAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.vo.RecentChatVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话列表：本地库中的最近会话，置顶的在前，其余按时间从新到旧；点击进入对应的聊天页。
 * 最近会话同时缓存在getCachedMessages()中，键为"会话对象id + 会话类型"，供公众号、待办等列表使用。
 */
public class RecentChatFragment extends BaseFragment {

    /**
     * Static, so it outlives any single fragment instance and can be filled before a view exists;
     * keys join target id and message type, e.g. "u1" and "user" give "u1user".
     */
    private static final ConcurrentHashMap<String, ReceivedMessageBodyBean> cachedMessages =
            new ConcurrentHashMap<String, ReceivedMessageBodyBean>();

    private ListView listView;
    private View emptyView;
    private ImListAdapter adapter;

    /**
     * Returns the live map itself, so callers see, and can alter, the same entries that
     * loadRecentChats clears and rebuilds.
     */
    public static ConcurrentHashMap<String, ReceivedMessageBodyBean> getCachedMessages() {
        return cachedMessages;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_chat, container, false);
        SnapTitleBar titleBar = (SnapTitleBar) view.findViewById(R.id.recent_chat_title_bar);
        titleBar.setTitle(getString(R.string.recent_chat_title));
        titleBar.hideLeftLayout();
        listView = (ListView) view.findViewById(R.id.recent_chat_list);
        emptyView = view.findViewById(R.id.recent_chat_empty);
        // Each row gets a fresh click listener holding the bean at its position;
        // setOnClickListener replaces the one left on a recycled view, so taps never open a stale
        // conversation.
        adapter = new ImListAdapter(getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                final ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) getItem(position);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChat(v.getContext(), bean);
                    }
                });
                return itemView;
            }
        };
        listView.setAdapter(adapter);
        loadRecentChats();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadRecentChats();
        }
    }

    /**
     * 从本地库重建缓存并刷新列表和会话页签的未读数；置顶信息只在内存中，重建时保留
     */
    public void loadRecentChats() {
        // The snapshot must be taken before clear(): the rebuilt beans get their top flag and top
        // time only from here, so without it every pin would be lost on reload.
        Map<String, ReceivedMessageBodyBean> old = new HashMap<String, ReceivedMessageBodyBean>(cachedMessages);
        cachedMessages.clear();
        int unread = 0;
        for (RecentChatVO vo : SnapDBManager.getInstance(SnapApplication.getInstance()).getRecentChats()) {
            ReceivedMessageBodyBean bean = MessageUtils.fromRecentChat(vo);
            // For non-group types the sender fields are overwritten with the conversation target's
            // id and name; group rows keep what fromRecentChat set.
            if (!isGroup(bean.getType())) {
                bean.setSender(vo.getTargetId());
                bean.setSenderName(vo.getTargetName());
            }
            // Must match the key built in eventOnRecentTop, or pin changes would not find their
            // cached bean.
            String key = vo.getTargetId() + vo.getMsgType();
            ReceivedMessageBodyBean previous = old.get(key);
            if (previous != null) {
                bean.setTopFlag(previous.getTopFlag());
                bean.setTopTime(previous.getTopTime());
            }
            cachedMessages.put(key, bean);
            // Unread counts are summed over every row, groups included, for the single tab badge.
            unread += vo.getUnreadCount();
        }
        // adapter is null when an event arrives before onCreateView; the cache and the tab badge
        // are still updated.
        if (adapter != null) {
            // Row order comes entirely from ChatReadMarker.sortEntries over the rebuilt map.
            List<Map.Entry<String, ReceivedMessageBodyBean>> entries = ChatReadMarker.sortEntries(cachedMessages);
            adapter.setList(entries);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // The tab label is a static field of MainTabActivity and may not be set yet, so it is
        // checked before use.
        if (MainTabActivity.imTabText != null) {
            ContactUtils.showUnreadCount(unread, MainTabActivity.imTabText);
        }
    }

    /**
     * Exactly these four type strings count as group chats; any other type, including null, is not
     * a group.
     */
    private static boolean isGroup(String type) {
        return "group".equals(type) || "teamGroup".equals(type)
                || "groupMeeting".equals(type) || "groupTraining".equals(type);
    }

    /**
     * 按会话类型打开单聊、密聊、群聊、会议群、微应用或公众号聊天页
     */
    private void openChat(Context context, ReceivedMessageBodyBean bean) {
        String type = bean.getType();
        // The recipient field serves as the target id for every chat type.
        String targetId = bean.getRecipient();
        String name = bean.getName();
        if ("user".equals(type)) {
            ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
            target.setUserId(targetId);
            target.setName(name);
            target.setAvatarUrl(UrlBuilder.getUserMobileSmallAvatarUrl(targetId));
            target.setDraft(SnapDBManager.getInstance(SnapApplication.getInstance()).getDraft(targetId, type));
            ContactUtils.openPrivateChat(context, target);
        } else if ("security".equals(type)) {
            Intent intent = new Intent(context, SecurityChatActivity.class);
            intent.putExtra("userId", targetId);
            intent.putExtra("name", name);
            intent.putExtra("from", 4);
            intent.putExtra("tag", "private");
            context.startActivity(intent);
        } else if ("groupMeeting".equals(type)) {
            ContactUtils.openMeetingGroupChat(context, targetId, name, type, bean.getAvatar(), bean.getCreatorId(), bean.getTime());
        } else if ("teamGroup".equals(type) && !TextUtils.isEmpty(bean.getCreatorId())) {
            ContactUtils.openTeamGroupChat(context, targetId, name, type, bean.getAvatar(), bean.getCreatorId(), bean.getTime());
        } else if (isGroup(type)) {
            ContactUtils.openDiscussionGroupChat(context, bean.getCreatorId(), targetId, name, type);
        } else if ("micro_app_msg".equals(type)) {
            ContactUtils.openMicroAppChat(context, targetId, name, bean.getAvatar());
        } else {
            // Any unrecognized type, including null, ends here and is opened as an official
            // account chat.
            ContactUtils.openOfficialAccountChat(context, targetId, name, type, bean.getAvatar(), false);
        }
    }

    /*============= 最近会话变化时刷新 ===========*/
    @UIEventHandler(UIEventType.RefreshImList)
    public void eventOnRefreshImList(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.RefreshRecentChatLastMsg)
    public void eventOnRefreshLastMsg(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.NewGroupMsg)
    public void eventOnNewGroup(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.OfficialAccountsRenameMsg)
    public void eventOnOfficialAccountRename(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.OfficialAccountsFollowStatusMsg)
    public void eventOnOfficialAccountFollowStatus(UIEvent event) {
        loadRecentChats();
    }

    /**
     * 会话已读（本机或其他设备）：未读数清零
     */
    @UIEventHandler(UIEventType.RecentAllRead)
    public void eventOnRecentAllRead(UIEvent event) {
        // Only database rows that match both target id and type and still have unread messages are
        // rewritten; loadRecentChats then recomputes the list and the tab badge.
        String targetId = event.getString("targetUserId");
        String type = event.getString("message_type");
        SnapDBManager db = SnapDBManager.getInstance(SnapApplication.getInstance());
        for (RecentChatVO vo : db.getRecentChats()) {
            if (TextUtils.equals(targetId, vo.getTargetId()) && TextUtils.equals(type, vo.getMsgType())
                    && vo.getUnreadCount() != 0) {
                vo.setUnreadCount(0);
                db.saveRecentChat(vo, false, false);
            }
        }
        loadRecentChats();
    }

    /**
     * 会话置顶或取消置顶
     */
    @UIEventHandler(UIEventType.RecentTopMsg)
    public void eventOnRecentTop(UIEvent event) {
        // The new pin state is written onto the cached bean before the reload so that
        // loadRecentChats copies it from its snapshot into the rebuilt bean; a conversation that
        // is not cached is only reloaded.
        ReceivedMessageBodyBean bean = cachedMessages.get(event.getString("targetUserId") + event.getString("message_type"));
        if (bean != null) {
            bean.setTopFlag(event.getString("topFlag"));
            bean.setTopTime(event.getString("topTime"));
        }
        loadRecentChats();
    }
}
