/*
 * Shows the micro-apps available to the user, grouped into titled icon-grid sections, for one
 * selected organization at a time, above a banner carousel. onCreateView wires the views and
 * listeners, then loadMicroApps fetches every organization and its apps in one request and fills
 * deptList, deptAppMap and typeNames. bindDept takes the selected organization's apps from
 * deptAppMap and fillAppGroups groups them into appGroups; renderSections then draws one section
 * per category name. Picking an organization in the popup rebinds from the cached data without a
 * request, while pull-to-refresh and the return-from-H5 event fetch again.
 */
package com.neusoft.snap.fragments;

import com.neusoft.nmaf.common.UrlConfigHelper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.DeptAdapter;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountsListActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.conference.conflist.ConferenceListActivity;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.neusoft.snap.conference.start.JoinConferenceActivity;
import com.neusoft.snap.pingan.activity.ExpertActivity;
import com.neusoft.snap.pingan.activity.InviteCalenderActivity;
import com.neusoft.snap.pingan.activity.InviteListActivity;
import com.neusoft.snap.pingan.activity.PrefessionalBranchListActivity;
import com.neusoft.snap.pingan.activity.ProductListActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.neusoft.snap.train.activity.ReserveTrainActivity;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.dialog.ConfirmDialog;
import com.neusoft.snap.views.TaskOrgPopup;
import com.neusoft.snap.views.bannerview.BannerItem;
import com.neusoft.snap.views.bannerview.ImageCycleView;
import com.neusoft.snap.views.ptr.PtrContentChecker;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler2;
import com.neusoft.snap.vo.DeptVO;
import com.neusoft.snap.vo.MicroAppVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener: initListener registers it on the organization header, and
 * onClick opens the organization popup for that view and shows a placeholder dialog for any other
 * id.
 */
public class LiteraryFederationFragment extends BaseFragment implements View.OnClickListener{

    private SnapTitleBar titleBar;

    private PtrFrameLayout ptrLayout;// 下拉刷新控件

    private LinearLayout taskLayout;
    private ImageCycleView bannerView;
    private TextView noDataText;
    private TextView orgNameTextView;
    private ImageView orgDropImageView;
    private RelativeLayout orgLayout;
    private View addLayout;
    private ImageView manageLayout;

    /*-----------组织选择项相关----------------*/
    private DeptAdapter deptAdapter;
    /**
     * Organizations from the last successful response, in server order. This same list instance is
     * handed to deptAdapter in initViews, and it is cleared and refilled in place rather than
     * replaced. Its first entry becomes the selection on an initial load.
     */
    private ArrayList<DeptVO> deptList = new ArrayList<>();
    /**
     * Keyed by orgId and holding each organization's parsed apps, so switching organizations in
     * the popup rebinds from memory instead of sending another request.
     */
    private Map<String, ArrayList<MicroAppVO>> deptAppMap = new HashMap<>();// 部门微应用数据映射

    private TaskOrgPopup deptPopup;
    private String selectedDeptId; // 用户选中的orgid

    /**
     * Starts as an empty DeptVO so the add and manage handlers can check its id rather than null
     * before the first response. After each successful load it is swapped for the freshly parsed
     * entry with the same orgId, which carries the updated admin and personal flags.
     */
    private DeptVO currentDept=new DeptVO();// 当前选中的部门
    // 数据是否请求完毕
    private boolean dataLoaded = false;

    private ArrayList<BannerItem> bannerItems = new ArrayList<BannerItem>();

    /**
     * These defaults are overwritten in initData with the profile's slide pictures. After
     * onCreateView, the length checks in onResume, onPause and onDestroy therefore test the
     * profile array and only drive the carousel when initData gave it data.
     */
    private String[] bannerUrls = {UrlConfigHelper.server("http://203.0.113.10:8081/FileSvc/adv/adv_home_tmp0.png"),
            UrlConfigHelper.server("http://203.0.113.10:8081/FileSvc/adv/adv_home_tmp1.png"),
            UrlConfigHelper.server("http://203.0.113.10:8081/FileSvc/adv/adv_home_tmp21.png")};

    // 按分类名称分组的应用列表
    private Map<String, List<SnapIconTextGridView.GridItem>> appGroups = new HashMap<>();
    // 分类名称列表
    private List<String> typeNames = new ArrayList<String>();

    // 应用图标加载器
    private SnapIconTextGridView.ImageLoader imageLoader = new SnapIconTextGridView.ImageLoader() {
        // Delegates to the shared Universal Image Loader instance. onCancelImage calls
        // cancelDisplayTask so that a pending load bound to that ImageView is stopped.
        @Override
        public void onLoadImage(String url, ImageView imageView) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }

        @Override
        public void onCancelImage(ImageView imageView) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
        }
    };

    // 轮播图回调
    private ImageCycleView.BannerListener bannerListener = new ImageCycleView.BannerListener() {
        // Banner taps have no action. Only loadImage does work, passing the carousel's display
        // options through to the image loader.
        @Override
        public void onItemClick(BannerItem bannerItem, int position, View imageView) {
        }

        @Override
        public void loadImage(String url, ImageView imageView, DisplayImageOptions options) {
            ImageLoader.getInstance().displayImage(url, imageView, options);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_literary_federation, container, false);
        // initViews must run first, because initListener attaches to the views found there and
        // initData hands data to bannerView. initData also starts the request whose callbacks use
        // ptrLayout and orgNameTextView.
        initViews(view);
        initListener();
        initData();
        return view;
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title button finishes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        // 为组件注册刷新事件
        ptrLayout.setPtrHandler(new PtrHandler2() {

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Both calls pass isOnlyRefresh true, so no loading dialog appears during a pull.
                // onFinish ends the pull state with refreshComplete.
                if (dataLoaded)
                    loadMicroApps(false,true);
                else
                    loadMicroApps(true,true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrContentChecker.canDoRefresh(frame, content, header);
            }
        });

        orgLayout.setOnClickListener(this);

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a response has supplied an organization with an id. The URL
                // carries the user id and that organization's id as rootid, so each organization
                // opens its own personal app center.
                if (currentDept == null || currentDept.getDeptId()==null)
                    return;
                String url = UrlBuilder.getApiUrl()
                        + "webim/mobile/personal/appcenter?username=" + UserProfileManager.getInstance().getUserId2() + "&rootid=" +currentDept.getDeptId().toString();
                Intent intent = new Intent();
                intent.putExtra("H5_URL",url);
                intent.putExtra("H5_TITLE","应用中心");
                intent.putExtra("H5_TITLE_FIX_FLAG",true);
                intent.putExtra("H5_RETURN_REFRESH_FLAG",true);
                intent.putExtra("H5_COOKIEIM_FLAG",true);
                ContactUtils.openH5App(getActivity(), intent);
            }
        });

        manageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown only for admin organizations (see bindDept). The URL is built the same way
                // as for the add button; only the path and the title suffix differ.
                if (currentDept == null || currentDept.getDeptId()==null)
                    return;
                String url = UrlBuilder.getApiUrl()
                        + "webim/mobile/appcenter?username=" + UserProfileManager.getInstance().getUserId2() + "&rootid=" +
                        currentDept.getDeptId();
                Intent intent = new Intent();
                intent.putExtra("H5_URL",url);
                intent.putExtra("H5_TITLE","应用中心"+"(管理员)");
                intent.putExtra("H5_TITLE_FIX_FLAG",true);
                intent.putExtra("H5_RETURN_REFRESH_FLAG",true);
                intent.putExtra("H5_COOKIEIM_FLAG",true);
                ContactUtils.openH5App(getActivity(), intent);
            }

        });
    }

    private void initViews(View view) {
        titleBar = (SnapTitleBar) view.findViewById(R.id.task_fragment_title_bar);
        taskLayout = (LinearLayout) view.findViewById(R.id.layout_task);
        noDataText = (TextView) view.findViewById(R.id.no_data_text);

        bannerView = (ImageCycleView) view.findViewById(R.id.banner_view);

        orgNameTextView = (TextView) view.findViewById(R.id.orgNameTextView);
        orgDropImageView = (ImageView) view.findViewById(R.id.orgDropImageView);
        orgLayout = (RelativeLayout) view.findViewById(R.id.layoutOrg);

        ptrLayout = (PtrFrameLayout) view.findViewById(R.id.fragment_rotate_header_with_text_view_frame);
        PtrDefaultView header = new PtrDefaultView(getActivity());
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        ptrLayout.setupRefreshHeader();

        addLayout = view.findViewById(R.id.task_add_layout);
        manageLayout = (ImageView) view.findViewById(R.id.task_manage_layout);

        //PopupWindow 通讯录部门adapter初始化；
        deptAdapter = new DeptAdapter(getActivity(), deptList);
        deptAdapter.setOnDeptClickListener(new DeptAdapter.DeptClickListener() {
            @Override
            public void onDeptClick(DeptVO dept) {
                // Selection uses cached data only: it updates the header, rebinds from deptAppMap
                // and redraws with isInit false, so the header text just set is not reset to the
                // first organization.
                deptPopup.dismissPopup();
                orgNameTextView.setText(dept.getDeptName());
                selectedDeptId = dept.getDeptId();
                currentDept = dept;
                bindDept(currentDept);
                updateDeptNameAndRender(false);
            }
        });

    }

    private void initData() {
        // The profile's slide list replaces the default URLs, and one BannerItem is appended per
        // URL; for example, two pictures give two items. The carousel is configured only when that
        // list is non-empty.
        bannerUrls = UserProfileManager.getInstance().getSlidePictures();
        if (bannerUrls.length > 0) {
            for (int i = 0; i < bannerUrls.length; i++) {// 设置滚动图片数据
                BannerItem item1 = new BannerItem();
                item1.setUrl(bannerUrls[i]);
                bannerItems.add(item1);
            }
            bannerView.setBannerData(bannerItems, bannerListener);
        }

        // First load: isInit true selects the first organization, and isOnlyRefresh false shows
        // the loading dialog.
        loadMicroApps(true,false);
    }

    private void fillAppGroups(ArrayList<MicroAppVO> microApps) {
        // A fresh map is built on each call, so groups from a previously bound organization do not
        // linger. Apps are appended to their typeName group in input order.
        appGroups = new HashMap<>();
        for (final MicroAppVO microApp : microApps) {
            String typeName = microApp.getTypeName();
            List<SnapIconTextGridView.GridItem> items;
            if (appGroups.get(typeName) == null) {
                items = new ArrayList<>();
            } else {
                items = appGroups.get(typeName);
            }

            SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();

            gridItem.setChecked(true);
            gridItem.setTitle(microApp.getName());
            gridItem.setExtra(microApp.getLogoUrl());
            gridItem.setRadius(0);
            gridItem.setClickable(true);
            gridItem.setItemClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                @Override
                public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
                    // The redirectUri chooses the target. A fixed set of keys opens native
                    // screens; two of these reuse the teleconference screen with type voice or
                    // video. The "mail" key only shows a not-yet-available toast, and any other
                    // value is opened as a web URL in the H5 container, titled with the app name.
                    String microAppRedirect = microApp.getRedirectUri();
                    if (microAppRedirect.equals("shequ")) {
                        Intent intent = new Intent(getActivity(), CommunityActivity.class);
                        startActivity(intent);
                    }
                    else if(TextUtils.equals(microAppRedirect, "wenyi"))
                    {
                        OfficialAccountsListActivity.launch(getActivity());
                    }
                    else if (microAppRedirect.equals("pan")) {
                        Intent intent = new Intent();
                        intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");// 首次进来路径为0
                        intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.appname_pan));// 首次进来当前的目录名称
                        intent.setClass(getActivity(), OnlineDiskActivity.class);
                        startActivity(intent);
                    } else if (microAppRedirect.equals("mail")) {
                        if (null != getActivity()) {
                            Toast.makeText(getActivity(), "功能暂未开放", Toast.LENGTH_LONG).show();
                        }
                    } else if (microAppRedirect.equals("audio-conference")) {
                        Intent intent = new Intent();
                        intent.putExtra("type", "voice");
                        intent.setClass(getActivity(), TeleconfrenceActivity.class);
                        startActivity(intent);
                    } else if (microAppRedirect.equals("video-conference")) {
                        Intent intent = new Intent();
                        intent.putExtra("type", "video");
                        intent.setClass(getActivity(), TeleconfrenceActivity.class);
                        startActivity(intent);
                    } else if (microAppRedirect.equals("creategroup")) {
                        ContactUtils.createGroup(getActivity(), null, null);
                    } else if (microAppRedirect.equals("feedback")) {
                        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(intent);
                    }
                    else if (microAppRedirect.equals("invite")) {
                        Intent intent=new Intent(getActivity(),InviteListActivity.class);
                        startActivity(intent);
                    } else if (microAppRedirect.equals("project")) {
                        Intent intent=new Intent(getActivity(),ProjectListActivity.class);
                        startActivity(intent);
                    } else if (microAppRedirect.equals("calendar")) {
                        Intent intent=new Intent(getActivity(),InviteCalenderActivity.class);
                        startActivity(intent);
                    } else if (microAppRedirect.equals("profession_team")) {
                        Intent intent=new Intent(getActivity(),PrefessionalBranchListActivity.class);
                        startActivity(intent);
                    } else if (microAppRedirect.equals("product")) {
                        Intent intent=new Intent(getActivity(),ProductListActivity.class);
                        startActivity(intent);
                    } else if (microAppRedirect.equals("quickQA")) {
                        Intent intent=new Intent(getActivity(),ExpertActivity.class);
                        startActivity(intent);
                    }
                    else if (TextUtils.equals(microAppRedirect, "bizConfVideo/reserve")) {
                        startActivity(new Intent(context, ReserveConferenceActivity.class));
                    }
                    else if (TextUtils.equals(microAppRedirect, "bizConfVideo/list")) {
                        startActivity(new Intent(context, ConferenceListActivity.class));
                    }
                    else if (TextUtils.equals(microAppRedirect, "bizConfVideo/join")) {
                        startActivity(new Intent(context, JoinConferenceActivity.class));
                    }
                    else if (TextUtils.equals(microAppRedirect, "bizConfVideo/train/reserve")) {
                        startActivity(new Intent(context, ReserveTrainActivity.class));
                    }
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("H5_URL",microApp.getRedirectUri());
                        // This fallback passes H5_COOKIECO_FLAG, while the two app-center buttons
                        // pass H5_COOKIEIM_FLAG.
                        intent.putExtra("H5_COOKIECO_FLAG",true);
                        intent.putExtra("H5_TITLE_FIX_FLAG",true);
                        intent.putExtra("H5_TITLE",microApp.getName());
                        ContactUtils.openH5App(getActivity(), intent);
                    }
                    // Runs after whichever branch handled the tap, including the mail toast,
                    // reporting the app name under "userApp".
                    ContactUtils.reportEvent("userApp", microApp.getName());

                }
            });
            items.add(gridItem);
            // Putting the list back is needed for a newly created list; for an existing one it
            // rewrites the same reference.
            appGroups.put(typeName, items);

        }
        // Every known category, including ones collected from other organizations, ends up with at
        // least an empty list, so renderSections can call size() on any typeNames entry. Example:
        // apps A and B of type X and C of type Y, with typeNames [X, Y, Z], give {X:[A,B], Y:[C],
        // Z:[]}.
        for (String typeName : typeNames) {
            List<SnapIconTextGridView.GridItem> items;
            if (appGroups.get(typeName) == null) {
                items = new ArrayList<>();
            } else {
                items = appGroups.get(typeName);
            }
            appGroups.put(typeName, items);
        }

    }

    /**
     * Draws one section per typeNames entry, in the order categories were first met in the
     * response. A group in appGroups whose typeName is not in typeNames is not drawn; an app adds
     * its typeName there only when its typePriority is non-empty.
     */
    private void renderSections() {
        if (taskLayout != null) {
            taskLayout.removeAllViews();
        }

        // An empty category list, for example after a response where no app carries a
        // typePriority, shows the no-data text instead of any sections.
        if (typeNames.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            return;
        }
        noDataText.setVisibility(View.GONE);
        for (String typeName : typeNames) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_task_list, null);
            TextView section = (TextView) view.findViewById(R.id.tv_item_task_list_title);
            SnapIconTextGridView grid = (SnapIconTextGridView) view.findViewById(R.id.sitgv_item_task_list);
            grid.setImageLoader(imageLoader);
            section.setText(typeName);
            grid.clearData();
            // A category with no apps for the current organization still gets its row, but its
            // title is hidden, so the empty grid has no heading. In the example above, Z renders
            // this way.
            if (appGroups.get(typeName).size() == 0) {
                section.setVisibility(View.GONE);
            }
            grid.addData(appGroups.get(typeName));
            grid.notifyDataSetChanged();
            // Each section is followed by a transparent strip 5 pixels high with 10-pixel top and
            // bottom margins, acting as spacing. LayoutParams sizes here are pixels, not dp.
            LinearLayout splitLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 5);
            layoutParams.setMargins(0, 10, 0, 10);
            splitLayout.setLayoutParams(layoutParams);
            splitLayout.setBackgroundColor(0x00000000);
            taskLayout.addView(view);
            taskLayout.addView(splitLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors initData: cycling starts only if slide pictures were set, and onPause and
        // onDestroy stop it under the same check.
        if (bannerUrls.length > 0) {
            bannerView.startCycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerUrls.length > 0) {
            bannerView.stopCycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerUrls.length > 0) {
            bannerView.stopCycle();
        }
    }

    /**
     * 绑定部门
     *
     * @param dept
     */
    private void bindDept(DeptVO dept) {
        if (dept == null) {
            return;
        }
        String deptId = dept.getDeptId();
        boolean isAdmin = dept.isAdmin();
        boolean isPersonal = dept.isPersonalMicroApp();

        // The add button is shown only for organizations with personal apps enabled, and the
        // manage button only for organizations where the user is admin.
        int vPersonalVisibility = isPersonal ? View.VISIBLE : View.GONE;
        int vManageVisibility = isAdmin ? View.VISIBLE : View.GONE;
        addLayout.setVisibility(vPersonalVisibility);
        manageLayout.setVisibility(vManageVisibility);

        // An organization missing from deptAppMap is treated as having no apps, which still yields
        // empty groups for every known category.
        ArrayList<MicroAppVO> microApps = deptAppMap.get(deptId);
        if (microApps == null)
            microApps = new ArrayList<>();
        fillAppGroups(microApps);
    }

    /**
     * isInit selects the first organization after parsing instead of keeping currentDept;
     * isOnlyRefresh suppresses the loading dialog. Callers are initData (true,false), the pull
     * handler (either,true) and the H5 return event (false,false).
     */
    private void loadMicroApps(final boolean isInit, final boolean isOnlyRefresh) {
        try {
            RequestParams params = new RequestParams();
            // A fixed appType value is sent with every list request.
            String appType = "zgwl";
            params.put("appType", appType);
            String requestUrl = UrlBuilder.getMobileUrl() + "microapp/list";
            if (!isOnlyRefresh)
                showLoading();
            try {
                HttpRequestUtils.getClient().get(getContext(), requestUrl, params, new JsonResponseHandler() {
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // Failure keeps the previously parsed typeNames and appGroups, so the
                        // re-render redraws the last good content rather than clearing the page.
                        dataLoaded = false;
                        postRenderSections();

                        if (getActivity() != null)
                            ToastUtils.showToastResId(getActivity(), R.string.getdataunsuccess);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // This is set before the code check, so a response with a code other than
                        // "0" still counts as loaded for the next pull.
                        dataLoaded = true;
                        super.onSuccess(statusCode, response);
                        Log.e("snap_im_test",response+"");
                        try {
                            if (StringUtils2.equals(JsonUtils.getString(response, "code"), "0")) {
                                // The three collections are cleared only once the code is "0", so
                                // a rejected response leaves the previous data in place.
                                deptList.clear();
                                typeNames.clear();
                                deptAppMap.clear();

                                String userId = UserProfileManager.getInstance().getUserId2();

                                // 拿到组织列表
                                JSONArray orgs = response.getJSONArray("result");
                                for (int k = 0; k < orgs.length(); k++) {
                                    JSONObject org = orgs.getJSONObject(k);
                                    String orgId = JsonUtils.getString(org, "orgId");
                                    String orgName = JsonUtils.getString(org, "orgName");
                                    boolean admin = JsonUtils.getBoolean(org, "admin", false);
                                    boolean isPersonal = JsonUtils.getBoolean(org, "personal", false);
                                    DeptVO dept = new DeptVO(orgId, orgName);
                                    dept.setIsAdmin(admin);
                                    dept.setIsPersonalMicroApp(isPersonal);

                                    // Keeps the selection across reloads: the earlier object is
                                    // replaced by the entry with the same id, so its admin and
                                    // personal flags reflect the new response.
                                    if(StringUtils2.equals(currentDept.getDeptId(),orgId))
                                        currentDept=dept;

                                    deptList.add(dept);

                                    // 拿到微应用列表
                                    JSONArray microApps = JsonUtils.getJSONArray(org, "appList");
                                    ArrayList<MicroAppVO> vMicroApps = new ArrayList<>();
                                    if (microApps != null) {
                                        for (int i = 0; i < microApps.length(); i++) {
                                            JSONObject row = microApps.getJSONObject(i);
                                            String snsaccountId = JsonUtils.getString(row, "appId");
                                            String name = JsonUtils.getString(row, "name");
                                            String desc = JsonUtils.getString(row, "introduction");
                                            String redirectUrl = JsonUtils.getString(row, "redirectUri");
                                            // typePriority is stored as the MicroAppVO enabled
                                            // value, and it also decides whether the app's
                                            // typeName becomes a rendered category.
                                            String enabled = JsonUtils.getString(row, "typePriority");
                                            String typeName = JsonUtils.getString(row, "typeName");
                                            String ownerState = JsonUtils.getString(row, "ownState");
                                            // Each icon URL is derived from the resource base and
                                            // the appId, so it needs no logo field in the
                                            // response.
                                            String logoUrl = UrlBuilder.getResourceUrl() + "avatar/user/" + snsaccountId + "/middle";
                                            // Example: "app?u={USERID}&k={TOKEN}" with user "u1"
                                            // and appId "a9" becomes "app?u=u1&k=a9"; the TOKEN
                                            // placeholder is filled with the appId.
                                            redirectUrl = redirectUrl.replace("{USERID}", userId).replace("{TOKEN}",
                                                    snsaccountId);
                                            vMicroApps.add(new MicroAppVO(snsaccountId, name, desc, logoUrl, redirectUrl,
                                                    enabled, typeName, ownerState));
                                            // typeNames is shared across all organizations and
                                            // deduplicated, so a type found in two organizations
                                            // appears once, at its first position.
                                            if (!TextUtils.isEmpty(enabled) && !typeNames.contains(typeName)) {
                                                typeNames.add(typeName);
                                            }
                                        }
                                    }
                                    // Every organization gets an entry, empty if it had no
                                    // appList. An orgId repeated in the response overwrites the
                                    // earlier entry.
                                    deptAppMap.put(orgId, vMicroApps);
                                }
                                if(deptList.size()>0){
                                    // The header first shows currentDept's name. On an initial
                                    // load that text is then replaced by the first organization's
                                    // name through updateDeptNameAndRender(true).
                                    orgNameTextView.setText(currentDept.getDeptName());
                                    // With isInit the selection resets to the first organization;
                                    // otherwise currentDept, refreshed in the loop above, is
                                    // rebound so a reload keeps the user's choice. An empty
                                    // organization list skips rebinding and redrawing, so the page
                                    // keeps what was last drawn.
                                    if(isInit)
                                    {
                                        currentDept=deptList.get(0);
                                        bindDept(currentDept);// 渲染底部区域
                                        updateDeptNameAndRender(true);
                                    }
                                    else {
                                        Log.e("wm_task", selectedDeptId + "");
                                        bindDept(currentDept);// 渲染底部区域
                                        updateDeptNameAndRender(false);
                                    }
                                }
                            } else {
                                ToastUtils.showToastResId(getActivity(), R.string.getdataunsuccess);
                                return;
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed. Whatever was parsed before the error
                            // stays in the cleared and partly refilled collections.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The dialog is hidden only when this call showed it. refreshComplete runs
                        // for every call, whether or not a pull started the request.
                        if(!isOnlyRefresh)
                            hideLoading();
                        ptrLayout.refreshComplete();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            // Anything thrown while building the parameters or URL, before the inner try, is
            // rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 在UI线程渲染页面，页面已脱离Activity时不处理
     */
    private void postRenderSections() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderSections();
            }
        });
    }

    /**
     * 网络请求后更新部门名称和渲染页面
     */
    private void updateDeptNameAndRender(final boolean isInit) {
        // Posted to the UI thread because it is called from the response callback as well as from
        // the adapter's click handler.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only initial loads switch the header to the first organization and reveal the
                // drop arrow. The nested if has no braces but covers only that update, while
                // renderSections runs on every call.
                if (isInit)
                    if(deptList!=null && deptList.size()>0) {
                    orgNameTextView.setText(deptList.get(0).getDeptName());
                    orgDropImageView.setVisibility(View.VISIBLE);
                }
                renderSections();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layoutOrg:
                int height;
                // The popup is 242 high for two or more organizations and 121 for one, and its
                // width is the header width minus 80. A new popup is built on each tap but shown
                // only when at least one organization is loaded.
                if (deptList. size() > 1)
                {
                    height = 242;
                }
                else
                    height = 121;

                deptPopup = new TaskOrgPopup.Builder(getActivity())
                        .setLayoutManager(null)
                        .setAdapter(deptAdapter)
                        .setHeight(height)
                        .setWidth(orgLayout.getWidth()-80)
                        .setOutsideTouchable(true)
                        .setBackground(new BitmapDrawable())
                        .setFocusable(true)
                        .build();
                if(deptList!=null&& deptList.size()>0)
                    deptPopup.showAtView(orgLayout);
                break;
            default:
                // Any other view id routed to this listener shows a placeholder dialog.
                ConfirmDialog.show(getActivity(),"任务模块正在努力开发中。。。");
                break;
        }
    }
    /**
     * 事件: 从H5界面返回重新加载
     */
    @UIEventHandler(UIEventType.ReturnFromH5Center)
    public void eventOnReturnFromH5CenterMsg(UIEvent evt) {
        // Reloads with the loading dialog shown and keeps the current organization, since isInit
        // is false.
        loadMicroApps(false,false);
    }
}
