/*
 * Runs the settings screen of a group chat: it shows the group's name, avatar, member grid, mute
 * switch and actions for renaming, files, images, QR code, clearing history and leaving. onCreate
 * builds the views, then initData asks the IM provider for the member list over the
 * GET_GROUP_USERS topic and fetches the mute status over HTTP. When the members arrive,
 * loadGroupInfo fetches the creator and group type, and those drive loadMemberGrid to fill the
 * avatar grid. A topic listener on RECEIVE_GROUP_CHANGE turns rename, dissolve and membership
 * pushes into numbered messages for MessageHandler, which applies them on the handler's thread. It
 * is registered after the first load and removed in onDestroy.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapIconTextGridView.GridItem;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.PanAppConstant;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.activities.account.QRCodeActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.GroupNotifyVO;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组(群)聊天设置详情
 */
public class TalkGroupDetailInfoActivity extends NmafFragmentActivity {

    /**
     * Static, so one value is shared by every instance of this screen. Case 5 of MessageHandler
     * sets it from the fetched member list and case 4 lowers it by one for each removed member.
     */
    private static int memberCount;

    /**
     * Cap on member avatars in the grid: loadMemberGrid stops at index 11, so the grid shows at
     * most 11 members plus the optional add item.
     */
    final int maxGridMembers = 11;

    /**
     * Set to true when the user confirms leaving. After that, case 2 of MessageHandler skips
     * showGroupChangeInfoDialog, so dissolve or removal notices arriving later produce no dialog.
     */
    boolean exiting = false;

    LinearLayout noNotifyLayout;
    CheckBox noNotifyCheckBox;
    View qrCodeLayout;
    /**
     * Label loaded in onCreate. MessageHandler appends the count in full-width parentheses, e.g.
     * label plus "（12）" for 12 members.
     */
    String viewAllMembersText;
    private DisplayImageOptions groupImageOptions;
    /**
     * Mirrors the checkbox and is true when the server reports status 0. The click handler always
     * requests the opposite of this value, so it must stay in step with the server.
     */
    private boolean noNotifyEnabled;

    /**
     * Assigned in onCreate, so initData, the exit dialog and onDestroy all rely on onCreate having
     * run first.
     */
    private ImProvider imManager;

    /**
     * Static nested handler holding only a weak reference, so queued messages do not keep a
     * finished activity alive. Messages for a collected activity are dropped.
     */
    static class MessageHandler extends Handler {

        WeakReference<TalkGroupDetailInfoActivity> activityRef;

        MessageHandler(TalkGroupDetailInfoActivity activity) {
            this.activityRef = new WeakReference<TalkGroupDetailInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            TalkGroupDetailInfoActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            String info;
            switch (msg.what) {
                // what=1 carries the new group name as a String.
                case 1:
                    info = (String) msg.obj;
                    activity.setGroupName(info);
                    break;
                // what=2 carries the text of a dissolve or removal notice.
                case 2:
                    info = (String) msg.obj;
                    if (!activity.exiting) {
                        activity.showGroupChangeInfoDialog(info);
                    }
                    break;
                // what=3 reloads the member list, group info and mute status from scratch.
                case 3:
                    activity.initData();
                    break;
                // what=4 carries the id of a member removed by someone else. removeMember also
                // reloads everything through initData when it finds the id.
                case 4:
                    info = (String) msg.obj;
                    activity.detailViews.removeMember(info);
                    // The guard keeps the shared count from going below zero. With 5 members the
                    // row changes to "（4）"; at 0 the row is left as it is.
                    if (memberCount > 0) {
                        memberCount--;
                        activity.detailViews.viewAllMembersRow.setText(activity.viewAllMembersText + "（"
                                + memberCount + "）");
                    }

                    break;
                // what=5 carries the full member count, boxed from the list size in initData.
                case 5:
                    memberCount = (Integer) msg.obj;
                    activity.detailViews.viewAllMembersRow.setText(activity.viewAllMembersText + "（"
                            + memberCount + "）");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Created during field initialisation with no Looper argument, so it is bound to the thread
     * that constructs the activity.
     */
    private Handler mHandler = new MessageHandler(this);

    /**
     * Long-lived listener for group change pushes. It routes each change through mHandler instead
     * of touching views here: "dissolved" and the user's own removal become what=2, an empty
     * "user" payload becomes what=3, another member's removal becomes what=4, and a non-empty
     * rename becomes what=1.
     */
    private ImTopicListener groupChangeListener = new ImTopicListener() {

        @Override
        public void onMessage(ReceivedMessageBean message) {
            // Only pushes whose destination is the change topic followed by this group's id are
            // handled. Pushes for other groups are ignored.
            if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                String type = message.getData().getType();
                String data = message.getData().getValue();

                if (type.equals("dissolved")) {
                    String info = getString(R.string.title_group_dissolved);
                    Message msg = mHandler.obtainMessage(2, info);
                    mHandler.sendMessage(msg);
                } else if (type.equals("user")) {
                    // 群成员变化
                    if (StringUtils2.isEmpty(data)) {
                        // 重新获取人员列表
                        mHandler.sendEmptyMessage(3);
                    } else {
                        // 群成员被删 data为被删除人的id
                        if (ContactUtils.isSelf(data)) {
                            // 自己被移出群
                            String info = getString(R.string.title_group_removed);
                            // Being removed is shown with the same notice dialog as dissolution,
                            // using the removed text.
                            Message msg = mHandler.obtainMessage(2, info);
                            mHandler.sendMessage(msg);
                        } else {
                            // 其他人被移出群
                            Message msg = mHandler.obtainMessage(4, data);
                            mHandler.sendMessage(msg);
                        }
                    }
                } else if (type.equals("name")) {
                    // 群名称修改
                    if (!data.isEmpty()) {
                        // An empty new name is skipped, so the displayed name never becomes blank
                        // through a push.
                        Message msg = mHandler.obtainMessage(1, data);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }

        @Override
        public void onError(String info) {
        }

        @Override
        public String topicKey() {
            // Key built the same way as the destination checked in onMessage, topic string plus
            // group id.
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + getGroupId();
        }
    };

    private Gson gson;

    /**
     * Posts the group id as "groupList" and scans the returned "data" array for the entry whose
     * "id" equals groupId. It stores that entry's creatorId and type, then rebuilds the grid. It
     * is called only after setMembers, so the grid is built from the freshly fetched members.
     */
    private void loadGroupInfo() {
        RequestParams params = new RequestParams();
        params.put("groupList", getGroupId());
        ImHelper.getHttpClient().request(UrlBuilder.getGroupBasicUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                hideLoading();
                // Reveals the content hidden by initView on any successful HTTP reply, even when
                // the code is not "0". After a failed request it stays hidden.
                detailViews.scrollLayout.setVisibility(View.VISIBLE);
                try {
                    // Only code "0" is parsed. Any other code leaves creatorId and groupType
                    // unchanged and the grid unbuilt.
                    if ("0".equals(response.getString("code"))) {
                        try {
                            JSONArray al = response.getJSONArray("data");
                            // When no entry matches, nothing is updated. Each matching entry
                            // triggers its own loadMemberGrid call.
                            for (int i = 0; i < al.length(); i++) {
                                JSONObject obj = (JSONObject) al.get(i);
                                if (StringUtils2.equals(groupId, JsonUtils.getString(obj, "id"))) {
                                    // TODO creatorId是否可能为空？
                                    creatorId = JsonUtils.getString(obj, "creatorId");
                                    // loadMemberGrid compares this value with "2" and "1". It
                                    // stays "" when no entry matched.
                                    groupType = JsonUtils.getString(obj, "type");
                                    detailViews.loadMemberGrid();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                hideLoading();
            }

        });
    }

    /**
     * Entry point for loading everything and rerun for reloads, from onCreate, MessageHandler case
     * 3 and removeMember. When offline it only shows a toast, so no subscription or request is
     * made. Otherwise it subscribes for the member list, whose reply chains into loadGroupInfo,
     * and in parallel fetches the mute status.
     */
    private void initData() {

        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(TalkGroupDetailInfoActivity.this, getResources().getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final List<String> arg = new ArrayList<String>();
        arg.add(getGroupId());

        imManager.subscribe(Constant.Topic.GET_GROUP_USERS.getTopicStr(), arg, new ImTopicListener() {

            @Override
            public void onMessage(ReceivedMessageBean message) {
                // Replies addressed to another group are ignored, and the listener stays
                // registered until a matching one arrives.
                if (message.getDestination().equals(Constant.Topic.GET_GROUP_USERS.getTopicStr() + getGroupId())) {
                    List<ReceivedMessageBodyBean> receivedMessageBodyBeans = message.getData().getDatas();
                    // The received list object itself becomes DetailViews.members, so later
                    // removals edit this same list.
                    detailViews.setMembers(receivedMessageBodyBeans);
                    // loadGroupInfo is posted to the UI thread because its callbacks show and hide
                    // the loading view and change view visibility.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadGroupInfo();
                        }
                    });
                    // Passes the count on to MessageHandler case 5. For 8 received members the row
                    // reads the label plus "（8）".
                    Message msg = mHandler.obtainMessage(5, receivedMessageBodyBeans.size());
                    mHandler.sendMessage(msg);
                    // One-shot: the listener removes itself after the first matching reply, so
                    // every initData call registers a fresh one.
                    imManager.removeTopicListener(this);
                }

            }

            @Override
            public void onError(String info) {
            }

            @Override
            public String topicKey() {
                return Constant.Topic.GET_GROUP_USERS.getTopicStr() + groupId;
            }
        });

        ImHelper.getHttpClient().request(UrlBuilder.getGroupMsgObtainUrl(groupId), null, new JsonResponseHandler() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // Parses the whole reply with Gson into GroupNotifyVO and reads code, msg and
                // data.status from it.
                GroupNotifyVO vo = gson.fromJson(response.toString(), GroupNotifyVO.class);
                if (TextUtils.equals(vo.code, "0")) {
                    // Sets the flag and the checkbox in one expression: status 0 gives true and
                    // checked, any other status gives false and unchecked.
                    noNotifyCheckBox.setChecked(noNotifyEnabled = vo.data.status == 0);
                } else {
                    ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, vo.msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                // Network failure shows a generic request error and leaves the checkbox and flag
                // as they were.
                ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, getString(R.string.request_error));
            }
        });
    }

    /**
     * Created in the constructor, so it exists before onCreate. Its view fields are filled only by
     * initView.
     */
    private final DetailViews detailViews;

    /**
     * Inner helper that owns the screen's widgets, the two lazily built confirm dialogs, the
     * member list and the grid items built from it. Being non-static, it reads and writes the
     * activity's ids, flags and handler directly.
     */
    private class DetailViews {
        SnapTitleBar titleBar;
        ImageView leftImage;
        TextView titleText;
        ImageView groupAvatar;
        TextView groupNameText;
        LinearLayout groupNameRow;
        SnapFormRow groupImageRow;
        SnapFormRow groupFileRow;
        SnapFormRow clearChatRow;
        SnapFormRow reportRow;
        SnapFormRow viewAllMembersRow;
        SnapIconTextGridView membersGrid;
        Button exitButton;
        /**
         * Both dialogs are built on first use by their getters and reused afterwards.
         * dismissDialogs closes any that are open when the activity is destroyed.
         */
        ConfirmDialog clearChatDialog = null;
        ConfirmDialog exitDialog = null;
        /**
         * Rebuilt by loadMemberGrid and extended by addAddMemberItem. Being final, the same list
         * instance is handed to the grid each time.
         */
        final List<GridItem> gridItems = new ArrayList<GridItem>();

        RelativeLayout scrollLayout;

        /**
         * Replaced wholesale by setMembers and shortened by removeMember. getMemberIds and the QR
         * code count read it.
         */
        private List<ReceivedMessageBodyBean> members = new ArrayList<ReceivedMessageBodyBean>();

        void setGroupNameText(String name) {
            groupNameText.setText(name);
        }

        /**
         * Must run after setContentView, because every lookup goes through findViewById. It hides
         * the scrolling content until loadGroupInfo succeeds and wires all click handlers.
         */
        public void initView() {

            scrollLayout = (RelativeLayout) findViewById(R.id.rl_scroll);
            scrollLayout.setVisibility(View.GONE);

            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            leftImage = (ImageView) findViewById(R.id.left_image);
            titleText = (TextView) findViewById(R.id.title2);
            groupNameRow = (LinearLayout) findViewById(R.id.formrow_group_name);
            groupAvatar = (ImageView) findViewById(R.id.group_detail_avatar);
            groupNameText = (TextView) findViewById(R.id.group_detail_name);
            groupImageRow = (SnapFormRow) findViewById(R.id.formrow_group_image);
            groupFileRow = (SnapFormRow) findViewById(R.id.formrow_group_file);
            // The group file row is shown only when the user profile reports the online disk
            // feature as enabled.
            if (UserProfileManager.getInstance().isEnablePan()) {
                groupFileRow.setVisibility(View.VISIBLE);
            } else {
                groupFileRow.setVisibility(View.GONE);
            }
            clearChatRow = (SnapFormRow) findViewById(R.id.formrow_clear_chatlog);
            reportRow = (SnapFormRow) findViewById(R.id.report);
            viewAllMembersRow = (SnapFormRow) findViewById(R.id.formrow_view_all_groups_members);
            // At this point the name comes from the launching intent's "groupName" extra through
            // getGroupName.
            setGroupNameText(getGroupName());
            membersGrid = (SnapIconTextGridView) findViewById(R.id.gridview_groups_members);
            exitButton = (Button) findViewById(R.id.btnExitGroup);

            qrCodeLayout = findViewById(R.id.group_detail_qrcode_layout);

            qrCodeLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TalkGroupDetailInfoActivity.this, QRCodeActivity.class);
                    intent.putExtra("QR_CODE_IS_PERSONAL", false);

                    GroupQRCodeVO vo = new GroupQRCodeVO();
                    vo.groupId = getGroupId();
                    vo.groupName = getGroupName();
                    // The avatar id is the group id, matching how the group avatar URL is built
                    // from the group id in loadMemberGrid.
                    vo.avatarId = getGroupId();
                    // Counted from the current member list, so it is 0 if the QR code is opened
                    // before the member list has arrived.
                    vo.groupMemberCount = members.size();
                    // The type is passed as a fixed "1" here, not taken from the groupType field.
                    vo.groupType = "1";

                    intent.putExtra("QR_CODE_GROUP_INFO", vo);

                    startActivity(intent);
                }
            });

            noNotifyLayout = (LinearLayout) findViewById(R.id.group_detail_no_notify_layout);
            noNotifyCheckBox = (CheckBox) findViewById(R.id.group_detail_no_notify_chk);
            noNotifyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        // Requests the inverse of the current state. The checkbox changes only
                        // when setNoNotify gets a success code, so a failed request leaves it
                        // untouched.
                        setNoNotify(groupId, !noNotifyEnabled);
                    } else {
                        ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, getString(R.string.network_error));
                    }
                }
            });

            // The title bar's left area and the left image both lead to back(), so either tap
            // leaves the screen.
            titleBar.setLeftLayoutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            leftImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });

            // The creator sees delete-and-exit, and everyone else sees exit. This is decided once,
            // from the intent's creatorId, before loadGroupInfo has replied.
            if (ContactUtils.isSelf(getCreatorId())) {
                exitButton.setText(R.string.group_delete_and_exit);
            } else {
                exitButton.setText(R.string.group_exit);
            }
            groupNameRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactUtils.openRenameGroup(getActivity(), getGroupId(), getGroupName());
                }
            });
            exitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on first tap and reused afterwards.
                    getExitDialog().show();
                }
            });
            groupImageRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupImageActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("type", "group");
                    startActivity(intent);
                }

            });
            groupFileRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupFileActivity.class);
                    intent.putExtra(PanAppConstant.CREATOR_ID, getCreatorId());
                    intent.putExtra(PanAppConstant.GROUP_ID, groupId);
                    intent.putExtra(PanAppConstant.MESSAGE_TYPE, "group");
                    // Opens the group file browser at its root path, id "0", titled with the
                    // shared group file string.
                    intent.putExtra(PanAppConstant.CURRENT_PATH_ID, "0");
                    intent.putExtra(PanAppConstant.CURRENT_PATH_NAME, getString(R.string.share_group_file));
                    startActivity(intent);
                }
            });
            clearChatRow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getClearChatDialog().show();
                }
            });
            reportRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    startActivity(intent);
                }
            });
            viewAllMembersRow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the groupName and creatorId fields as they currently stand.
                    ContactUtils.openTalkGroupMembers(getActivity(), groupId, groupName, creatorId);
                }
            });
            // Member avatars use no loading placeholder and show the default person icon for empty
            // URLs or failures. They are cached in memory and on disk, and decoded as RGB_565,
            // which uses 2 bytes per pixel instead of the 4 of ARGB_8888. Captured by the
            // anonymous loader below.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(0)
                    .showImageForEmptyUri(R.drawable.icon_default_person_small)
                    .showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // The grid hands image loading and cancelling to the shared ImageLoader instance.
            membersGrid.setImageLoader(new SnapIconTextGridView.GridImageLoader() {
                @Override
                public void onLoadImage(String imageUrl, ImageView imageView) {
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
                }

                @Override
                public void onCancelImage(ImageView imageView) {
                    ImageLoader.getInstance().cancelDisplayTask(imageView);
                }
            });
        }

        /**
         * The boolean is sent as "0" for muted and "1" for not muted, the same mapping initData
         * reads back as status 0 meaning checked. On code "0" it updates the checkbox, the
         * GroupManager's stored status and the flag. Any other code only shows the server message.
         * The groupId parameter hides the activity field of the same name.
         */
        private void setNoNotify(final String groupId, final boolean status) {
            ImHelper.getHttpClient().request(UrlBuilder.getGroupMsgSetStatusUrl(groupId, status ? "0" : "1"), null, new JsonResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String code = response.getString("code");
                        String msg = response.getString("msg");
                        if (TextUtils.equals(code, "0")) {
                            noNotifyCheckBox.setChecked(status);
                            // Keeps GroupManager's stored notify status for this group in step
                            // with the server.
                            GroupManager.getInstance().setNotifyStatus(groupId, status);
                            noNotifyEnabled = status;
                        } else {
                            ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(final Throwable arg0, final String arg1) {
                    // On network failure only a toast appears, and the checkbox and flag keep
                    // their old values.
                    ToastUtils.showToastResId(TalkGroupDetailInfoActivity.this, R.string.nethaserr);
                }

            });
        }

        /**
         * Lazily builds the confirm dialog for clearing history. Confirming shows the loading view
         * and asks MessageBuilder to clear the log of type "group" for this group. Both outcomes
         * hide the loading view, one with a success toast and one with the error text.
         */
        public ConfirmDialog getClearChatDialog() {
            if (clearChatDialog == null) {
                clearChatDialog = new ConfirmDialog(getActivity());
                clearChatDialog.setMessageRes(R.string.confirm_clear_chatlog);
                clearChatDialog.setConfirmClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showLoading();

                        MessageBuilder.getInstance()
                                .clearChatLog(getGroupId(), "group", new ImResultCallback() {

                                    @Override
                                    public void onSuccess(Object object) {
                                        hideLoading();
                                        ToastUtils.showToastResId(getActivity(), R.string.clear_chat_log_success);
                                    }

                                    @Override
                                    public void onError(int code, String info) {
                                        hideLoading();
                                        ToastUtils.showToastOnUiThread(getActivity(), info);
                                    }
                                });
                    }
                });
            }
            return clearChatDialog;
        }

        /**
         * Lazily builds the leave dialog. Its message is picked once, at creation, from whether
         * the current user is the creator. Confirming subscribes to QUIT_GROUP with the group id.
         * The reply shows a toast, deletes the group from the local database, finishes the
         * activity and removes the listener.
         */
        public ConfirmDialog getExitDialog() {
            if (exitDialog == null) {
                exitDialog = new ConfirmDialog(getActivity());
                if (ContactUtils.isSelf(getCreatorId())) {
                    exitDialog.setMessageRes(R.string.confirm_delete_group);
                } else {
                    exitDialog.setMessageRes(R.string.confirm_exit_group);
                }
                exitDialog.setConfirmClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Set before the quit request so that dissolve or removal pushes caused by
                        // leaving do not raise a dialog on a closing screen.
                        exiting = true;
                        List<String> arg = new ArrayList<String>();
                        arg.add(getGroupId());
                        imManager.subscribe(Constant.Topic.QUIT_GROUP.getTopicStr(), arg, new ImTopicListener() {

                            @Override
                            public void onMessage(ReceivedMessageBean message) {
                                if (ContactUtils.isSelf(getCreatorId())) {
                                    // The toast text differs for the creator and for other
                                    // members, following the same creator check as the dialog
                                    // message.
                                    ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this.getActivity(), "解散群组成功");
                                } else {
                                    ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this.getActivity(), "退出群组成功");
                                }
                                // Removes the local copy of the group.
                                SnapDBManager.getInstance(getApplicationContext()).deleteGroup(groupId);

                                // Finishing triggers onDestroy, which removes the group change
                                // listener and dismisses the dialogs. This one-shot quit listener
                                // removes itself on the next line.
                                finish();
                                imManager.removeTopicListener(this);

                                if (message.getDestination()
                                        .equals(Constant.Topic.QUIT_GROUP.getTopicStr() + getGroupId())) {
                                    ContactUtils.isSelf(getCreatorId());
                                }
                            }

                            @Override
                            public void onError(String arg0) {
                            }

                            @Override
                            public String topicKey() {
                                // Same key pattern as the other listeners: topic string plus group
                                // id.
                                return Constant.Topic.QUIT_GROUP.getTopicStr() + getGroupId();
                            }
                        });
                    }
                });
            }
            return exitDialog;
        }

        /**
         * Called from onDestroy, so no dialog window stays attached to a destroyed activity.
         */
        public void dismissDialogs() {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            if (clearChatDialog != null && clearChatDialog.isShowing()) {
                clearChatDialog.dismiss();
            }
        }

        /**
         * Builds a new list on every call. It is empty when members is null or empty, otherwise it
         * holds one id per member in list order, duplicates included.
         */
        public ArrayList<String> getMemberIds() {
            ArrayList<String> memberIds = new ArrayList<String>();
            if (members != null && members.size() > 0) {
                for (ReceivedMessageBodyBean info : members) {
                    memberIds.add(info.getId());
                }
            }
            return memberIds;
        }

        /**
         * Appends the add-member cell after the member cells. It is skipped when no member cell
         * exists, so an empty grid never shows it alone.
         */
        public void addAddMemberItem() {
            if (gridItems.size() == 0) {
                return;
            }
            GridItem gridItem = new GridItem();
            gridItem.setTitle("");
            gridItem.setIconResId(R.drawable.icon_add);
            gridItem.setRadius(10);
            gridItem.setItemClickListener(new GridItem.ItemClickListener() {
                @Override
                public void onItemClick(View v, GridItem item) {
                    // Opens group creation prefilled with the current creator, member ids, group
                    // id and name, so the chosen people are added to this group.
                    ContactUtils.GroupCreateInfo info = new ContactUtils.GroupCreateInfo();
                    info.setCreatorId(getCreatorId());
                    info.setMemberIds(getMemberIds());
                    info.setGroupId(getGroupId());
                    info.setGroupName(getGroupName());
                    ContactUtils.openCreateGroup(getActivity(), info);
                    // Drops the cached group avatar so the next display fetches it again after the
                    // membership change.
                    AppUtils.clearImageCache(UrlBuilder.getDiscussionAvatarUrl(groupId));
                }
            });
            gridItems.add(gridItem);
        }

        /**
         * 加载群成员头像网格视图
         */
        public void loadMemberGrid() {
            // Cleared on the calling thread. The items are then rebuilt on a background thread,
            // and the grid is refreshed on the UI thread.
            gridItems.clear();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With 15 members, items are built for indices 0 to 10, so 11 cells. With 5
                    // members, all 5 get cells.
                    for (int i = 0; i < members.size(); i++) {
                        if (i >= maxGridMembers) {
                            break;
                        }
                        final ReceivedMessageBodyBean member = members.get(i);
                        GridItem gridItem = new GridItem();
                        gridItems.add(gridItem);
                        gridItem.setRadius(10);
                        gridItem.setData(member);
                        // Each cell shows the member's large mobile avatar, built from the member
                        // id, and taps go to the shared member listener.
                        gridItem.setIconUrl(UrlBuilder.getUserMobileLargeAvatarUrl(member.getId()));
                        gridItem.setTitle(member.getName());
                        gridItem.setItemClickListener(gridItemClickListener);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The group avatar is loaded with groupImageOptions, which shows the
                            // default group icon while loading, for an empty URL or on failure.
                            imageLoader.displayImage(UrlBuilder.getDiscussionAvatarUrl(getGroupId()), groupAvatar,
                                    groupImageOptions);
                            // For type "2" the add cell appears only when the current user is the
                            // creator. For type "1" it always appears. For any other value,
                            // including the default "", the title is left unchanged and there is
                            // no add cell.
                            if (groupType.equals("2")) {

                                detailViews.titleText.setText(getString(R.string.group_company));
                                if (StringUtils2.equals(creatorId, UserProfileManager.getInstance().getUserId2())) {
                                    detailViews.addAddMemberItem();
                                }
                            } else if (groupType.equals("1")) {

                                detailViews.titleText.setText(getString(R.string.group_normal));
                                detailViews.addAddMemberItem();
                            }
                            // Replaces the grid's data with the rebuilt items and redraws it.
                            membersGrid.clearData();
                            membersGrid.addData(gridItems);
                            membersGrid.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
        /**
         * Shared by all member cells. The add cell sets its own listener, so the cast below only
         * ever sees the member bean stored by loadMemberGrid.
         */
        final GridItem.ItemClickListener gridItemClickListener = new GridItem.ItemClickListener() {
            @Override
            public void onItemClick(View v, GridItem item) {
                ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) item.getData();
                ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
                target.setFromContact(false);
                target.setUserId(data.getId());
                ContactUtils.openContactDetail(getActivity(), target);
            }
        };

        /**
         * Keeps the passed list itself, not a copy.
         */
        public void setMembers(List<ReceivedMessageBodyBean> members) {
            this.members = members;
        }

        /**
         * Searches the member list on a background thread for the first entry with this id and
         * removes it. It then reruns initData on the UI thread to fetch the full list again. If no
         * entry matches, nothing is removed and nothing is reloaded.
         */
        public void removeMember(final String userId) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (members == null) {
                        return;
                    }
                    int index = -1;
                    for (int i = 0; i < members.size(); i++) {
                        ReceivedMessageBodyBean member = members.get(i);
                        String id = member.getId();
                        if (StringUtils2.equals(userId, id)) {
                            index = i;
                            break;
                        }
                    }
                    // Only the first match is removed, even if the same id appears more than once.
                    if (index != -1) {
                        members.remove(index);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                initData();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Shared ImageLoader singleton used for the group avatar in loadMemberGrid.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * DetailViews is an inner class and needs an enclosing instance, so it is created here rather
     * than in a static context.
     */
    public TalkGroupDetailInfoActivity() {
        detailViews = new DetailViews();
    }

    /**
     * Read lazily from the "creatorId" intent extra and cached once non-null. loadGroupInfo later
     * overwrites the field with the server's value.
     */
    public String getCreatorId() {
        if (creatorId == null) {
            creatorId = getIntent().getStringExtra("creatorId");
        }
        return creatorId;
    }

    /**
     * Read lazily from the "groupId" intent extra and cached once non-null.
     */
    public String getGroupId() {
        if (groupId == null) {
            groupId = getIntent().getStringExtra("groupId");
        }
        return groupId;
    }

    /**
     * Read lazily from the "groupName" intent extra and cached once non-null.
     */
    public String getGroupName() {
        if (groupName == null) {
            groupName = getIntent().getStringExtra("groupName");
        }
        return groupName;
    }

    private String groupId = null;
    private String creatorId = null;
    private String groupName = null;
    /**
     * Starts empty, which matches neither branch in loadMemberGrid until loadGroupInfo fills it.
     */
    private String groupType = "";

    /**
     * Writes the name back into the intent extra as well as the field, so a later getGroupName and
     * any later read of the intent see the new name. Called from MessageHandler case 1.
     */
    public void setGroupName(String name) {
        getIntent().putExtra("groupName", name);
        groupName = name;
        detailViews.setGroupNameText(groupName);
    }

    /**
     * The order matters: the layout must exist before initView looks up views, and imManager and
     * gson must be set before initData uses them. The change listener is registered only after the
     * first load has been started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_group_detail_info);
        imManager = ImProvider.getInstance();
        gson = new Gson();
        viewAllMembersText = getString(R.string.view_all_group_members);
        groupImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_group).showImageForEmptyUri(R.drawable.icon_default_group)
                .showImageOnFail(R.drawable.icon_default_group).cacheInMemory(true).cacheOnDisk(true).build();
        detailViews.initView();

        initData();

        imManager.addTopicListener(groupChangeListener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the push listener first, so no more change messages are queued for this
        // instance, then closes any open dialogs.
        imManager.removeTopicListener(groupChangeListener);
        detailViews.dismissDialogs();
        super.onDestroy();
    }
}
