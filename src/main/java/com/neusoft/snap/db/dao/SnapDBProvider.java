/*
 * Erases all local database data in one call by delegating to clearData on the SnapDBManager
 * instance for the held Context.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;

import com.neusoft.snap.db.SnapDBManager;

/**
 * 本地数据库的全部数据
 */
public class SnapDBProvider {
    private final Context context;

    public SnapDBProvider(Context context) {
        this.context = context;
    }

    public void deleteAll() {
        SnapDBManager.getInstance(context).clearData();
    }
}
