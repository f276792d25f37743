// Stand-in for the meeting SDK's us.zoom.androidlib.util.OsUtil (the SDK's jar is not available).
package us.zoom.androidlib.util;

import android.os.Build;

public class OsUtil {

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
