/*
 * A tabbed search screen with one SearchByTypeFragment page for each search type in the intent's
 * list, and the tabs bound to a ViewPager. Page titles are built once from the type list. The
 * fragments are rebuilt from the current query on every text change and every keyboard search,
 * after which a new adapter is set and the page the user had selected is restored from
 * currentPage, which the page listener keeps up to date. The query is null until the user first
 * types.
 */
package com.neusoft.snap.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.search.adapter.SearchPagerAdapter;
import com.neusoft.snap.views.SearchEditText;
import com.statusbar.helper.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据类型进行搜索的列表界面
 */
public class SearchByTypeListActivity extends NmafFragmentActivity{
    private RelativeLayout backLayout;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private SearchEditText searchEditText;

    /**
     * Paired with pageTitles by index; the list is cleared and refilled in place by loadFragments.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();

    private ArrayList<String> searchTypeList;//搜索类型列表
    private String query;

    /**
     * Index of the last selected page, so that the page survives each adapter swap.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_typelist);
        initView();
        initListener();
        initData();
    }

    private void initView(){
        tabLayout = (TabLayout) findViewById(R.id.search_contacts_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.search_contacts_viewpager);
        tabLayout.setupWithViewPager(mViewPager);
        // Replaced in initData once the number of types is known.
        mViewPager.setOffscreenPageLimit(2);
        searchEditText = (SearchEditText) findViewById(R.id.search_editText);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
    }

    private void initListener(){
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SearchByTypeListActivity.this.query = s.toString();
                // Each rebuild creates new fragments and a new adapter, so the pages always
                // reflect the latest query.
                loadFragments();
                mViewPager.setAdapter(new SearchPagerAdapter(fragments, pageTitles, getSupportFragmentManager()));
                //保持当前选中的页
                mViewPager.setCurrentItem(currentPage);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //监听键盘搜索按钮
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Does the same rebuild as a text change, after hiding the keyboard first.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager inputMethodManager = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(inputMethodManager != null){
                        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    loadFragments();
                    mViewPager.setAdapter(new SearchPagerAdapter(fragments, pageTitles, getSupportFragmentManager()));
                    mViewPager.setCurrentItem(currentPage);
                }
                // Returning false lets the default editor action handling continue.
                return false;
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only this listener updates currentPage; rebuilding the pages reads it but never
                // changes it.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        // Types arrive in display order; a missing extra becomes an empty list with no pages.
        searchTypeList = getIntent().getStringArrayListExtra("search_type_list");
        if(searchTypeList == null){
            searchTypeList = new ArrayList<>();
        }
        // Example: 5 types give a limit of 4, so every page stays alive. An empty list gives -1,
        // which ViewPager raises to its default of 1.
        mViewPager.setOffscreenPageLimit(searchTypeList.size()-1);
        loadPageTitles();
        // query is still null here, so the first set of pages is built with a null query.
        loadFragments();
        mViewPager.setAdapter(new SearchPagerAdapter(fragments, pageTitles, getSupportFragmentManager()));
    }

    /**
     * 读取title
     */
    private void loadPageTitles() {
        // A type that is not recognized adds no title, but loadFragments still adds a page for it;
        // titles line up with pages by index only when every type is recognized.
        for(String item:searchTypeList){
            if(TextUtils.equals("normal_msg",item)){
                pageTitles.add(getString(R.string.search_chat_msg));
            }else if(TextUtils.equals("todo_msg",item)){
                pageTitles.add(getString(R.string.search_todo_msg));
            }else if(TextUtils.equals("notice_msg",item)){
                pageTitles.add(getString(R.string.search_notice_msg));
            }else if(TextUtils.equals("user",item)){
                pageTitles.add(getString(R.string.search_contact));
            }else if(TextUtils.equals("group",item)){
                pageTitles.add(getString(R.string.search_group));
            }else if(TextUtils.equals("publicaccount",item)){
                pageTitles.add(getString(R.string.search_public_account));
            }else if(TextUtils.equals("snapfile",item)){
                pageTitles.add(getString(R.string.search_snap_file));
            }else if(TextUtils.equals("microapp",item)){
                pageTitles.add(getString(R.string.search_micro_app));
            }else if(TextUtils.equals("knowledgefile",item)){
                pageTitles.add(getString(R.string.search_knowledge_file));
            }else if(TextUtils.equals("microappfile",item)){
                pageTitles.add(getString(R.string.search_micro_app_file));
            }else if(TextUtils.equals("knowledgearticle",item)){
                pageTitles.add(getString(R.string.search_knowledge_article));
            }else if(TextUtils.equals("publicaccountarticle",item)){
                pageTitles.add(getString(R.string.search_official_account_article));
            }else if(TextUtils.equals("announcement_msg",item)){
                pageTitles.add(getString(R.string.search_announcement));
            }else if(TextUtils.equals("approval_msg",item)){
                pageTitles.add(getString(R.string.search_approval));
            }else if(TextUtils.equals("microapp",item)){
                pageTitles.add(getString(R.string.search_microapp));
            }
        }
    }

    /**
     * 加载Fragments
     */
    private void loadFragments() {
        // Cleared first so that repeated searches do not pile up pages.
        fragments.clear();
        for(String item:searchTypeList){
            // The page for notice_msg loads publicaccountarticle results but keeps the notice
            // title from loadPageTitles.
            if(TextUtils.equals("notice_msg",item)){
                //notice_msg 按 publicaccountarticle 类型加载
                item = "publicaccountarticle";
            }

            // Built without a fetched result, so each page works only from the query and its type.
            SearchByTypeFragment fragment = SearchByTypeFragment.newInstance(query,item);
            fragments.add(fragment);
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarHelper.setTranslucent(this, 50);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that it sets the exit animation for this screen.
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 判断当前点击的不是SearchEdittext
        List<View> exceptViewList = new ArrayList<View>();
        if (searchEditText != null) {
            exceptViewList.add(searchEditText);
        }
        DisplayUtils.handleTouchOutside(this, ev, exceptViewList);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 启动方法
     * @param context
     */
    public static void start(Context context, ArrayList<String> searchTypeList) {
        // A null context does nothing.
        if (context != null) {
            Intent intent = new Intent(context, SearchByTypeListActivity.class);
            intent.putStringArrayListExtra("search_type_list",searchTypeList);
            context.startActivity(intent);
        }
    }
}
