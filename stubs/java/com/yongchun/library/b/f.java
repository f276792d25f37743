// Stand-in for an image selector library (obfuscated names): screen unit helpers.
package com.yongchun.library.b;

import android.content.Context;

public final class f {

    private f() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
