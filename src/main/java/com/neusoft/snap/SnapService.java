/*
 * Background service that keeps a repeating wake-up alarm and uses a partial wake lock to
 * reconnect IM. onCreate builds the wake lock and schedules the alarm aimed at
 * SnapTickAlarmReceiver. onStartCommand reads a CMD extra, treating a missing or empty one as
 * TICK. RESET hands the held lock to a background thread, which reconnects and then releases it.
 * onDestroy releases the lock, cancels the alarm and broadcasts a destroy action.
 */
package com.neusoft.snap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.receivers.SnapTickAlarmReceiver;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.NetworkUtils;

public class SnapService extends Service {
    public static int tickCount = 0;
    /**
     * acquireWakeLock acquires only when the lock is not held, so this reference-counted lock is
     * held at most once and one release frees it.
     */
    PowerManager.WakeLock wakeLock;

    protected void releaseWakeLock() {

        if (wakeLock != null && wakeLock.isHeld()) {
            // 调用wakeLock.acquire()后cpu会一直保持运行，直到调用wakeLock.release()或程序终止
            wakeLock.release();
        }
    }

    protected void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //获取wakeLock对象来保持CPU运行
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SnapService");
        startTickAlarm();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An empty start value and a null from getStringExtra both become TICK, so a null intent
        // or one without CMD counts as a tick.
        String CMD = "";
        if (intent != null) {
            CMD = intent.getStringExtra("CMD");
        }

        if (CMD == null || "".equals(CMD)) {
            CMD = "TICK";
        }

        // TICK takes the wake lock only while it runs; RESET holds it while trying to reconnect
        // IM. Any other command does neither.
        if (CMD.equals("TICK")) {
            acquireWakeLock();
            Log.i("snap_im", "SnapService.onStartCommand() TICK invoke.");
            releaseWakeLock();
        }

        if (CMD.equals("RESET")) {
            acquireWakeLock();
            tryResetImConnect();
            Log.i("snap_im", "SnapService.onStartCommand() RESET invoke.");
        }

        // id 0 never made the service foreground (and a null notification is refused): no call
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    protected void startTickAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, SnapTickAlarmReceiver.class);
        // cancelTickAlarm rebuilds the same request code 0 and receiver intent, so its
        // PendingIntent matches and cancel finds this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 300000 ms gives a five-minute repeat. The first fire is due at once, and RTC_WAKEUP
        // wakes a sleeping device.
        long timeInterval = 300000;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), timeInterval, sender);
    }

    protected void cancelTickAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, SnapTickAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);
    }

    /**
     * The checks run on a new thread, so onStartCommand returns at once. A reconnect happens only
     * when the app is in the foreground, the network is up and IM is disconnected.
     */
    private void tryResetImConnect() {
        Log.i("snap_im", "SnapService.tryResetImConnect()=>isNetworkAvailable=" + NetworkUtils.isNetworkAvailable() + ",imconnected=" + ImHelper.isImConnected());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppUtils.isAppInForeground(SnapService.this) && NetworkUtils.isNetworkAvailable() && !ImHelper.isImConnected()) {
                        Log.i("snap_im", "SnapService.tryResetImConnect() do ImHelper.connectToIm() ");
                        ImHelper.connectToIm(false);
                    }
                } finally {
                    // Releases the lock that RESET took, even if a check or the connect throws.
                    releaseWakeLock();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        releaseWakeLock(); // 服务要销毁了，也要释放电源锁
        cancelTickAlarm();
        stopForeground(true);

        Intent intent = new Intent("com.neusoft.SnapService.Destory");
        sendBroadcast(intent);
        super.onDestroy();
    }

}
