/*
 * Gives static access to a private SharedPreferences file keyed by id with contact names as
 * values. getName reads it, while saveString and clearAll write through one shared Editor. The
 * static initializer already reads SnapApplication.context, so that must be set before the class
 * is first used.
 */
package com.neusoft.snap.utils.richtext;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.snap.SnapApplication;

public class PreferencesHelper {
    public static SharedPreferences prefs;

    public static SharedPreferences.Editor editor;

    static {
        initEditor();
    }

    public static boolean saveString(String key, String value){
        // All writes reuse one Editor; commit writes synchronously and returns whether it
        // succeeded.
        initEditor();
        editor.putString(key, value);

        return editor.commit();
    }

    public static boolean clearAll(){
        if(editor == null){
            initEditor();
        }

        editor.clear();
        return editor.commit();
    }

    /**
     * The editor is created only once prefs exists and is then kept for every later call.
     */
    public static void initEditor() {
        initPrefs();
        if(prefs != null){
            if(editor == null){
                editor = prefs.edit();
            }
        }
    }

    public static void initPrefs() {
        if(prefs == null){
            prefs = SnapApplication.context.getSharedPreferences("neusoft-lianxiren", Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getName(String IMUniqueFlag) {
        initPrefs();
        return prefs.getString(IMUniqueFlag, null);
    }
}
