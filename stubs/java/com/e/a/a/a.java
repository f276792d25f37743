// Stand-in for a runtime permission helper library (obfuscated names): permission groups.
// btF = camera, btH = location.
package com.e.a.a;

public final class a {

    public static final String[] btF = {"android.permission.CAMERA"};
    public static final String[] btH = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    private a() {
    }
}
