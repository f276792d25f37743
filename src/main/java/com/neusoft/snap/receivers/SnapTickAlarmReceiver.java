/*
 * On each alarm broadcast, increments the SnapService tick counter and sends RESET to SnapService,
 * logging instead of throwing if the start is refused.
 */
package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neusoft.snap.SnapService;

/**
 * SnapService设置的定时闹钟（5分钟一次）到达时，通知SnapService保持运行并检查IM连接
 */
public class SnapTickAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The counter rises before the start attempt, so it counts alarms received, including
        // those whose start fails.
        SnapService.tickCount++;
        Intent service = new Intent(context, SnapService.class);
        service.putExtra("CMD", "RESET");
        try {
            context.startService(service);
        } catch (Exception e) {
            Log.e("snap_im", "SnapTickAlarmReceiver start SnapService failed: " + e.getMessage());
        }
    }
}
