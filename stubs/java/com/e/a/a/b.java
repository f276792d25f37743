// Stand-in for a runtime permission helper library (obfuscated names):
// b.u(activity).e(perms...).a(callback) checks the permissions; when all are granted it calls
// bA(requestCode) at once, else it asks for the missing ones. The activity hands its permission
// result to the static b.a(activity, requestCode, permissions, results), which calls bA (all
// granted) or bB (denied).
package com.e.a.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import java.util.List;

public class b {

    public interface a {
        void bA(int requestCode);

        void bB(int requestCode);
    }

    private static final SparseArray<a> PENDING = new SparseArray<a>();
    private static int nextRequestCode = 0;

    private final Activity activity;
    private String[] permissions = new String[0];

    private b(Activity activity) {
        this.activity = activity;
    }

    public static b u(Activity activity) {
        return new b(activity);
    }

    public b e(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void a(a callback) {
        int requestCode = nextRequestCode();
        List<String> denied = com.e.a.a.e.a(activity, permissions);
        if (denied.isEmpty()) {
            callback.bA(requestCode);
            return;
        }
        synchronized (PENDING) {
            PENDING.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }

    public static void a(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        a callback;
        synchronized (PENDING) {
            callback = PENDING.get(requestCode);
            PENDING.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.bA(requestCode);
        } else {
            callback.bB(requestCode);
        }
    }

    private static synchronized int nextRequestCode() {
        // Kept apart from the app's own request codes and within the 16 bits FragmentActivity allows.
        nextRequestCode = nextRequestCode % 255 + 1;
        return 0x7100 + nextRequestCode;
    }
}
