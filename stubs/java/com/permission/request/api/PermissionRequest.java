// Stand-in for the runtime permission helper library (renamed copy): with(activity)
// .permissions(...).request(cb) checks the permissions, asks for the missing ones and calls back
// onPermissionGranted or onPermissionDenied with the request code.
package com.permission.request.api;

import android.app.Activity;

import com.permission.core.request.PermissionFragment;

public class PermissionRequest {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    private final Activity activity;
    private String[] permissions = new String[0];

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(final PermissionCallback callback) {
        PermissionFragment.request(activity, permissions, new PermissionFragment.Result() {
            @Override
            public void onResult(int requestCode, boolean granted) {
                if (granted) {
                    callback.onPermissionGranted(requestCode);
                } else {
                    callback.onPermissionDenied(requestCode);
                }
            }
        });
    }
}
