/*
 * Shows search results for a single search type by hosting one SearchByTypeFragment in the result
 * container. onCreate reads the query, the type and an optional result that was already fetched,
 * then builds the views and listeners; if a result was passed in, it is shown at once. Each text
 * change or keyboard search replaces the fragment with a new one built from the current query and
 * type, with the passed-in result cleared to null. Clearing the text hides the container instead.
 */
package com.neusoft.snap.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 按type进行搜索的结果界面
 */
public class SearchByTypeActivity extends NmafFragmentActivity {
    /**
     * The container that holds the result fragment; it is hidden while the search text is empty.
     */
    private FrameLayout resultLayout;

    private SnapTitleBar titleBar;
    private SearchEditText searchEditText;
    private SearchByTypeFragment resultFragment;

    private String query;
    private String searchType;
    /**
     * Null unless the caller passed a result in, and set back to null by every new search.
     */
    private SearchResultBean searchResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_type);
        // Must run before initView, which reads query and searchType.
        initData();
        initView();
        // The listeners are attached after initView has set the text, so the initial query does
        // not fire onTextChanged. Without a passed-in result, nothing is shown until the user
        // edits the text or presses search.
        initListener();
        //带有搜索结果跳入时，直接显示搜索结果
        if(searchResult != null){
            hideKeyboard();
            showResult();
        }
    }

    private void initView(){
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        searchEditText = (SearchEditText) findViewById(R.id.search_editText);
        searchEditText.setText(query);
        resultLayout = (FrameLayout) findViewById(R.id.search_main_result_layout);

        updateTitle();
    }

    /**
     * 设置标题
     */
    private void updateTitle() {
        // A type with no match here leaves the title set by the layout.
        if(TextUtils.equals("normal_msg",searchType)){
            titleBar.setTitle(getString(R.string.search_chat_msg));
        }else if(TextUtils.equals("todo_msg",searchType)){
            titleBar.setTitle(getString(R.string.search_todo_msg));
        }else if(TextUtils.equals("notice_msg",searchType)){
            titleBar.setTitle(getString(R.string.search_notice_msg));
        }else if(TextUtils.equals("user",searchType)){
            titleBar.setTitle(getString(R.string.search_contact));
        }else if(TextUtils.equals("group",searchType)){
            titleBar.setTitle(getString(R.string.search_group));
        }else if(TextUtils.equals("publicaccount",searchType)){
            titleBar.setTitle(getString(R.string.search_public_account));
        }else if(TextUtils.equals("snapfile",searchType)){
            titleBar.setTitle(getString(R.string.search_snap_file));
        }else if(TextUtils.equals("microapp",searchType)){
            titleBar.setTitle(getString(R.string.search_micro_app));
        }else if(TextUtils.equals("knowledgefile",searchType)){
            titleBar.setTitle(getString(R.string.search_knowledge_file));
        }else if(TextUtils.equals("microappfile",searchType)){
            titleBar.setTitle(getString(R.string.search_micro_app_file));
        }else if(TextUtils.equals("knowledgearticle",searchType)){
            titleBar.setTitle(getString(R.string.search_knowledge_article));
        }else if(TextUtils.equals("publicaccountarticle",searchType)){
            titleBar.setTitle(getString(R.string.search_official_account_article));
        }
    }

    private void initListener(){
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchByTypeActivity.this.finish();
            }
        });

        //监听文字变化（实时搜索）
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept current on every edit, including when the text is cleared, so a later
                // search uses the latest text.
                SearchByTypeActivity.this.query = s.toString();
               if(!TextUtils.isEmpty(s.toString())){
                   //搜索数据
                   searchResult = null;
                   showResult();
               }else{
                   //隐藏搜索结果界面
                   resultLayout.setVisibility(View.GONE);
               }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //监听键盘搜索按钮
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //搜索数据
                    searchResult = null;
                    hideKeyboard();
                    showResult();
                }
                // Returning false lets the default editor action handling continue after the
                // search.
                return false;
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null){
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示搜索结果
     */
    private void showResult() {
        resultLayout.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        //已存在的结果fragment先删除
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On the first call after the activity is recreated the field is null. A fragment already
        // attached to the container is then looked up so that it is removed rather than stacked
        // under the new one.
        if(resultFragment == null){
            resultFragment = (SearchByTypeFragment) fragmentManager.findFragmentById(R.id.search_main_result_layout);
        }
        if(resultFragment != null){
            transaction.remove(resultFragment);
        }
        // A new fragment is created for every search instead of reusing the old one.
        resultFragment = SearchByTypeFragment.newInstanceWithResult(query, searchType, searchResult);
        transaction.add(R.id.search_main_result_layout, resultFragment);
        // The remove and the add are committed together in one transaction.
        transaction.commit();
    }

    private void initData() {
        searchType = getIntent().getStringExtra("search_type");
        query = getIntent().getStringExtra("q");
        // Null when the caller passed no result.
        searchResult = (SearchResultBean) getIntent().getSerializableExtra("search_result");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 判断当前点击的不是SearchEdittext
        List<View> exceptViewList = new ArrayList<View>();
        // Only the search box is passed as the exception view for the outside-touch handling.
        if (searchEditText != null) {
            exceptViewList.add(searchEditText);
        }
        DisplayUtils.handleTouchOutside(this, ev, exceptViewList);
        return super.dispatchTouchEvent(ev);
    }

    /**
     *
     * @param context
     * @param query 搜索关键字
     * @param searchType 搜索类型
     */
    public static void start(Context context, String query, String searchType, SearchResultBean searchResultBean) {
        // A null context does nothing.
        if (context != null) {
            Intent intent = new Intent(context, SearchByTypeActivity.class);
            intent.putExtra("q", query);
            intent.putExtra("search_type", searchType);
            // The bean may be null; the screen then waits for the user to type or press search.
            intent.putExtra("search_result",searchResultBean);
            context.startActivity(intent);
        }
    }


}
