/*
 * Opens the H5 web page activity when a notification broadcast arrives, passing its URL along.
 */
package com.neusoft.snap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.neusoft.snap.activities.webView.H5AppActivity;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // NEW_TASK is required because a receiver's context is not an activity.
        Intent intent1 = new Intent(context, H5AppActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("H5_URL", intent.getStringExtra("wlurl"));
        context.startActivity(intent1);
    }
}
