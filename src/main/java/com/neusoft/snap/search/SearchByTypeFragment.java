/*
 * Shows search results for one category, chosen by the "search_type" argument, with
 * pull-to-refresh and paged load-more. onCreateView reads the arguments and builds the views and
 * the adapter that match the type. It then either renders a result handed in through
 * newInstanceWithResult or fetches one through loadData. Chat and to-do messages come from the
 * message-search calls and are shown whole. The other categories come from searchPage one page at
 * a time, and showSearchResult appends each page to a per-type list kept across calls. pageIndex
 * is shared by the refresh and load-more listeners and is rolled back when a load-more fails.
 */
package com.neusoft.snap.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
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
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchByTypeFragment extends BaseFragment {
    private View contentView;
    private SearchResultBean searchResult;
    private Context mContext;
    SmartRefreshLayout refreshLayout;
    RecyclerView mRecyclerView;
    ListView mListView;
    /**
     * Converted results of the latest chat-message search; each search replaces this list rather
     * than appending to it.
     */
    List<ReceivedMessageBodyBean> normalMsgList;
    /**
     * To-do results; the latest-to-do summary entry is added to this same list before it is shown.
     */
    List<ReceivedMessageBodyBean> todoMsgList;
    private ChatRecordAdapter normalMsgAdapter;
    private ChatRecordAdapter todoMsgAdapter;
    private ContactSearchAdapter userAdapter;
    private SearchGroupAdapter groupAdapter;
    private OfficialAccountAdapter publicAccountAdapter;
    private FileAdapter snapFileAdapter;
    private MicroAppAdapter microAppAdapter;
    private TextView noDataText;
    /**
     * Page last requested from searchPage; starts at 1, is reset to 1 on refresh, is raised by
     * load-more and is lowered again if that request fails.
     */
    int pageIndex = 1;

    String searchType;
    String keyword;

    /**
     * Rows collected per category across pages; they are cleared only on refresh, so load-more
     * appends the next page to what is already shown.
     */
    private List<SearchResultBean.UsersBean> users = new ArrayList<>();
    private List<SearchResultBean.GroupsBean> groups = new ArrayList<>();
    private List<OfficialAccountsVO> publicAccounts = new ArrayList<>();
    private List<SearchResultBean.SnapFilesBean> snapFiles = new ArrayList<>();
    private List<SearchResultBean.AppListBean> appList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be read before initView, because initView and isListSearchType call
        // equals on searchType, so one of the two factory methods must have set it.
        contentView = inflater.inflate(R.layout.fragment_search_by_type, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("q");
            searchType = bundle.getString("search_type");
            searchResult = (SearchResultBean) bundle.getSerializable("search_result");
        }
        initView();
        initListener();

        // A result passed in is shown as page 1 without a network call; the next load-more then
        // asks for page 2 because pageIndex is still 1.
        if (searchResult != null) {
            showSearchResult(searchResult, false, false);
        } else {
            loadData(searchType, keyword, pageIndex, false, false);
        }

        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used by the adapters and the layout manager built in initView; onAttach runs before
        // onCreateView, so it is set by then.
        mContext = context;
    }

    public static SearchByTypeFragment newInstance(String keyword, String searchType) {
        SearchByTypeFragment fragment = new SearchByTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("q", keyword);
        bundle.putString("search_type", searchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used when the caller already holds the first page; the bean travels through the Bundle as a
     * Serializable.
     */
    public static SearchByTypeFragment newInstanceWithResult(String keyword, String searchType, SearchResultBean searchResultBean) {
        SearchByTypeFragment fragment = new SearchByTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("q", keyword);
        bundle.putString("search_type", searchType);
        bundle.putSerializable("search_result", searchResultBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Types listed here are shown in the ListView; snapfile and microapp are absent and use the
     * RecyclerView instead.
     */
    private boolean isListSearchType() {
        return searchType.equals("normal_msg") || searchType.equals("todo_msg") || searchType.equals("announcement_msg") || searchType.equals
                ("approval_msg") || searchType.equals
                ("user") || searchType.equals
                ("group") || searchType.equals
                ("publicaccount");
    }

    private void initView() {
        noDataText = (TextView) contentView.findViewById(R.id.no_data_text);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Load-more stays off until showSearchResult finds fewer rows than the server total; the
        // message types never turn it on.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setHeaderTriggerRate(1f);

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.search_by_type_recyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView = (ListView) contentView.findViewById(R.id.search_by_type_listview);

        // Only list types switch visibility here; other types keep whatever visibility the layout
        // declares.
        if (isListSearchType()) {
            mListView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

        if (searchType.equals("normal_msg") || searchType.equals("todo_msg")) {
            refreshLayout.setEnableLoadMore(false);
        }

        // No adapter is made here for message types; showMessages builds theirs once results
        // arrive.
        if (searchType.equals("user")) {
            userAdapter = new ContactSearchAdapter(mContext, false);
            mListView.setAdapter(userAdapter);
        } else if (searchType.equals("group")) {
            groupAdapter = new SearchGroupAdapter(mContext, false);
            mListView.setAdapter(groupAdapter);
        } else if (searchType.equals("publicaccount")) {
            publicAccountAdapter = new OfficialAccountAdapter(context, keyword);
            mListView.setAdapter(publicAccountAdapter);
        } else if (searchType.equals("snapfile")) {
            snapFileAdapter = new FileAdapter(mContext, keyword);
            mRecyclerView.setAdapter(snapFileAdapter);
        } else if (searchType.equals("microapp")) {
            microAppAdapter = new MicroAppAdapter(mContext, keyword);
            mRecyclerView.setAdapter(microAppAdapter);
        }
    }

    private void initListener() {
        //监听拉取事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, and because isRefresh is true,
                // showSearchResult clears the collected list before adding the fresh page.
                pageIndex = 1;
                loadData(searchType, keyword, pageIndex, true, false);
            }
        });
        //监听加载更多事件
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request; onError in loadData undoes it on failure, so the
                // same page is asked for again next time. For example, a failed page 3 leaves
                // pageIndex at 2.
                pageIndex++;
                loadData(searchType, keyword, pageIndex, false, true);
            }
        });

    }

    /**
     * The flags tell the callbacks which spinner to stop: isRefresh for pull-to-refresh, isNext
     * for load-more, and neither for the first load.
     */
    private void loadData(String searchType, String keyword, int pageIndex, final boolean isRefresh, final boolean isNext) {
        noDataText.setVisibility(View.GONE);
        // With no keyword nothing is requested, but a running refresh spinner still has to be
        // stopped or it keeps spinning.
        if (TextUtils.isEmpty(keyword)) {
            if (isRefresh) {
                refreshLayout.finishRefresh();
            }
            return;
        }

        if (this.searchType.equals("normal_msg")) {
            // Chat messages arrive as one full list; they replace normalMsgList and show the
            // empty-state text when nothing matches.
            new SearchRepositoryImpl().searchNormalMessages(keyword, new MessageSearchApi.MessageCallback() {
                @Override
                public void onMessages(List<MessageVO> messages) {
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    }
                    normalMsgList = MessageUtils.toMessageBodyBeans(messages);
                    showMessages(normalMsgList, true);
                }
            });
        } else if (this.searchType.equals("todo_msg")) {
            MessageSearchApi searchApi = new SearchRepositoryImpl();
            searchApi.searchTodoMessages(keyword, new MessageSearchApi.MessageCallback() {
                @Override
                public void onMessages(List<MessageVO> messages) {
                    todoMsgList = MessageUtils.toMessageBodyBeans(messages);
                    MessageSearchApi.MessageCallback callback = new MessageSearchApi.MessageCallback() {
                        @Override
                        public void onMessages(List<MessageVO> messages) {
                            if (isRefresh) {
                                refreshLayout.finishRefresh();
                            }
                            List<ReceivedMessageBodyBean> searchList = MessageUtils.toMessageBodyBeans(messages);
                            if (!searchList.isEmpty()) {
                                ReceivedMessageBodyBean todoInfo;
                                // The first match stands for the whole latest-to-do group and
                                // carries the match count. For example, 4 matches add one entry
                                // with msgCount 4. The list is then re-sorted by the natural order
                                // of ReceivedMessageBodyBean.
                                todoInfo = searchList.get(0);
                                todoInfo.setMsgCount(searchList.size());
                                todoMsgList.add(todoInfo);
                                Collections.sort(todoMsgList);
                            }
                            showMessages(todoMsgList, true);
                        }
                    };
                    searchApi.searchLatestTodo(keyword, callback);
                }
            });
            // Called right after the to-do search is issued, with a listener that has no methods.
            searchApi.prepareTodoSearch(keyword, new MessageSearchApi.StartListener() {
            });

        } else {
            // Every other type is paged. onSuccess stores and renders the page, onError reports
            // the message, and onFinish stops whichever spinner this request started.
            new SearchRepositoryImpl().searchPage(pageIndex, keyword, searchType, new MessageSearchApi.SearchCallback() {
                @Override
                public void onSuccess(SearchResultBean searchResult) {
                    SearchByTypeFragment.this.searchResult = searchResult;
                    showSearchResult(SearchByTypeFragment.this.searchResult, isRefresh, isNext);
                }

                @Override
                public void onError(String errorMsg) {
                    if (isNext) {
                        // Undoes the increment from onLoadMore so a failed page can be retried.
                        SearchByTypeFragment.this.pageIndex--;
                    }
                    ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
                }

                @Override
                public void onFinish() {
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else if (isNext) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        }
    }

    /**
     * isSetNoData is true for live message searches, so an empty result shows the empty-state
     * text; results passed in through showSearchResult use false and leave that text hidden.
     */
    private void showMessages(final List<ReceivedMessageBodyBean> messages, boolean isSetNoData) {
        if (isSetNoData && (messages == null || messages.isEmpty())) {
            noDataText.setVisibility(View.VISIBLE);
        }

        if (messages == null || messages.isEmpty()) {
            return;
        }
        // A new adapter is built on every call instead of updating the old one; searchType values
        // other than the two message types bind nothing.
        if (TextUtils.equals(searchType, "normal_msg")) {
            normalMsgAdapter = new ChatRecordAdapter(context, messages, keyword);
            normalMsgAdapter.setSearchType("normal_msg");
            mListView.setAdapter(normalMsgAdapter);
        } else if (TextUtils.equals(searchType, "todo_msg")) {
            todoMsgAdapter = new ChatRecordAdapter(context, messages, keyword);
            todoMsgAdapter.setSearchType("todo_msg");
            mListView.setAdapter(todoMsgAdapter);
        }
    }

    /**
     * count is how many rows are now held for the type across all pages so far, and pageCount is
     * the total the server reports for it; together they decide the load-more state below.
     */
    private void showSearchResult(SearchResultBean searchResult, boolean isRefresh, boolean isNext) {
        int count = 0;
        int pageCount = 0;

        // Message types skip paging: the message list inside the bean is shown once, and the
        // load-more settings are left as they were.
        if (searchType.equals("normal_msg") || searchType.equals("todo_msg") || searchType.equals("announcement_msg") || searchType.equals
                ("approval_msg")) {
            showMessages(searchResult.getMsgList(), false);
            return;
        } else if (searchType.equals("user")) {
            if (isRefresh) {
                // Cleared only on refresh; the first load and load-more both append.
                users.clear();
            }
            users.addAll(searchResult.getUsers());
            count = users.size();
            pageCount = searchResult.getUserNumber();
            List<ContactsInfoVO> contacts = SearchResultConverter.toContacts(users);
            userAdapter.setData(contacts, keyword);
        } else if (searchType.equals("group")) {

            if (isRefresh) {
                groups.clear();
            }
            groups.addAll(searchResult.getGroups());
            count = groups.size();
            pageCount = searchResult.getGroupNumber();
            List<TalkGroupVO> talkGroups = SearchResultConverter.toTalkGroups(groups);
            groupAdapter.setData(talkGroups, keyword);
        } else if (searchType.equals("publicaccount")) {
            if (isRefresh) {
                publicAccounts.clear();
            }
            publicAccounts.addAll(searchResult.getPublicAccounts());
            count = publicAccounts.size();
            pageCount = searchResult.getPublicAccountNumber();
            publicAccountAdapter.update(publicAccounts, false, keyword);
        } else if (searchType.equals("snapfile")) {
            if (isRefresh) {
                snapFiles.clear();
            }
            snapFiles.addAll(searchResult.getSnapFiles());
            count = snapFiles.size();
            pageCount = searchResult.getSnapFileNumber();
            snapFileAdapter.setData(snapFiles);
        } else if (searchType.equals("microapp")) {
            if (isRefresh) {
                appList.clear();
            }
            appList.addAll(searchResult.getAppList());
            count = appList.size();
            pageCount = searchResult.getAppNumber();
            microAppAdapter.setData(appList);
        }

        if (count == 0) {
            noDataText.setVisibility(View.VISIBLE);
        }
        // Example: the server reports 25 users and pages of 10 have arrived. With count 10, which
        // is under 25, load-more is enabled. After the third page count reaches 25, which equals
        // pageCount, so load-more is disabled and the footer marks that no data remains.
        if (count < pageCount) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }

        if (count == pageCount) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // When count and pageCount differ, the no-more-data flag is cleared so paging can
            // continue after a later refresh.
            refreshLayout.setNoMoreData(false);
        }
    }

}
