/*
 * Lists the official accounts the user follows, grouped under pinned letter headers, with a letter
 * side bar for jumping between groups. Every onResume fetches the followed list over HTTP and
 * turns each JSON entry into a value object with a sort letter. The list is then sorted with
 * OfficialAccountSortComparator and handed to the section adapter, which the side-bar listener
 * later asks for section letters and row counts. The empty-state text is updated only after a
 * successful response; a missing network or a failed request leaves the previous list and
 * empty-view state as they were.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.OfficialAccountSectionAdapter;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.OfficialAccountSortComparator;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.vo.OfficialAccountsVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已关注的公众号，按名称首字母分组。每次回到本页重新加载，以反映在详情页的关注变化。
 */
public class OfficialAccountsListActivity extends NmafFragmentActivity {

    private PinnedHeaderListView listView;
    private TextView emptyView;
    private OfficialAccountSectionAdapter adapter;

    /**
     * A null context is ignored without error; start(Activity) simply delegates here.
     */
    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, OfficialAccountsListActivity.class));
        }
    }

    public static void start(Activity activity) {
        launch(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_accounts_list);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.official_accounts_list_title));
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = (TextView) findViewById(R.id.official_accounts_empty);
        listView = (PinnedHeaderListView) findViewById(R.id.official_accounts_listview);
        adapter = new OfficialAccountSectionAdapter(this);
        listView.setAdapter(adapter);

        SideBar sideBar = (SideBar) findViewById(R.id.official_accounts_sidebar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 分组标题的位置：前面各组的行数加各自的标题行
                String[] letters = adapter.getSectionLetters();
                int position = 0;
                for (int i = 0; i < letters.length; i++) {
                    if (letters[i].equals(s)) {
                        listView.setSelection(position);
                        return;
                    }
                    // Example: with sections A (3 rows) and B (2 rows), touching "B" selects
                    // position 4, since header A is 0, its rows are 1 to 3, and header B is 4. A
                    // letter with no section leaves the selection unchanged.
                    position += adapter.getRowCountInSection(i) + 1;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate also covers the first display, because onResume
        // always follows onCreate, and it picks up follow changes made on other screens.
        loadAccounts();
    }

    private void loadAccounts() {
        // Without a network the request is not sent at all; only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        HttpRequestUtils.sendGet(UrlBuilder.getApiUrl() + "publicaccount/followed", new RequestParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Any code other than the string "0", including a missing code, counts as an error
                // and the server's msg is shown.
                if (!"0".equals(JsonUtils.getString(response, "code"))) {
                    ToastUtils.showToastOnUiThread(getActivity(), JsonUtils.getString(response, "msg"));
                    return;
                }
                List<OfficialAccountsVO> accounts = new ArrayList<OfficialAccountsVO>();
                // A missing data array yields an empty list, which still clears the adapter and
                // shows the empty view.
                JSONArray array = JsonUtils.getJSONArray(response, "data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = JsonUtils.getJSONObjectAt(array, i);
                        // Entries that are not JSON objects are skipped instead of aborting the
                        // whole list.
                        if (item == null) {
                            continue;
                        }
                        OfficialAccountsVO account = new OfficialAccountsVO();
                        account.setId(JsonUtils.getString(item, "id"));
                        account.setType(JsonUtils.getString(item, "type"));
                        account.setAvatar(JsonUtils.getString(item, "avatar"));
                        account.setIntroduction(JsonUtils.getString(item, "introduction"));
                        account.setName(JsonUtils.getString(item, "name"));
                        account.setSortLetters(ContactUtils.getSortLetter(account.getName()));
                        accounts.add(account);
                    }
                }
                // Sorting runs only after every item is collected, so the adapter receives one
                // complete ordered list in a single update.
                Collections.sort(accounts, new OfficialAccountSortComparator());
                adapter.updateAccounts(accounts);
                // The empty view follows the list just delivered, so it appears exactly when the
                // server returned no usable accounts.
                emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                // On failure the list already on screen is kept.
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.request_error));
            }
        });
    }
}
