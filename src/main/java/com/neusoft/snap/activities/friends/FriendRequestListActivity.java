/*
 * Lists incoming friend requests and lets the user accept, delete or open each one.
 * RequestListController wires the XListView and holds the paging cursor. Its refresh and load-more
 * handlers set requestTime and refreshing, then call loadData, which fetches "friend/obtain/reqs"
 * with that time and fills FriendRequestAdapter, clearing it first when refreshing. An
 * unread-friend-request UI event goes through the same refresh path. Each row offers accept via
 * "friend/accept", delete via a long-press dialog calling "friend/delete/record", and a tap that
 * hands the friend to ContactUtils.markFriendsRead, and every network call shows the activity's
 * loading indicator from onStart to onFinish.
 */
package com.neusoft.snap.activities.friends;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.ContactUtils.ChatTarget;
import com.neusoft.nmaf.contact.ContactUtils.ContactTarget;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SwipeLayout;
import com.neusoft.snap.vo.FriendRequestVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestListActivity extends NmafFragmentActivity  {

    RequestListController controller = new RequestListController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request_list);
        // initView must follow setContentView because it looks up the title bar and the list in
        // this layout.
        controller.initView();
    }

    /**
     * Any non-empty list of unread requests in the event restarts from the newest rows and
     * replaces the current list; a null or empty list is ignored.
     */
    @UIEventHandler(UIEventType.GetUnReadFriendRequest)
    public void eventOnGetUnReadFriendRequest(UIEvent event){
        List requestMsgs = (List)event.getData("friendlist");
        if(requestMsgs==null||requestMsgs.size()<=0)
            return;
        if(controller!=null){
            controller.requestTime = "now";
            controller.refreshing = true;
            loadData();
        }
    }


    /**
     * Fetches one page of requests, sending controller.requestTime as "time": "now" for the newest
     * rows, or a row's time on load-more. Whether the result replaces or extends the list depends
     * on controller.refreshing, which every caller sets first.
     */
    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("time", controller.requestTime);
        HttpRequestUtils.sendGet(UrlBuilder.getApiUrl() + "friend/obtain/reqs", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            String code = JsonUtils.getString(response, "code");
                            String msg = JsonUtils.getString(response, "msg");
                            // A code other than "0" returns here, before notifyDataSetChanged, so
                            // the list stays as it was.
                            if (!code.equals("0")) {
                                ToastUtils.showToastOnUiThread(getActivity(), "获取失败");
                                return;
                            }
                            JSONArray dataJson = JsonUtils.getJSONArray(response, "result");
                            // Clearing happens before the empty check, so a refresh that returns
                            // no rows empties the list.
                            if (controller.refreshing)
                                controller.adapter.clearData();
                            if (dataJson != null && dataJson.length() > 0) {
                                List<FriendRequestVO> messageList = new ArrayList<FriendRequestVO>(dataJson.length());
                                for (int i = 0; i < dataJson.length(); i++) {
                                    JSONObject requestMessage = dataJson.getJSONObject(i);
                                    FriendRequestVO friend = new FriendRequestVO();

                                    friend.setFriendId(JsonUtils.getString(requestMessage, "friendId"));
                                    friend.setFriendName(JsonUtils.getString(requestMessage, "friendName"));
                                    friend.setConfirm(JsonUtils.getString(requestMessage, "confirm"));
                                    friend.setTime(JsonUtils.getString(requestMessage, "time"));

                                    // The message field is itself a JSON string whose "msg" member
                                    // holds the text. If it does not parse, the request is still
                                    // added, just without a message.
                                    String msgString = JsonUtils.getString(requestMessage, "message");
                                    try {
                                        JSONObject msgObject = new JSONObject(msgString);
                                        String msgText = JsonUtils.getString(msgObject, "msg");
                                        friend.setMsg(msgText);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    messageList.add(friend);
                                }
                                // Sorting uses FriendRequestVO's own ordering and applies only
                                // within this page; appended pages are not merged with earlier
                                // rows.
                                Collections.sort(messageList);
                                controller.adapter.addItems(messageList);
                            }
                            // Called after each successfully parsed page; the hook has an empty
                            // body.
                            controller.onDataParsed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This runs after the try block, so the view is redrawn even when parsing
                        // threw midway, showing whatever rows were added before the exception.
                        controller.adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        error.printStackTrace();
                        ToastUtils.showToastResId(getActivity(), R.string.request_error);
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFinish() {
                        // Both the pull-refresh and the load-more indicators are stopped,
                        // whichever one started this request.
                        if (controller != null)
                            controller.stopLoading();
                        hideLoading();
                    }
                });
    }

    private void closeActivity() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Listener for the XListView that also owns the paging state loadData reads: refreshing
     * chooses replace versus append, and requestTime is the cursor sent as "time".
     */
    class RequestListController implements XListView.IXListViewListener {
        SnapTitleBar titleBar;
        XListView listView;
        FriendRequestListActivity.FriendRequestAdapter adapter;
        boolean refreshing = true;

        String requestTime = "now";

        public void initView() {
            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });

            listView = (XListView) findViewById(R.id.listView1);
            adapter = new FriendRequestListActivity.FriendRequestAdapter();
            listView.setAdapter(adapter);
            // Pull-to-refresh and a manual load-more footer are on, and automatic load-more on
            // scroll is off. No load is requested directly here; the first fetch is left to
            // autoRefresh.
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            listView.autoRefresh();
        }

        public void onDataParsed() {

        }


        @Override
        public void onRefresh() {
            // Refresh always asks for the newest rows and replaces the list.
            requestTime = "now";
            refreshing = true;
            loadData();
        }

        @Override
        public void onLoadMore() {
            // The cursor is the time of the last row, e.g. with 3 rows it is the time of item 2.
            // With no rows it falls back to "now", and the result is appended to the empty list.
            refreshing = false;
            if (adapter.getCount() > 0) {
                FriendRequestVO friend = (FriendRequestVO) adapter.getItem(adapter.getCount() - 1);
                requestTime = String.valueOf(friend.getTime());
            } else {
                requestTime = "now";
            }
            loadData();
        }

        /**
         * Stops both indicators and stamps the current time as the last refresh time.
         */
        public void stopLoading() {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        }
    }

    class FriendRequestAdapter extends BaseAdapter {
        /**
         * The adapter owns its list. Callers change it only through clearData, addItems and
         * removeItem, and must call notifyDataSetChanged afterwards.
         */
        final List<FriendRequestVO> list = new ArrayList<FriendRequestVO>();

        public void clearData() {
            list.clear();
        }

        public void removeItem(FriendRequestVO friendRequestVO) {
            // Removes the first element equal to the given request, as decided by
            // FriendRequestVO's equals.
            list.remove(friendRequestVO);
        }

        public void addItems(final List<FriendRequestVO> list) {
            this.list.addAll(list);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift when a row is removed.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FriendRequestVO request = list.get(position);
            ViewHolder viewHolder = null;
            // A new row is inflated and its child views cached in a ViewHolder kept as the row's
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_friend_request_list, null);
                viewHolder = new ViewHolder();
                viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.sl);
                viewHolder.friendNameView = (TextView) convertView.findViewById(R.id.friend_name);
                viewHolder.contentView = (EmojiconTextView) convertView.findViewById(R.id.friend_content);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.friend_time);
                viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.friend_img);
                viewHolder.addFriendButton = (Button) convertView.findViewById(R.id.btn_add_friend);
                viewHolder.isFriendButton = (Button) convertView.findViewById(R.id.btn_is_friend);
                viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(viewHolder);
                viewHolder.addFriendButton.setTag(R.id.tag_msg, request);
                convertView.setTag(R.id.tag_msg, request);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Swiping is turned off, so rows can be deleted only through the long-press dialog.
            viewHolder.swipeLayout.setSwipeEnabled(false);

            // The current request is re-tagged on every bind so the shared profile listener reads
            // the right request from a recycled view.
            viewHolder.swipeLayout.setTag(R.id.tag_msg, request);

            // A new long-press listener is made on each bind so it captures this row's request.
            viewHolder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Dialog dialog = new Dialog(FriendRequestListActivity.this, R.style.long_click_style);
                    View view = LayoutInflater.from(FriendRequestListActivity.this).inflate(
                            R.layout.im_long_click_dialog, null);
                    TextView tv_view = (TextView) view.findViewById(R.id.im_message_setting);
                    TextView tv_delete = (TextView) view.findViewById(R.id.im_message_delete);
                    // The dialog's settings entry is hidden, leaving delete as its only option.
                    tv_view.setVisibility(View.GONE);
                    dialog.setContentView(view);
                    // The request travels on this tag and is read back in the click handler below.
                    tv_delete.setTag(R.id.tag_msg, request);

                    tv_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final ViewHolder holder = (ViewHolder) v.getTag();
                            final FriendRequestVO friendRequest = (FriendRequestVO) v.getTag(R.id.tag_msg);

                            if (friendRequest == null) {
                                return;
                            }
                            RequestParams params = new RequestParams();
                            params.put("friendId", friendRequest.getFriendId());
                            HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getApiUrl() + "friend/delete/record", params,
                                    new JsonResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, JSONObject response) {
                                            try {
                                                String code = JsonUtils.getString(response, "code");
                                                String msg = JsonUtils.getString(response, "msg");
                                                if (!code.equals("0")) {
                                                    ToastUtils.showToastResId(getActivity(), R.string.operate_failed);
                                                    return;
                                                }

                                                // The row is dropped locally only after the server
                                                // confirms with code "0".
                                                controller.adapter.removeItem(friendRequest);
                                                controller.adapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            error.printStackTrace();
                                            ToastUtils.showToastResId(getActivity(), R.string.operate_failed);
                                        }

                                        @Override
                                        public void onStart() {
                                            showLoading();
                                        }

                                        @Override
                                        public void onFinish() {
                                            hideLoading();
                                        }
                                    });

                        }
                    });
                    dialog.show();
                    return true;
                }
            });


            viewHolder.contentView.setText(request.getMsg());
            viewHolder.friendNameView.setText(request.getFriendName());
            String avatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(request.getFriendId());
            ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.avatarView);

            // A confirm value of "0" means the request is still pending and shows the accept
            // button; any other value shows the is-friend button. INVISIBLE keeps both buttons'
            // space, so the row layout does not shift.
            if (request.getConfirm().equals("0")) {
                viewHolder.addFriendButton.setVisibility(View.VISIBLE);
                viewHolder.isFriendButton.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
                viewHolder.isFriendButton.setVisibility(View.VISIBLE);
            }
            // Tagged on every bind because acceptListener is shared by all rows and finds its
            // request only through this tag.
            viewHolder.addFriendButton.setTag(R.id.tag_msg, request);

            viewHolder.addFriendButton.setOnClickListener(acceptListener);

            viewHolder.swipeLayout.setOnClickListener(profileClickListener);

            return convertView;
        }

        /**
         * One listener instance serves every row; the tag on the tapped button identifies the
         * request.
         */
        final View.OnClickListener acceptListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final ViewHolder holder = (ViewHolder) v.getTag();
                final FriendRequestVO request = (FriendRequestVO) v.getTag(R.id.tag_msg);

                if (request == null) {
                    return;
                }
                RequestParams params = new RequestParams();
                params.put("friendId", request.getFriendId());
                HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getApiUrl() + "friend/accept", params,
                        new JsonResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                try {
                                    String code = JsonUtils.getString(response, "code");
                                    String msg = JsonUtils.getString(response, "msg");
                                    if (!code.equals("0")) {
                                        ToastUtils.showToastOnUiThread(getActivity(), msg);
                                        return;
                                    }

                                    // Marking the request confirmed locally flips the row to the
                                    // is-friend button on the redraw below, without refetching.
                                    request.setConfirm("1");
                                    controller.adapter.notifyDataSetChanged();

                                    final String userId = request.getFriendId();
                                    final String userName = request.getFriendName();

                                    String content = getResources().getString(R.string.friend_welcome_msg);
                                    // These shared ImHelper fields point the chat state at the
                                    // newly accepted friend.
                                    ImHelper.chatTarget = userId;
                                    ImHelper.chatType = "user";

                                    // 广播好友已接受事件
                                    UIEvent event = new UIEvent();
                                    event.setType(UIEventType.FriendMsgAccept);
                                    UIEventManager.getInstance().broadcast(event);

                                    // new Handler() posts to the calling thread's Looper. After
                                    // 500 ms it passes a ChatTarget carrying the friend's id, name
                                    // and avatar URL to ContactUtils.markFriendsRead.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ChatTarget target = new ChatTarget();
                                            target.setAvatarUrl(UrlBuilder.getUserMobileSmallAvatarUrl(userId));
                                            target.setUserId(userId);
                                            target.setName(userName);
                                            ContactUtils.markFriendsRead(getActivity(), target);
                                        }
                                    }, 500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                error.printStackTrace();
                                ToastUtils.showToastResId(getActivity(), R.string.accept_friend_failed);
                            }

                            @Override
                            public void onStart() {
                                showLoading();
                            }

                            @Override
                            public void onFinish() {
                                hideLoading();
                            }
                        });
            }
        };

        /**
         * Tapping a row passes the friend to ContactUtils.markFriendsRead, with fromContact true
         * only when the request is already confirmed with "1".
         */
        final View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewHolder holder = (ViewHolder) v.getTag();
                // Reads the request from the swipe layout's tag, which getView refreshes on every
                // bind.
                FriendRequestVO request = (FriendRequestVO) v.getTag(R.id.tag_msg);
                if (request == null) {
                    return;
                }

                if (request != null) {
                    ContactTarget target = new ContactTarget();
                    target.setUserId(request.getFriendId());
                    if (request.getConfirm().equals("1")) {
                        target.setFromContact(true);
                    } else {
                        target.setFromContact(false);
                    }
                    ContactUtils.markFriendsRead(getActivity(), target);
                }

            }
        };

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        private class ViewHolder {
            SwipeLayout swipeLayout;
            TextView friendNameView;
            EmojiconTextView contentView;
            TextView timeView;
            CircleImageView avatarView;
            Button addFriendButton;
            Button isFriendButton;
            TextView deleteButton;
        }
    }

}
