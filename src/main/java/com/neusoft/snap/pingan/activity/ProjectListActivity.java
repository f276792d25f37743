/*
 * Lists the user's projects, opens a project's detail screen on tap and lets the launcher delete a
 * project that is still in progress. loadProjects fills the shared data list, which the adapter,
 * the click handler, confirmDelete and deleteProject all index by position. A delete goes through
 * confirmDelete's checks, then a confirmation dialog, then deleteProject, which reloads the list
 * on success. Returning from the detail screen with RESULT_OK also reloads it.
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
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.adapter.ProjectListAdapter;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目列表：点击进入项目详情，发起人可删除进行中的项目
 */
public class ProjectListActivity extends NmafFragmentActivity {

    private String listUrl = CommonUtils.imKey + "mobile/project/list";
    private String deleteUrl = CommonUtils.imKey + "mobile/project/delete";
    /**
     * Rows use the keys "Id", "Name", "type" and "luancher". The detail intent and the delete
     * checks read exactly these keys, so renaming one means changing every reader.
     */
    private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private ProjectListAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_project_list);

        ((TextView) findViewById(R.id.pingan_head_tittle)).setText("项目列表");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView listView = (ListView) findViewById(R.id.pingan_activity_project_list_lv);
        emptyText = (TextView) findViewById(R.id.pingan_activity_project_list_empty);
        listView.setEmptyView(emptyText);
        adapter = new ProjectListAdapter(this, data);
        // The adapter reports a delete tap for any row; confirmDelete, not this listener, decides
        // whether the delete is allowed.
        adapter.setListener(new ProjectListAdapter.ProjectListDeleteListener() {
            @Override
            public void delete(int position) {
                confirmDelete(position);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> project = data.get(position);
                Intent intent = new Intent(ProjectListActivity.this, ProjectActivity.class);
                intent.putExtra("Id", project.get("Id"));
                intent.putExtra("Name", project.get("Name"));
                intent.putExtra("Type", project.get("type"));
                intent.putExtra("Launch", project.get("luancher"));
                // Request code 1 is the value onActivityResult checks before showing the returned
                // toast and reloading.
                startActivityForResult(intent, 1);
            }
        });

        loadProjects();
    }

    private void loadProjects() {
        // Shown in the empty view, so it is seen only while the list has no rows.
        emptyText.setText("正在获取项目");
        HttpRequestUtils.sendAbsoluteRequest(listUrl, new RequestParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // getString throws if "code" is missing, and the catch turns that into the
                    // failure text.
                    if (CommonUtils.isZeroValue(response.getString("code"))) {
                        JSONArray array = response.getJSONArray("data");
                        // Cleared only after a success code; a rejected response keeps the rows
                        // already shown.
                        data.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("Id", object.optString("proId"));
                            item.put("Name", object.optString("name"));
                            // 1:正常 2:完成 3:中止
                            item.put("type", object.optString("projectStats"));
                            // 0:当前用户是发起人
                            item.put("luancher", object.optString("luancher", "1"));
                            data.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setText("暂无项目");
                    } else {
                        emptyText.setText(response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyText.setText("获取项目失败");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Unlike the other requests in this screen, a failed list load shows no toast,
                // only the failure text.
                emptyText.setText("获取项目失败");
            }
        });
    }

    /**
     * 删除按钮在每行都有监听，只有发起人的进行中项目才可删除
     */
    private void confirmDelete(final int position) {
        HashMap<String, String> project = data.get(position);
        // Deletion needs both status "1" (in progress) and launcher "0". For example, a finished
        // project ("2"), or one launched by someone else ("1"), returns silently with no dialog.
        if (!"1".equals(project.get("type")) || !"0".equals(project.get("luancher"))) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("确定删除项目“" + project.get("Name") + "”吗？");
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request is sent, so the request does not depend
                // on the dialog.
                dialog.dismiss();
                deleteProject(position);
            }
        });
        dialog.show();
    }

    private void deleteProject(int position) {
        RequestParams params = new RequestParams();
        // The server's proId was stored under "Id" when the list was built, and it is sent back
        // under its server name.
        params.put("proId", data.get(position).get("Id"));
        HttpRequestUtils.sendAbsoluteRequest(deleteUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (CommonUtils.isZeroValue(response.optString("code"))) {
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    // Reloading refetches the whole list, so the deleted row disappears and the
                    // positions match the server again.
                    loadProjects();
                } else {
                    // A rejected delete leaves the list untouched and shows the server's "msg".
                    Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 项目修改成功后，项目详情页关闭并带回提示
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The parameter named data is the returned Intent, and inside this method it hides the
            // data field.
            if (data != null && data.getStringExtra("toast") != null) {
                Toast.makeText(getApplicationContext(), data.getStringExtra("toast"), Toast.LENGTH_SHORT).show();
            }
            loadProjects();
        }
    }
}
