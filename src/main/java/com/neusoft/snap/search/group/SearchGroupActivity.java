/*
 * Shows the groups that match a search keyword and lets the user refine the search, pull for more
 * results, or pick groups when the screen is opened in select mode. The list and keyword arrive in
 * the launch intent; they fill SearchGroupAdapter and seed GroupSearchPresenter. Later keyword
 * edits, the IME search action and pulls go to the presenter, which answers through the
 * SearchGroupView callbacks below. In select mode, selectedUsers is shared by the adapter's
 * selection callback, the bottom bar and the result intent sent back when the screen closes.
 * onCreate must read the mode flags before initView, because the adapter is built with them.
 */
package com.neusoft.snap.search.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：搜索群消息的结果界面
 *
 */
public class SearchGroupActivity extends SnapBaseMvpActivity implements SearchGroupContract.SearchGroupView {

    private SnapTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    private ListView mListView;
    private SearchEditText searchEdit;

    private SearchGroupAdapter adapter;
    /**
     * True when SelectHelper finds select mode in the launch intent; decides whether rows show
     * selection UI and whether a result is returned.
     */
    private boolean multiSelect = false;
    /**
     * Defaults to true when the intent has no "singleMode" extra; in single mode a tap hands one
     * group to SelectHelper instead of toggling a checkbox.
     */
    private boolean singleMode = true;
    /**
     * Replaced by the intent's list in initSelectedUsers; the same instance is given to the bottom
     * bar, so adding or removing here followed by setSelectedUsers keeps them in step.
     */
    private ArrayList<SelectBaseVO> selectedUsers = new ArrayList<SelectBaseVO>();
    private List<TalkGroupVO> talkGroups; // 群消息列表
    private TextView noResultView; // 无搜索结果文本
    // 选择人员的底部View
    SelectMembersBottomView bottomView;

    private String searchKeyword;

    /**
     * Puts the keyword and group list in the intent; a null context does nothing. The cast needs a
     * Serializable list such as ArrayList, or it throws ClassCastException.
     */
    public static void startSearch(Context context, String searchStr, List<TalkGroupVO> msg_list) {
        if (context != null) {
            Intent intent = new Intent(context, SearchGroupActivity.class);
            intent.putExtra("searchStr", searchStr);
            intent.putExtra("msg_list", (Serializable) msg_list);
            context.startActivity(intent);
        }
    }

    /**
     * 创建View层对应的presenter
     */
    @Override
    public BasePresenter createPresenter() {
        // Calls elsewhere cast the presenter to GroupSearchPresenter, so this must keep returning
        // that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_group_act);
        searchKeyword = getIntent().getStringExtra("searchStr");

        // Read before initView so the adapter is built with the right mode.
        multiSelect = SelectHelper.hasSelectMode(getIntent());
        singleMode = getIntent().getBooleanExtra("singleMode", true);

        // Views first, then listeners that use them, then data; initData finds bottomView, which
        // the selection callback only uses in select mode.
        initView();
        initListener();
        initData(savedInstanceState);
    }

    public GroupSearchPresenter newPresenter() {
        GroupSearchPresenter presenter = new GroupSearchPresenter();
        return presenter;
    }

    public void initData(Bundle savedInstanceState) {
        // The text watcher is already attached, so setting the text here also sends the keyword to
        // the presenter before its init call below.
        searchEdit.setText(searchKeyword);
        // 群消息列表
        talkGroups = (List<TalkGroupVO>) getIntent().getSerializableExtra("msg_list");
        // With no list in the intent, nothing is shown and the presenter's init is not called.
        if (talkGroups != null) {
            adapter.setSingleMode(singleMode);
            adapter.setData(talkGroups, searchKeyword);
            ((GroupSearchPresenter)presenter).init(searchKeyword, talkGroups);
        }

        if (multiSelect) {
            // Paired with removeActivity in onDestroy.
            SelectHelper.addActivity(this);

            bottomView = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            initSelectedUsers();
            bottomView.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<SelectBaseVO> selectedUsers = SearchGroupActivity.this.selectedUsers;
                    // Hands the current selection to SelectHelper together with the bottom bar.
                    SelectHelper.confirmSelection(SearchGroupActivity.this.getActivity(), selectedUsers, bottomView);
                }
            });
            bottomView.setOnItemClickListener(new StretchedListView.OnItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // The position indexes selectedUsers, the list the bottom bar displays; the
                    // adapter is unchecked first, while the entry can still be read at that
                    // position.
                    adapter.deselectUser(selectedUsers.get(position));
                    selectedUsers.remove(selectedUsers.get(position));
                    bottomView.setSelectedUsers(selectedUsers);
                }
            });
        }
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.search_group_ptr);
        mListView = (ListView) findViewById(R.id.search_group_listview);
        searchEdit = (SearchEditText) findViewById(R.id.search_group_search_edit);
        initPtrLayout();

        adapter = new SearchGroupAdapter(getActivity(), multiSelect);
        adapter.setSingleMode(singleMode);
        mListView.setAdapter(adapter);
        noResultView = (TextView) findViewById(R.id.search_no_result);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning false for any other action
                // leaves it to default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }

                // Hides the keyboard from the currently focused view before searching.
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                String keyword = searchEdit.getText().toString().trim();
                ((GroupSearchPresenter)presenter).onKeywordChanged(keyword);
                return true;
            }
        });

        adapter.setOnItemSelectListener(new SearchGroupAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(TalkGroupVO group, boolean selected, boolean multiSelect, boolean singleMode) {
                // A null group is ignored. In select mode the bottom bar is refreshed after each
                // change.
                if(group == null){
                    return;
                }
                if (multiSelect) {
                    if (singleMode) {
                        // Single mode passes the group straight to SelectHelper and leaves
                        // selectedUsers untouched.
                        SelectHelper.selectSingle(group);
                    } else {
                        if (selected) {
                            selectedUsers.add(group);
                        } else {
                            selectedUsers.remove(group);
                        }
                    }

                    bottomView.setSelectedUsers(selectedUsers);
                }
            }
        });

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ((GroupSearchPresenter)presenter).loadNextPage();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Footer load-more is turned off; paging happens only through the header pull.
                return false;
            }

            // 以列表作为内容判断能否下拉刷新
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Runs the inherited check against the list view instead of the frame's content
                // view.
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }
        });
    }
    /**
     * Restores an earlier selection passed in under "mySelectUserVOs", the same key closeSearch
     * returns, so reopening the screen keeps the picks. With no extra, it starts from an empty
     * list.
     */
    private void initSelectedUsers() {
        selectedUsers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");

        if (selectedUsers == null) {
            selectedUsers = new ArrayList<SelectBaseVO>();
        }
        adapter.setSingleMode(singleMode);
        adapter.setSelectedUsers(selectedUsers);
        bottomView.setSelectedUsers(selectedUsers);
    }

    /**
     * Created when the activity object is created, before onCreate, so it is non-null when
     * initListener attaches it. Each text change sends the trimmed text to the presenter.
     */
    private TextWatcher searchWatcher = new TextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            ((GroupSearchPresenter)presenter).onKeywordChanged(s.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        @Override
        public void afterTextChanged(Editable s){}
    };

    /**
     * 点击返回键时，会回到上一页面
     */
    @Override
    public void onBackPressed() {
        // Goes through closeSearch so back also returns the selection in select mode.
        closeSearch();
    }

    @Override
    protected void onDestroy() {
        if(multiSelect){
            SelectHelper.removeActivity(this);
        }
        super.onDestroy();
    }

    private void closeSearch() {
        if(multiSelect){
            Intent intent = new Intent();
            // Returns the edited selection under the same key that initSelectedUsers reads.
            intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Only the header is registered as a UI handler, so only it reacts to pull states; the footer
     * is set but load-more is disabled.
     */
    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        PtrDefaultView headerView = new PtrDefaultView(getActivity());
        ptrLayout.setHeaderView(headerView);
        ptrLayout.addPtrUIHandler(headerView);
        PtrDefaultView footerView = new PtrDefaultView(getActivity());
        ptrLayout.setFooterView(footerView);
    }

    @Override
    public void showSearchResult(List<TalkGroupVO> result, String keyword) {
        noResultView.setVisibility(View.GONE);
        // For a null result, the method returns before the pull is ended.
        if (result == null) {
            return;
        }
        ptrLayout.refreshComplete();
        // setData marks every group unselected, so in select mode the current selection is applied
        // again right after.
        adapter.setData(result, keyword);
        if(multiSelect){
            adapter.setSelectedUsers(selectedUsers);
        }
    }

    @Override
    public void showSearching() {
        // Empties the list while a search runs so old rows are not shown.
        adapter.clearData();
        noResultView.setVisibility(View.GONE);
    }

    @Override
    public void showSearchError(String errorInfo) {
        endPullOrClear();
        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.search_failed));
    }

    /**
     * A failed pull for the next page keeps the results shown and ends the pull; any other failed
     * search clears the list.
     */
    private void endPullOrClear() {
        if (ptrLayout.isRefreshing()) {
            ptrLayout.refreshComplete();
        } else {
            adapter.clearData();
        }
    }

    @Override
    public void showNoResult() {
        // The list is emptied and the no-result text is shown; showSearchResult and showSearching
        // hide that text again.
        adapter.clearData();
        noResultView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworkError() {
        endPullOrClear();
        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
    }

    /**
     * 显示加载进度
     *
     * @param showSwipeRefreshView 是否显示下拉刷新界面
     */
    @Override
    public void onLoadingState(boolean showSwipeRefreshView) {
        // Pull-driven loads already show the pull header, so the full loading indicator is used
        // only for other loads.
        if (!showSwipeRefreshView) {
            showLoading();
        }
    }

    /**
     * 隐藏加载进度
     *
     * @param showSwipeRefreshView 是否显示下拉刷新界面
     */
    @Override
    public void onLoadingFinished(boolean showSwipeRefreshView) {
        if (!showSwipeRefreshView) {
            hideLoading();
        }
    }
}
