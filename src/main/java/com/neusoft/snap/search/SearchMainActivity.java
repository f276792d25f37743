/*
 * Entry search screen: each category label opens SearchByTypeListActivity with its own list of
 * category strings, and the search box shows live results in an embedded SearchMainFragment. Each
 * non-empty text change or press of the search key removes the current fragment and adds a new one
 * built for the whole current text. Empty text hides the result container and tells the fragment
 * to hide its content. Touches outside the search box hide the keyboard, and leaving the screen
 * uses a fade animation.
 */
package com.neusoft.snap.search;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Search main page
 */

public class SearchMainActivity extends NmafFragmentActivity {

    /*联系人 view*/
    private TextView contactTypeView = null;
    /**
     * Second contact label, opening the same user and group search as contactTypeView.
     */
    private TextView contactTypeView2 = null;
    /*文章 view*/
    private TextView articleTypeView = null;
    /* 消息 view*/
    private TextView msgTypeView = null;
    /*文件 view*/
    private TextView fileTypeView = null;
    /*微信息 view*/
    private TextView microinfoTypeView = null;
    /*搜索输入框 view*/
    private SearchEditText searchEditText = null;
    /*返回按钮 view*/
    private RelativeLayout backLayout = null;

    /**
     * Container for the results; hidden whenever the search text is empty.
     */
    private FrameLayout resultLayout = null;
    /**
     * The fragment currently in the container, kept so the next search can remove it before adding
     * its successor.
     */
    private SearchMainFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        // Picks up any fragment already in the container, such as one restored after the activity
        // is recreated, so the first search removes it instead of adding a second on top.
        resultFragment = (SearchMainFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_main_result_layout);
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化 view 控件
     */
    private void initView() {
        contactTypeView = (TextView) findViewById(R.id.search_type_contact);
        contactTypeView2 = (TextView) findViewById(R.id.search_type_contact2);
        msgTypeView = (TextView) findViewById(R.id.search_type_msg);
        fileTypeView = (TextView) findViewById(R.id.search_type_file);
        articleTypeView = (TextView) findViewById(R.id.search_type_article);
        microinfoTypeView = (TextView) findViewById(R.id.search_type_microinfo);
        searchEditText = (SearchEditText) findViewById(R.id.search_editText);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        resultLayout = (FrameLayout) findViewById(R.id.search_main_result_layout);
    }

    /**
     * 按钮点击事件跳转
     */
    private void initListener() {
        contactTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact search covers both categories, "user" and "group", in one list.
                ArrayList<String> categories = new ArrayList<>();
                categories.add("user");
                categories.add("group");
                SearchByTypeListActivity.start(getActivity(), categories);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        contactTypeView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> categories = new ArrayList<>();
                categories.add("user");
                categories.add("group");
                SearchByTypeListActivity.start(getActivity(), categories);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        msgTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> categories = new ArrayList<>();
                categories.add("normal_msg");
                SearchByTypeListActivity.start(getActivity(), categories);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        fileTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> categories = new ArrayList<>();
                categories.add("snapfile");
                SearchByTypeListActivity.start(getActivity(), categories);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        articleTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> categories = new ArrayList<>();
                categories.add("knowledgearticle");
                SearchByTypeListActivity.start(getActivity(), categories);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        microinfoTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> categories = new ArrayList<>();
                categories.add("microapp");
                SearchByTypeListActivity.start(getActivity(), categories);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        microinfoTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> categories = new ArrayList<>();
                categories.add("microapp");
                SearchByTypeListActivity.start(getActivity(), categories);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // Routes through onBackPressed so the back button and the back key share the same exit
        // animation.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change rebuilds the results for the full text: typing "ab" first adds a
                // fragment for "a", then removes it and adds one for "ab" in a single transaction.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    resultLayout.setVisibility(View.VISIBLE);
                    if (resultFragment != null)
                        transaction.remove(resultFragment);
                    resultFragment = SearchMainFragment.newInstance(charSequence.toString());
                    transaction.add(R.id.search_main_result_layout, resultFragment);
                    transaction.commit();
                } else {
                    // The fragment is hidden but not removed; the next non-empty text removes and
                    // replaces it.
                    resultLayout.setVisibility(View.GONE);
                    if (resultFragment != null)
                        resultFragment.hideContent();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        searchEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Same replacement as a text change, but the container is made visible
                        // even when the text is empty.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            InputMethodManager inputMethodManager = (InputMethodManager) searchEditText
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            if (null != inputMethodManager) {
                                inputMethodManager.hideSoftInputFromWindow(
                                        searchEditText.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            /*执行搜索逻辑*/
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            resultLayout.setVisibility(View.VISIBLE);
                            if (resultFragment != null)
                                transaction.remove(resultFragment);
                            resultFragment = SearchMainFragment.newInstance(searchEditText.getText().toString());
                            transaction.add(R.id.search_main_result_layout, resultFragment);
                            transaction.commit();
                        }
                        // Returning false leaves the action unconsumed, so the editor can still
                        // apply its own handling.
                        return false;
                    }
                });
    }

    private void initData() {

    }

    @Override
    protected void setStatusBar() {
        com.c.a.b.a(this, 50);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // The fade animations are swapped relative to opening a category screen.
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The search box is the only view exempted, so a touch anywhere else closes the keyboard;
        // the event is then always dispatched as usual.
        List<View> editViews = new ArrayList<>();
        if (searchEditText != null)
            editViews.add(searchEditText);
        DisplayUtils.hideKeyboardOnOutsideTouch(this, event, editViews);
        return super.dispatchTouchEvent(event);
    }
}
