/*
 * A service that, when created, posts one notification whose tap opens MainTabActivity with a
 * "wlurl" extra; it can be started but not bound.
 */
package com.neusoft.snap.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalteto.cflac.R;
import com.neusoft.snap.activities.MainTabActivity;

public class NotificationService extends Service {

    private PendingIntent pendingIntent;
    private NotificationManager notificationManager;
    private android.app.Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so bindService callers get this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(NotificationService.this, MainTabActivity.class);
        intent.putExtra("wlurl", "https://www.baidu.com");
        // Request code 0 and no flags, so an existing matching PendingIntent is reused as is and
        // keeps its earlier extras.
        pendingIntent = PendingIntent.getActivity(this,0, intent,0);

        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(NotificationService.this);
        // Auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(R.drawable.best_icon)
                .setContentTitle("预警信息")
                .setContentText("1111")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notification = builder.build();

        // The fixed id 1 means each new service creation replaces the previous notification
        // instead of adding another.
        notificationManager.notify(1,notification);

    }


}
