// Stand-in for a runtime permission helper library (obfuscated names): e.a(context, perms...)
// lists the permissions that are not granted.
package com.e.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class e {

    private e() {
    }

    public static List<String> a(Context context, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
