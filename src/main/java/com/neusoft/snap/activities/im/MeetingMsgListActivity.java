package com.neusoft.snap.activities.im;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.MeetingAdapter;
import com.neusoft.snap.adapters.PopupListAdapter;
import com.neusoft.snap.utils.ChatReadMarker;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.MeetingVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MeetingMsgListActivity extends NmafFragmentActivity
{
    final List<ReceivedMessageBodyBean> meetingList = new ArrayList<>();
    private ImProvider imManager;
    private ImTopicListener chatStartListener = new ImTopicListener()
    {
        @Override
        public String getTopic()
        {
            Log.d("Chat-Single", "单人莱特unsub////");
            return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "meeting";
        }

        @Override
        public void onMessageReceived(ReceivedMessageBean bean)
        {
            Log.d("单人聊天", "Starting...");

            if (bean.getDestination().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "meeting"))
            {
                imManager.unsubscribe2(Constant.Topic.MOBILE_CHAT_START, "meeting");
            }
        }

        @Override
        public void onError(String error)
        {
        }
    };
    private ImTopicListener chatEndListener = new ImTopicListener()
    {
        @Override
        public String getTopic()
        {
            return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "meeting";
        }

        @Override
        public void onMessageReceived(ReceivedMessageBean bean)
        {
            if (bean.getDestination().equals(Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "meeting"))
            {
                imManager.unsubscribe2(Constant.Topic.MOBILE_CHAT_END, "meeting");
            }
        }

        @Override
        public void onError(String error)
        {
        }
    };
    MeetingListController listController = new MeetingListController();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_msg);
        imManager = ImProvider.getInstance();
        imManager.addTopicListener(chatStartListener);
        listController.initView();
        ChatReadMarker.markRead("meeting", "user");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        imManager.addTopicListener(chatEndListener);
        ImHelper.chatTarget = "";
        ImHelper.chatType = "";
    }

    public void loadMeetings(String status, final int page, final int size)
    {
        if (!NetworkUtils.isNetworkConnected())
        {
            ToastUtils.showToastOnUiThread(MeetingMsgListActivity.this, getString(R.string
                    .network_error));
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.put("status", status);
        params.put("page", page);
        params.put("size", size);
        HttpRequestUtils.sendGet(UrlBuilder.getApiUrl() + "meeting/listall", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                super.onSuccess(response);
                hideLoading();
                String code = JsonUtils.getString(response, "code");
                String msg = JsonUtils.getString(response, "msg");
                if (code.equals("0"))
                {
                    List<MeetingVO> lstVo = JsonUtils.fromJsonArray(
                            JsonUtils.getJSONArray(response, "meetings").toString(), MeetingVO.class);

                    if (page == 1)
                        listController.meetingAdapter.setData(lstVo);
                    else
                        listController.meetingAdapter.addData(lstVo);

                    if (lstVo.size() < size)
                    {
                        listController.pageNo = 1;
                        listController.listView.setPullLoadEnable(false);
                    }
                    else
                    {
                        listController.listView.setPullLoadEnable(true);
                    }
                }
                else
                {
                    ToastUtils.showToastOnUiThread(MeetingMsgListActivity.this.getActivity(), msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                hideLoading();
                ToastUtils.showToastOnUiThread(MeetingMsgListActivity.this.getActivity(), "获取会议列表失败");
                super.onFailure(error, content);
            }
        });
    }

    class MeetingListController implements XListView.IXListViewListener
    {
        //TitleBar
        SnapTitleBar titleBar;
        ImageView backImage;
        TextView titleText;

        XListView listView;
        ListPopupWindow typePopupWindow;
        final ArrayList<String> typeNames = new ArrayList<>();
        MeetingAdapter meetingAdapter;

        int pageNo = 1;
        int pageSize = 10;

        public void initView()
        {

            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            titleBar.setLeftLayoutClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
            backImage = (ImageView) findViewById(R.id.back_image);
            titleText = (TextView) findViewById(android.support.v4.R.id.title);

            initTypeMenu();

            backImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MeetingMsgListActivity.this.finish();
                }
            });

            titleText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    typePopupWindow.show();
                    try
                    {
                        Drawable arrowUpDrawable = getResources().getDrawable(R.drawable.arrow_up);
                        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
                        titleText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    }
                    catch (Resources.NotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            listView = (XListView) findViewById(R.id.listView1);
            meetingAdapter = new MeetingAdapter(MeetingMsgListActivity.this.getActivity());
            listView.setAdapter(meetingAdapter);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            listView.autoRefresh();
        }

        public void initTypeMenu()
        {
            typeNames.add(MeetingMsgListActivity.this.getString(R.string.all_meeting));
            typeNames.add(MeetingMsgListActivity.this.getString(R.string.todo_meeting));
            typeNames.add(MeetingMsgListActivity.this.getString(R.string.finished_meeting));
            typePopupWindow = new ListPopupWindow(MeetingMsgListActivity.this.getActivity());
            PopupListAdapter popupAdapter = new PopupListAdapter(typeNames, MeetingMsgListActivity.this.getActivity());
            typePopupWindow.setAdapter(popupAdapter);
            typePopupWindow.setAnchorView(titleText);
            typePopupWindow.setVerticalOffset(40);
            typePopupWindow.setBackgroundDrawable(null);
            typePopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            typePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            typePopupWindow.setModal(true);
            typePopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    titleText.setText(typeNames.get(position));
                    pageNo = 1;
                    MeetingMsgListActivity.this.loadMeetings(statusToCode(titleText.getText().toString().trim()), pageNo, pageSize);
                    typePopupWindow.dismiss();
                }
            });
            typePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    try
                    {
                        Drawable arrowUpDrawable = getResources().getDrawable(R.drawable.arrow_down);
                        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
                        titleText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    }
                    catch (Resources.NotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Maps the selected menu text to the meeting status code sent to the server.
         *
         * @param statusStr
         * @return status
         */
        public String statusToCode(String statusStr)
        {
            String status = "-1";
            if (statusStr.equals(typeNames.get(0)))
                status = "-1";
            else if (statusStr.equals(typeNames.get(1)))
                status = "3";
            else if (statusStr.equals(typeNames.get(2)))
                status = "2";

            return status;
        }

        @Override
        public void onRefresh()
        {
            listView.stopLoading();
            pageNo = 1;
            meetingList.clear();
            MeetingMsgListActivity.this.loadMeetings(statusToCode(titleText.getText().toString().trim()), pageNo, pageSize);
        }

        @Override
        public void onLoadMore()
        {
            listView.stopLoading();
            pageNo++;
            MeetingMsgListActivity.this.loadMeetings(statusToCode(titleText.getText().toString().trim()), pageNo, pageSize);
        }
    }
}
