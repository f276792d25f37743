// Stand-in for the meeting SDK's us.zoom.androidlib.util.TimeUtil (the SDK's jar is not available):
// the time formatting the videobox views call.
package us.zoom.androidlib.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String formatDateTime(Context context, long timeMillis) {
        return DateUtils.formatDateTime(context, timeMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatTime(Context context, long timeMillis) {
        return DateFormat.getTimeFormat(context).format(new Date(timeMillis));
    }
}
