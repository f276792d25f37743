// Stand-in for the runtime permission helper library (renamed copies in com.permission.*,
// com.permissions.*, com.runtime.permission.*): the request engine they share. Permissions
// already granted answer at once; missing ones are requested through a headless support fragment
// (so the activity must be a FragmentActivity), whose permission result answers granted (all
// given) or denied.
package com.permission.core.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    public interface Result {
        void onResult(int requestCode, boolean granted);
    }

    private static final String TAG = "permission_request_";
    private static int nextRequestCode = 1;

    private String[] permissions;
    private int requestCode;
    private Result result;

    public static void request(Activity activity, String[] permissions, Result result) {
        int requestCode = nextRequestCode();
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.onResult(requestCode, true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = missing.toArray(new String[missing.size()]);
        fragment.requestCode = requestCode;
        fragment.result = result;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG + requestCode).commitAllowingStateLoss();
    }

    /** A fragment's request code must fit in 8 bits. */
    private static synchronized int nextRequestCode() {
        int code = nextRequestCode;
        nextRequestCode = nextRequestCode % 255 + 1;
        return code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (result == null) {
            // Recreated after the process died: the caller is gone.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] requested, int[] grantResults) {
        if (code != requestCode || result == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        Result pending = result;
        result = null;
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        pending.onResult(code, granted);
    }
}
