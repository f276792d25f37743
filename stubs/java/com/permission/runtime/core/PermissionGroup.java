// Stand-in for the runtime permission helper library (renamed copy): permission groups.
package com.permission.runtime.core;

public final class PermissionGroup {

    public static final String[] LOCATION = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    private PermissionGroup() {
    }
}
