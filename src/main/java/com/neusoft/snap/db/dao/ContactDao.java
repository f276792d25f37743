/*
 * Wipes the local contacts table by asking the SnapDBManager instance for the held Context to
 * clear TABLE_CONTACT.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;

import com.neusoft.snap.db.SnapDBManager;

/**
 * 本地数据库中的好友
 */
public class ContactDao {
    private final Context context;

    public ContactDao(Context context) {
        this.context = context;
    }

    public void deleteAll() {
        SnapDBManager.getInstance(context).clearTable(SnapDBManager.TABLE_CONTACT);
    }
}
