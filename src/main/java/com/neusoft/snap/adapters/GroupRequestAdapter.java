/*
 * Shows group-join requests, one row each, with an avatar, a title naming the applicant, the group
 * name, and either an accept button or a status text. setData swaps in a new list and redraws. The
 * adapter itself is the click listener for every accept button, and each button's tag holds the
 * request's applyId. On a click it checks the network and then posts status "1" for that applyId
 * to the group-apply update URL. A shared loading dialog is shown while the request runs. On a
 * reply with code "0" it broadcasts a RefreshGroupApplyList UI event, so the list changes only
 * when a listener reloads it and calls setData again.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequestAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<ApplyGroupResponse> applyList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * Read once at construction. bindItem compares it with each applicant id to choose which
     * avatar to show.
     */
    private String currentUserId;
    /**
     * One dialog is shared by all accept requests started from this adapter.
     */
    private LoadingDialog progressDialog;

    public GroupRequestAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);

        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.contact_group)
                .showImageOnFail(R.drawable.contact_group).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        currentUserId = UserProfileManager.getInstance().getUserId2();

        progressDialog = new LoadingDialog(context);

    }

    /**
     * The list is kept by reference and notifyDataSetChanged redraws the visible rows from it.
     */
    public void setData(ArrayList<ApplyGroupResponse> list) {
        this.applyList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applyList == null ? 0 : applyList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here. While no list is set, getCount returns 0, so no positions
        // are requested.
        return applyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupRequestHolder holder = null;
        if (convertView == null) {
            holder = new GroupRequestHolder();
            convertView = mInflater.inflate(R.layout.item_group_request, parent, false);

            // Views are looked up and the click listener is attached only once for each inflated
            // row. Recycled rows reuse both.
            initViews(convertView, holder);

            convertView.setTag(holder);
        } else {
            holder = (GroupRequestHolder) convertView.getTag();
        }

        ApplyGroupResponse response = applyList.get(position);
        bindItem(holder, response);

        return convertView;
    }

    private void bindItem(GroupRequestHolder holder, ApplyGroupResponse response) {

        String imUrl = "";

        // If the current user made the request, the group's avatar is shown; otherwise the
        // applicant's avatar is shown. For example, a "teamGroup" request by the current user with
        // an empty avatar field falls back to the discussion avatar of groupId. Any other
        // groupType leaves imUrl empty, and the loader then shows the contact_group drawable set
        // for empty URIs.
        if (TextUtils.equals(response.applyUserId, currentUserId)) {
            if ("group".equals(response.groupType)) {
                imUrl = UrlBuilder.getDiscussionAvatarUrl(response.groupId);
            } else if ("teamGroup".equals(response.groupType) || "groupMeeting".equals(response.groupType) || "groupTraining".equals(response.groupType)) {
                imUrl = StringUtils2.isEmpty(response.avatar) ? UrlBuilder.getDiscussionAvatarUrl(response.groupId)
                        : UrlBuilder.getUserMobileSmallAvatarUrl(response.avatar);
            }
        } else {
            imUrl = UrlBuilder.getUserMobileSmallAvatarUrl(response.applyUserId);
        }

        imageLoader.displayImage(imUrl, holder.headView, displayOptions);

        // The string resource is a format pattern, and the applicant's name is filled into it.
        String title = String.format(context.getString(R.string.group_apply_in), response.applyUserName);
        holder.titleView.setText(title);

        String groupName = response.groupName;
        // Team, meeting and training groups get a type suffix from resources. Any other type shows
        // the plain group name.
        if ("teamGroup".equals(response.groupType)) {
            groupName = response.groupName + context.getString(R.string.team_group_name);
        } else if ("groupMeeting".equals(response.groupType)) {
            groupName = response.groupName + context.getString(R.string.meeting_group_name);
        } else if ("groupTraining".equals(response.groupType)) {
            groupName = response.groupName + context.getString(R.string.training_group_name);
        }

        holder.groupNameView.setText(groupName);

        // Status "0" shows the accept button. Statuses "1" to "5" hide it with INVISIBLE, which
        // keeps its layout space, and show a status text instead. Statuses "1" and "4" both show
        // the same text. Any other value leaves the visibility left by the recycled row.
        if (TextUtils.equals(response.status, "0")) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
        } else if (TextUtils.equals(response.status, "1")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            // The color is set in every branch because a recycled row may still carry the red
            // color used for status "5".
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            holder.statusView.setText("已同意");
        } else if (TextUtils.equals(response.status, "2")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText("已拒绝");
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
        } else if (TextUtils.equals(response.status, "3")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            holder.statusView.setText("请等待");
        } else if (TextUtils.equals(response.status, "4")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            holder.statusView.setText("已同意");
        } else if (TextUtils.equals(response.status, "5")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.group_request_refused_red_color));
            holder.statusView.setText("被拒绝");
        }

        // onClick reads this tag to find which request to accept, so it must be refreshed on every
        // bind.
        holder.addButton.setTag(response.applyId);
    }

    private void initViews(View view, GroupRequestHolder holder) {
        holder.headView = (CircleImageView) view.findViewById(R.id.item_group_request_head);
        holder.titleView = (TextView) view.findViewById(R.id.item_group_request_title);
        holder.groupNameView = (TextView) view.findViewById(R.id.item_group_request_group_name);
        holder.addButton = (Button) view.findViewById(R.id.item_group_request_add);
        holder.statusView = (TextView) view.findViewById(R.id.item_group_request_status);

        holder.addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a network connection only a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(context, context.getString(R.string.network_error));
            return;
        }
        int id = view.getId();
        if (id == R.id.item_group_request_add) {
            // The tag is the applyId set in bindItem. A null or empty value sends nothing.
            String tag = (String) view.getTag();
            if (!TextUtils.isEmpty(tag)) {
                agreeApply(tag);
            }
        }
    }

    private void agreeApply(String tag) {
        RequestParams params = new RequestParams();
        params.put("applyId", tag);
        // The message field is sent empty.
        params.put("status", "1");// 1是同意，2是拒绝
        params.put("message", "");
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getGroupApplyUpdateUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The dialog is dismissed before parsing, so it closes even when the reply lacks
                // the expected keys.
                progressDialog.dismiss();
                String msg = null;
                try {
                    // getString throws JSONException if "msg" or "code" is missing. That skips the
                    // remaining steps, including the refresh broadcast.
                    msg = response.getString("msg");
                    ToastUtils.showToastOnUiThread(context, msg);

                    // The row is not changed here. It changes only after a listener for
                    // RefreshGroupApplyList reloads the data.
                    if (TextUtils.equals("0", response.getString("code"))) {
                        UIEvent uiEvent = new UIEvent();
                        uiEvent.setType(UIEventType.RefreshGroupApplyList);
                        UIEventManager.getInstance().broadcast(uiEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content){
                // A failed request only closes the dialog and shows no message.
                progressDialog.dismiss();
            }
        });

    }


    static class GroupRequestHolder {
        CircleImageView headView;// 头像
        TextView titleView;// 名字
        TextView groupNameView;// 群、讨论组名字
        TextView statusView;// 状态
        Button addButton;// 按钮
    }

}
