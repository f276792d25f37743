/*
 * Sets the launcher icon badge by sending the BADGE_COUNT_UPDATE broadcast. The broadcast carries
 * the count and the package and class name of the target component. The notification argument is
 * not used here.
 */
package com.neusoft.snap.utils.badge.launcher;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.neusoft.snap.utils.badge.BadgeUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用角标：发送 android.intent.action.BADGE_COUNT_UPDATE 广播，支持该广播的桌面会显示数字。
 * 不识别当前桌面时使用。
 */
public class DefaultBadger implements BadgeUpdater {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_BADGE_COUNT = "badge_count";
    public static final String EXTRA_BADGE_PACKAGE = "badge_count_package_name";
    public static final String EXTRA_BADGE_CLASS = "badge_count_class_name";

    @Override
    public void updateCount(Context context, Notification notification, ComponentName componentName, int badgeCount) {
        // The broadcast has no target package, so any receiver registered for the action can pick
        // it up. Launchers that do not listen for it simply ignore it.
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, badgeCount);
        intent.putExtra(EXTRA_BADGE_PACKAGE, componentName.getPackageName());
        intent.putExtra(EXTRA_BADGE_CLASS, componentName.getClassName());
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getLauncherPackages() {
        // Returns a new empty list on each call, so this badger names no specific launcher.
        return new ArrayList<String>();
    }
}
