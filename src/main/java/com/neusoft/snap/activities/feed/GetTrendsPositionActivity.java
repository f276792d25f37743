/*
 * Picks who can see a post: everyone, one of the user's departments, or one of the user's groups.
 * The items list always starts with the open entry, followed by the department and group entries.
 * Two independent async loads fill the department and group lists, and each calls rebuildItems
 * when done. Because of this, the list is complete whatever order the loads finish in. The adapter
 * holds the items list itself, so rebuildItems changes it in place and notifies the adapter.
 */
package com.neusoft.snap.activities.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.SelectableDeptAdapter;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择动态的可见范围：公开、我的部门或我的群组。传入当前范围"positionFlag"，
 * 选中后返回"positionflag"（"open"或部门/群组id）、"positionName"和"scopeType"（群组"02"，部门"03"）。
 */
public class GetTrendsPositionActivity extends NmafFragmentActivity {

    /**
     * OPEN is both the deptId of the first item and the selection used when no positionFlag is
     * passed.
     */
    private static final String OPEN = "open";

    private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> deptItems = new ArrayList<Map<String, String>>();
    /**
     * Group entries carry a groupId key, and choose relies on that key to tell groups from
     * departments.
     */
    private final List<Map<String, String>> groupItems = new ArrayList<Map<String, String>>();
    private SelectableDeptAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trends_position);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.trends_position_title));
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String current = getIntent().getStringExtra("positionFlag");
        // rebuildItems runs before the adapter exists, which is why it checks the adapter for
        // null.
        rebuildItems();
        adapter = new SelectableDeptAdapter(this, items, current == null ? OPEN : current);
        ListView listView = (ListView) findViewById(R.id.trends_position_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items, which rebuildItems keeps in the same order as the
                // adapter's rows.
                choose(items.get(position));
            }
        });

        loadDepts();
        loadGroups();
    }

    private void choose(Map<String, String> item) {
        Intent data = new Intent();
        // Example: {groupId:"g1", name:"Team"} returns positionflag "g1" with scopeType "02". The
        // open item returns only positionflag "open", with no name or scopeType.
        if (item.containsKey("groupId")) {
            data.putExtra("positionflag", item.get("groupId"));
            data.putExtra("positionName", item.get("name"));
            data.putExtra("scopeType", "02");
        } else if (OPEN.equals(item.get("deptId"))) {
            data.putExtra("positionflag", OPEN);
        } else {
            data.putExtra("positionflag", item.get("deptId"));
            data.putExtra("positionName", item.get("name"));
            data.putExtra("scopeType", "03");
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 公开在最前，其后是部门和群组
     */
    private void rebuildItems() {
        // Rebuilding from scratch keeps open first and avoids duplicates however often either load
        // completes.
        items.clear();
        Map<String, String> open = new HashMap<String, String>();
        open.put("deptId", OPEN);
        open.put("name", getString(R.string.publicall));
        items.add(open);
        items.addAll(deptItems);
        items.addAll(groupItems);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadDepts() {
        // No onFailure override exists, so a failed request leaves the department entries empty
        // and shows nothing.
        HttpRequestUtils.postApi("dept/mydepts", new RequestParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                deptItems.clear();
                JSONArray array = JsonUtils.getJSONArray(response, "result");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject dept = JsonUtils.getJSONObjectAt(array, i);
                        if (dept == null) {
                            continue;
                        }
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("deptId", JsonUtils.getString(dept, "deptId"));
                        item.put("name", JsonUtils.getString(dept, "name"));
                        deptItems.add(item);
                    }
                }
                // Departments are rebuilt in place, so groups loaded earlier stay in the list.
                rebuildItems();
            }
        });
    }

    private void loadGroups() {
        GroupManager.getInstance().loadGroupList(new ImResultCallback() {
            @Override
            public void onSuccess(Object data) {
                groupItems.clear();
                // The result is read as a map whose "list" entry holds TalkGroupVO items; a
                // missing list leaves the group entries empty.
                List<TalkGroupVO> groups = (List<TalkGroupVO>) ((Map<String, Object>) data).get("list");
                if (groups != null) {
                    for (TalkGroupVO group : groups) {
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("groupId", group.getId());
                        item.put("name", group.getName());
                        groupItems.add(item);
                    }
                }
                rebuildItems();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }
}
