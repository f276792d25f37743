/*
 * Clears every stored chat message by asking the SnapDBManager instance for the held Context to
 * empty TABLE_MESSAGE.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;

import com.neusoft.snap.db.SnapDBManager;

/**
 * 本地数据库中的聊天消息
 */
public class MessageDAO {
    private final Context context;

    public MessageDAO(Context context) {
        this.context = context;
    }

    public void deleteAll() {
        SnapDBManager.getInstance(context).clearTable(SnapDBManager.TABLE_MESSAGE);
    }
}
