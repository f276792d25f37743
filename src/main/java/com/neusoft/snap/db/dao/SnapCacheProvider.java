/*
 * Discards all cached upload tasks by having the SnapDBManager instance for the held Context clear
 * TABLE_UPLOAD_TASK.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;

import com.neusoft.snap.db.SnapDBManager;

/**
 * 本地数据库中的缓存的上传任务
 */
public class SnapCacheProvider {
    private final Context context;

    public SnapCacheProvider(Context context) {
        this.context = context;
    }

    public void deleteAll() {
        SnapDBManager.getInstance(context).clearTable(SnapDBManager.TABLE_UPLOAD_TASK);
    }
}
