// Stand-in for the meeting SDK's com.belrozo.videobox.view.sip.SipInCallActivity, its in-call screen
// (the SDK is a host that is not rebuilt): it shows the current phone call's time and closes when the
// last call ends.
package com.belrozo.videobox.view.sip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.belrozo.videobox.sip.server.SIPCallEventListenerUI;
import com.belrozo.videobox.sip.server.SipCallManager;

import us.zoom.androidlib.util.TimeUtil;
import us.zoom.resources.R;

public class SipInCallActivity extends Activity {
    private TextView statusView;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, 1000);
        }
    };
    private final SIPCallEventListenerUI.CallEventListener callListener =
            new SIPCallEventListenerUI.CallEventListenerAdapter() {
                @Override
                public void OnCallTerminate(String callID, int cause) {
                    if (SipCallManager.getInstance().getCallCount() <= 0) {
                        finish();
                    } else {
                        update();
                    }
                }
            };

    public static void show(Context context) {
        Intent intent = new Intent(context, SipInCallActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        setContentView(statusView);
        SipCallManager.getInstance().addSIPCallEventListener(callListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(tick);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SipCallManager.getInstance().removeSIPCallEventListener(callListener);
        super.onDestroy();
    }

    private void update() {
        SipCallManager manager = SipCallManager.getInstance();
        String callId = manager.getCurrentCallID();
        if (callId == null) {
            statusView.setText(R.string.zm_sip_call_ended);
        } else {
            statusView.setText(getString(R.string.zm_sip_in_call, TimeUtil.formatDuration(manager.getCallDuration(callId))));
        }
    }
}
