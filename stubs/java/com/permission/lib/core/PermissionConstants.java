// Stand-in for the runtime permission helper library (renamed copy): permission groups.
package com.permission.lib.core;

public final class PermissionConstants {

    public static final String[] CAMERA = {"android.permission.CAMERA"};
    public static final String[] MICROPHONE = {"android.permission.RECORD_AUDIO"};
    public static final String[] LOCATION = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    private PermissionConstants() {
    }
}
