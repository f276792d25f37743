/*
 * Lets the user pick one colleague and returns that person's id and name to the caller. One
 * request to user/colleagues fills a shared list, which is then sorted by ContactsSortComparator.
 * The adapter reads that same list directly, so the adapter must be refreshed after each change.
 * Tapping a row sets RESULT_OK with the extras and closes the page.
 */
package com.neusoft.snap.activities.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.reponse.ContactsResponse;
import com.neusoft.snap.utils.ContactsSortComparator;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择一位同事（发动态、评论时@人）。选中后以RESULT_OK返回"id"和"name"；返回键不带数据退出。
 */
public class ContactsActivity extends NmafFragmentActivity {

    /**
     * This list is the only data source: the response callback replaces its contents and the
     * adapter reads it by index.
     */
    private final List<ContactsInfoVO> contacts = new ArrayList<ContactsInfoVO>();
    private ContactsAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_pick);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.contacts_pick_title));
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.contacts_pick_listview);
        emptyView = (TextView) findViewById(R.id.contacts_pick_empty);
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);

        loadContacts();
    }

    private void loadContacts() {
        HttpRequestUtils.postApi("user/colleagues", new RequestParams(), new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            // Overriding the status-code form means onSuccess(JSONObject) is bypassed for this
            // request.
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ContactsResponse contactsResponse = new ContactsResponse();
                contactsResponse.parseJson(response);
                // Clearing before adding makes a repeat load replace the rows instead of appending
                // duplicates.
                contacts.clear();
                contacts.addAll(contactsResponse.getContactsInfoVOs());
                Collections.sort(contacts, new ContactsSortComparator());
                adapter.notifyDataSetChanged();
                // The empty view changes only after a successful load; if the request fails, its
                // previous visibility stays.
                emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                // On failure the list keeps whatever it held before and only a toast is shown.
                ToastUtils.showToastResId(getActivity(), R.string.request_error);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the loading indicator is always
                // hidden here.
                hideLoading();
            }
        });
    }

    /**
     * The returned id and name are passed through exactly as ContactsInfoVO provides them.
     */
    private void pick(ContactsInfoVO contact) {
        Intent data = new Intent();
        data.putExtra("id", contact.getUserId());
        data.putExtra("name", contact.getUserName());
        setResult(RESULT_OK, data);
        finish();
    }

    private class ContactsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position is also its id; ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; otherwise the
                // existing view is updated in place.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_talkgroup_mem, parent, false);
            }
            final ContactsInfoVO contact = contacts.get(position);
            ((TextView) convertView.findViewById(R.id.talkgroup_mem_name)).setText(contact.getUserName());
            ImageLoader.getInstance().displayImage(contact.getAvatarUrl(),
                    (CircleImageView) convertView.findViewById(R.id.talkgroup_mem_avatar));
            // The click listener is set again on every bind, so a recycled row always picks the
            // contact it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(contact);
                }
            });
            return convertView;
        }
    }
}
