package com.neusoft.snap.utils.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 标记更新者
 */
public interface BadgeUpdater {

    /**
     * Shows badgeCount on the launcher icon; notification may be null.
     */
    void updateCount(Context context, Notification notification, ComponentName componentName, int badgeCount);

    /**
     * Home-app packages this updater handles.
     */
    List<String> getLauncherPackages();
}
