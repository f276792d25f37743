/*
 * Presenter for the matched-contacts screen. init reads the msgId extra, creates the adapter and
 * hands it to the view, then starts loading; the returned request handle is kept so cancel can
 * stop it. Every callback first checks isViewAttached, because replies can arrive after the screen
 * is gone. Clicking a contact first asks the server whether that user may be viewed and opens the
 * detail screen only on a true answer.
 */
package com.neusoft.snap.aisearch.contacts;

import android.content.Intent;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.aisearch.AiSearchHelper;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.List;

/**
 * <p>Title:ContactsPresenter</p>
 */

public class ContactsPresenter extends BasePresenter<ContactsView> {
    private ContactsAdapter contactsAdapter;
    private ContactsDataSource dataSource;
    private String msgId;
    private RequestHandle pendingRequest;

    public ContactsPresenter() {
        this.dataSource = new ContactsDataSourceImpl();
    }

    /**
     * Tears down in two steps: empties and drops the adapter, then cancels any outstanding
     * request, passing true to allow interruption.
     */
    @Override
    public void cancel() {
        if (this.contactsAdapter != null) {
            this.contactsAdapter.clearData();
            this.contactsAdapter = null;
        }
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel(true);
        }
    }

    public void onBack() {
        getView().onBack();
    }

    /**
     * The adapter must exist and be shown before loadContacts, because onContactsLoaded writes
     * into it. A missing msgId extra is passed on as null.
     */
    public void init(Intent intent, boolean isExpert) {
        this.msgId = intent.getStringExtra("msgId");
        this.contactsAdapter = new ContactsAdapter(getView().getHostActivity());
        getView().showAdapter(contactsAdapter);
        loadContacts(isExpert);
    }

    public void loadContacts(final boolean isExpert) {
        // Each call replaces the stored handle, so cancel only reaches the latest request.
        pendingRequest = dataSource.requestContacts(msgId, isExpert, new ContactsDataSource.ContactsCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
                getView().showLoadingView(false);
            }

            @Override
            public void onFinish() {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoadingView(false);
            }

            @Override
            public void onError(String errMsg) {
                if (!isViewAttached()) {
                    return;
                }
                // Hiding the loading view here as well covers the offline path, where onFinish is
                // never called.
                getView().hideLoadingView(false);
                getView().showToast(errMsg);
            }

            @Override
            public void onContactsLoaded(List<ContactsInfoVO> contacts) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoadingView(false);
                contactsAdapter.setContacts(contacts);
            }
        });
    }

    /**
     * position indexes the adapter's current list, as passed on from the list view's click.
     */
    public void openContactDetail(int position) {
        ContactsInfoVO item = this.contactsAdapter.getContacts().get(position);
        String userId = item.getUserId();
        Intent intent = new Intent(getView().getHostActivity(), ContactDetailInfoActivity.class);
        intent.putExtra("userId", userId);

        getView().getHostActivity().startActivity(intent);
    }

    public void onContactClick(final int position) {
        // The visibility check runs before navigation; a denied user gets the
        // ai_contact_permission_denied toast, and a failed request gets request_error.
        AiSearchHelper.checkVisibleState(contactsAdapter.getContacts().get(position).getUserId(), new AiSearchHelper.ResultCallback() {
            @Override
            public void onResult(boolean visible) {
                if (!isViewAttached()) {
                    return;
                }
                if (visible) {
                    openContactDetail(position);
                } else {
                    getView().showToast(getView().getHostActivity().getString(R.string.ai_contact_permission_denied));
                }
            }

            @Override
            public void onRequestFailed() {
                if (!isViewAttached()) {
                    return;
                }
                getView().showToast(ResourceStringUtils.getString(R.string.request_error));
            }
        });
    }
}
