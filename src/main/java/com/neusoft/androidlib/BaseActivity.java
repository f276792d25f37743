/*
 * Base activity offering three empty setup hooks that subclasses override and call themselves,
 * since nothing here invokes them, plus a helper that finishes a list of activities.
 */
package com.neusoft.androidlib;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Activity基类：提供初始化钩子（由子类在onCreate中自行调用）与批量关闭页面
 */
public abstract class BaseActivity extends FragmentActivity {

    public Activity getActivity() {
        return this;
    }

    /**
     * 初始化数据
     */
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * 初始化控件
     */
    public void initView() {
    }

    /**
     * 初始化监听
     */
    public void initListener() {
    }

    /**
     * 关闭传入的页面（已关闭的跳过）
     */
    public void finishActivities(List<Activity> activities) {
        // A null list does nothing; null entries and activities already finishing are skipped, so
        // each live entry gets exactly one finish() call.
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
