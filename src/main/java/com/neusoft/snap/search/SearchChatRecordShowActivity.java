/*
 * Lists the messages in one conversation that match a search string, read from the local database
 * through SnapDBManager. The target user, the search text, the message type and an optional search
 * type come from the intent. Only the "normal_msg" search type runs the query; any other type
 * shows an empty list and a count of zero.
 */
package com.neusoft.snap.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.adapters.ChatRecordAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchChatRecordShowActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private ListView mListView;

    private String targetUserId;
    private String targetUserName;
    private String searchStr;
    private String msgType;

    /**
     * Default search type, used when the intent has no "search_type" extra.
     */
    private String searchType = "normal_msg";

    private TextView chatTip;
    private List<ReceivedMessageBodyBean> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_record_show);
        // Must come before initData, which writes to titleBar and chatTip.
        initView();
        initData();
    }

    public void initView(){
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchChatRecordShowActivity.this.finish();
            }
        });
        mListView = (ListView) findViewById(R.id.search_chat_record_listview);
        chatTip =  (TextView) findViewById(R.id.chat_tip);
    }

    public void initData(){
        targetUserId = getIntent().getStringExtra("targetUserId");
        targetUserName = getIntent().getStringExtra("targetUserName");
        searchStr = getIntent().getStringExtra("searchStr");
        msgType = getIntent().getStringExtra("message_type");

        titleBar.setTitle(targetUserName);

        // Overwrites the default only when the extra is present.
        if (getIntent().hasExtra("search_type")) {
            searchType = getIntent().getStringExtra("search_type");
        }

        // The chat key is derived from the target user id together with the message type.
        String chatKey = MessageUtils.resolveChatKey(targetUserId,msgType);
        if(TextUtils.equals("normal_msg",searchType)){
           records = MessageUtils.toMessageBodyBeans(SnapDBManager.getInstance(getApplicationContext()).queryMessages(chatKey,searchStr));
        }
        // Ensures a non-null list for the count and the adapter, for example when the search type
        // is not "normal_msg".
        if(records == null){
            records = new ArrayList<>();
        }
        // Example: 3 matches for "report" format the tip with 3 and "report".
        chatTip.setText(String.format(getString(R.string.search_msg_num_tip),records.size(),searchStr));
        // The search text is passed on to the adapter along with the records.
        ChatRecordAdapter adapter = new ChatRecordAdapter(getActivity(), records, searchStr);
        mListView.setAdapter(adapter);
    }
}
