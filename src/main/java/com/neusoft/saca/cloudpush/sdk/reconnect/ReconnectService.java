/*
 * Schedules or cancels a wake-up alarm that broadcasts the SDK's reconnect action, and run() picks
 * which one from the stop flag fixed at construction. The delay is heartbeat (60000 ms) times
 * interval. Each setInterval call adds one to interval, up to 15, so successive delays can grow
 * from 1 to 15 minutes. Both paths build an identical PendingIntent, with the same action and
 * request code 0, so cancel matches the alarm register set.
 */
package com.neusoft.saca.cloudpush.sdk.reconnect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;

/**
 * 实现含有时间间隔的重连定时器实现类
 *
 */
public class ReconnectService implements Runnable {

    private static final String TAG = "ReconnectService";

    private Context context;

    private int heartbeat = 60000;

    /**
     * Multiplier on heartbeat; the largest product, 60000 × 15 = 900000, fits easily in an int.
     */
    private int interval = 1;

    private static final int MAX_INTERVAL = 15;

    private boolean stop=false;

    private static boolean registered;

    public ReconnectService(Context _context,boolean _stop) {
        this.context = _context;
        this.stop=_stop;
    }

    /**
     * 间隔倍数加一，最大为MAX_INTERVAL；参数未被使用
     */
    public void setInterval(int _interval) {
        this.interval++;
        if (this.interval > MAX_INTERVAL) {
            this.interval = MAX_INTERVAL;
        }
    }

    @Override
    public void run() {
        if (stop) {
            /** 取消当前的Alarm事件 */
            unregister(context);
        }
        else {
            register(context);
        }
    }

    /**
     * 注册一个Alarm事件，在一段时间后发送重连广播
     */
    private synchronized void register(Context _context) {
        CPLog.d(TAG, "start ReconnectService alarm. interval = " + this.interval);
        AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.neusoft.saca.cloudpush.sdk.ACTION_RECONNECT");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context.getApplicationContext(), 0, intent, 0);
        // Cancelling first keeps at most one alarm pending. When the network is down the method
        // returns after this cancel, so no alarm is left at all.
        am.cancel(pendingIntent);

        if (! CommonUtil.isNetworkAvailable(_context)) {
            CPLog.d(TAG, "Network Not Available.");
            return;
        }

        // Elapsed-realtime time base; with interval 3 the alarm fires 180000 ms from now.
        long times = SystemClock.elapsedRealtime() + this.heartbeat * this.interval;
        // From KITKAT on the alarm is a one-shot exact alarm. Below that it repeats every
        // heartbeat × interval ms until cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, times, pendingIntent);
        } else {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, times, this.heartbeat * this.interval, pendingIntent);
        }
    }

    /**
     * 取消Alarm事件
     */
    private void unregister(Context _context) {
        CPLog.d(TAG, "stop ReconnectService alarm.");
        Intent intent = new Intent();
        intent.setAction("com.neusoft.saca.cloudpush.sdk.ACTION_RECONNECT");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context.getApplicationContext(), 0, intent, 0);
        AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
}
