/*
 * Lists specialised branches fetched from the server and opens the branch detail screen for the
 * tapped row. onCreate binds BranchAdapter to the shared data list and installs the row click
 * handler. It then calls loadBranches, which refills that list in place. The empty view's text
 * reports loading, no data, a server message or failure, and it is seen only while the list has no
 * rows.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.adapter.BranchAdapter;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专业支行列表，点击进入支行详情
 */
public class PrefessionalBranchListActivity extends NmafFragmentActivity {

    private String branchListUrl = CommonUtils.imKey
            + "mobile/branch/pro_bank_info/getBranchList";
    /**
     * Passed by reference to BranchAdapter and read by the click handler, so a row position and
     * this list's index always match; refill it in place instead of replacing it.
     */
    private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private BranchAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_branch_list);

        ((TextView) findViewById(R.id.pingan_head_tittle)).setText("专业支行");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView listView = (ListView) findViewById(R.id.pingan_activity_branch_list_lv);
        emptyText = (TextView) findViewById(R.id.pingan_activity_branch_list_empty);
        listView.setEmptyView(emptyText);
        adapter = new BranchAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PrefessionalBranchListActivity.this, PerfessionalBranchActivity.class);
                // The position indexes data directly, since the list adds no header rows. The
                // detail screen receives the id under the key "brankId" and the name under
                // "brhName".
                intent.putExtra("brankId", data.get(position).get("id"));
                intent.putExtra("brhName", data.get(position).get("brhName"));
                startActivity(intent);
            }
        });

        loadBranches();
    }

    private void loadBranches() {
        // Visible only while the list is empty, so it shows during the first load.
        emptyText.setText("正在获取支行");
        HttpRequestUtils.sendAbsoluteRequest(branchListUrl, new RequestParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // A missing "code" makes getString throw, and the catch reports that as a
                    // failure.
                    if (CommonUtils.isZeroValue(response.getString("code"))) {
                        JSONArray array = response.getJSONArray("data");
                        // Cleared only after a success code; a rejected response leaves the
                        // earlier rows in place.
                        data.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<String, String>();
                            // optString stores an empty string for a missing field, so a tapped
                            // row always carries an id key, possibly empty.
                            item.put("id", object.optString("id"));
                            item.put("brhName", object.optString("brhName"));
                            item.put("simIntroduce", object.optString("simIntroduce"));
                            data.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        // After a successful refill, this text is seen only when the array had no
                        // entries.
                        emptyText.setText("暂无支行");
                    } else {
                        emptyText.setText(response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyText.setText("获取支行失败");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A network failure sets the empty text and also toasts the shared network error
                // string.
                emptyText.setText("获取支行失败");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
