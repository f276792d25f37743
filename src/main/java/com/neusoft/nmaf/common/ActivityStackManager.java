/*
 * Tracks activities through the platform lifecycle callbacks once register has been given the
 * Application. Each created activity is pushed and is removed again on destroy, and mCount counts
 * activities that are started but not yet stopped, so zero means none is visible. It keeps its own
 * stack, apart from ActivityCollector's.
 */
package com.neusoft.nmaf.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Moving from activity A to B briefly reaches 2, because B starts before A stops, then drops
     * back to 1.
     */
    public int mCount = 0; //activity计数
    private Stack<Activity> activityStack = new Stack<>();

    // 私有构造函数
    private ActivityStackManager() {}

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization makes that creation happen exactly once.
     */
    private static class InstanceHolder {
        private static ActivityStackManager INSTANCE = new ActivityStackManager();
    }

    // 单例模式
    public static ActivityStackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public boolean removeActivity(Activity activity) {
        return activityStack.remove(activity);
    }

    public Activity getTopActivity() {
        return activityStack.size() > 0 ? activityStack.lastElement() : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        pushActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }
}
