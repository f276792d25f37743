/*
 * Builds the combined search screen for a keyword. Chat messages and five other categories
 * (contacts, groups, official accounts, files, micro apps) each get their own section with at most
 * three rows and a "more" view. loadSearchData starts two independent requests, the chat-message
 * search and searchPage for page 1 of type "all". Each request fills its sections when its
 * callback returns, in either order. The more views open SearchByTypeActivity with the keyword, a
 * category type and the stored result bean. The keyword comes from the "q" argument read in
 * onCreate, which runs before onCreateView, where the adapters receive it at construction.
 */
package com.neusoft.snap.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapSearchMoreView;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.adapters.ChatRecordAdapter;
import com.neusoft.snap.adapters.ContactSearchAdapter;
import com.neusoft.snap.adapters.OfficialAccountAdapter;
import com.neusoft.snap.search.adapter.FileAdapter;
import com.neusoft.snap.search.adapter.MicroAppAdapter;
import com.neusoft.snap.search.group.SearchGroupAdapter;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.List;

public class SearchMainFragment extends BaseFragment {
    private View mContentView;
    private String keyword;
    /**
     * Incremented each time the paged search finishes, whether it succeeded or not.
     */
    private int loadCount = 0;
    /**
     * Starts as an empty bean, so a more click before the search returns still passes a non-null
     * result; onSuccess replaces it wholesale.
     */
    private SearchResultBean searchResult = new SearchResultBean();
    /**
     * Holds every matching chat message; the section shows only the first three, and the full list
     * is attached to the result bean when its more view is clicked.
     */
    private List<ReceivedMessageBodyBean> normalMsgList = new ArrayList<>();
    private List<ReceivedMessageBodyBean> todoMessages = new ArrayList<>();
    private List<ReceivedMessageBodyBean> announcementMessages = new ArrayList<>();
    private List<ReceivedMessageBodyBean> todoMsgList = new ArrayList<>();
    private TextView noDataText;
    private ChatRecordAdapter normalMsgAdapter;
    private ContactSearchAdapter userAdapter;
    private SearchGroupAdapter groupAdapter;
    private OfficialAccountAdapter publicAccountAdapter;
    private FileAdapter snapFileAdapter;
    private MicroAppAdapter microAppAdapter;

    private LinearLayout chatMsgLayout;
    private NoScrollListView chatMsgListView;
    private SnapSearchMoreView chatMsgMoreView;

    private LinearLayout contactLayout;
    private NoScrollListView contactListView;
    private SnapSearchMoreView contactMoreView;

    private LinearLayout groupLayout;
    private NoScrollListView groupListView;
    private SnapSearchMoreView groupMoreView;

    private LinearLayout officialAccountLayout;
    private NoScrollListView officialAccountListView;
    private SnapSearchMoreView officialAccountMoreView;

    private LinearLayout snapFileLayout;
    private RecyclerView snapFileRecyclerView;
    private SnapSearchMoreView snapFileMoreView;

    private LinearLayout microAppLayout;
    private RecyclerView microAppRecyclerView;
    private SnapSearchMoreView microAppMoreView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_search_main, container, false);
        initViews(mContentView);
        initListener();
        loadSearchData();

        return mContentView;
    }

    private void initViews(View contentView) {
        noDataText = (TextView) contentView.findViewById(R.id.no_data_text);

        chatMsgLayout = (LinearLayout) contentView.findViewById(R.id.search_chat_msg_layout);
        chatMsgListView = (NoScrollListView) contentView.findViewById(R.id.search_chat_msg_listView);
        chatMsgMoreView = (SnapSearchMoreView) contentView.findViewById(R.id.search_more_chat_msg_view);

        contactLayout = (LinearLayout) contentView.findViewById(R.id.search_contact_layout);
        contactListView = (NoScrollListView) contentView.findViewById(R.id.search_contact_listView);
        contactMoreView = (SnapSearchMoreView) contentView.findViewById(R.id.search_more_contact_view);
        // Adapters for the list sections are created once here and only fed new data later; the
        // file and micro-app sections use RecyclerViews with a vertical LinearLayoutManager.
        userAdapter = new ContactSearchAdapter(context, false);
        contactListView.setAdapter(userAdapter);

        groupLayout = (LinearLayout) contentView.findViewById(R.id.search_group_layout);
        groupListView = (NoScrollListView) contentView.findViewById(R.id.search_group_listView);
        groupMoreView = (SnapSearchMoreView) contentView.findViewById(R.id.search_more_group_view);
        groupAdapter = new SearchGroupAdapter(context, false);
        groupListView.setAdapter(groupAdapter);

        officialAccountLayout = (LinearLayout) contentView.findViewById(R.id.search_official_account_layout);
        officialAccountListView = (NoScrollListView) contentView.findViewById(R.id.search_officail_account_listview);
        officialAccountMoreView = (SnapSearchMoreView) contentView.findViewById(R.id.search_more_officail_account_view);
        // keyword is already set here, because onCreate reads it before onCreateView calls
        // initViews.
        publicAccountAdapter = new OfficialAccountAdapter(context, keyword);
        officialAccountListView.setAdapter(publicAccountAdapter);

        snapFileLayout = (LinearLayout) contentView.findViewById(R.id.search_snap_file_layout);
        snapFileRecyclerView = (RecyclerView) contentView.findViewById(R.id.search_snap_file_recyclerView);
        snapFileMoreView = (SnapSearchMoreView) contentView.findViewById(R.id.search_more_snap_file_view);
        snapFileRecyclerView.setItemAnimator(new DefaultItemAnimator());
        snapFileRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        snapFileAdapter = new FileAdapter(context, keyword);
        snapFileRecyclerView.setAdapter(snapFileAdapter);

        microAppLayout = (LinearLayout) contentView.findViewById(R.id.search_microapp_layout);
        microAppRecyclerView = (RecyclerView) contentView.findViewById(R.id.search_microapp_recyclerView);
        microAppMoreView = (SnapSearchMoreView) contentView.findViewById(R.id.search_more_microapp_view);
        microAppRecyclerView.setItemAnimator(new DefaultItemAnimator());
        microAppRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        microAppAdapter = new MicroAppAdapter(context, keyword);
        microAppRecyclerView.setAdapter(microAppAdapter);
    }

    private void initListener() {
        chatMsgMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The paged search carries no chat messages, so the separately fetched list is
                // copied into the bean before it is passed on; this replaces any message list
                // already in the bean.
                searchResult.setMsgList(normalMsgList);
                SearchByTypeActivity.start(getActivity(), keyword, "normal_msg", searchResult);
            }
        });

        contactMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each more view passes the same bean and differs only in the type string, which
                // selects what the per-type screen shows.
                SearchByTypeActivity.start(getActivity(), keyword, "user", searchResult);
            }
        });
        groupMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SearchByTypeActivity.start(getActivity(), keyword, "group", searchResult);
            }
        });
        officialAccountMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SearchByTypeActivity.start(getActivity(), keyword, "publicaccount", searchResult);
            }
        });
        snapFileMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SearchByTypeActivity.start(getActivity(), keyword, "snapfile", searchResult);
            }
        });
        microAppMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SearchByTypeActivity.start(getActivity(), keyword, "microapp", searchResult);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance or given a Bundle containing "q".
        keyword = getArguments().getString("q");
    }

    public static SearchMainFragment newInstance(String keyword) {
        SearchMainFragment fragment = new SearchMainFragment();
        Bundle args = new Bundle();
        args.putString("q", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    public void hideContent() {
        // Works only after onCreateView, since mContentView stays null until the view is inflated.
        mContentView.findViewById(R.id.main_layout).setVisibility(View.GONE);
    }

    private void loadSearchData() {
        if (todoMsgList != null) {
            todoMsgList.clear();
        }
        // The chat search and the paged search run independently; neither callback waits for the
        // other.
        new SearchRepositoryImpl().searchNormalMessages(keyword, new MessageSearchApi.MessageCallback() {
            @Override
            public void onMessages(List<MessageVO> messages) {
                normalMsgList = MessageUtils.toMessageBodyBeans(messages);
                showChatMessages();
            }
        });
        // Page 1 with type "all" returns the first rows of every non-message category in one bean,
        // together with a total count for each category.
        new SearchRepositoryImpl().searchPage(1, keyword, "all", new MessageSearchApi.SearchCallback() {
            @Override
            public void onSuccess(SearchResultBean searchResult) {
                SearchMainFragment.this.searchResult = searchResult;
                showSearchResults();
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
            }

            @Override
            public void onFinish() {
                loadCount++;
                onSearchFinished();
            }
        });

    }

    private void showChatMessages() {
        // With no matches, the chat section keeps its layout-declared state and nothing else is
        // changed.
        if (normalMsgList == null || normalMsgList.isEmpty()) {
            return;
        }
        chatMsgLayout.setVisibility(View.VISIBLE);
        // The tip counts every fetched message while the list shows three. For example, 7 matches
        // show 3 rows and a more view reading 7; with 3 or fewer matches the more view is hidden.
        chatMsgMoreView.setTipText(String.format(context.getString(R.string.more_chat_msg_number), normalMsgList.size()));
        chatMsgMoreView.setVisibility(normalMsgList.size() > 3 ? View.VISIBLE : View.GONE);
        // The adapter receives the whole list first and is then narrowed by updateRecords to a
        // subList of the first three, which is a view sharing storage with normalMsgList.
        normalMsgAdapter = new ChatRecordAdapter(context, normalMsgList, keyword);
        normalMsgAdapter.setSearchType("normal_msg");
        if (normalMsgList.size() > 3) {
            normalMsgAdapter.updateRecords(normalMsgList.subList(0, 3), keyword);
        }
        chatMsgListView.setAdapter(normalMsgAdapter);
    }

    /**
     * Each category follows the same pattern: hide the section when it is empty, set the more tip
     * from the server's total, and show the more view and up to three rows only when there are
     * matches.
     */
    private void showSearchResults() {
        List<SearchResultBean.UsersBean> users = searchResult.getUsers();
        contactLayout.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
        // The tip uses the server total from getUserNumber, which can exceed the rows in this
        // page, while the more view's visibility depends on whether more than three rows were
        // returned.
        contactMoreView.setTipText(String.format(context.getString(R.string.more_contact_number), searchResult.getUserNumber()));
        if (!users.isEmpty()) {
            contactMoreView.setVisibility(users.size() > 3 ? View.VISIBLE : View.GONE);
            List<ContactsInfoVO> contacts = SearchResultConverter.toContacts(users);
            userAdapter.setData(contacts.size() > 3 ? contacts.subList(0, 3) : contacts, keyword);
        }

        List<SearchResultBean.GroupsBean> groups = searchResult.getGroups();
        groupLayout.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        groupMoreView.setTipText(String.format(context.getString(R.string.more_group_number), searchResult.getGroupNumber()));
        if (!groups.isEmpty()) {
            groupMoreView.setVisibility(groups.size() > 3 ? View.VISIBLE : View.GONE);
            List<TalkGroupVO> talkGroups = SearchResultConverter.toTalkGroups(groups);
            groupAdapter.setData(talkGroups.size() > 3 ? talkGroups.subList(0, 3) : talkGroups, keyword);
        }

        List<OfficialAccountsVO> publicAccounts = searchResult.getPublicAccounts();
        officialAccountLayout.setVisibility(publicAccounts.isEmpty() ? View.GONE : View.VISIBLE);
        // This second call overrides the one above, so the official-account section stays hidden
        // whether or not any accounts matched; its adapter is still filled below.
        officialAccountLayout.setVisibility(View.GONE);
        officialAccountMoreView.setTipText(String.format(context.getString(R.string.more_public_account_number), searchResult
                .getPublicAccountNumber()));
        if (!publicAccounts.isEmpty()) {
            officialAccountMoreView.setVisibility(publicAccounts.size() > 3 ? View.VISIBLE : View.GONE);
            publicAccountAdapter.update(publicAccounts.size() > 3 ? publicAccounts.subList(0, 3) : publicAccounts, false, keyword);
        }

        List<SearchResultBean.SnapFilesBean> snapFiles = searchResult.getSnapFiles();
        snapFileLayout.setVisibility(snapFiles.isEmpty() ? View.GONE : View.VISIBLE);
        snapFileMoreView.setTipText(String.format(context.getString(R.string.more_snap_file_number), searchResult.getSnapFileNumber()));
        if (!snapFiles.isEmpty()) {
            snapFileMoreView.setVisibility(snapFiles.size() > 3 ? View.VISIBLE : View.GONE);
            // subList returns a view into the bean's own list, not a copy.
            snapFileAdapter.setData(snapFiles.size() > 3 ? snapFiles.subList(0, 3) : snapFiles);
        }

        List<SearchResultBean.AppListBean> appList = searchResult.getAppList();
        microAppLayout.setVisibility(appList.isEmpty() ? View.GONE : View.VISIBLE);
        microAppMoreView.setTipText(String.format(context.getString(R.string.more_micro_app_number), searchResult.getAppNumber()));
        if (!appList.isEmpty()) {
            microAppMoreView.setVisibility(appList.size() > 3 ? View.VISIBLE : View.GONE);
            microAppAdapter.setData(appList.size() > 3 ? appList.subList(0, 3) : appList);
        }
    }

    private void onSearchFinished() {
    }
}
