/*
 * Lists partner organizations from dept/outer and opens the chosen one. In normal mode it opens
 * the organization view. In select or add-friend mode it opens OrganizationListActivity with the
 * mode flags copied over. In select mode the current selection is passed down with request code
 * 10. The selectedUsers list is the shared state between the bottom bar, the child page's result
 * and this page's own result, and every change to it is followed by refreshMembers. Select mode
 * also registers the page with SelectHelper and must unregister it in onDestroy.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合作伙伴（外部组织）列表。点击组织进入其组织结构；选人模式下带着已选人员进入，返回时交回选择结果。
 */
public class ExternalDeptsActivity extends NmafFragmentActivity implements XListView.XListViewListener {

    private SnapTitleBar titleBar;
    private XListView listView;
    private SelectMembersBottomView selectMembersBottom;
    /**
     * The adapter exists from construction on, so loadDepts callbacks can use it without a null
     * check.
     */
    private final DeptListAdapter adapter = new DeptListAdapter();

    private boolean isSelectMode = false;
    private boolean isAddFriendMode = false;
    /**
     * This list starts empty and may be replaced whole by the launch extras or by a child's
     * result. Code must not keep an old reference to it.
     */
    private ArrayList<SelectBaseVO> selectedUsers = new ArrayList<SelectBaseVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_list);

        isSelectMode = SelectHelper.hasSelectMode(getIntent());
        isAddFriendMode = SelectHelper.hasAddFriendMode(getIntent());

        selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
        if (isSelectMode) {
            SelectHelper.addActivity(this);
            // A passed list replaces the default, while a missing extra leaves the empty list, so
            // the bottom bar always gets a non-null list.
            ArrayList<SelectBaseVO> passed = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
            if (passed != null) {
                selectedUsers = passed;
            }
            selectMembersBottom.refreshMembers(selectedUsers);
            selectMembersBottom.setSaveButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectHelper.confirmSelection(getActivity(), selectedUsers, selectMembersBottom);
                }
            });
            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // The bottom-bar position is used directly as an index into selectedUsers, so
                    // both must keep the same order.
                    selectedUsers.remove(position);
                    selectMembersBottom.refreshMembers(selectedUsers);
                }
            });
        } else {
            selectMembersBottom.setVisibility(View.GONE);
        }

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.external_depts_title));
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button takes the same path as the system back key, so both
                // return the selection.
                finishWithResult();
            }
        });

        listView = (XListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Only pull-to-refresh is on; the list never pages, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        // The shared layout has a second list and a member section that this page does not use, so
        // both are hidden.
        findViewById(R.id.listView2).setVisibility(View.GONE);
        findViewById(R.id.org_member_list_layout).setVisibility(View.GONE);

        loadDepts();
    }

    private void loadDepts() {
        HttpRequestUtils.postApi("dept/outer", new RequestParams(), new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                List<String[]> depts = new ArrayList<String[]>();
                // A missing result array or a null entry is skipped, so a bad reply yields an
                // empty list instead of an exception.
                JSONArray array = JsonUtils.getJSONArray(response, "result");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject dept = JsonUtils.getJSONObjectAt(array, i);
                        if (dept != null) {
                            // Each row stores deptId at index 0 and name at index 1, the layout
                            // that openDept and getView expect.
                            depts.add(new String[]{JsonUtils.getString(dept, "deptId"), JsonUtils.getString(dept, "name")});
                        }
                    }
                }
                // setDepts replaces all rows, so a refresh never appends duplicates.
                adapter.setDepts(depts);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                ToastUtils.showToastResId(getActivity(), R.string.request_error);
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so the pull-to-refresh header always
                // closes and the time shown is updated even after an error.
                hideLoading();
                listView.stopRefresh();
                listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            }
        });
    }

    @Override
    public void onRefresh() {
        loadDepts();
    }

    @Override
    public void onLoadMore() {
    }

    private void openDept(String deptId) {
        // Select mode takes priority: when both flags are set, the child gets only the select-mode
        // flag.
        if (isSelectMode || isAddFriendMode) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), OrganizationListActivity.class);
            intent.putExtra("deptId", deptId);
            if (isSelectMode) {
                SelectHelper.setSelectMode(intent);
            } else {
                SelectHelper.setAddFriendMode(intent);
            }
            // The select parameters are copied first, and then the current selection goes in as
            // mySelectUserVOs. This passes on the latest selection instead of whatever was in the
            // original intent.
            SelectHelper.copySelectParams(getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
            // Request code 10 must match the check in onActivityResult, or the child's selection
            // is dropped.
            startActivityForResult(intent, 10);
        } else {
            ContactUtils.openOrganization(getActivity(), deptId);
        }
    }

    /**
     * 选人模式下把当前选择交回上一页
     */
    private void finishWithResult() {
        if (isSelectMode) {
            Intent intentResult = new Intent();
            intentResult.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
            // Outside select mode no result is set, so the caller gets the default canceled
            // result.
            setResult(RESULT_OK, intentResult);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called because finishWithResult already calls finish after setting the
        // result.
        finishWithResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are used only in select mode, only with RESULT_OK and only with data. An
        // add-friend child's result or a canceled child leaves the selection as it was.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null && isSelectMode) {
            ArrayList<SelectBaseVO> returned = data.getParcelableArrayListExtra("mySelectUserVOs");
            if (returned != null) {
                // The returned list replaces the current one instead of being merged, so the
                // child's list is taken as the complete selection.
                selectedUsers = returned;
            }
            selectMembersBottom.refreshMembers(selectedUsers);
        }
    }

    @Override
    protected void onDestroy() {
        if (isSelectMode) {
            // This removal pairs with the addActivity in onCreate, which also runs only in select
            // mode.
            SelectHelper.removeActivity(this);
        }
        super.onDestroy();
    }

    /**
     * 每行一个外部组织：{deptId, name}
     */
    private class DeptListAdapter extends BaseAdapter {
        /**
         * Each element is a {deptId, name} pair.
         */
        private final List<String[]> depts = new ArrayList<String[]>();

        void setDepts(List<String[]> list) {
            depts.clear();
            depts.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return depts.size();
        }

        @Override
        public Object getItem(int position) {
            return depts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // formrow2 is hidden once when the row is inflated; recycled rows keep it hidden.
                convertView = View.inflate(getActivity(), R.layout.list_item_organization, null);
                convertView.findViewById(R.id.formrow2).setVisibility(View.GONE);
            }
            final String[] dept = depts.get(position);
            SnapFormRow row = (SnapFormRow) convertView.findViewById(R.id.formrow1);
            row.setText(dept[1]);
            // The label is cleared so a recycled row never shows an old value.
            row.setLabel("");
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured pair holds this row's deptId, so the click opens the
                    // organization the row currently shows.
                    openDept(dept[0]);
                }
            });
            return convertView;
        }
    }
}
