/*
 * Shows official-account conversations taken from RecentChatFragment's cached messages instead of
 * the database or the server. loadMessages rebuilds messageMap from that cache, re-sorts it and
 * gives it to the adapter. New public-account messages and refresh events trigger a full reload.
 * Rename, follow-status and clear events edit the map in place and re-sort it with refreshList.
 * Entries are keyed by id plus "public_account_1" or "public_account_0"; handlers check the first
 * key before the second.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 公众号消息列表
 */
public class OfficialAccountsMsgListActivity extends NmafFragmentActivity {
    //标题栏
    private SnapTitleBar titleBar;
    //公众号消息列表
    private ListView mListView;
    //适配器
    private ImListAdapter adapter;

    private List<Map.Entry<String, ReceivedMessageBodyBean>> sortedEntries;

    /**
     * Starts empty and is replaced on each loadMessages call, so edits made by event handlers last
     * only until the next reload.
     */
    private ConcurrentHashMap<String, ReceivedMessageBodyBean> messageMap = new ConcurrentHashMap<String, ReceivedMessageBodyBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the dynamic-list layout, so it relies on the same title_bar and mListView ids.
        setContentView(R.layout.activity_official_accounts_dynamic_list);
        initView();
        initListeners();
        initData();
    }

    public void initView() {
        this.titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        this.mListView = (ListView) findViewById(R.id.mListView);
    }

    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    public void initData() {
        // The title is set here, not in the layout, because the layout is shared with the dynamic
        // list screen.
        titleBar.setTitle(getResources().getString(R.string.msg_announcement));
        this.adapter = new ImListAdapter(getActivity());
        mListView.setAdapter(adapter);
        loadMessages();
    }

    /**
     * 加载聊天的消息
     */
    public void loadMessages() {
        // Replaces the whole map, so entries removed earlier by events come back if they are still
        // in the fragment's cache.
        messageMap = ChatReadMarker.toMessageMap(RecentChatFragment.getCachedMessages());
        sortedEntries = ChatReadMarker.sortEntries(messageMap);
        adapter.setList(sortedEntries);
        adapter.notifyDataSetChanged();
    }

    /********************************* UI事件start *****************************************/
    @UIEventHandler(UIEventType.OfficialAccountsRenameMsg)
    public void eventOnOfficailAccountsRename(UIEvent ev) {
        String id = ev.getString("id");
        String name = ev.getString("OFFICIAL_ACCOUNT_NAME");
        String keyType = "public_account_1";
        String key = id + keyType;
        String keyTypeSecurity = "public_account_0";
        String keySecurity = id + keyTypeSecurity;

        ReceivedMessageBodyBean chatBean;
        if (messageMap.containsKey(key)) {
            chatBean = messageMap.get(key);
            chatBean.setName(name);
            chatBean.setRecipientName(name);
            refreshList();
        } else if (messageMap.containsKey(keySecurity)) {
            chatBean = messageMap.get(keySecurity);
            chatBean.setName(name);
            chatBean.setRecipientName(name);
            refreshList();
        }
    }

    /**
     * Builds the key from whatever targetId and messageType the event carries, with no type
     * filter. A key not in the map changes nothing, but the list is still re-sorted.
     */
    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent ev){
        String userId = ev.getString("targetId");
        String messageType = ev.getString("messageType");
        String key = userId + messageType;
        messageMap.remove(key);
        refreshList();
    }

    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnRefreshOfficialAccountsMsgList(UIEvent ev){
        ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) ev.getData("message");
        // Non-public-account messages are ignored; a match reloads the whole list from the cache
        // instead of patching one entry.
        if(MessageUtils.isPublicAccountMessage(receivedMessageBodyBean)){
            loadMessages();
        }
    }

    @UIEventHandler(UIEventType.OfficialAccountsFollowStatusMsg)
    public void eventOnOfficailAccountsFollowStatus(UIEvent ev) {
        String id = ev.getString("id");
        String status = ev.getString("OFFICIAL_ACCOUNT_FOLLOW_STATUS");
        String keyType = "public_account_1";
        String key = id + keyType;
        String keyTypeSecurity = "public_account_0";
        String keySecurity = id + keyTypeSecurity;
        // Only status "0" removes an entry, using the same key order as the rename handler.
        if (TextUtils.equals("0", status)) {
            if (messageMap.containsKey(key)) {
                messageMap.remove(key);
                refreshList();
            } else if (messageMap.containsKey(keySecurity)) {
                messageMap.remove(keySecurity);
                refreshList();
            }
        }
    }

    @UIEventHandler(UIEventType.RefreshRecentMsg)
    public void eventOnRefreshRecentMsg(UIEvent ev) {
        loadMessages();
    }
    /********************************* UI事件end *****************************************/

    public void refreshList(){
        sortedEntries = ChatReadMarker.sortEntries(messageMap);
        adapter.setList(sortedEntries);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finishActivity calls finish, and super.onBackPressed then runs the default back handling
        // as well.
        finishActivity();
        super.onBackPressed();
    }

    public void finishActivity() {
        finish();
    }
}
