/*
 * Base page for receiving events from the Agora RTC engine. onCreate passes the page to
 * SnapApplication.registerEventHandler, and onDestroy passes null, so the registration lasts from
 * creation until destruction. The event methods below do nothing; subclasses override only the
 * ones they handle.
 */
package com.neusoft.snap.activities.teleconfrence;

import android.os.Bundle;

import com.neusoft.snap.SnapApplication;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 接收音视频引擎事件的页面基类。创建时通过SnapApplication绑定到引擎的事件转发，销毁时解除绑定；
 * 子类重写需要处理的事件，这些回调在引擎的线程上到达。
 */
public class BaseEngineEventHandlerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SnapApplication) getApplication()).registerEventHandler(this);
    }

    @Override
    protected void onDestroy() {
        ((SnapApplication) getApplication()).registerEventHandler(null);
        super.onDestroy();
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onError(int err) {
    }
}
