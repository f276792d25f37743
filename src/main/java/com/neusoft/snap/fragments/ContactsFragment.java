/*
 * Contacts screen fragment that shows the user's friends as a letter-sectioned list. Above the
 * list sit header rows (departments, external organisation, group chats, official accounts, phone
 * contacts and friend requests), each shown or hidden according to the current user's profile.
 * Friends are first read from the local database on a worker thread and handed to mHandler, and
 * the server's friend list replaces them when that request succeeds; a server failure falls back
 * to a fresh database read. Every load fills the shared contacts list, rebuilds sectionLetters for
 * the side bar and redraws through showContactList, which builds a new adapter on the UI thread. A
 * non-empty keyword switches to paged server search, and methods marked with UIEventHandler
 * refresh unread badges or reload the list.
 */
package com.neusoft.snap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.department.ExternalDeptsActivity;
import com.neusoft.snap.activities.im.GroupListActivity;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountsListActivity;
import com.neusoft.snap.adapters.ContactListAdapter;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactDao;
import com.neusoft.snap.search.SearchMainActivity;
import com.neusoft.snap.utils.ContactsSortComparator;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表主界面
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Section labels in side-bar order, rebuilt by buildLetterIndex: the sorted letters, the
     * starred-friends label first when present, and "#" always last. The letter listener maps a
     * touched label to its index here, so this order has to match the adapter's section order.
     */
    private String[] sectionLetters = new String[0]; // 字母索引的排序

    /**
     * Full friend list from the database or the server. Each load replaces it completely, and it
     * is the source copied into displayedContacts whenever no keyword is active.
     */
    private List<ContactsInfoVO> contacts = new ArrayList<ContactsInfoVO>(); // 所有联系人

    /**
     * Rows the list currently reflects: a copy of contacts when browsing, or the accumulated
     * server search pages when searching. The letter listener rebuilds its index from this list
     * rather than from contacts.
     */
    private List<ContactsInfoVO> displayedContacts = new ArrayList<>(); // 当前显示联系人

    private ContactDao contactDao;

    private SharedPreferences prefs;

    private ContactsSortComparator contactComparator;

    /**
     * UI元素
     */
    public View mView;

    private PinnedHeaderListView contactListView; // 联系人列表

    private TextView noFriendsText; // 未搜到结果

    private SideBar sideBar; // 字母索引栏

    private LinearLayout contentLayout;

    private SearchEditText searchEdit;

    /**
     * Maps each sort letter to the last position that holds it; put overwrites earlier entries, so
     * letters A, A, B give A→1 and B→2.
     */
    private HashMap<String, Integer> letterIndexMap;

    private ContactListAdapter contactAdapter;

    private View listHeaderView;

    private View deptLayout; // 组织

    private View groupLayout; // 项目组

    private View officialAccountLayout; // 公众号

    private RelativeLayout talkGroupLayout; // 群聊

    /**
     * Badge on the group-chat row, set by eventOnGetUnReadGroupApplyRequest.
     */
    private TextView groupUnreadText; // 群申请未读数

    private View externalDeptLayout; // 外部组织

    private View mobileContactsLayout; // 手机通讯录

    private View contactLayout; // 外部联系人

    private RelativeLayout newFriendLayout;

    /**
     * Code and message of the last friend-list response; msg travels with REFRESH_ERROR when a
     * successful response has no friends array.
     */
    private String code = "";

    private String msg = "";

    private int unusedCounter = 0;


    /**
     * Number of departments in the last mydepts response; a count of exactly one opens that
     * department directly.
     */
    private int deptCount = 0;

    /**
     * User type read from the profile in initViews; 1 selects the external-contact header rows,
     * and the value is also passed to SearchResultFragment.
     */
    int type = 0;

    /**
     * Read from the profile in initViews; when false, the department, group, external
     * organisation, external contact and phone-contacts rows are all hidden.
     */
    boolean showOrgSections = true; // 是否显示组织

    private PtrClassicFrameLayout ptrLayout; // 下拉刷新实现

    /**
     * 当前显示结果是否为搜索结果
     */
    boolean isSearching = false;

    /**
     * 是否为下拉刷新动作
     */
    private boolean isRefreshing = false;

    /**
     * Badge on the new-friend row; eventOnGetUnReadFriendRequest sets it, and a confirmed read in
     * onClick sets it back to zero.
     */
    private TextView contactTabText;

    /**
     * Avatar strip for pending friend requests. setMembers shows it and hides newFriendLayout, and
     * a confirmed read reverses the swap.
     */
    private RelativeLayout friendRequestLayout;

    /**
     * Kept so that a new keyword can remove the previous result fragment before adding its own to
     * contentLayout.
     */
    private SearchResultFragment searchResultFragment;

    /**
     * Keyword re-sent with pageNo by onRefreshBegin when the next search page is pulled.
     */
    private String searchKeyword;

    /**
     * Cleared when a search page comes back short; while it is false, checkCanDoRefresh refuses to
     * fetch another page.
     */
    private boolean hasMoreResults = true; // 搜索结果是否已经全部显示

    /**
     * Next server search page. It is reset to 1 for a new keyword and incremented after each
     * accepted response, so the pull after page 1 asks for page 2.
     */
    private int pageNo = 1;

    /**
     * Refreshed on every scroll to the first visible position, which counts the header view;
     * showContactList uses it to return near that place after a refreshing search redraws the
     * list.
     */
    private int scrollPosition = -1; // 刷新后滑到之前的位置

    /**
     * Message codes for mHandler. Only REFRESH_LOCAL_CONTACTS has a handler body, and it is sent
     * when the background database read finishes.
     */
    private static final int REFRESH_LOCAL_CONTACTS = 1;

    private static final int REFRESH_SERVER_CONTACTS = 2;

    private static final int REFRESH_ERROR = 3;

    private static final int REQUEST_FAIL = 4;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; loadLocalContacts uses it to bring the database result off its
     * worker thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows the freshly read database list. displayedContacts is refilled from contacts so
            // that letter jumps work on what is drawn, and the empty keyword keeps the header rows
            // and the side bar visible.
            if (msg.what == REFRESH_LOCAL_CONTACTS) {
                displayedContacts.clear();
                displayedContacts.addAll(contacts);
                Collections.sort(contacts, contactComparator);
                showContactList("", contacts);
            } else if (msg.what == REFRESH_SERVER_CONTACTS) {
            } else if (msg.what == REFRESH_ERROR) {
            } else if (msg.what == REQUEST_FAIL) {
            }
        }

    };

    /**
     * 根据首字母索引定位
     */
    private SideBar.OnTouchingLetterChangedListener letterIndexListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {

            // The null check matters because no adapter exists until showContactList has run once.
            // The index is rebuilt from displayedContacts so that its sections match the list
            // currently drawn.
            if (contactAdapter != null) {
                buildLetterIndex(displayedContacts);
                //该字母首次出现的位置
                int position = 1;
                int i = 0;
                boolean findLetter = false;
                for (i = 0; i < sectionLetters.length; i++) {
                    if (s.equals(sectionLetters[i])) {
                        findLetter = true;
                        break;
                    }
                    else{
                        findLetter = false;
                    }


                }
                // 未找到该字母时不累加分组
                if (!findLetter) {
                    i = 0;
                }
                // Position starts at 1 to step over the list header view. For each earlier section
                // the loop adds that section's row count plus one pinned section header; with
                // sections A (3 rows) and B (2 rows), touching B gives 1 + 3 + 1 = 5.
                for (int j = 0; j < i; j++) {
                    position += contactAdapter.getSectionItemCount(j) + 1;
                }
                // A letter that is not in sectionLetters leaves the scroll position unchanged.
                if(findLetter){
                    contactListView.setSelection(position);
                }

            }
        }
    };

    /**
     * 文本变化监听器
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // 重置刷新条件
            pageNo = 1;
            isRefreshing = false;
            hasMoreResults = true;
            searchKeyword = s.toString();

            if (TextUtils.isEmpty(s)) {
                ptrLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                noFriendsText.setVisibility(View.GONE);
                searchContacts("", pageNo);
            }
            else {
                ptrLayout.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // 加入搜索结果Fragment
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                if (searchResultFragment != null) {
                    transaction.remove(searchResultFragment);
                }
                searchResultFragment = SearchResultFragment.newInstance(s.toString(), type);
                transaction.add(R.id.contentLayout, searchResultFragment);
                transaction.commit();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    SnapIconTextGridView friendRequestGrid;

    /**
     * 好友申请栏点击事件
     */
    SnapIconTextGridView.GridItem.ItemClickListener friendRequestClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
        @Override
        public void onItemClick(View view, SnapIconTextGridView.GridItem item) {
            // 打开新朋友列表
            ContactUtils.openFriendRequests(getActivity());
            // 标记好友申请已读
            ContactUtils.markFriendsRead(getActivity(), new ImResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    // 清除未读提示
                    ContactUtils.updateUnreadCount(1, 0, MainTabActivity.contactTabText);
                    ContactUtils.showUnreadBadge(0, contactTabText);
                    friendRequestLayout.setVisibility(View.GONE);
                    newFriendLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    };


    /**
     * Upper bound on the friend-request avatars that setMembers puts in the grid.
     */
    final int maxAvatarCount = 4;

    /**
     * The call order matters: initViews finds the views that bindListeners wires up, and initData
     * starts loads whose callbacks use ptrLayout and the list, so the other two calls must come
     * first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载好友列表
        mView = inflater.inflate(R.layout.fragment_contact, container, false);
        initViews();
        bindListeners();
        initData();
        return mView;
    }

    /**
     * Sets up the DAO, the comparator and the "config" preferences, then starts the database read
     * and the server request. Both of them replace contacts and redraw the list, so whichever
     * completes last decides what is shown.
     */
    private void initData() {
        contactDao = new ContactDao(SnapApplication.context);
        contactComparator = new ContactsSortComparator();
        prefs = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);

        // 从本地读取联系人列表
        loadLocalContacts();
        // 从服务器获取联系人列表
        loadContactsFromServer(true);
        // 获取未读好友申请数和群组申请数
        ContactUtils.fetchUnreadFriendRequests();
    }

    /**
     * Looks up the views. It hides the add-friend button and the new-friend row when friends are
     * disabled in the profile, and picks which header rows to show from the user type and the
     * organisation flags.
     */
    private void initViews() {

        SnapTitleBar titleBar = (SnapTitleBar) mView.findViewById(R.id.title_bar);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactUtils.openAddFriend(getActivity());
            }
        });

        if (!UserProfileManager.getInstance().isEnableFriend()) {
            titleBar.hideRightLayout();
        }
        // 联系人列表
        contactListView = (PinnedHeaderListView) mView.findViewById(R.id.contacts_list);

        listHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact_listview_head,
                contactListView, false);
        deptLayout = listHeaderView.findViewById(R.id.ll_dept);
        groupLayout = listHeaderView.findViewById(R.id.ll_group);
        officialAccountLayout = listHeaderView.findViewById(R.id.officialAccount);
        talkGroupLayout = (RelativeLayout) listHeaderView.findViewById(R.id.talk_group);
        groupUnreadText = (TextView) listHeaderView.findViewById(R.id.concact_list_group_unread);
        externalDeptLayout = listHeaderView.findViewById(R.id.ll_external);
        mobileContactsLayout = listHeaderView.findViewById(R.id.mobile_contacts);
        contactLayout = listHeaderView.findViewById(R.id.ll_contact);
        newFriendLayout = (RelativeLayout) listHeaderView.findViewById(R.id.ll_new_friend);
        // 根据是否开启好友开关显示
        if (UserProfileManager.getInstance().isEnableFriend()) {
            newFriendLayout.setVisibility(View.VISIBLE);
        } else {
            newFriendLayout.setVisibility(View.GONE);
        }
        contactTabText = (TextView) listHeaderView.findViewById(R.id.contactTabTxt);
        // 加入好友申请头像显示
        friendRequestLayout = (RelativeLayout) listHeaderView.findViewById(R.id.rl_friend);
        // 好友申请头像列表
        friendRequestGrid = (SnapIconTextGridView) listHeaderView.findViewById(R.id.gridview_friend_request_members);


        // 设置组件属性
        DisplayImageOptions pictureOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Bridges the grid to the shared Universal Image Loader instance; cancelling lets a reused
        // ImageView drop a pending load. The options cache in memory and on disk, fall back to the
        // default person icon for empty or failed URLs, and decode as RGB_565.
        SnapIconTextGridView.ImageLoader imageLoader = new SnapIconTextGridView.ImageLoader() {
            @Override
            public void onLoadImage(String url, ImageView imageView) {

                ImageLoader.getInstance().displayImage(url, imageView, pictureOptions);
            }

            @Override
            public void onCancelImage(ImageView imageView) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        };
        friendRequestGrid.setImageLoader(imageLoader);

        // Stays hidden until eventOnGetUnReadFriendRequest reports pending requests and setMembers
        // shows it.
        friendRequestLayout.setVisibility(View.GONE);

        type = UserProfileManager.getInstance().getCurrentUser().getType();
        // 是否有外部组织
        boolean hasOuters = UserProfileManager.getInstance().getCurrentUser().isHasOuters();
        showOrgSections = UserProfileManager.getInstance().isDisplayOrganization();

        // 外部用户(type为1)：显示“外部联系人”和公众号
        // 内部用户：显示“我的组织”，有外部组织时再显示“外部组织”
        if (showOrgSections) {
            // Type 1 gets only the external-contact and official-account rows. Any other type gets
            // the department and group rows, plus the external organisation row when the profile
            // has outer departments.
            if(type == 1)
            {
                deptLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
                externalDeptLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.VISIBLE);
                officialAccountLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                if (hasOuters) {

                    deptLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.VISIBLE);
                    externalDeptLayout.setVisibility(View.VISIBLE);
                    contactLayout.setVisibility(View.GONE);
                } else {
                    deptLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.VISIBLE);

                    externalDeptLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                }
            }
        } else {
            deptLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            externalDeptLayout.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            mobileContactsLayout.setVisibility(View.GONE);
        }
        // Applied after the branches above, so the group row ends up hidden whatever they chose.
        groupLayout.setVisibility(View.GONE);

        // Added once here; showContactList removes it for search results and adds it back for the
        // full list.
        contactListView.addHeaderView(listHeaderView);

        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.contact_ptr_layout);
        sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
        searchEdit = (SearchEditText) mView.findViewById(R.id.filter_edit);
        // Typing into this field is switched off; a tap opens SearchMainActivity with a fade
        // transition instead.
        searchEdit.setInputType(InputType.TYPE_NULL);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchMainActivity.class);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        noFriendsText = (TextView) mView.findViewById(R.id.title_layout_no_friends);
        contentLayout = (LinearLayout) mView.findViewById(R.id.contentLayout);
    }

    /**
     * Sends header row clicks to onClick, then sets up the search action, side-bar jumps and the
     * pull-to-refresh handler. It must run after initViews, because it uses the views found there.
     */
    private void bindListeners() {
        deptLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        officialAccountLayout.setOnClickListener(this);
        talkGroupLayout.setOnClickListener(this);
        externalDeptLayout.setOnClickListener(this);
        mobileContactsLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        newFriendLayout.setOnClickListener(this);
        friendRequestLayout.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action is consumed; returning false for any other action
                // leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏输入法
                    InputMethodManager manager = ((InputMethodManager) searchEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(
                            getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // An empty keyword restores the full list. Otherwise the list area is hidden,
                    // and any previous SearchResultFragment in contentLayout is replaced by one
                    // for the new keyword and user type.
                    searchKeyword = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        ptrLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        noFriendsText.setVisibility(View.GONE);
                        searchContacts("", pageNo);
                    } else {
                        ptrLayout.setVisibility(View.GONE);
                        sideBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // 加入搜索结果Fragment
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        if (searchResultFragment != null) {
                            transaction.remove(searchResultFragment);
                        }
                        searchResultFragment = SearchResultFragment.newInstance(searchKeyword, type);
                        transaction.add(R.id.contentLayout, searchResultFragment);
                        transaction.commit();
                    }
                    return true;
                }
                return false;
            }
        });
        sideBar.setOnTouchingLetterChangedListener(letterIndexListener);

        // 顶部下拉刷新
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // The same PtrDefaultView serves as the header and as a UI handler, so it receives the
        // pull progress callbacks.
        PtrDefaultView header = new PtrDefaultView(getActivity());
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);

        // 底部加载更多
        PtrDefaultView footer = new PtrDefaultView(getActivity());
        ptrLayout.setFooterView(footer);

        // onRefreshBegin fetches the next search page for searchKeyword, and checkCanDoRefresh
        // allows that only while searching with pages left. onRefreshSync reloads the friend list
        // from the server, and checkCanDoLoadMore allows that only outside search. Both checks
        // test contactListView rather than the content view passed in.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Setting isRefreshing makes searchContacts append to displayedContacts and end
                // the pull, instead of showing and hiding the loading dialog.
                isRefreshing = true;
                searchContacts(searchKeyword, pageNo);
            }

            @Override
            public void onRefreshSync(PtrFrameLayout frame) {
                loadContactsFromServer(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoRefresh(frame, contactListView, footer) && hasMoreResults && isSearching;
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoLoadMore(frame, contactListView, header) && !isSearching;
            }
        });

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 更新刷新后滚动起始位置
                scrollPosition = firstVisibleItem;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载列表项
     */
    private void loadLocalContacts() {

        // Reads the database on a worker thread, builds the section index there and leaves display
        // to mHandler. The thread returns early when the fragment is detached, because
        // getActivity() then gives null.
        if (contacts.size() > 0) {
            contacts.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // Replaces the contacts reference with the database result rather than filling the
                // existing list.
                contacts = SnapDBManager.getInstance(getActivity().getApplicationContext()).getAllContacts();
                buildLetterIndex(contacts);
                Message mes = new Message();
                mes.what = REFRESH_LOCAL_CONTACTS;
                mHandler.sendMessage(mes);
            }
        }).start();
    }

    /**
     * 重新获取联系人列表
     *
     * @param refreshList 为true时直接刷新列表显示
     */
    private void loadContactsFromServer(final boolean refreshList) {

        // 创建http请求
        final RequestParams params = new RequestParams();
        // The friend-list request is keyed by the profile's user id.
        params.put("userId", UserProfileManager.getInstance().getUserId2());

        HttpRequestUtils.sendGet(UrlBuilder.getFriendAllObtainUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // Ends the pull indicator before parsing, so a JSONException below cannot
                    // leave it running; it is ended again after parsing and in onFinish.
                    ptrLayout.refreshComplete();
                    code = response.getString("code");
                    msg = response.getString("msg");
                    // Only code "0" counts as success; any other code leaves the displayed list
                    // unchanged.
                    if ("0".equals(code)) {

                        List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();
                        JSONArray jsonArray = JsonUtils.getJSONArray(response,"friends");
                        if (jsonArray != null) {
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                PersonalInfoVO userInfo = JsonUtils.fromJson(jsonArray.getJSONObject(i).toString(), PersonalInfoVO.class);
                                final ContactsInfoVO contactsInfo = ContactUtils.convertToContactsInfo(userInfo);
                                if (contactsInfo == null) {

                                } else {
                                    // The section letter is the upper-cased first character of the
                                    // name's pinyin, and anything outside A–Z, an empty name
                                    // included, is filed under "#". A name whose pinyin starts
                                    // with "w" goes under W.
                                    String headerStr = "";
                                    String userName = contactsInfo.getUserName();
                                    if (StringUtils2.isNotEmpty(userName)) {
                                        headerStr = PinyinUtils.toPinyin(userName).substring(0, 1).toUpperCase();
                                    }
                                    if (headerStr.matches("[A-Z]")) {
                                        contactsInfo.setSortLetters(headerStr.toUpperCase());
                                    } else {
                                        contactsInfo.setSortLetters("#");
                                    }
                                    list.add(contactsInfo);
                                }
                            }

                            // 更新内存中的联系人列表
                            contacts.clear();
                            // The lists are replaced only after the whole array has parsed, so a
                            // JSONException partway through keeps the previous list.
                            contacts.addAll(list);
                            displayedContacts.clear();
                            displayedContacts.addAll(contacts);
                            buildLetterIndex(contacts);
                            Collections.sort(contacts, contactComparator);
                            // With refreshList set, the list is redrawn at once and the "first"
                            // flag in the "config" preferences is written as false.
                            if (refreshList) {
                                showContactList("", contacts);
                                prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("first", false);
                                editor.commit();
                            } else {
                                Message msg = new Message();
                                msg.what = REFRESH_SERVER_CONTACTS;
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            // A success code without a friends array posts REFRESH_ERROR carrying
                            // the server message.
                            Message msg = new Message();
                            msg.what = REFRESH_ERROR;
                            msg.obj = ContactsFragment.this.msg;
                            mHandler.sendMessage(msg);
                        }
                    }
                    ptrLayout.refreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                // On a network failure the list falls back to a fresh database read.
                Message msg = new Message();
                msg.what = REQUEST_FAIL;
                mHandler.sendMessage(msg);
                loadLocalContacts();
            }

            @Override
            public void onFinish() {
                ptrLayout.refreshComplete();
            }
        });
    }

    /**
     * 搜索联系人
     */
    private void searchContacts(String keyword, int pageNo) {

        List<ContactsInfoVO> resultList = new ArrayList<ContactsInfoVO>();
        // An empty keyword is answered locally: contacts is copied, sorted and shown with the
        // header rows. Any other keyword queries the server one page at a time, appending to the
        // results when isRefreshing is set and starting over when it is not.
        if (TextUtils.isEmpty(keyword)) {
            resultList.clear();
            resultList.addAll(contacts);
            Collections.sort(resultList, contactComparator);
            displayedContacts.clear();
            displayedContacts.addAll(resultList);
            showContactList(keyword, resultList);
        } else {
            // 创建http请求
            final RequestParams params = new RequestParams();
            // The term goes out as q, and the page number is built into the URL by UrlBuilder.
            params.put("q", keyword);

            ImHelper.getHttpClient().send(UrlBuilder.getUserSearchByIdUrl(pageNo), params, new JsonResponseHandler() {

                @Override
                public void onStart() {
                    // The loading dialog is only for a new search; a pull already has its own
                    // indicator.
                    if (!isRefreshing) {
                        showLoading();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);

                    // Drops a response whose keyword no longer matches the field, so a slow reply
                    // to an older query cannot overwrite newer results.
                    if (StringUtils2.equals(keyword, searchEdit.getText().toString())) {
                        // Advances the shared page counter, not the parameter: after page 1 for a
                        // keyword is accepted, the next pull asks for page 2.
                        ContactsFragment.this.pageNo++;
                        if (!isRefreshing) {
                            displayedContacts.clear();
                        }
                        try {
                            if ("0".equals(JsonUtils.getString(response,"code"))) {
                                JSONArray jArray = response.getJSONArray("users");
                                List<ContactsInfoVO> resultContacts = new ArrayList<ContactsInfoVO>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                    JSONObject jsonObject = (JSONObject) jArray.get(i);
                                    // 用户id
                                    contactsInfoVO.setUserId(jsonObject.getString("id"));
                                    // 用户名称
                                    String userName = jsonObject.getString("name");
                                    contactsInfoVO.setUserName(userName);
                                    // 职位（可以为空）
                                    contactsInfoVO.setPos(JsonUtils.getString(jsonObject,"position"));
                                    // 所在组织（可以为空）
                                    contactsInfoVO.setDeptInfos(JsonUtils.getString(jsonObject,"dept"));
                                    contactsInfoVO.setSortLetters(ContactUtils.getSortLetter(userName));
                                    resultContacts.add(contactsInfoVO);
                                }
                                // A page with fewer than Constant.sRetryCount rows is taken as the
                                // last one and blocks further page pulls.
                                if (resultContacts.size() < Constant.sRetryCount) {
                                    hasMoreResults = false;
                                }
                                // Each page is sorted on its own before it is appended, so the
                                // combined list is ordered within each page, not across pages.
                                Collections.sort(resultContacts, contactComparator);
                                displayedContacts.addAll(resultContacts);
                                showContactList(keyword, displayedContacts);
                            }
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }

                @Override
                public void onFailure(Throwable e, String content) {
                    // Shows the server's failure text, or a generic failure toast when that text
                    // is empty.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToastOnUiThread(SnapApplication.context, "获取失败");
                    } else {
                        ToastUtils.showToastOnUiThread(SnapApplication.context, content);
                    }

                }

                @Override
                public void onFinish() {
                    // Closes whichever indicator onStart chose: the loading dialog for a new
                    // search, or the pull header for a refresh.
                    if (!isRefreshing) {
                        hideLoading();
                    } else {
                        ptrLayout.refreshComplete();
                    }
                }

            });
        }
    }

    /**
     * Redraws the list on the UI thread, and does nothing when context is not an Activity. An
     * empty keyword means browse mode: the header rows and side bar are shown and isSearching is
     * cleared. A non-empty keyword hides them and puts the adapter into search mode without
     * sections, passing it the keyword.
     */
    public void showContactList(final String keyword, final List<ContactsInfoVO> resultContacts) {

        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(keyword)) {
                        isSearching = false;
                        // The header-count checks stop listHeaderView from being added twice or
                        // removed when it is not there.
                        if (contactListView.getHeaderViewsCount() == 0) {
                            contactListView.addHeaderView(listHeaderView);
                        }
                    } else {
                        isSearching = true;
                        if (contactListView.getHeaderViewsCount() > 0) {
                            contactListView.removeHeaderView(listHeaderView);
                        }
                    }
                    // A new adapter is built on every call, so getSectionItemCount in the letter
                    // listener always reads the latest list.
                    contactAdapter = new ContactListAdapter(mView.getContext(), resultContacts);
                    if (!TextUtils.isEmpty(keyword)) {
                        sideBar.setVisibility(View.GONE);
                        contactAdapter.setSearchMode(true);
                        contactAdapter.setShowSections(false);
                        contactAdapter.setKeyword(keyword);
                    } else {
                        sideBar.setVisibility(View.VISIBLE);
                    }
                    contactListView.setAdapter(contactAdapter);
                    // After a refreshing search redraw, selects the row one past the last recorded
                    // top position.
                    if (isRefreshing && scrollPosition >= 0) {
                        contactListView.setSelection(scrollPosition + 1);
                    }
                    // The empty-result notice appears only for a keyword search that found
                    // nothing; an empty friend list shows no notice.
                    if ((!TextUtils.isEmpty(keyword)) && (resultContacts.size() == 0)) {
                        noFriendsText.setVisibility(View.VISIBLE);
                    } else {
                        noFriendsText.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    /**
     * 根据联系人列表构造首字母索引
     */
    private void buildLetterIndex(List<ContactsInfoVO> sortedContacts) {

        // Records the last index of each sort letter, then builds sectionLetters from the keys:
        // letters other than "#" in sorted order, the starred-friends label first when any contact
        // is starred, and "#" always last even if no contact uses it. Letters B, A, #, A give A→3,
        // B→1, #→2 and sections [A, B, #].
        letterIndexMap = new HashMap<String, Integer>();
        int iContacts = sortedContacts.size();
        //是否有星标好友
        boolean hasStarFriend = false;
        for (int i = 0; i < iContacts; i++) {
            //遍历结果并保存首字母出现的位置
            ContactsInfoVO contactsInfo = sortedContacts.get(i);
            String letter = contactsInfo.getSortLetters();
            letterIndexMap.put(letter, i);
            if(contactsInfo.getStarFriend())
                hasStarFriend = true;
        }
        //为了控制字母索引栏的显示，将索引字母放入列表
        Iterator<String> iterator = letterIndexMap.keySet().iterator();
        List<String> list = new ArrayList<>();
        while (iterator.hasNext()) {
            String ch = iterator.next();
            if (!StringUtils2.equals(ch, "#")) {
                list.add(ch);
            }
        }
        //索引字母排序
        Collections.sort(list);
        if(hasStarFriend)
            list.add(0,"星标好友");
        // One slot larger than list: toArray fills the first list.size() entries, and the spare
        // last slot receives "#".
        sectionLetters = new String[list.size() + 1];
        list.toArray(sectionLetters);
        sectionLetters[sectionLetters.length - 1] = "#";
    }

    public void openMyDepts() {

        final RequestParams params = new RequestParams();
        HttpRequestUtils.postApi("dept/mydepts", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A missing result array does nothing. Exactly one department opens that
                    // department by its deptId, while zero or several open the department list.
                    JSONArray org = JsonUtils.getJSONArray(response,"result");
                    if (org == null)
                        return;
                    deptCount = org.length();
                    if (deptCount == 1) {
                        String deptId = JsonUtils.getString(org.getJSONObject(0),"deptId");
                        ContactUtils.openOrganization(getActivity(),deptId);
                    } else {
                        ContactUtils.openMyDeptList(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                e.printStackTrace();
                if (getActivity() != null) {
                    ToastUtils.showToastResId(getActivity(), R.string.request_error);
                }
            }

            @Override
            public void onFinish() {

            }

        });
    }

    public void openExternalDepts() {

        final RequestParams params = new RequestParams();
        HttpRequestUtils.postApi("dept/outer", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            // The response body is never inspected; any successful reply opens
            // ExternalDeptsActivity, and a failure shows the request-error toast while the
            // fragment is still attached.
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ExternalDeptsActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                e.printStackTrace();
                if (getActivity() != null) {
                    ToastUtils.showToastResId(getActivity(), R.string.request_error);
                }
            }

            @Override
            public void onFinish() {

            }

        });
    }

    @Override
    public void onClick(View v) {
        // The department and group rows go through the certification check first, and the external
        // organisation and external contact rows both lead to the same external department screen.
        switch (v.getId()) {
            case R.id.ll_dept:
                checkCertifyThenOpenDept(true);
                break;
            case R.id.ll_group:
                checkCertifyThenOpenDept(false);
                break;
            case R.id.talk_group:
                Intent intent = new Intent();
                intent.setClass(getActivity(), GroupListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_external: // 外部组织查询
                openExternalDepts();
                break;
            case R.id.ll_contact: // 外部联系人查询 - 外部组织查询
                openExternalDepts();
                break;
            // Both new-friend rows open the request list and mark the requests read. The tab badge
            // and header badge are zeroed, and the avatar strip is swapped back for the plain row,
            // only after the server confirms; an error leaves everything as it was.
            case R.id.ll_new_friend:
            case R.id.rl_friend:
                // 打开新朋友列表
                ContactUtils.openFriendRequests(getActivity());
                // 标记好友申请已读
                ContactUtils.markFriendsRead(getActivity(), new ImResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // 清除未读提示
                        ContactUtils.updateUnreadCount(1, 0, MainTabActivity.contactTabText);
                        ContactUtils.showUnreadBadge(0, contactTabText);
                        friendRequestLayout.setVisibility(View.GONE);
                        newFriendLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
                break;
            case R.id.mobile_contacts:
                // 打开手机通讯录
                ContactUtils.openMobileContacts(getActivity());
                break;
            case R.id.officialAccount:
                // 打开公众号列表
                OfficialAccountsListActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the department list when isMyDept is set, or the organisation page with an empty id
     * otherwise, but only for a certified user. The first request reads the authentication flag;
     * if it is not 1, a second request fetches the certification records, and any record with
     * status 1 also counts. Otherwise WenLianCertifyActivity is started, and a first response with
     * a code other than "0" shows its msg.
     */
    private void checkCertifyThenOpenDept(final boolean isMyDept) {

        final RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getUserId2());
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getAuthenticationObtainUrl(), params, new JsonResponseHandler() {
            @Override
            public void onFailure(Throwable e, String response) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    if (TextUtils.equals("0", response.getString("code"))) {
                        // 是否完成认证
                        if (TextUtils.equals(String.valueOf(response.getInt("authentication")), "1")) {
                            // 直接打开群组或部门页面
                            if (isMyDept) {
                                openMyDepts();
                            } else {
                                ContactUtils.openOrganization(getActivity(), "");
                            }
                        } else {
                            // 查询认证信息
                            RequestParams params = null;
                            // This inner request sends no parameters, because the local params
                            // shadows the outer one with null.
                            HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getUserAuthcInfoUrl(), params, new JsonResponseHandler() {
                                @Override
                                public void onFailure(Throwable e, String content) {
                                    hideLoading();
                                    ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
                                }

                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    hideLoading();
                                    MemCertifyResponse memCertifyResponse = JsonUtils.fromJson(response.toString(), MemCertifyResponse.class);
                                    // A reply that fails to parse, or has a code other than "0",
                                    // closes the loading indicator and does nothing else.
                                    if (memCertifyResponse != null) {
                                        if (TextUtils.equals(memCertifyResponse.getCode(), "0")) {
                                            boolean open = false;
                                            // 循环判断是否已认证
                                            List<MemCertifyStateResponse> list = memCertifyResponse.getWenlianAuthc();
                                            // A missing or empty record list leaves open false,
                                            // which leads to the certification screen.
                                            if (list != null && !list.isEmpty()) {
                                                for (MemCertifyStateResponse memCertifyStateResponse : list) {
                                                    if (memCertifyStateResponse.getStatus() == 1) {
                                                        open = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (open) {
                                                // 进入认证过的内部组织或群组
                                                if (isMyDept) {
                                                    openMyDepts();
                                                } else {
                                                    ContactUtils.openOrganization(getActivity(), "");
                                                }
                                            } else {
                                                // 进入内部组织认证界面
                                                Intent intent = new Intent(getActivity(), WenLianCertifyActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                    } else {
                        ToastUtils.showToastOnUiThread(getActivity(), response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取未读好友申请提示
     *
     * @param event
     */
    @UIEventHandler(UIEventType.GetUnReadFriendRequest)
    public void eventOnGetUnReadFriendRequest(UIEvent event) {
        // Badges and avatars change only for a non-empty list; three pending requests set both
        // badges to 3 and show three avatars, while an empty or missing list leaves the previous
        // state in place.
        List<ContactsInfoVO> list = (List<ContactsInfoVO>) event.getData("friendlist");
        if (list != null && list.size() > 0) {
            // 以通讯录tab显示新朋友未读数量
            int count = list.size();
            ContactUtils.updateUnreadCount(1, count, MainTabActivity.contactTabText);
            ContactUtils.showUnreadBadge(count, contactTabText);
            setMembers(list);
        }
    }

    /**
     * 获取未读群申请，更新通讯录提示
     *
     * @param event
     */
    @UIEventHandler(UIEventType.GetUnReadGroupApply)
    public void eventOnGetUnReadGroupApplyRequest(UIEvent event) {
        // The count shown inside this screen goes on the group-chat row's badge, not on the
        // friend-request one.
        int unReadCount = (int) event.getData("unReadCount");
        // 更新通讯录tab提示
        ContactUtils.updateUnreadCount(2, unReadCount, MainTabActivity.contactTabText);
        // 更新tab内提示
        ContactUtils.showUnreadBadge(unReadCount, groupUnreadText);
    }

    /**
     * 申请好友请求
     *
     * @param event
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent event) {
        // Any accepted or deleted friendship triggers a full reload from the server instead of
        // editing the list in place.
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) event.getData("data");
        // 重新从服务器获取好友列表
        loadContactsFromServer(true);
    }

    /**
     * 删除好友请求
     *
     * @param event
     */
    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent event) {
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) event.getData("data");
        // 重新从服务器获取好友列表
        loadContactsFromServer(true);
    }

    /**
     * 本地联系人信息有变，刷新列表
     *
     * @param event
     */
    @UIEventHandler(UIEventType.UpdateLocalContactInfo)
    public void eventOnUpdateLoaclContact(UIEvent event) {
        // Rereads the database; the redraw through showContactList with an empty keyword also
        // leaves search mode.
        loadLocalContacts();
    }

    /**
     * Swaps the plain new-friend row for the avatar strip; a confirmed read in onClick swaps them
     * back.
     */
    public void setMembers(List<ContactsInfoVO> members) {
        friendRequestLayout.setVisibility(View.VISIBLE);
        newFriendLayout.setVisibility(View.GONE);
        final int maxCount = maxAvatarCount;
        List<SnapIconTextGridView.GridItem> items = new ArrayList<>();
        // Stops at maxAvatarCount, so six pending requests still show four avatars.
        for (int i = 0; i < members.size() && i < maxCount; i++) {
            ContactsInfoVO member = members.get(i);
            SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
            items.add(gridItem);
            gridItem.setData(member);
            String url = UrlBuilder.getUserMobileSmallAvatarUrl(member.getUserId());
            gridItem.setExtra(url);
            gridItem.setTitle(member.getUserName());
            gridItem.setClickable(false);
        }
        // 控件也可以设为不可点击
        friendRequestGrid.setClickable(false);
        friendRequestGrid.setPressed(false);
        friendRequestGrid.setEnabled(false);

        // 添加data到item
        friendRequestGrid.clearData();
        // The old items are cleared first, so a repeated event replaces the avatars instead of
        // adding to them.
        friendRequestGrid.addData(items);
        friendRequestGrid.notifyDataSetChanged();
    }
}
