/*
 * Stores per-account boolean screen-lock and fingerprint flags in the private preferences file
 * "SnapUserSecurity", keyed by the account string followed by a flag name. The shared static
 * preferences and editor are filled once by init. Before init succeeds, every getter returns false
 * and every setter does nothing.
 */
package com.neusoft.snap.security.screenlock.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手势密码是否开启指纹存取文件
 */

public class ScreenLockPrefs {
    protected static SharedPreferences prefs;
    protected static SharedPreferences.Editor prefsEditor;


    /**
     * Loads at most once. Any exception is swallowed, which leaves the fields null so the
     * accessors fall back to their no-op behaviour.
     */
    public static void init(Context context) {
        try {
            if(!isLoaded()) {
                prefs = context.getSharedPreferences("SnapUserSecurity",
                        Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
            }
        } catch (Exception e) {
        }
    }

    public static boolean isLoaded() {
        // Both the preferences and the editor must be set.
        return !(prefs == null || prefsEditor == null);
    }

    /**
     * 是否设置手势密码
     */
    public static boolean getHasSetScreenLock(String userAccount) {
        if(prefsEditor == null) {
            return false;
        }
        // For example, account "u1" reads key "u1hasSetScreenLock", and a flag that was never
        // written reads as false.
        return prefs.getBoolean(userAccount + "hasSetScreenLock", false);
    }

    /**
     * 是否选择设置手势密码
     */
    public static void setHasSetScreenLock(String userAccount, boolean b) {
        if(prefsEditor == null) {
            return;
        }
        prefsEditor.putBoolean(userAccount + "hasSetScreenLock", b);
        // commit writes synchronously before returning.
        prefsEditor.commit();
    }

    /**
     * 是否开启指纹验证
     */
    public static boolean getHasStartFingerPrint(String userAccount) {
        if (prefsEditor == null) {
            return false;
        }
        // Same key scheme, using the suffix "hasStartFingerPrint", with a default of false.
        return prefs.getBoolean(userAccount + "hasStartFingerPrint", false);
    }

    /**
     * 设置是否开启指纹验证
     */
    public static void setHasStartFingerPrint(String userAccount, boolean b) {
        if (prefsEditor == null) {
            return;
        }
        prefsEditor.putBoolean(userAccount + "hasStartFingerPrint", b);
        prefsEditor.commit();
    }

    public static void setFirstSetScreenLock(String userAccount, boolean b) {
        if (prefsEditor == null) {
            return;
        }
        // Written under the account followed by "firstSetScreenLock".
        prefsEditor.putBoolean(userAccount + "firstSetScreenLock", b);
        prefsEditor.commit();
    }
}
