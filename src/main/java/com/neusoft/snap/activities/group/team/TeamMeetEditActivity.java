/*
 * A form to create a team meeting with theme, time, place and content. The time is picked in
 * TeamMeetingTimeActivity and comes back through onActivityResult into meetingTime. publish checks
 * theme and time, turns the time string into epoch milliseconds, and posts it with the team id. On
 * success it broadcasts UpdateMeetListMsg and closes; the sending flag stops repeat requests until
 * a response arrives.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 新建团队会议：主题、时间（由TeamMeetingTimeActivity选择）、地点和内容。
 * 发布成功后广播UpdateMeetListMsg，会议列表据此刷新。
 */
public class TeamMeetEditActivity extends TeamBaseActivity {

    /**
     * Request code for the time picker, checked in onActivityResult.
     */
    private static final int REQUEST_TIME = 1;

    private SnapTitleBar titleBar;
    private EditText themeEdit;
    private TextView timeView;
    private EditText placeEdit;
    private EditText contentEdit;

    /** 选中的会议时间，格式yyyy-MM-dd HH:mm */
    private String meetingTime;
    /**
     * Set when a request starts and reset in both onSuccess and onFailure, so the user can try
     * again after an error.
     */
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_meet_edit);

        // The team id is kept in the inherited textValue and sent as teamId.
        textValue = getIntent().getStringExtra("TEAM_TEAM_ID");

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.team_meet_edit_title));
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
                publish();
            }
        });

        themeEdit = (EditText) findViewById(R.id.team_meet_edit_theme);
        timeView = (TextView) findViewById(R.id.team_meet_edit_time);
        placeEdit = (EditText) findViewById(R.id.team_meet_edit_place);
        contentEdit = (EditText) findViewById(R.id.team_meet_edit_content);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamMeetEditActivity.this, TeamMeetingTimeActivity.class);
                startActivityForResult(intent, REQUEST_TIME);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null result leaves the earlier time and its text unchanged.
        if (requestCode == REQUEST_TIME && resultCode == Activity.RESULT_OK && data != null) {
            // The string shown in timeView is the same one publish parses later, so it must follow
            // the yyyy-MM-dd HH:mm pattern.
            meetingTime = data.getStringExtra("result_from_edit");
            timeView.setText(meetingTime);
        }
    }

    private void publish() {
        String theme = themeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.team_meet_edit_theme_empty));
            return;
        }
        if (TextUtils.isEmpty(meetingTime)) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.team_meet_edit_time_empty));
            return;
        }
        long time;
        try {
            // SimpleDateFormat parses in the device's default time zone, so the millisecond value
            // sent depends on that zone.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(meetingTime).getTime();
        } catch (ParseException e) {
            // A time string that cannot be parsed reuses the "time empty" message.
            ToastUtils.showToastOnUiThread(this, getString(R.string.team_meet_edit_time_empty));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        // Checked after validation, so validation toasts still show while a request is pending;
        // only the network call is deduplicated.
        if (sending) {
            return;
        }
        sending = true;
        RequestParams params = new RequestParams();
        params.put("teamId", textValue);
        params.put("theme", theme);
        // Sent as a decimal string of epoch milliseconds.
        params.put("time", String.valueOf(time));
        // Place and content are not checked, so they may be sent empty.
        params.put("place", placeEdit.getText().toString().trim());
        params.put("content", contentEdit.getText().toString().trim());
        HttpRequestUtils.postAbsolute(UrlBuilder.getApiUrl() + "meeting/create", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                sending = false;
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.UpdateMeetListMsg);
                    // Broadcast before finish so the meeting list can refresh after the activity
                    // closes.
                    UIEventManager.getInstance().broadcast(event);
                    finish();
                } else {
                    ToastUtils.showToastOnUiThread(TeamMeetEditActivity.this, JsonUtils.getString(response, "msg"));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                hideLoading();
                sending = false;
                ToastUtils.showToastOnUiThread(TeamMeetEditActivity.this, getString(R.string.request_error));
            }
        });
    }
}
