/*
 * Reacts to screen-on and user-present broadcasts by asking ImHelper to check the IM connection on
 * a new background thread; every other action is only logged.
 */
package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;

/**
 * 亮屏或解锁时检查IM连接，连接已断开时重连（是否重连由ImHelper判断）
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.i("snap_im", "ScreenOnOffReceiver: " + action);
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            // 连接可能涉及网络操作，不在主线程执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each matching broadcast starts its own thread, and onReceive returns at once
                    // without waiting for the check.
                    ImHelper.checkImConnection(true);
                }
            }).start();
        }
    }
}
