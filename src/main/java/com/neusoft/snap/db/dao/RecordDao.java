/*
 * Removes all recent-conversation records by having the SnapDBManager instance for the held
 * Context empty TABLE_RECENT_CHAT.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;

import com.neusoft.snap.db.SnapDBManager;

/**
 * 本地数据库中的最近会话记录
 */
public class RecordDao {
    private final Context context;

    public RecordDao(Context context) {
        this.context = context;
    }

    public void deleteAll() {
        SnapDBManager.getInstance(context).clearTable(SnapDBManager.TABLE_RECENT_CHAT);
    }
}
