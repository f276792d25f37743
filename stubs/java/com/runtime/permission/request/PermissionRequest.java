// Stand-in for the runtime permission helper library (renamed copy): with(activity)
// .permission(...).callback(callback) checks the permissions, asks for the missing ones and calls
// back onGranted or onDenied with the request code.
package com.runtime.permission.request;

import android.app.Activity;

import com.permission.core.request.PermissionFragment;

public class PermissionRequest {

    public interface PermissionCallback {
        void onGranted(int requestCode);

        void onDenied(int requestCode);
    }

    private final Activity activity;
    private String[] permissions = new String[0];

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void callback(final PermissionCallback callback) {
        PermissionFragment.request(activity, permissions, new PermissionFragment.Result() {
            @Override
            public void onResult(int requestCode, boolean granted) {
                if (granted) {
                    callback.onGranted(requestCode);
                } else {
                    callback.onDenied(requestCode);
                }
            }
        });
    }
}
