/*
 * Shows the meeting invitations returned by the server in a list. The list's empty view is a
 * TextView, and its text also serves as the status line for loading, no data, a server message or
 * failure. onCreate wires the header back button, binds the adapter to the shared data list and
 * then calls loadInvites once. loadInvites refills that same list object in place and notifies the
 * adapter, so the adapter never needs a new reference.
 */
package com.neusoft.snap.pingan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.adapter.InviteListAdapter;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议邀约列表
 */
public class InviteListActivity extends NmafFragmentActivity {

    private String requestUrl = CommonUtils.imKey + "mobile/invite/list";
    /**
     * Handed to InviteListAdapter by reference, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private InviteListAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_invite_list);

        ((TextView) findViewById(R.id.pingan_head_tittle)).setText("会议邀约");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView listView = (ListView) findViewById(R.id.pingan_activity_invite_list_lv);
        emptyText = (TextView) findViewById(R.id.pingan_activity_invite_list_empty);
        // The empty view is visible only while the adapter has no rows, so every status text set
        // later is seen only when the list is empty.
        listView.setEmptyView(emptyText);
        adapter = new InviteListAdapter(this, data);
        listView.setAdapter(adapter);

        loadInvites();
    }

    private void loadInvites() {
        // Shown until the response arrives; a successful response with zero invitations replaces
        // it with the no-data text.
        emptyText.setText("正在获取邀约");
        HttpRequestUtils.sendAbsoluteRequest(requestUrl, new RequestParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // getString throws JSONException when "code" is missing, which lands in the
                    // catch below and shows the failure text instead of a server message.
                    if (CommonUtils.isZeroValue(response.getString("code"))) {
                        JSONArray array = response.getJSONArray("data");
                        // Cleared only after a success code, so a rejected request keeps any rows
                        // already shown.
                        data.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<String, String>();
                            // optString yields an empty string for a missing field, so every row
                            // map always holds all nine keys.
                            item.put("invitorId", object.optString("invitorId"));
                            item.put("invitor", object.optString("invitor"));
                            item.put("theme", object.optString("theme"));
                            item.put("inviteDate", object.optString("inviteDate"));
                            item.put("inviteType", object.optString("inviteType"));
                            item.put("inviteRule", object.optString("inviteRule"));
                            item.put("valid", object.optString("valid"));
                            item.put("newFlag", object.optString("newFlag"));
                            item.put("expire", object.optString("expire"));
                            data.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        // Set even when rows were added, but it is only visible when the array was
                        // empty.
                        emptyText.setText("暂无邀约");
                    } else {
                        // A non-success code shows the server's "msg", or an empty string when the
                        // response has none.
                        emptyText.setText(response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyText.setText("获取邀约失败");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A network failure both sets the status text and shows the shared network error
                // toast.
                emptyText.setText("获取邀约失败");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
