/*
 * Turns two broadcasts into start commands for SnapService. A connectivity change sends RESET, but
 * only while the network is available, and ACTION_SERVICE_DESTROY sends TICK. Both go through
 * startService, which logs any start failure and swallows it so the receiver itself never throws.
 */
package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.neusoft.snap.SnapService;
import com.neusoft.snap.utils.NetworkUtils;

/**
 * 网络变化时让SnapService检查IM连接；SnapService被销毁时重新启动它
 */
public class SnapReceiver extends BroadcastReceiver {

    /**
     * Custom action matched by exact string, so any sender must use this constant.
     */
    public static final String ACTION_SERVICE_DESTROY = "com.neusoft.SnapService.Destory";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // 网络恢复时才需要重连
            if (NetworkUtils.isNetworkAvailable()) {
                startService(context, "RESET");
            }
        } else if (ACTION_SERVICE_DESTROY.equals(action)) {
            startService(context, "TICK");
        }
    }

    /**
     * Starts SnapService with the command in the CMD extra; when the service is already running,
     * startService delivers the intent to it instead of creating a second instance.
     */
    private static void startService(Context context, String cmd) {
        Intent service = new Intent(context, SnapService.class);
        service.putExtra("CMD", cmd);
        try {
            context.startService(service);
        } catch (Exception e) {
            // 后台时系统可能不允许启动服务
            Log.e("snap_im", "SnapReceiver start SnapService failed: " + e.getMessage());
        }
    }
}
