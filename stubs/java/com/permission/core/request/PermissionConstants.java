// Stand-in for the runtime permission helper library (renamed copy): permission groups.
package com.permission.core.request;

public final class PermissionConstants {

    /** What the app asks for at start: storage for its files. */
    public static final String[] DEFAULT_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private PermissionConstants() {
    }
}
