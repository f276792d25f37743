/*
 * Thin wrapper over a private SharedPreferences file, optionally one file per user. Reads go
 * straight to the preferences, and writes go through Editor, which collects changes until commit.
 */
package com.neusoft.nmaf.contact;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.im.UserProfileManager;

/**
 * 基于SharedPreferences的键值存储。userScoped为true时按当前登录用户分开保存。
 */
public class KeyValueStore {

    private final SharedPreferences preferences;

    public KeyValueStore(String name) {
        this(name, false);
    }

    public KeyValueStore(String name, boolean userScoped) {
        // The user id is read once here, so a store built before the user changes keeps the
        // earlier user's file. For example, name "chat" for user 42 becomes "chat_42".
        String fileName = userScoped ? name + "_" + UserProfileManager.getInstance().getUserId2() : name;
        preferences = NMafApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Each call wraps a fresh editor, so changes made through two Editor objects are committed
     * separately.
     */
    public Editor getEditor() {
        return new Editor(preferences.edit());
    }

    /**
     * 修改在commit时写入
     */
    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        /**
         * Returns nothing, so remove ends a chain.
         */
        public void remove(String key) {
            editor.remove(key);
        }

        public void commit() {
            // Writes synchronously and discards the success flag.
            editor.commit();
        }
    }
}
