// Stand-in for the meeting SDK's us.zoom.androidlib.util.UIUtil (the SDK's jar is not available).
package us.zoom.androidlib.util;

import android.content.Context;

public class UIUtil {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
