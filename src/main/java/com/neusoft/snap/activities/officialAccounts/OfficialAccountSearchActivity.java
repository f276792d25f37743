/*
 * Shows the full list of official-account search results passed in by another screen. startSearch
 * packs the result list and the search text into the Intent, and onCreate reads them back. Missing
 * extras become an empty list and an empty string before both reach the adapter, which gets the
 * search text once when it is built and again with the data.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.adapters.OfficialAccountAdapter;
import com.neusoft.snap.vo.OfficialAccountsVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公众号搜索的全部结果（搜索页只显示前三个）。点击进入公众号详情。
 */
public class OfficialAccountSearchActivity extends NmafFragmentActivity {

    public static void startSearch(Context context, List<OfficialAccountsVO> accounts, String searchStr) {
        if (context != null) {
            Intent intent = new Intent(context, OfficialAccountSearchActivity.class);
            intent.putExtra("searchStr", searchStr);
            // The cast throws ClassCastException if the caller's List implementation is not
            // Serializable.
            intent.putExtra("msg_list", (Serializable) accounts);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_account_search);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.official_account_search_title));
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String searchStr = getIntent().getStringExtra("searchStr");
        // Unchecked cast back from the extra; it is null when the extra was absent, which the next
        // check covers.
        List<OfficialAccountsVO> accounts = (List<OfficialAccountsVO>) getIntent().getSerializableExtra("msg_list");
        if (accounts == null) {
            accounts = new ArrayList<OfficialAccountsVO>();
        }
        // The same null-to-empty substitution is applied to the search text in both adapter calls,
        // so the adapter never sees null.
        OfficialAccountAdapter adapter = new OfficialAccountAdapter(this, searchStr == null ? "" : searchStr);
        ((ListView) findViewById(R.id.official_account_search_listview)).setAdapter(adapter);
        adapter.update(accounts, false, searchStr == null ? "" : searchStr);
    }
}
