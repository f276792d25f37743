package com.neusoft.snap.utils.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.neusoft.snap.utils.badge.launcher.DefaultBadger;
import com.neusoft.snap.utils.badge.launcher.LauncherBadger;
import com.neusoft.snap.utils.badge.launcher.XiaomiBadger;

import java.util.LinkedList;
import java.util.List;

/**
 * 标记管理器
 */
public final class BadgeManager {
    /**
     * Shared static state: the first applyBadge call picks one updater and every later call reuses
     * it.
     */
    private static final String LOG_TAG = "b";

    private static BadgeUpdater badger;
    private static ComponentName launcherComponent;
    private static final List<Class<? extends BadgeUpdater>> badgerClasses = new LinkedList<>();

    static {
        // Order matters: the first class whose package list contains the home app wins.
        badgerClasses.add(XiaomiBadger.class);
        badgerClasses.add(LauncherBadger.class);
    }

    private BadgeManager() {
    }

    /**
     * Same as applyBadge, but logs the failure and returns false instead of throwing.
     */
    public static boolean tryApplyBadge(Context context, Notification notification, int badgeCount) {
        try {
            applyBadge(context, notification, badgeCount);
            return true;
        } catch (ShortcutBadgeException localShortcutBadgeException) {
            Log.e(LOG_TAG, "Unable to execute badge:" + localShortcutBadgeException.getMessage());
            return false;
        }
    }

    /**
     * Any Throwable from the updater comes back as ShortcutBadgeException with only its message.
     */
    public static void applyBadge(Context context, Notification notification, int badgeCount) throws ShortcutBadgeException {
        if (badger == null) {
            initBadger(context);
        }

        try {
            badger.updateCount(context, notification, launcherComponent, badgeCount);
        } catch (Throwable localThrowable) {
            throw new ShortcutBadgeException("Unable to execute badge:" + localThrowable.getMessage());
        }
    }

    private static void initBadger(Context context) {
        // Resolved once, outside the try, and passed unchanged to every later updateCount call.
        launcherComponent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);

            // Package of the activity that answers the HOME intent, which is the current launcher.
            String pkg = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            String packageInfoDesc = packageInfo.packageName + "  " + packageInfo.versionName + "  " + packageInfo.versionName;
            Log.d(LOG_TAG, packageInfoDesc);

            for (Class<? extends BadgeUpdater> badgerClass : badgerClasses) {
                BadgeUpdater badger = badgerClass.newInstance();
                List launcherPackages = badger.getLauncherPackages();

                if (launcherPackages.contains(pkg)) {
                    BadgeManager.badger = badger;
                    break;
                }
            }

            // Xiaomi devices get XiaomiBadger even when the launcher package is not in its list.
            if ((badger == null) && (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))) {
                badger = new XiaomiBadger();
                return;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        // Reached after an exception or when nothing matched, so badger is never left null.
        if (badger == null)
            badger = new DefaultBadger();
    }
}
