/*
 * Loads a public account's profile by id from the server and lets the user follow or unfollow it,
 * toggle its message notifications, forward it or open its chat. onCreate builds the views, shows
 * loading, requests the detail and then wires the clicks. The detail response fills accountInfo,
 * isFollowing and status, which the later click handlers read. Follow and unfollow update the same
 * fields and buttons on success and broadcast the new follow status as a UI event. Notification
 * toggling flips status between "0" and "1", and the new value is kept only after the server
 * confirms it.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialAccountDetailActivity extends NmafFragmentActivity implements View.OnClickListener {
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView introText;
    private TextView organizationText;
    private SnapTitleBar titleBar;
    private SnapColorButton cancelFollowButton;
    private SnapColorButton officialButton;
    /**
     * Shared loader instance; the avatar is fetched through it with imageOptions, which is built
     * in initView.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LinearLayout rootView;
    private LinearLayout receiveMsgLayout;

    private SnapSwitchButton switchButton;
    private DisplayImageOptions imageOptions;
    private View forwardView;
    private View historyView;

    /**
     * The static URLs are built when the class is initialized, using whatever getApiUrl returns at
     * that moment; unfollowUrl is built again for each instance.
     */
    public final static String detailUrl = UrlBuilder.getApiUrl() + "publicaccount/detail";
    public final static String followUrl = UrlBuilder.getApiUrl() + "publicaccount/follow";
    private final String unfollowUrl = UrlBuilder.getApiUrl() + "publicaccount/unfollow";
    public final static String notificationUpdateUrl = UrlBuilder.getApiUrl() + "publicaccount/notification/update";

    /**
     * Decides whether officialButton opens the chat or sends a follow request; it is set by the
     * detail, follow and unfollow responses.
     */
    private boolean isFollowing; // 标记是否关注用户
    /**
     * Null until a detail response with code "0" starts parsing; the history, forward and
     * enter-chat paths check for null before using it.
     */
    private OfficialAccountsVO accountInfo;
    /**
     * Notification state as "0" or "1". It stays "1" until the detail or follow response
     * overwrites it, and toggleNotification sends the opposite value.
     */
    private String status = "1";
    /**
     * Set from the intent in initData before the network check, so follow, unfollow, toggle and
     * forward still have it even when the detail request never ran.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_account_detail);

        // initView must run before initData, because the response handler writes into the view
        // fields that initView looks up.
        initView();
        showLoading();
        initData();
        initListener();

        // Reported on every creation of this screen, whether or not the detail later loads.
        ContactUtils.reportAction("viewPubAcc");
    }

    private void initListener() {
        cancelFollowButton.setOnClickListener(this);
        officialButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        historyView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
    }

    private void initData() {
        // Filled by start(), which stores the account id under this same key.
        id = getIntent().getStringExtra("id");
        if (!NetworkUtils.isNetworkAvailable()) {
            hideLoading();
            ToastUtils.showToastResId(this, R.string.network_error);
            return;
        }

        RequestParams params = new RequestParams();
        params.add("publicAccountId", id);
        HttpRequestUtils.sendGet(detailUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                com.xsj.crasheye.a.a.logInfo(response.toString());
                try {
                    // Only code "0" is parsed. "data" is read as a string and parsed again, which
                    // works whether the server sends a nested object or its JSON text.
                    if ("0".equals(JsonUtils.getString(response, "code"))) {
                        JSONObject data = new JSONObject(response.getString("data"));
                        accountInfo = new OfficialAccountsVO();
                        // accountInfo is assigned before these reads, so a missing key throws,
                        // leaves it partly filled, keeps rootView hidden and skips the button
                        // setup below.
                        accountInfo.setId(data.getString("id"));
                        accountInfo.setType(data.getString("type"));
                        accountInfo.setAvatar(data.getString("avatar"));
                        accountInfo.setIntroduction(data.getString("introduction"));
                        accountInfo.setName(data.getString("name"));
                        accountInfo.setOrganization(data.getString("organization"));
                        accountInfo.setFollowStatus(data.getString("followStatus"));
                        accountInfo.setNotificationStatus(data.getString("notificationStatus"));

                        // The content is made visible only after every field has parsed.
                        rootView.setVisibility(View.VISIBLE);

                        titleBar.setTitle(accountInfo.getName());
                        introText.setText(accountInfo.getIntroduction());
                        nameText.setText(accountInfo.getName());
                        organizationText.setText(accountInfo.getOrganization());

                        String urlSource = UrlBuilder.getUserAvatarLargeUrl(accountInfo.getAvatar());

                        if (StringUtils.isNotEmpty(urlSource)) {
                            // The tag records the URL being loaded. Both callbacks compare against
                            // it, so a result for an older URL cannot overwrite the current
                            // avatar; loadImage does not bind the view, so the bitmap is set by
                            // hand.
                            avatarView.setTag(R.id.tag_msg, urlSource);
                            imageLoader.loadImage(urlSource, imageOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    if (s.equals(avatarView.getTag(R.id.tag_msg))) {
                                        avatarView.setImageResource(R.drawable.icon_default_person_small);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if (s.equals(avatarView.getTag(R.id.tag_msg))) {
                                        avatarView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }

                        // Only type "1" accounts depend on followStatus; any other type is treated
                        // as already followed. For example, type "1" with followStatus "0" shows
                        // the follow text and hides both the notification row and the cancel
                        // button.
                        if (accountInfo.getType().equals("1")) {
                            if (accountInfo.getFollowStatus().equals("1")) {
                                isFollowing = true;
                                officialButton.setText(R.string.enter_official);
                                officialButton.setVisibility(View.VISIBLE);
                                receiveMsgLayout.setVisibility(View.VISIBLE);
                                cancelFollowButton.setVisibility(View.VISIBLE);
                                status = accountInfo.getNotificationStatus();
                                // The switch is open exactly when notificationStatus is "1"; any
                                // other value shows it closed.
                                switchButton.setSwitchOpen(TextUtils.equals(accountInfo.getNotificationStatus(), "1"));
                            } else {
                                isFollowing = false;
                                officialButton.setText(R.string.follow_official);
                                officialButton.setVisibility(View.VISIBLE);
                                receiveMsgLayout.setVisibility(View.GONE);
                                cancelFollowButton.setVisibility(View.GONE);
                            }
                        } else {
                            // This branch never touches cancelFollowButton, so it keeps whatever
                            // visibility the layout gave it.
                            isFollowing = true;
                            officialButton.setText(R.string.enter_official);
                            officialButton.setVisibility(View.VISIBLE);
                            receiveMsgLayout.setVisibility(View.VISIBLE);
                            status = accountInfo.getNotificationStatus();
                            switchButton.setSwitchOpen(TextUtils.equals(accountInfo.getNotificationStatus(), "1"));
                        }

                    } else {
                        // A non-zero code shows the server's message in a dialog, and rootView
                        // stays hidden.
                        showTipDialog(JsonUtils.getString(response, "msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Loading is hidden here and again in onFinish; onFailure does the same, so the
                // spinner ends on every path.
                hideLoading();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastResId(OfficialAccountDetailActivity.this, R.string.request_error);
                hideLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    private void initView() {
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelFollowButton = (SnapColorButton) findViewById(R.id.btCancelFollow);
        officialButton = (SnapColorButton) findViewById(R.id.btnOfficial);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        receiveMsgLayout = (LinearLayout) findViewById(R.id.llReceiveMsg);

        nameText = (TextView) findViewById(R.id.tvAccountName);
        introText = (TextView) findViewById(R.id.tvIntro);
        organizationText = (TextView) findViewById(R.id.tvOrganizationName);
        switchButton = (SnapSwitchButton) findViewById(R.id.switchBtn);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        forwardView = findViewById(R.id.account_detail_forward);
        historyView = findViewById(R.id.account_detail_history);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_detail_forward:
                forwardAccount();
                break;
            case R.id.account_detail_history:
                if (accountInfo != null) {
                    // Type "1" maps to "public_account_1" and every other type to
                    // "public_account_0"; the history path passes true as the last argument and
                    // the enter path passes false.
                    String type = TextUtils.equals(accountInfo.getType(), "1") ? "public_account_1" : "public_account_0";
                    ContactUtils.openOfficialAccountChat(getActivity(), accountInfo.getId(), accountInfo.getName(), type, accountInfo.getAvatar(), true);
                }
                break;
            case R.id.btCancelFollow:
                showCancelFollowDialog();
                break;
            case R.id.btnOfficial:
                if (isFollowing) {
                    if (accountInfo != null) {
                        String type = TextUtils.equals(accountInfo.getType(), "1") ? "public_account_1" : "public_account_0";
                        ContactUtils.openOfficialAccountChat(getActivity(), accountInfo.getId(), accountInfo.getName(), type, accountInfo.getAvatar(), false);
                    }
                    // The screen closes even when accountInfo is null and no chat was opened.
                    finish();
                } else {
                    follow();
                }
                break;
            case R.id.switchBtn:
                toggleNotification();
                break;
            default:
                break;
        }
    }

    // 转发公众号或者服务
    private void forwardAccount() {
        if (accountInfo == null) {
            return;
        }
        // The account is forwarded as a file-style message. It uses the intent id rather than
        // accountInfo's id, puts the avatar in the uId slot, and marks the source as
        // "public_account".
        ReceivedMessageFileBean fileBean = new ReceivedMessageFileBean();
        fileBean.setId(id);
        fileBean.setuId(accountInfo.getAvatar());
        fileBean.setName(accountInfo.getName());
        fileBean.setFrom("public_account");
        ReceivedMessageBaseBean baseBean = new ReceivedMessageBaseBean();
        baseBean.setFmfb(fileBean);
        ReceivedMessageBodyBean bodyBean = new ReceivedMessageBodyBean();
        bodyBean.setMessage(baseBean);
        ContactUtils.forwardMessage(getActivity(), null, null, bodyBean);
    }

    //切换公众号信息提醒
    private void toggleNotification() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastResId(this, R.string.network_error);
            return;
        }
        RequestParams params = new RequestParams();

        params.add("publicAccountId", id);

        // "0" becomes "1" and "1" becomes "0"; any other value is sent unchanged. newStatus is
        // final so the callback can store it.
        String next = status;
        if (status.equals("0")) {
            next = "1";
        } else if (status.equals("1")) {
            next = "0";
        }
        final String newStatus = next;

        params.add("status", newStatus);
        HttpRequestUtils.sendGet(notificationUpdateUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                com.xsj.crasheye.a.a.logInfo(response.toString());

                try {
                    if ("0".equals(JsonUtils.getString(response, "code"))) {
                        // status and the switch change only on code "0"; other codes leave both as
                        // they were, with no message shown.
                        status = newStatus;
                        switchButton.setSwitchOpen(TextUtils.equals(status, "1"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failed request only shows a toast, and status keeps its old value.
                ToastUtils.showToastResId(OfficialAccountDetailActivity.this, R.string.request_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //关注公众号
    private void follow() {
        // follow is called from the click handler without showLoading, so hiding loading here and
        // in the callbacks has nothing visible to clear unless the detail request is still
        // running.
        if (!NetworkUtils.isNetworkAvailable()) {
            hideLoading();
            ToastUtils.showToastResId(this, R.string.network_error);
            return;
        }
        RequestParams params = new RequestParams();

        // follow and unfollow send the same three parameters and differ only in their URL.
        params.add("followedId", id);
        params.add("followedType", "public_account");
        params.add("deviceType", "android");

        HttpRequestUtils.sendGet(followUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();
                com.xsj.crasheye.a.a.logInfo(response.toString());
                try {
                    if ("0".equals(JsonUtils.getString(response, "code"))) {
                        JSONObject data = new JSONObject(response.getString("data"));

                        // The UI changes only when the server reports status "1". Notifications
                        // are then assumed on: status is set to "1" and the switch opens without
                        // reading any value from the server.
                        if (data.getString("status").equals("1")) {
                            isFollowing = true;
                            officialButton.setText(R.string.enter_official);
                            receiveMsgLayout.setVisibility(View.VISIBLE);
                            cancelFollowButton.setVisibility(View.VISIBLE);
                            status = "1";
                            switchButton.setSwitchOpen(true);

                            ToastUtils.showToastResId(OfficialAccountDetailActivity.this, R.string.follow_success);
                            // Passes the server's status string, which here is always "1".
                            broadcastFollowStatus(data.getString("status"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastResId(OfficialAccountDetailActivity.this, R.string.request_error);
                hideLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    /**
     * Broadcasts the account id and the new follow status under fixed keys, so listeners of
     * OfficialAccountsFollowStatusMsg can update their own state.
     */
    private void broadcastFollowStatus(String status) {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.OfficialAccountsFollowStatusMsg);
        uiEvent.putData("id", id);
        uiEvent.putData("OFFICIAL_ACCOUNT_FOLLOW_STATUS", status);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    //取消关注公众号
    private void unfollow() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastResId(this, R.string.network_error);
            return;
        }
        RequestParams params = new RequestParams();

        params.add("followedId", id);
        params.add("followedType", "public_account");
        params.add("deviceType", "android");

        HttpRequestUtils.sendGet(unfollowUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                com.xsj.crasheye.a.a.logInfo(response.toString());
                try {
                    if ("0".equals(JsonUtils.getString(response, "code"))) {
                        JSONObject data = new JSONObject(response.getString("data"));

                        // Success requires status "0". status and the switch are left untouched
                        // because the notification row is hidden anyway.
                        if (data.getString("status").equals("0")) {
                            ToastUtils.showToastResId(OfficialAccountDetailActivity.this, R.string.unfollow_success);
                            isFollowing = false;
                            officialButton.setText(R.string.follow_official);
                            receiveMsgLayout.setVisibility(View.GONE);
                            cancelFollowButton.setVisibility(View.GONE);
                            broadcastFollowStatus(data.getString("status"));
                        }
                    } else {
                        // A non-zero code toasts the server's message; a code of "0" with any
                        // status other than "0" shows nothing.
                        ToastUtils.showToastOnUiThread(OfficialAccountDetailActivity.this, JsonUtils.getString(response, "msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastResId(OfficialAccountDetailActivity.this, R.string.request_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 启动公众号详情Activity
     */
    public static void start(Context context, String id) {
        Intent starter = new Intent(context, OfficialAccountDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    //显示取消关注对话框
    private void showCancelFollowDialog() {
        // unfollow runs only from the confirm listener, so dismissing the dialog sends no request.
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setContent(getString(R.string.cancel_follow_tip));
        dialog.setConfirmText(getString(R.string.cancel_follow));
        dialog.setCancelText(getString(R.string.cancel_button));
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollow();
            }
        });
        dialog.show();
    }

}
