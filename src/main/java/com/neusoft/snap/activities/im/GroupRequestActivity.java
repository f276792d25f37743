package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ActionSheetDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.GroupRequestAdapter;
import com.neusoft.snap.activities.account.EditInfoActivity;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequestActivity extends NmafFragmentActivity
{

    private SnapTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    private ListView mListView;
    private ArrayList<ApplyGroupResponse> applyList = new ArrayList<>();
    private GroupRequestAdapter applyAdapter;
    private int pageNo;
    private boolean isRefreshing = true;
    private ApplyGroupResponse selectedApply;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_request);
        initView();
        initListener();
        initData();
    }

    private void initData()
    {
        pageNo = 1;
        loadApplyList(pageNo);
    }


    private void initListener()
    {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ptrLayout.setPtrHandler(new PtrHandler()
        {
            @Override
            public void onLoadMore(PtrFrameLayout frame)
            {
                isRefreshing = false;
                loadApplyList(++pageNo);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                isRefreshing = true;
                pageNo = 1;
                loadApplyList(pageNo);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer)
            {
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                return super.checkCanDoRefresh(frame, mListView, header);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ApplyGroupResponse apply = applyList.get(position);
                if (apply != null)
                {
                    Intent intent = new Intent(GroupRequestActivity.this, GroupRequestDetailActivity.class);
                    intent.putExtra("APPLY_GROUP_REFUSE_INFO", apply);
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectedApply = applyList.get(position);
                if (selectedApply != null)
                {
                    ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
                    if (TextUtils.equals(selectedApply.status, "0"))
                    {
                        dialog.addItem(new ActionSheetDialog.ActionSheetItem("拒绝", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(GroupRequestActivity.this, EditInfoActivity.class);
                                intent.putExtra("APPLY_GROUP_REFUSE_INFO", selectedApply);
                                startActivity(intent);
                            }
                        }));
                    }
                    dialog.addItem(new ActionSheetDialog.ActionSheetItem("删除", new View.OnClickListener()
                    {
                            @Override
                            public void onClick(View v)
                            {
                                deleteApply(selectedApply.applyId);
                            }
                        }));
                    dialog.init();
                    dialog.show();
                }
                return true;
            }
        });
    }

    private void initView()
    {
        this.titleBar = (SnapTitleBar) findViewById(R.id.group_request_title_bar);
        this.ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.group_request_ptr_layout);
        this.mListView = (ListView) findViewById(R.id.group_request_list_view);

        this.applyAdapter = new GroupRequestAdapter(this);
        this.mListView.setAdapter(applyAdapter);

        ptrLayout.setLastUpdateTimeRelateObject(this);
        PtrDefaultView headerView = new PtrDefaultView(getActivity());
        ptrLayout.setHeaderView(headerView);
        ptrLayout.addPtrUIHandler(headerView);

        PtrDefaultView footerView = new PtrDefaultView(getActivity());
        ptrLayout.setFooterView(footerView);
    }

    private void deleteApply(String applyId)
    {
        if (!NetworkUtils.isNetworkConnected())
        {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }

        RequestParams params = new RequestParams();
        params.put("applyId", applyId);

        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getGroupApplyDeleteUrl(), params, new JsonResponseHandler()
        {
            @Override
            public void onStart()
            {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                hideLoading();
                try
                {
                    ToastUtils.showToastOnUiThread(GroupRequestActivity.this, response.getString("msg"));
                    if (TextUtils.equals("0", response.getString("code")))
                    {
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.RefreshGroupApplyList);
                        UIEventManager.getInstance().broadcast(event);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString)
            {
                hideLoading();
            }
        });
    }

    private void loadApplyList(int pageNo)
    {
        if (!NetworkUtils.isNetworkConnected())
        {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }

        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(pageNo));

        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getGroupApplyListUrl(), params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                ptrLayout.refreshComplete();
                try
                {
                    if (TextUtils.equals("0", response.getString("code")))
                    {
                        ArrayList<ApplyGroupResponse> applies = (ArrayList<ApplyGroupResponse>) JsonUtils.fromJsonArray(
                                response.get("data").toString(), ApplyGroupResponse.class);
                        if (applies != null)
                        {
                            if (isRefreshing)
                            {
                                applyList = applies;
                            }
                            else
                            {
                                applyList.addAll(applies);
                            }
                            applyAdapter.setData(applyList);
                        }
                        else
                        {
                            if (! isRefreshing)
                            {
                                GroupRequestActivity.this.pageNo--;
                            }
                        }
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.GetUnReadGroupApply);
                        event.putData("unReadCount", 0);
                        UIEventManager.getInstance().broadcast(event);
                    }
                    else
                    {
                        ToastUtils.showToastOnUiThread(GroupRequestActivity.this, response.getString
                                ("msg"));
                        if (! isRefreshing)
                        {
                            GroupRequestActivity.this.pageNo--;
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg)
            {
                ptrLayout.refreshComplete();
                ToastUtils.showToastOnUiThread(GroupRequestActivity.this, getString(R.string.request_error));
                if (! isRefreshing)
                {
                    GroupRequestActivity.this.pageNo--;
                }
            }
        });
    }

    @UIEventHandler(UIEventType.RefreshGroupApplyList)
    public void eventOnRefreshGroupApplyList(UIEvent event)
    {
        isRefreshing = true;
        pageNo = 1;
        loadApplyList(pageNo);
    }
}
