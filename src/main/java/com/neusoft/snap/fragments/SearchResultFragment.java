/*
 * Runs parallel searches for one keyword and lists the results in sections: contacts, groups, and
 * public accounts when outerType is 0. Each section shows at most three rows, and a "more" link
 * opens a full-list activity that receives the complete result list kept in a field. The
 * asynchronous callbacks share finishedCount and successCount, and updateEmptyState decides
 * between the empty-result text and a failure toast once the expected number of searches has
 * reported. initView must run before performSearch, because the callbacks write into the adapters
 * and views it creates.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.ContactSearchAdapter;
import com.neusoft.snap.adapters.OfficialAccountAdapter;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountSearchActivity;
import com.neusoft.snap.search.SearchContactActivity;
import com.neusoft.snap.search.group.GroupSearchApi;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.search.group.SearchGroupAdapter;
import com.neusoft.snap.search.group.SearchGroupModel;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果fragment
 */
public class SearchResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 根据查询词条查询
     *
     * @param key 查询词
     * @return 一个搜索结果fragment
     */
    public static SearchResultFragment newInstance(String key, int type) {
        // Stores the scope under "outer_type" and the keyword under "q". onCreateView reads both
        // back.
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putInt("outer_type", type);
        args.putString("q", key);
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    private NoScrollListView accountListView; // 公共号查询结果列表
    private NoScrollListView contactListView; // 联系人查询结果列表
    private OfficialAccountAdapter officialAccountAdapter; // 公共号查询结果列表适配器
    private ContactSearchAdapter contactAdapter;
    private TextView officialAccountTitle; // 公共号标题
    private TextView contactTitle;
    private RelativeLayout moreOfficialAccountLayout; // 更多公共号布局
    private RelativeLayout moreContactLayout; // 更多联系人布局
    /**
     * 0 also searches public accounts and expects three completions. 1 skips them and expects two.
     * For any other value, public accounts are skipped and updateEmptyState never acts.
     */
    private int outerType = 0; // 为 0 时同时搜索公共号，默认为 0
    /**
     * 记录搜索的公共号
     */
    private List<OfficialAccountsVO> officialAccounts = new ArrayList<>();
    /**
     * Holds every contact returned. Only the first three go to the adapter, but the whole list
     * goes to SearchContactActivity.
     */
    private List<ContactsInfoVO> contacts = new ArrayList<>();
    private String searchKey; // 搜索关键字

    private TextView noResultView; // "无搜索结果" 文本框

    /**
     * Never changed in this class, so every search asks for page 1.
     */
    private int pageNum = 1;

    /**
     * Replaced by the callback's list rather than copied into.
     */
    private List<TalkGroupVO> groups = new ArrayList<>();

    private View groupLayout;
    private ListView groupListView;
    private View moreGroupLayout;

    /**
     * Contact and public account callbacks increment it on every outcome. The group callback
     * increments it on failure, and on load only when context and results are non-null.
     * updateEmptyState acts only when the count exactly reaches the expected total.
     */
    private int finishedCount = 0; // 用于标记联系人，群组(群名称，群成员)，公共号异步搜索的结束数量
    /**
     * Counts searches that returned code "0", or, for groups, a non-null result. Zero at the end
     * means every search failed.
     */
    private int successCount = 0; // 用于记录联系人，群组(群名称，群成员)，公共号异步搜索的成功数量，都失败给出提示。

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bd = getArguments();
        if (bd != null) {
            outerType = bd.getInt("outer_type");
            searchKey = bd.getString("q");
            // The lists are reset from the arguments each time the view is created, so results
            // from an earlier view do not carry over.
            officialAccounts = new ArrayList<>();
            contacts = new ArrayList<>();
        }

        rootView = inflater.inflate(R.layout.contacts_search, container, false);

        initView();

        initListener();

        // Runs after initView, so every view and adapter a callback touches already exists.
        performSearch();

        return rootView;
    }

    /**
     * Only this method tells the user when there is no network. Each search also checks the
     * network itself and returns silently, without counting as finished.
     */
    public void performSearch() {
        // 1.先判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(context, ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        searchContacts();
        searchGroups();
        // outerType 为 0 时才搜索公共号
        if (outerType == 0) {
            searchOfficialAccounts();
        }
    }

    /**
     * 查询联系人
     */
    private void searchContacts() {
        // 1.先判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("q", searchKey); // 这里设置查询条件
        ImHelper.getHttpClient().request(
                UrlBuilder.getUserSearchByIdUrl(pageNum), params, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);

                        try {

                            // Code "0" marks success. Clearing first stops a repeated search from
                            // appending to old results.
                            if ("0".equals(JsonUtils.getString(response, "code"))) {
                                contacts.clear();
                                JSONArray userInfoArray = response.getJSONArray("users");
                                for (int i = 0; i < userInfoArray.length(); i++) {
                                    // 循环添加联系人数据
                                    ContactsInfoVO contactsInfoVO = new ContactsInfoVO();

                                    JSONObject object = (JSONObject) userInfoArray.get(i);
                                    contactsInfoVO.setUserId(object.getString("id"));
                                    String username = object.getString("name");
                                    contactsInfoVO.setUserName(username);
                                    contactsInfoVO.setPos(JsonUtils.getString(object, "position"));
                                    contactsInfoVO.setDeptInfos(JsonUtils.getString(object, "dept"));

                                    // 设置首字母
                                    String sortLetter = ContactUtils.getSortLetter(username);
                                    contactsInfoVO.setSortLetters(sortLetter);

                                    contacts.add(contactsInfoVO);
                                }
                                // Both counters are pre-incremented, so the values passed in
                                // already include this search's completion.
                                updateEmptyState(++finishedCount, ++successCount);
                                // For example, 5 contacts show the title and the "more" row, and
                                // the adapter gets the first 3. With 2 contacts, the title shows,
                                // "more" hides, and the adapter gets both.
                                if (contacts.size() == 0) {  //人员搜索结果为0
                                    contactTitle.setVisibility(View.GONE);
                                    moreContactLayout.setVisibility(View.GONE);
                                } else if (contacts.size() > 3) {//超出三位
                                    contactTitle.setVisibility(View.VISIBLE);

                                    moreContactLayout.setVisibility(View.VISIBLE);
                                    contactAdapter.setData(contacts.subList(0, 3), searchKey);
                                } else {//不足三位
                                    contactTitle.setVisibility(View.VISIBLE);
                                    moreContactLayout.setVisibility(View.GONE);
                                    contactAdapter.setData(contacts, searchKey);
                                }
                            } else {
                                updateEmptyState(++finishedCount, successCount);
                            }
                        } catch (JSONException e) {
                            updateEmptyState(++finishedCount, successCount);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        updateEmptyState(++finishedCount, successCount);
                    }
                });

    }

    /**
     * 搜索有关联群组(群名称，群成员)
     */
    private void searchGroups() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        new GroupSearchApi().loadGroups(1, searchKey, new SearchGroupModel.SearchGroupModelCallback() {
            @Override
            public void onGroupsLoaded(List<TalkGroupVO> resultData) {
                // When context or results are null, neither counter moves. A new adapter is built
                // for each result and attached to the list.
                if (context != null && resultData != null) {
                    SearchGroupAdapter adapter = new SearchGroupAdapter(context, false);
                    groups = resultData;
                    updateEmptyState(++finishedCount, ++successCount);
                    if (resultData.size() > 0) {
                        groupLayout.setVisibility(View.VISIBLE);
                        // As with contacts, more than three groups shows only the first three plus
                        // the "more" row.
                        if (groups.size() > 3) {
                            adapter.setData(resultData.subList(0, 3), searchKey);
                            moreGroupLayout.setVisibility(View.VISIBLE);
                        } else {
                            adapter.setData(resultData, searchKey);
                            moreGroupLayout.setVisibility(View.GONE);
                        }
                        groupListView.setAdapter(adapter);
                    } else {
                        groupLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLoadFailed(String errorInfo) {
                updateEmptyState(++finishedCount, successCount);
            }
        });
    }

    /**
     * Synchronized on the fragment so the callbacks' checks do not interleave. For example, with
     * outerType 0: contacts succeed empty, groups fail, and accounts succeed empty gives finished
     * 3, success 2, and all lists empty, so the no-result text shows. If all three fail, success
     * is 0, the text hides and a search-failed toast appears instead.
     */
    private synchronized void updateEmptyState(int finished, int success) {
        if (outerType == 0) {
            // 刷新到一定的点时统一判断，减少多次判断的次数
            if (finished == 3 && contacts != null && officialAccounts != null && groups != null) {
                if (contacts.isEmpty() && officialAccounts.isEmpty() && groups.isEmpty()) {
                    if (success == 0) {
                        noResultView.setVisibility(View.GONE);
                        if (context != null) {
                            ToastUtils.showToastOnUiThread(context, ResourceStringUtils.getString(R.string.search_failed));
                        }
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noResultView.setVisibility(View.GONE);
                }
            }
        } else if (outerType == 1) {
            // Same decision as above, but over two searches and without public accounts.
            if (finished == 2 && contacts != null && groups != null) {
                if (contacts.isEmpty() && groups.isEmpty()) {
                    if (success == 0) {
                        noResultView.setVisibility(View.GONE);
                        if (context != null) {
                            ToastUtils.showToastOnUiThread(context, ResourceStringUtils.getString(R.string.search_failed));
                        }
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noResultView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 查询公共号
     */
    private void searchOfficialAccounts() {
        // 1.先判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("q", searchKey); // 这里设置查询条件

        ImHelper.getHttpClient().request(
                UrlBuilder.getPubAccountSearchUrl(pageNum), params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        // Cleared before the code check, so even a failed response empties the
                        // previous public account results.
                        officialAccounts.clear();
                        try {
                            if ("0".equals(JsonUtils.getString(response, "code"))) {
                                //将json返回的数据进行解析
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    OfficialAccountsVO officialAccountsVO = new OfficialAccountsVO();
                                    officialAccountsVO.setId(jsonObject.getString("id"));
                                    officialAccountsVO.setType(jsonObject.getString("type"));
                                    officialAccountsVO.setAvatar(jsonObject.getString("avatar"));
                                    officialAccountsVO.setIntroduction(jsonObject.getString("introduction"));
                                    officialAccountsVO.setName(jsonObject.getString("name"));

                                    officialAccounts.add(officialAccountsVO);
                                }


                                // The adapter receives the full list, unlike contacts, which pass
                                // only the first three.
                                officialAccountAdapter.update(officialAccounts, true, searchKey);

                                updateEmptyState(++finishedCount, ++successCount);
                                if (officialAccounts.size() == 0) {
                                    officialAccountTitle.setVisibility(View.GONE);
                                    moreOfficialAccountLayout.setVisibility(View.GONE);
                                } else if (officialAccounts.size() > 3) {
                                    officialAccountTitle.setVisibility(View.VISIBLE);
                                    moreOfficialAccountLayout.setVisibility(View.VISIBLE);

                                } else {

                                    officialAccountTitle.setVisibility(View.VISIBLE);
                                    moreOfficialAccountLayout.setVisibility(View.GONE);
                                }
                            } else {
                                updateEmptyState(++finishedCount, successCount);
                            }
                        } catch (JSONException e) {
                            updateEmptyState(++finishedCount, successCount);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        updateEmptyState(++finishedCount, successCount);
                    }
                });

    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // The group "more" row gets its listener in initView instead.
        moreContactLayout.setOnClickListener(this);
        moreOfficialAccountLayout.setOnClickListener(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        accountListView = (NoScrollListView) rootView.findViewById(R.id.accountListView);
        contactListView = (NoScrollListView) rootView.findViewById(R.id.contactListView);
        // Uses the context field from BaseFragment. The public account adapter also takes the
        // keyword at construction.
        officialAccountAdapter = new OfficialAccountAdapter(context, searchKey);
        accountListView.setAdapter(officialAccountAdapter);

        contactAdapter = new ContactSearchAdapter(context, false);
        contactListView.setAdapter(contactAdapter);


        officialAccountTitle = (TextView) rootView.findViewById(R.id.tvOfficialAccount);
        contactTitle = (TextView) rootView.findViewById(R.id.tvContact);
        moreOfficialAccountLayout = (RelativeLayout) rootView.findViewById(R.id.moreOfficialAccount);
        moreContactLayout = (RelativeLayout) rootView.findViewById(R.id.moreContact);

        noResultView = (TextView) rootView.findViewById(R.id.search_no_result);
        groupLayout = rootView.findViewById(R.id.search_group_layout);
        groupListView = (ListView) rootView.findViewById(R.id.im_search_group_listview);
        moreGroupLayout = rootView.findViewById(R.id.im_search_more_group_rl);
        moreGroupLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreContact:// 查看更多联系人
                Intent intent = new Intent(context, SearchContactActivity.class);
                intent.putExtra("searchStr", searchKey);
                intent.putExtra("msg_list", (Serializable) contacts);
                context.startActivity(intent);
                break;
            case R.id.moreOfficialAccount:// 查看更多公共号
                OfficialAccountSearchActivity.startSearch(context, officialAccounts, searchKey);
                break;
            case R.id.im_search_more_group_rl:
                SearchGroupActivity.startSearch(context, searchKey, groups);
                break;
            default:
                break;
        }
    }

}
