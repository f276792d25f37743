/*
 * Activity showing the contacts matched to one AI search message. It finds its views, wires the
 * back button and row clicks to ContactsPresenter, then hands the launching intent to the
 * presenter, which loads data and calls back through the ContactsView methods.
 */
package com.neusoft.snap.aisearch.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.ToastUtils;

/**
 * <p>Title:MultipleContactsActivity</p>
 * <p>Description: 多联系人结果列表页</p>
 */

public class MultipleContactsActivity extends SnapBaseMvpActivity implements ContactsView {
    private SnapTitleBar titleBar;
    private ListView mListView;

    /**
     * Delegates to createContactsPresenter; the inherited presenter field is cast back to
     * ContactsPresenter wherever it is used.
     */
    @Override
    public BasePresenter createPresenter() {
        return createContactsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before listeners are attached, and the presenter's
        // init calls showAdapter on mListView, so handleIntent comes last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_multiple_contacts);
        initView();
        initListener();
        handleIntent(savedInstanceState);
    }

    public void handleIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The mere presence of the MULTI_CONTACT_TITLE extra selects expert mode and sets the
        // title; without it the layout's title stays and matched users are requested.
        boolean isExpert = intent.hasExtra("MULTI_CONTACT_TITLE");
        if (isExpert) {
            String multiContactTitle = intent.getStringExtra("MULTI_CONTACT_TITLE");
            titleBar.setTitle(multiContactTitle);
        }
        ((ContactsPresenter) presenter).init(getIntent(), isExpert);
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.ai_multiple_contacts_title_bar);
        mListView = (ListView) findViewById(R.id.ai_multiple_contacts_listView);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactsPresenter) presenter).onBack();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ContactsPresenter) presenter).onContactClick(position);
            }
        });
    }

    public ContactsPresenter createContactsPresenter() {
        return new ContactsPresenter();
    }

    @Override
    public void onBack() {
        back();
    }

    @Override
    public void showToast(String text) {
        // Uses the application context rather than this Activity.
        ToastUtils.showToastOnUiThread(SnapApplication.context, text);
    }

    @Override
    public void showAdapter(ContactsAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The cancelable flag is ignored here and in hideLoadingView; both go straight to the base
     * activity's loading methods.
     */
    @Override
    public void showLoadingView(boolean cancelable) {
        showLoading();
    }

    @Override
    public void hideLoadingView(boolean cancelable) {
        hideLoading();
    }
}
