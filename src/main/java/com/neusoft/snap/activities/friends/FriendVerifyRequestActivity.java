/*
 * Lets the user send a verification request, either a friend request or a request to join a group,
 * depending on which extra started the screen. onCreate binds the views, attaches the listeners
 * and only then reads the intent, so initData can already set the title bar and hint text. The
 * title bar's right action takes the prefilled, editable message. It sends it through
 * ContactUtils.addFriend when a user id is set, or through joinGroup's HTTP request when only a
 * group id is set. Success closes the activity, while a failure leaves it open with a toast.
 */
package com.neusoft.snap.activities.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.friend.FriendRequestApi;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友验证
 * <p/>
 * {@link NmafFragmentActivity}
 */
public class FriendVerifyRequestActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private EditText messageEdit;
    private TextView hintText;

    /**
     * initData fills at most one of targetUserId and targetGroupId, with "userId" taking
     * precedence if the intent carries both; if it carries neither, both stay null and the send
     * action does nothing.
     */
    private String targetUserId; // 好友id
    private String targetGroupId; // 群组id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_verify_request);
        initView();
        initListener();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("userId")) {
            targetUserId = intent.getStringExtra("userId");
            titleBar.setTitle(getString(R.string.friend_verify));
            hintText.setText(getString(R.string.friend_verify_request_tip));
        } else if (intent.hasExtra("groupId")) {
            targetGroupId = intent.getStringExtra("groupId");
            titleBar.setTitle(getString(R.string.group_verify));
            hintText.setText(getString(R.string.group_verify_request_tip));
        }
        // The message is prefilled from a format string holding the current user's name for both
        // request kinds, so it is normally non-empty until the user clears it.
        String currentUserName = UserProfileManager.getInstance().getCurrentUser().getUserName();
        messageEdit.setText(getString(R.string.friend_verify_request_msg, currentUserName));
    }

    private void initListener() {

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEdit.getText().toString();
                // The user id is checked first, so a friend request wins over a group request. An
                // empty message blocks only the friend request, while the group path sends
                // whatever text is present, even empty.
                if (!TextUtils.isEmpty(targetUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        String msg = messageEdit.getText().toString();
                        ContactUtils.addFriend(targetUserId, msg, new FriendRequestApi.FriendRequestCallback() {
                            @Override
                            public void onSuccess() {
                                // The screen closes only on success; on error the returned text is
                                // shown and the user can edit the message and send again.
                                ToastUtils.showToastOnUiThread(getActivity(), ResourceStringUtils.getString(R.string.add_friend_request_sended));
                                finish();
                            }

                            @Override
                            public void onError(String error) {
                                ToastUtils.showToastOnUiThread(getActivity(), error);
                            }
                        });
                    } else {
                        ToastUtils.showToastOnUiThread(FriendVerifyRequestActivity.this, "说点什么吧");
                    }
                } else if (!TextUtils.isEmpty(targetGroupId)) {
                    joinGroup();
                }

            }
        });
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        hintText = (TextView) findViewById(R.id.verify_friend_hint);
        messageEdit = (EditText) findViewById(R.id.edit_msg);
    }

    private void joinGroup() {
        // Connectivity is checked before the request is built, so an offline user gets an
        // immediate toast and no loading indicator appears.
        if(!NetworkUtils.isNetworkAvailable()){
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();

        params.put("groupId", targetGroupId);
        params.put("groupType", "teamGroup");
        params.put("message", messageEdit.getText().toString());
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getGroupApplyJoinUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // The server's "msg" is shown whatever the outcome, and the screen closes only
                // when "code" is the string "0"; if either field is missing, the JSONException is
                // printed and the activity stays open with loading already hidden.
                try {
                    ToastUtils.showToastOnUiThread(FriendVerifyRequestActivity.this, response.getString("msg"));
                    if(TextUtils.equals("0", response.getString("code"))){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // hideLoading pairs with showLoading from onStart on both the success and the
                // failure path, so the indicator does not stay up after a request ends.
                hideLoading();
                ToastUtils.showToastOnUiThread(FriendVerifyRequestActivity.this, "加入群组申请失败");
            }
        });
    }

}
