/*
 * Shows the departments returned by "dept/mydepts" in a pull-to-refresh list, and opens a
 * department when its row is tapped. In select mode, tapping a row opens OrganizationListActivity
 * as a picker instead; the running list of selected members goes to that screen, its result
 * replaces the list, and leaving this screen returns the list. onCreate reads the mode flags from
 * the intent and wires the bottom selection bar. When SelectHelper has a group id, onCreate also
 * subscribes to that group's change topic, and it finally calls ListHolder.initView, whose
 * autoRefresh starts the first load. Group-change pushes are posted through WeakHandler, which
 * shows a dialog.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.SelectBaseVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织结构
 *
 */
public class MyDeptListActivity extends NmafFragmentActivity {

    /**
     * Kept as a field so onDestroy removes the listener from the same provider it was added to.
     */
    private ImProvider imManager;

    /**
     * Looked up only in select mode, so it stays null otherwise.
     */
    SelectMembersBottomView selectMembersBottom;
    /**
     * Created in onCreate before the topic listener is registered, so any message the listener
     * posts has a handler to go to.
     */
    Handler mHandler;
    /**
     * Suffix for the group-change topic; it stays empty, and no listener is registered, unless
     * SelectHelper supplied a group id.
     */
    private String groupTopicId = "";
    private ImTopicListener groupChangeListener = new ImTopicListener() {
        @Override
        public void onMessage(ReceivedMessageBean message) {
            UserProfileManager.getInstance().getCurrentUser().getUserId();
            // Drops messages for any other destination by comparing against the same string
            // getTopic builds.
            if (!message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupTopicId)) {
                return;
            }
            String type = message.getData().getType();
            String value = message.getData().getValue();
            // "dissolved" and "user" each post a text for the dialog; "user" with the current
            // user's id means this user was removed, and any other or empty value means membership
            // changed; other types post nothing.
            if (type.equals("dissolved")) {
                String content = getString(R.string.title_group_dissolved);
                // The what code is SelectHelper.selectRequestCode, which is the only code
                // WeakHandler reacts to.
                Message msg = mHandler.obtainMessage(SelectHelper.selectRequestCode, content);
                mHandler.sendMessage(msg);
            } else if (type.equals("user")) {
                String content;
                if (StringUtils2.isEmpty(value)) {
                    content = getString(R.string.title_group_member_changed);
                } else if (ContactUtils.isSelf(value)) {
                    content = getString(R.string.title_group_removed);
                } else {
                    content = getString(R.string.title_group_member_changed);
                }
                Message msg = mHandler.obtainMessage(SelectHelper.selectRequestCode, content);
                mHandler.sendMessage(msg);
            } else if (type.equals("name")) {
                // name changes are not shown here
                value.isEmpty();
            }
        }

        @Override
        public void onError(String s) {

        }

        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupTopicId;
        }
    };

    ListHolder listHolder = new ListHolder();

    /**
     * Shared selection: initSelectedUsers and onActivityResult replace it, and it is passed to the
     * bottom view, child intents and the result intent.
     */
    private ArrayList<SelectBaseVO> selectedUsers = new ArrayList();
    private ArrayList<String> selectedUserNames = null;
    /**
     * Set in onCreate; it decides whether row taps open a picker and whether leaving returns the
     * selection.
     */
    boolean isSelectMode = false;
    boolean isSingleSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_list);

        isSelectMode = SelectHelper.hasSelectMode(getIntent());
        isSingleSelect = SelectHelper.hasAddFriendMode(getIntent());
        if (isSelectMode) {
            SelectHelper.addActivity(this);
            selectMembersBottom = (SelectMembersBottomView) this.findViewById(R.id.selectMembersBottom);
            // Must run after selectMembersBottom is found, because it redraws the bottom bar with
            // the list it reads.
            initSelectedUsers();
            selectMembersBottom.setSaveButtonOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<SelectBaseVO> mySelectUserVOs = selectedUsers;
                    SelectHelper.confirmSelection(MyDeptListActivity.this.getActivity(), mySelectUserVOs, selectMembersBottom);
                }
            });

            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {

                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // Tapping a member in the bottom bar removes the entry at that position and
                    // redraws the bar.
                    selectedUsers.remove(selectedUsers.get(position));
                    selectMembersBottom.refreshMembers(selectedUsers);
                }
            });
        }

        mHandler = new WeakHandler(this);

        imManager = ImProvider.getInstance();

        // onDestroy removes the listener under the same non-empty check on groupTopicId.
        if (com.neusoft.nmaf.contact.StringUtils2.isNotEmpty(SelectHelper.getGroupId())) {
            groupTopicId = SelectHelper.getGroupId();
            imManager.addTopicListener(groupChangeListener);
        }

        // Runs last because initView's autoRefresh immediately calls loadDeptList, which touches
        // the adapter and loading views.
        listHolder.initView();
    }

    /**
     * 获取部门列表
     *
     * @param page
     * @param pageSize
     */
    public void loadDeptList(int page, int pageSize) {
        // The page and pageSize arguments are not put into the request, so each call posts the
        // same empty params.
        RequestParams parms = new RequestParams();

        HttpRequestUtils.postApi("dept/mydepts", parms, new JsonResponseHandler() {
            @Override
            public void onStart() {
                MyDeptListActivity.this.showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Cleared first, so both refresh and load-more replace the rows with the
                    // response instead of appending.
                    listHolder.adapter.clearData();

                    JSONArray array = JsonUtils.getJSONArray(response, "result");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject dept = array.getJSONObject(i);
                            String deptId = JsonUtils.getString(dept, "deptId");
                            String deptName = JsonUtils.getString(dept, "name");

                            DeptItem deptItem = new DeptItem();
                            deptItem.name = deptName;
                            deptItem.id = deptId;

                            ListItem listItem = new ListItem();
                            listItem.data = deptItem;
                            listHolder.adapter.addItem(listItem);
                        }
                    }
                    PageInfo pageInfo = new PageInfo();
                    // The total is the number of rows just received. For example, 3 departments
                    // give totalCount 3, and the adapter also holds 3, so updateLoadMoreState
                    // turns load-more off.
                    pageInfo.totalCount = array != null ? array.length() : 0;
                    listHolder.pageInfo = pageInfo;
                    listHolder.updateLoadMoreState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the list redraws even if parsing threw partway through.
                listHolder.adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                arg0.printStackTrace();
                // A toast is shown only while the activity is still available.
                if (MyDeptListActivity.this.getActivity() != null) {
                    ToastUtils.showToastResId(MyDeptListActivity.this.getActivity(), R.string.request_error);
                }
            }

            @Override
            public void onFinish() {
                // Stops both the refresh and load-more indicators whichever one started the
                // request, then stamps the refresh time.
                if (listHolder != null) {
                    listHolder.finishRefresh();
                }
                MyDeptListActivity.this.hideLoading();
            }

        });
    }

    /**
     * Holds the flat ListItem rows built by loadDeptList and renders department rows with the
     * first form row.
     */
    class DeptListAdapter extends BaseAdapter {
        final List<ListItem> list = new ArrayList<MyDeptListActivity.ListItem>();

        public void clearData() {
            list.clear();

        }

        public void addItem(ListItem item) {
            list.add(item);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Counts rows whose itemType is 1; every ListItem defaults to 1, so here it matches
         * getCount.
         */
        public int countDepartments() {
            int count = 0;
            for (ListItem item : list) {
                if (item.itemType == 1) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            ListItem rawItem = list.get(position);

            if (convertView == null) {
                // The click listener is attached once per inflated view; rows bind their DeptItem
                // through the view tag on each getView.
                convertView = View.inflate(MyDeptListActivity.this.getActivity(), R.layout.list_item_organization, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.formRow1 = (SnapFormRow) convertView.findViewById(R.id.formrow1);
                viewHolder.formRow1.setOnClickListener(itemClickListener);
                viewHolder.formRow2 = (SnapFormRow) convertView.findViewById(R.id.formrow2);
                convertView.setTag(viewHolder);
            }

            // Only type 1 rows are rendered; the second form row is hidden so a recycled view
            // shows one row.
            if (rawItem.itemType.intValue() == 1) {// 部门
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.formRow2.setVisibility(View.GONE);
                viewHolder.formRow1.setVisibility(View.VISIBLE);

                DeptItem item = (DeptItem) rawItem.data;
                viewHolder.formRow1.setText(item.name);
                viewHolder.formRow1.setLabel("");
                // This tag is what itemClickListener reads back to know which department was
                // tapped.
                viewHolder.formRow1.setTag(item);
            }

            return convertView;
        }

        final OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeptItem dept = (DeptItem) v.getTag();

                // Views that were never bound to a department carry no tag and are ignored.
                if (dept != null) {
                    String deptId = dept.id;
                    if (isSelectMode) {
                        // Copies the select parameters and the current selection into the child
                        // intent; request code 10 is matched in onActivityResult.
                        Intent intent = new Intent();
                        intent.setClass(MyDeptListActivity.this.getActivity(), OrganizationListActivity.class);
                        intent.putExtra("deptId", deptId);
                        SelectHelper.setSelectMode(intent);
                        SelectHelper.copySelectParams(getIntent(), intent);
                        ArrayList<SelectBaseVO> mySelectUserVOs = selectedUsers;
                        intent.putParcelableArrayListExtra("mySelectUserVOs", mySelectUserVOs);
                        startActivityForResult(intent, 10);
                    } else {
                        ContactUtils.openOrganization(getActivity(), deptId);
                    }

                }

            }
        };

        class ViewHolder {
            SnapFormRow formRow1;
            SnapFormRow formRow2;
        }
    }

    /**
     * itemType 1 marks a department row, and data then holds a DeptItem.
     */
    public static class ListItem {
        Integer itemType = 1;
        Object data;
    }

    public static class PageInfo {
        private Integer totalCount;
    }

    public static class DeptItem {
        private String id;
        private String name;
    }

    /**
     * Owns the title bar, list view, adapter and paging state, and receives the list's pull
     * callbacks.
     */
    class ListHolder implements XListView.XListViewListener {

        SnapTitleBar titleBar;

        XListView listView;

        DeptListAdapter adapter;

        PageInfo pageInfo;

        /**
         * Page counter; it starts at 1, load-more advances it, and updateLoadMoreState steps it
         * back once no further rows exist.
         */
        int pageNo = 1;

        public void initView() {
            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            titleBar.setTitle(getString(R.string.my_dept_list));
            titleBar.setLeftLayoutClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    finishWithResult();
                }
            });

            listView = (XListView) findViewById(R.id.listView1);
            adapter = new DeptListAdapter();
            listView.setAdapter(adapter);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            listView.autoRefresh();
        }

        @Override
        public void onRefresh() {
            // A pull-down refresh resets paging to the first page.
            pageNo = 1;
            loadDeptList(pageNo, AppUtils.getMaxCount());
        }

        @Override
        public void onLoadMore() {
            // The counter is advanced before the request; updateLoadMoreState undoes this when the
            // list is already complete.
            pageNo = pageNo + 1;
            loadDeptList(pageNo, AppUtils.getMaxCount());
        }

        public void finishRefresh() {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        }

        /**
         * If the adapter already holds totalCount departments, the page advance is undone, never
         * below 1, and load-more is turned off. For example, pageNo 2 with 5 of 5 rows becomes 1.
         */
        public void updateLoadMoreState() {
            int totalCount = adapter.countDepartments();
            if (totalCount == pageInfo.totalCount.intValue()) {
                pageNo = pageNo - 1;
                if (pageNo <= 0) {
                    pageNo = 1;
                }
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * In select mode the current selection goes back under "mySelectUserVOs" with RESULT_OK, the
     * same key this screen reads from its own child in onActivityResult.
     */
    private void finishWithResult() {
        if (isSelectMode) {
            Intent intentResult = new Intent();
            ArrayList<SelectBaseVO> mySelectUserVOs = selectedUsers;
            intentResult.putParcelableArrayListExtra("mySelectUserVOs", mySelectUserVOs);
            setResult(RESULT_OK, intentResult);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through finishWithResult so the selection is returned there as well.
        finishWithResult();
    }

    @Override
    protected void onDestroy() {
        // Undoes the SelectHelper registration and the topic subscription made in onCreate, under
        // the same conditions.
        if (isSelectMode) {
            SelectHelper.removeActivity(this);
        }

        if (com.neusoft.nmaf.contact.StringUtils2.isNotEmpty(groupTopicId)) {
            imManager.removeTopicListener(groupChangeListener);
        }
        super.onDestroy();
    }


    private void initSelectedUsers() {
        // Falls back to an empty list when the caller passed no selection, so later adds and
        // removes work on a real list.
        selectedUsers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<SelectBaseVO>();
        }
        selectMembersBottom.refreshMembers(selectedUsers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker started with request code 10 and completed with RESULT_OK replaces the
        // selection.
        if (requestCode == 10 && resultCode == RESULT_OK) {

            selectedUsers = data.getParcelableArrayListExtra("mySelectUserVOs");
            selectMembersBottom.refreshMembers(selectedUsers);

        }

    }

    /**
     * Handler created on the thread that runs onCreate; it shows the group-change dialog for
     * messages posted by groupChangeListener.
     */
    class WeakHandler extends Handler {
        WeakReference<MyDeptListActivity> activityRef;

        WeakHandler(MyDeptListActivity activity) {
            activityRef = new WeakReference<MyDeptListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MyDeptListActivity activity = activityRef.get();
            // Once the weak reference has been cleared, the message is dropped without showing
            // anything.
            if (null == activity) {
                return;
            }

            // Only selectRequestCode messages are handled; their obj is the dialog text chosen in
            // groupChangeListener.
            if (msg.what == SelectHelper.selectRequestCode) {
                String content = (String) msg.obj;
                MyDeptListActivity.this.showGroupChangeInfoDialog(content);
            }
        }
    }
}
