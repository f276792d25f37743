// Stand-in for the runtime permission helper library (renamed copy): permission groups.
package com.permissions.core.request;

public final class PermissionConstants {

    public static final String[] LOCATION = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    private PermissionConstants() {
    }
}
