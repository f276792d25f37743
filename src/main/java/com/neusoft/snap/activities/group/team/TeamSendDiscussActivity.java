/*
 * A compose screen that posts discussion text to a team. publish checks for non-empty text and a
 * network connection, guards with the sending flag, and posts the team id and text. On success it
 * broadcasts UpdateTeamMainMsg and closes; on failure or an error code the screen stays open with
 * the text kept for a retry.
 */
package com.neusoft.snap.activities.group.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 在团队中发起讨论。发布成功后广播UpdateTeamMainMsg，团队主页据此刷新。
 */
public class TeamSendDiscussActivity extends TeamBaseActivity {

    private SnapTitleBar titleBar;
    private EditText contentEdit;
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_send_discuss);

        // The team id is kept in the inherited textValue and sent as teamId.
        textValue = getIntent().getStringExtra("TEAM_TEAM_ID");

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.team_send_discuss_title));
        titleBar.setRightLayoutText(getString(R.string.team_publish));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contentEdit is assigned below this listener; that works because it is read only
                // when the button is clicked.
                publish(contentEdit.getText().toString().trim());
            }
        });
        contentEdit = (EditText) findViewById(R.id.team_send_discuss_edit);
    }

    private void publish(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.team_send_discuss_empty));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        // 重复点击只发一次
        if (sending) {
            return;
        }
        // Set before the request and reset in both callbacks, so a failed or rejected send can be
        // retried.
        sending = true;
        RequestParams params = new RequestParams();
        params.put("teamId", textValue);
        params.put("text", text);
        HttpRequestUtils.postAbsolute(UrlBuilder.getApiUrl() + "team/discussion/publish", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // Reset before the code is checked, so a server rejection also allows another
                // send.
                sending = false;
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.UpdateTeamMainMsg);
                    // Broadcast before finish so the team main page refreshes once this screen
                    // closes.
                    UIEventManager.getInstance().broadcast(event);
                    finish();
                } else {
                    ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, JsonUtils.getString(response, "msg"));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                hideLoading();
                sending = false;
                ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, getString(R.string.request_error));
            }
        });
    }
}
