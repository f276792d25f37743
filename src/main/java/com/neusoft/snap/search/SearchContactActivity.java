/*
 * Searches users by keyword on the server and shows the paged results, optionally letting the user
 * pick contacts to hand back to the caller. onCreate reads the intent (starting keyword, preloaded
 * results, select flags), builds the views, wires the listeners and then loads the preloaded data.
 * Typing or the search key starts over at page 1. Pulling up at the list end requests pageIndex
 * and appends the reply. The fields pageIndex, searchKeyword, isRefreshing and contacts are shared
 * between these triggers and the response handler in search. In select mode, selectedUsers feeds
 * the adapter, the bottom bar and the result set on exit.
 */
package com.neusoft.snap.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.adapters.ContactSearchAdapter;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索联系人界面
 */
public class SearchContactActivity extends NmafFragmentActivity {
    private List<ContactsInfoVO> contacts = new ArrayList<>();
    private ListView mListView;
    private ContactSearchAdapter listAdapter;
    /**
     * Starts at 2 so that the first load-more after the preloaded intent results asks for page 2;
     * every fresh search resets it to 1 and each kept reply advances it.
     */
    private int pageIndex = 2;
    private String searchKeyword;

    private SearchEditText searchEditText;
    /**
     * initData's setText fires the text watcher once; this flag swallows that call so the
     * preloaded list is not replaced, then it stays false for all later edits.
     */
    private boolean skipNextTextChange = true; // 界面初始化跳过查询
    /**
     * True while a load-more request runs: the reply is appended instead of replacing the list,
     * and the pull footer is closed instead of hiding the loading dialog.
     */
    private boolean isRefreshing = false;
    private boolean hasMore = true;
    private SnapTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    /* 是否选人模式 */
    private boolean selectMode = false;
    /** 是否单选 */
    private boolean singleMode = true;

    SelectMembersBottomView selectMembersBottomView;
    /**
     * Replaced in initSelectedUsers by the list the caller passed in, if any; this is the list
     * returned under "mySelectUserVOs" on exit.
     */
    private ArrayList<SelectBaseVO> selectedUsers = new ArrayList<SelectBaseVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        // Extras are read before initView because the adapter is built with selectMode there.
        searchKeyword = getIntent().getStringExtra("searchStr");
        selectMode = SelectHelper.hasSelectMode(getIntent());
        singleMode = getIntent().getBooleanExtra("singleMode", true);
        initView();
        // Listeners go on before initData so the text watcher already exists when initData sets
        // the text, which is why skipNextTextChange is needed.
        initListener();
        initData();
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.search_ptr_layout);
        mListView = (ListView) findViewById(R.id.search_contact_listview);
        searchEditText = (SearchEditText)findViewById(R.id.search_contact_search_edit);

        setupPtr();
        listAdapter = new ContactSearchAdapter(getActivity(), selectMode);
        mListView.setAdapter(listAdapter);

    }

    /**
     * 下拉/上拉加载
     */
    private void setupPtr() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        final PtrDefaultView header = new PtrDefaultView(getActivity());
        ptrLayout.setHeaderView(header);
        // Only the header receives pull UI callbacks; the footer is just set as a view.
        ptrLayout.addPtrUIHandler(header);

        PtrDefaultView footerView = new PtrDefaultView(getActivity());
        ptrLayout.setFooterView(footerView);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key hides the keyboard, resets paging and searches the trimmed text;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) searchEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    pageIndex = 1;
                    isRefreshing = false;
                    hasMore = true;
                    searchKeyword = searchEditText.getText().toString().trim();
                    search(searchKeyword, pageIndex);
                    return true;
                }
                return false;
            }
        });
        listAdapter.setContactSelectListener(new ContactSearchAdapter.ContactSelectListener() {
            @Override
            public void onContactSelect(ContactsInfoVO item, boolean status, boolean isSelectable, boolean isSingle) {
                if(item == null) return;
                if(!isSelectable) return;
                // Single mode hands the pick to SelectHelper and leaves selectedUsers unchanged;
                // multi mode adds or removes by the checked status. The bottom bar is refreshed in
                // both cases.
                if(isSingle){
                    SelectHelper.selectSingle(item);
                } else {
                    if(status){
                        selectedUsers.add(item);
                    } else {
                        selectedUsers.remove(item);
                    }
                }
                selectMembersBottomView.setMembers(selectedUsers);
            }
        });
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Setting isRefreshing before the request makes the reply append to contacts and
                // use the current pageIndex.
                isRefreshing = true;
                    search(searchKeyword, pageIndex);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Checks the list view itself rather than the passed content view, so load-more
                // only starts when the list can't scroll further.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
               // Pull-down refresh is disabled; only pull-up loading is used.
               return false;
            }
        });

        // This listener replaces the one set at the start of initListener, so the title bar back
        // button behaves like the back key and returns the selection.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
    }

    @Override
    public void onBackPressed(){
        finishWithSelection();
    }

    private void finishWithSelection(){
        // In select mode the result is always RESULT_OK with selectedUsers, even when nothing was
        // changed.
        if(selectMode){
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("mySelectUserVOs",selectedUsers);
            setResult(Activity.RESULT_OK,intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if(selectMode){
            // Pairs with SelectHelper.addActivity in initData.
            SelectHelper.removeActivity(this);
        }
        super.onDestroy();
    }

    public void initData() {
        searchEditText.setText(searchKeyword);
        try {
            // The preloaded results arrive as a serializable list; if the extra is missing the
            // list starts empty, and any exception leaves the earlier empty list in place.
            contacts = (List<ContactsInfoVO>) getIntent().getSerializableExtra(
                    "msg_list");
            if (contacts != null) {
                listAdapter.setSingleMode(singleMode);
                listAdapter.setData(
                        contacts, searchKeyword);
                // A first batch shorter than Constant.sRetryCount means the server has no further
                // pages.
                if (contacts.size() < Constant.sRetryCount) {
                    hasMore = false;
                }
            } else {
                contacts = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(selectMode){
            SelectHelper.addActivity(this);
            selectMembersBottomView = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            initSelectedUsers();
            selectMembersBottomView.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<SelectBaseVO> myselectedUsers = selectedUsers;
                    SelectHelper.confirmSelection(getActivity(), myselectedUsers, selectMembersBottomView);
                }
            });
            selectMembersBottomView.setOnItemClickListener(new StretchedListView.OnItemClickListener()  {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id)  {
                    // The adapter is told first while position still indexes the same entry; the
                    // entry is then removed and the bar redrawn.
                    listAdapter.deselect(selectedUsers.get(position));
                    selectedUsers.remove(selectedUsers.get(position));
                    selectMembersBottomView.setMembers(selectedUsers);
                }
            });
        }
    }

    private  void initSelectedUsers(){
        // Takes over the selection made before this screen opened, so already picked users show as
        // checked.
        selectedUsers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if(selectedUsers == null){
            selectedUsers = new ArrayList<SelectBaseVO>();
        }
        listAdapter.setSingleMode(singleMode);
        listAdapter.setSelectedUsers(selectedUsers);
        selectMembersBottomView.setMembers(selectedUsers);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // After the first call, every keystroke resets paging and searches the untrimmed text;
            // replies for older keystrokes are dropped in onSuccess.
            if (skipNextTextChange) {
                skipNextTextChange = false; // 首次跳过查询
                return;
            }
            pageIndex = 1;
            isRefreshing = false;
            hasMore = true;
            searchKeyword = s.toString();
            search(s.toString(), pageIndex);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 查询功能请求网络
     * @param key 搜索内容
     * @param page 页数
     */
    public void search(final String key, int page) {
        // An empty keyword clears the list locally and sends no request.
        if (TextUtils.isEmpty(key)) {
            if (listAdapter != null) {
                contacts.clear();
                listAdapter.setData(contacts, key);
            }
        } else {
            // Without a network the user gets a toast and nothing else changes.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(this, getString(R.string.network_error));
                return;
            }
            RequestParams params = new RequestParams();
            params.put("q", key);
            // The page number goes into the URL and the keyword is sent as parameter "q".
            ImHelper.getInstance().request(UrlBuilder.getSearchUserUrl(page), params, new JsonResponseHandler(){
                @Override
                public void onStart() {
                    // The full-screen loading dialog is shown only for a fresh search; load-more
                    // relies on the pull footer.
                    if (!isRefreshing) {
                        showLoading();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject) {
                    super.onSuccess(statusCode, jsonObject);
                    // Replies for a keyword that is no longer the current search are dropped. For example, typing "ab"
                    // sends "a" then "ab"; if the "a" reply arrives last, it is ignored.
                    if (!StringUtils2.equals(key, searchKeyword)) {
                        return;
                    }

                    // Advanced on every reply that is kept, before the checks below, so the next
                    // pull asks for the following page.
                    pageIndex++;

                    // A fresh search replaces the list, so old rows are cleared before the new
                    // page is parsed.
                    if (!isRefreshing) {
                        contacts.clear();
                    }

                    try {
                        // Only a reply whose "code" is "0" is parsed.
                        if (TextUtils.equals("0",
                                JsonUtils.getString(jsonObject, "code"))) {
                            JSONArray data = JsonUtils.getJSONArray(jsonObject, "users");
                            List<ContactsInfoVO> branchContacts = new ArrayList<ContactsInfoVO>();
                            // A reply without a "users" array leaves the list as it is after
                            // clearing and pageIndex already advanced.
                            if (data == null) return;
                            for (int i = 0; i < data.length(); i++) {
                                ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                JSONObject jb = (JSONObject) data.get(i);
                                String id = JsonUtils.getString(jb, "id");
                                String name = JsonUtils.getString(jb, "name");
                                contactsInfoVO.setUserId(id);
                                contactsInfoVO.setUserName(name);
                                contactsInfoVO.setPos(JsonUtils.getString(jb, "position"));
                                contactsInfoVO.setDeptInfos(JsonUtils.getString(jb, "dept"));
                                // The sort letter is derived from the name for the adapter's
                                // grouping.
                                contactsInfoVO.setSortLetters(ContactUtils
                                                .getSortLetter(name)
                                );
                                branchContacts.add(contactsInfoVO);
                            }

                            // A short page, fewer than Constant.sRetryCount entries, marks the end
                            // of the results.
                            if (branchContacts.size() < Constant.sRetryCount) {
                                hasMore = false;
                            }

                            contacts.addAll(branchContacts);
                            if (contacts == null || getActivity() == null) {
                                return;
                            }
                            if (listAdapter != null) {
                                listAdapter.setData(contacts,
                                        key);
                                if (isRefreshing) {
                                    // After appending, the list is moved one row past the first
                                    // visible item.
                                    mListView.setSelection(mListView
                                            .getFirstVisiblePosition() + 1);
                                }
                            } else {
                                // Fallback when no adapter exists: a new one is built with the
                                // current mode and attached.
                                listAdapter = new ContactSearchAdapter(getActivity(), selectMode);
                                listAdapter.setData(
                                        contacts, key);
                                mListView.setAdapter(listAdapter);
                            }
                            if(selectMode){
                                // The selection is reapplied after new data so checked users stay
                                // checked.
                                listAdapter.setSelectedUsers(selectedUsers);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    Toast.makeText(getActivity(),
                            getString(R.string.search_contact_failed), Toast.LENGTH_SHORT)
                            .show();
                }


                @Override
                public void onFinish() {
                    // Matches onStart: a fresh search hides its loading dialog, a load-more closes
                    // the pull footer.
                    if (!isRefreshing) {
                        hideLoading();
                    } else {
                        ptrLayout.refreshComplete();
                    }

                }
            });
        }
    }

}
