package com.neusoft.snap.utils.badge.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.SystemUtils;
import com.neusoft.snap.utils.badge.BadgeUpdater;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class XiaomiBadger implements BadgeUpdater {

    @Override
    public void updateCount(Context context, Notification notification, ComponentName componentName, int badgeCount) {
        boolean isUpdateUIFailed = false;

        try {
            // The notification path runs only on Xiaomi with MIUI V6, V7 or V8. Elsewhere the
            // broadcast below is used.
            if (StringUtils2.equals("Xiaomi", Build.MANUFACTURER)) {
                String MIUIVer = SystemUtils.get("ro.miui.ui.version.name");

                if (Arrays.asList(new String[]{"V6", "V7", "V8"}).contains(MIUIVer)) {
                    if (notification != null) {
                        Field field = notification.getClass().getDeclaredField("extraNotification");
                        Object extraNotification = field.get(notification);
                        // Reflection on the notification's extraNotification field. A missing
                        // field or method throws and falls through to the broadcast.
                        Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", new Class[]{Integer.TYPE});

                        // Sets the count on the notification and reposts it with id 0.
                        method.invoke(extraNotification, badgeCount);
                        ((NotificationManager) context.getSystemService("notification")).notify(0, notification);
                        isUpdateUIFailed = true;
                    } else if (badgeCount == 0) {
                        AppUtils.cancelAllNotifications();
                        isUpdateUIFailed = true;
                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        // Runs when neither branch above set the flag, including after any exception.
        if (!isUpdateUIFailed) {
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // Component is sent as "package/class".
            localIntent.putExtra("android.intent.extra.update_application_component_name", componentName.getPackageName() + "/" + componentName.getClassName());
            // Zero sends empty text; any other count sends its decimal string, e.g. 5 → "5".
            localIntent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(badgeCount == 0 ? "" : Integer.valueOf(badgeCount)));
            context.sendBroadcast(localIntent);
        }
    }

    @Override
    public List<String> getLauncherPackages() {
        // BadgeManager matches the current home package against this list.
        return Arrays.asList(new String[]{"com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2"});
    }

}
