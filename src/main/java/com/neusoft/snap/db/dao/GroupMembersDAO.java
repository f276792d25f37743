/*
 * Empties the local TABLE_GROUP table by asking the SnapDBManager instance for the held Context to
 * clear it.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;

import com.neusoft.snap.db.SnapDBManager;

/**
 * 本地数据库中的群组
 */
public class GroupMembersDAO {
    private final Context context;

    public GroupMembersDAO(Context context) {
        this.context = context;
    }

    public void deleteAll() {
        SnapDBManager.getInstance(context).clearTable(SnapDBManager.TABLE_GROUP);
    }
}
