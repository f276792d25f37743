/*
 * Runs a voice or video conference call. onCreate reads the calling type, vendor key and channel
 * id from the intent. It builds the member list with the current user as row 0, has
 * SnapApplication set up the RTC engine with the key, and joins the channel. Engine callbacks are
 * posted to the UI thread, which keeps remoteUids and the list in step. Hanging up leaves the
 * channel, and the page closes when onLeaveChannel arrives; onDestroy also leaves the channel.
 */
package com.neusoft.snap.activities.teleconfrence;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.ToastUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose：电话会议通话界面，加入频道后显示参会人，可静音、免提、挂断
 */
public class ChannelActivity extends BaseEngineEventHandlerActivity implements View.OnClickListener {

    /**
     * EXTRA_CALLING_TYPE的取值：视频256，语音257
     */
    private static final int CALLING_TYPE_VIDEO = 256;
    private static final int CALLING_TYPE_VOICE = 257;

    private RtcEngine rtcEngine;
    private String channelId;

    private TextView muteView;
    private TextView speakerView;
    private boolean muted = false;
    private boolean speakerOn = false;

    private ArrayAdapter<String> memberAdapter;
    /**
     * 远端参会人的uid，与memberAdapter中自己之后的各行一一对应
     */
    private final List<Integer> remoteUids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // A missing type falls back to voice. Any value other than 256 disables video.
        int callingType = getIntent().getIntExtra("EXTRA_CALLING_TYPE", CALLING_TYPE_VOICE);
        String vendorKey = getIntent().getStringExtra("EXTRA_VENDOR_KEY");
        channelId = getIntent().getStringExtra("EXTRA_CHANNEL_ID");

        initView(callingType);

        SnapApplication application = (SnapApplication) getApplication();
        application.initRtcEngine(vendorKey);
        rtcEngine = application.getRtcEngine();
        if (callingType == CALLING_TYPE_VIDEO) {
            rtcEngine.enableVideo();
        } else {
            rtcEngine.disableVideo();
        }
        // A negative return means the join was refused at once, so the page shows a toast and
        // closes instead of waiting for callbacks.
        if (rtcEngine.joinChannel(null, channelId, "", 0) < 0) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.channel_join_failed));
            finish();
        }
    }

    private void initView(int callingType) {
        TextView typeView = (TextView) findViewById(R.id.channel_type_text);
        typeView.setText(callingType == CALLING_TYPE_VIDEO ? R.string.channel_video_title : R.string.channel_voice_title);
        ((TextView) findViewById(R.id.channel_id_text)).setText(channelId);

        ListView memberList = (ListView) findViewById(R.id.channel_member_list);
        memberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        // Row 0 is always the local user. The remote user at remoteUids index i sits at row i+1.
        memberAdapter.add(UserProfileManager.getInstance().getCurrentUser().getUserName());
        memberList.setAdapter(memberAdapter);

        muteView = (TextView) findViewById(R.id.channel_mute_btn);
        speakerView = (TextView) findViewById(R.id.channel_speaker_btn);
        muteView.setOnClickListener(this);
        speakerView.setOnClickListener(this);
        findViewById(R.id.channel_hangup_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_mute_btn:
                // The state is toggled first and then applied to the engine. The label names the
                // next action, so a muted call shows the unmute text.
                muted = !muted;
                rtcEngine.muteLocalAudioStream(muted);
                muteView.setText(muted ? R.string.channel_unmute : R.string.channel_mute);
                break;
            case R.id.channel_speaker_btn:
                speakerOn = !speakerOn;
                rtcEngine.setEnableSpeakerphone(speakerOn);
                // The speaker label follows the same rule: with the speaker on, it offers to turn
                // it off.
                speakerView.setText(speakerOn ? R.string.channel_speaker_off : R.string.channel_speaker_on);
                break;
            case R.id.channel_hangup_btn:
                hangUp();
                break;
        }
    }

    /**
     * 离开频道，引擎回调onLeaveChannel后关闭页面；没有加入频道时直接关闭
     */
    private void hangUp() {
        // After a successful leave, the page stays open until onLeaveChannel calls finish. If the
        // engine is null or leaveChannel returns a negative value, no callback is expected, so the
        // page closes at once.
        if (rtcEngine == null || rtcEngine.leaveChannel() < 0) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through hangUp so the channel is left before the page closes.
        hangUp();
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The uid check stops a repeated join event from adding a second row.
                if (!remoteUids.contains(uid)) {
                    remoteUids.add(uid);
                    memberAdapter.add(getString(R.string.channel_member_name, uid));
                }
            }
        });
    }

    @Override
    public void onUserOffline(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: remoteUids [7, 9] with rows [self, member 7, member 9]. When 9 goes
                // offline, indexOf gives 1, so row 2 is removed. An unknown uid gives -1 and
                // nothing changes.
                int index = remoteUids.indexOf(uid);
                if (index >= 0) {
                    remoteUids.remove(index);
                    // 第0行是自己
                    memberAdapter.remove(memberAdapter.getItem(index + 1));
                }
            }
        });
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish is posted to the UI thread because this callback arrives on the engine's
                // thread.
                finish();
            }
        });
    }

    @Override
    public void onError(int err) {
        // The toast helper is used because this callback arrives on the engine's thread, not the
        // UI thread.
        ToastUtils.showToastOnUiThread(this, getString(R.string.channel_error, err));
    }

    @Override
    protected void onDestroy() {
        // 页面被系统关闭时也离开频道
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        super.onDestroy();
    }
}
