/*
 * Screen operations ContactsPresenter calls: going back, showing a toast, binding the list adapter
 * and giving the host Activity.
 */
package com.neusoft.snap.aisearch.contacts;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;

/**
 * <p>Title:ContactsView</p>
 */

public interface ContactsView extends BaseView {
    void onBack();

    void showToast(String text);

    void showAdapter(ContactsAdapter adapter);

    Activity getHostActivity();
}
