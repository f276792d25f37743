/*
 * Lists pending to-do conversations. ChatReadMarker picks them from RecentChatFragment's cached
 * recent messages, and the resulting map is turned into entries for ImListAdapter. The list is
 * rebuilt when a UI event reports a change. recentMessages is the local map behind the list:
 * reloads replace it from the cache, while a cleared-recent event removes one key from it.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.adapters.ImListAdapter;
import com.neusoft.snap.fragments.RecentChatFragment;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.MessageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MsgToDoListActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;

    private ListView mListView;

    private ImListAdapter adapter;

    /**
     * Rebuilt from recentMessages on each refresh and handed to the adapter.
     */
    private List<Map.Entry<String, ReceivedMessageBodyBean>> entries;

    /**
     * Keyed by target id followed by message type, as the removal in eventOnClearChatRecent shows;
     * loadRecentMessages replaces the whole map.
     */
    private ConcurrentHashMap<String, ReceivedMessageBodyBean> recentMessages = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_accounts_dynamic_list);
        initView();
        initListeners();
        initData();
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.mListView);
    }

    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // With false and true, images keep loading during a normal scroll and pause only while the
        // list flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false,true));
    }

    public void initData() {
        String todo = getResources().getString(R.string.msg_to_do);
        titleBar.setTitle(todo);
        adapter = new ImListAdapter(getActivity());
        mListView.setAdapter(adapter);
        loadRecentMessages();
    }

    /**
     * 加载最近聊天消息
     */
    public void loadRecentMessages() {
        // Reads the fragment's static cache on every call, so the list reflects what
        // RecentChatFragment holds at that moment.
        recentMessages = ChatReadMarker.getToDoMessages(RecentChatFragment.getCachedMessages());
        entries = ChatReadMarker.toEntryList(recentMessages);
        adapter.setList(entries);
        adapter.notifyDataSetChanged();
    }

    /**
     * 收到新消息，刷新列表
     */
    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnRefreshMsgToDoList(UIEvent event) {
        ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) event
                .getData("message");
        // Only meeting and micro-app messages cause a reload; other incoming messages leave the
        // list unchanged.
        if (MessageUtils.isMeetingMessage(receivedMessageBodyBean) || MessageUtils.isMicroAppMessage(receivedMessageBodyBean)) {
            loadRecentMessages();
        }

    }

    /**
     * 清除最近聊天记录后，刷新列表
     */
    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent event) {
        String tar = event.getString("targetId");
        // The key is the two strings joined: a target of u1 with type t gives u1t, and a missing
        // type gives u1null by Java string concatenation.
        String mToR = tar+event.getString("messageType");
        // Only the local map changes; nothing is reread from the cache here.
        recentMessages.remove(mToR);
        refreshAdapter();
    }

    /**
     * 刷新聊天列表
     */
    public void refreshAdapter() {
        entries = ChatReadMarker.toEntryList(recentMessages);
        adapter.setList(entries);
        adapter.notifyDataSetChanged();
    }

    /**
     * 聊天列表主动刷新
     */
    @UIEventHandler(UIEventType.RefreshRecentMsg)
    public void eventOnRefreshRecent(UIEvent event) {
        loadRecentMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    public void closeActivity() {
        finish();
    }

}
