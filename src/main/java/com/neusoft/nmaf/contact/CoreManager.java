/*
 * Lazily created singleton that holds the application Context. getContext returns null until init
 * runs, and init stores the application context rather than the component passed in.
 */
package com.neusoft.nmaf.contact;

import android.content.Context;

/**
 * 框架核心：保存应用的Context
 */
public class CoreManager {

    private static CoreManager instance;
    private Context context;

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    private CoreManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
