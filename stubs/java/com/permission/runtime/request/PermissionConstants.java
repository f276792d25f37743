// Stand-in for the runtime permission helper library (renamed copy): permission groups.
package com.permission.runtime.request;

public final class PermissionConstants {

    public static final String[] CALENDAR = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR"
    };

    private PermissionConstants() {
    }
}
