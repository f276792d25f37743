/*
 * Keeps a process-wide stack of live activities so other code can find the top one, list them, or
 * finish them all on exit. ForegroundMonitor adds an activity in its onCreate, removes it in its
 * onDestroy, and compares getTopActivity with its own activity before acting. The stack is created
 * lazily by the first addActivity, so before that getTopActivity returns null and getActivities
 * returns an empty list.
 */
package com.neusoft.nmaf.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.neusoft.snap.activities.account.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityCollector {
    /**
     * Static, so every caller shares one stack; the last element is the most recently added
     * activity.
     */
    private static Stack<Activity> sActivities;
    private static ActivityCollector sInstance;

    private ActivityCollector() {
    }

    /**
     * Lazy creation without locking, so calls are expected on a single thread.
     */
    public static ActivityCollector getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityCollector();
        }

        return sInstance;
    }

    public void addActivity(Activity activity) {
        if (sActivities == null) {
            sActivities = new Stack<>();
        }

        sActivities.add(activity);
        Log.e("activity count -----", sActivities.size() + "");
    }

    public Activity getTopActivity() {
        return sActivities != null && sActivities.size() > 0 ? sActivities.lastElement() : null;
    }

    /**
     * Needs an earlier addActivity, because the stack is only created there and is read for the
     * log here even when activity is null.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            sActivities.remove(activity);
        }
        Log.e("activity count -----", sActivities.size() + "");
    }

    public List<Activity> getActivities() {
        List<Activity> activities = new ArrayList<>();
        if (sActivities != null) {
            int size = sActivities.size();
            for (int i = 0; i < size; i++) {
                if (sActivities.get(i) != null) {
                    activities.add(sActivities.get(i));
                }
            }
        }
        return activities;
    }

    /**
     * Only the matching class is spared from finish(); the whole stack is then cleared, so even
     * the spared activity is no longer tracked.
     */
    public void finishAllExcept(Class<?> cls) {
        if (sActivities != null) {
            int size = sActivities.size();
            for (int i = 0; i < size; i++) {
                if (sActivities.get(i) != null && !sActivities.get(i).getClass().equals(cls)) {
                    sActivities.get(i).finish();
                }
            }
            sActivities.clear();
        }
    }

    /**
     * The finally block runs even if finishing throws; a false isBackground then ends the process
     * with System.exit(0), and true leaves it running.
     */
    public void exitApp(Context context, Boolean isBackground) {
        try {
            finishAllExcept(LoginActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isBackground) {
                // 结束应用进程
                System.exit(0);
            }
        }
    }
}
