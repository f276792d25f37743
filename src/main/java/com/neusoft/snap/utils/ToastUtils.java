/*
 * Shows toasts in two forms. One form uses custom views with a black background and centred white
 * text, built and shown on the calling thread. The other shows plain short toasts posted to the UI
 * thread through UIEventManager. Resource-id variants resolve the string on the caller's thread
 * and then take the posted path, and the six alias methods at the end forward to these.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.im.ui.event.UIEventManager;

public class ToastUtils {
    /**
     * 显示toast
     *
     * @param context
     * @param text
     */
    public static void showToast(Context context, String text) {
        // Built directly on the calling thread, so it must run on a thread with a Looper, normally
        // the UI thread. Padding is in raw pixels, the text size of 16 is in sp, and the toast
        // stays up for LENGTH_LONG.
        Toast toast = new Toast(context);
        LinearLayout container = new LinearLayout(context);
        Drawable background = context.getResources().getDrawable(
                R.drawable.black_color);
        container.setBackgroundDrawable(background);

        container.setPadding(20, 15, 20, 15);
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setText(text);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        container.addView(textView);
        toast.setView(container);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 保证在UI线程中显示Toast.
     *
     * @param context
     * @param message toast内容
     */
    public static void showToastOnUiThread(final Context context, final String message) {
        // context and message are captured and used later on the UI thread, so the context passed
        // in must still be usable when the Runnable runs.
        UIEventManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /***
     * 自定义内容的Toast
     *
     * @param context
     * @param resId   要在Toast中显示的字符串资源id
     */
    public static void showToastResId(Context context, int resId) {
        // A null context is ignored instead of failing in getString.
        if (context != null) {
            String message = context.getString(resId);
            showToastOnUiThread(context, message);
        }

    }


    /***
     * 自定义内容的Toast
     *
     * @param context
     * @param strMsg  toast内容
     */
    public static void showStyledToast(Context context, String strMsg) {
        // A null context shows nothing.
        if (context != null) {
            Toast toast = new Toast(context);
            LinearLayout container = new LinearLayout(context);
            Drawable background = context.getResources().getDrawable(R.drawable.black_color);
            container.setBackgroundDrawable(background);

            // dip2px converts dp to pixels for the device density: 21 dp at top and bottom and 27
            // dp at left and right. This padding goes on the text view, not the container.
            int up = DisplayUtils.dip2px(context, 21);
            int upButton = DisplayUtils.dip2px(context, 21);
            int left = DisplayUtils.dip2px(context, 27);

            TextView textView = new TextView(context);
            textView.setPadding(left, up, left, upButton);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setText(strMsg);
            // Size is given in dp, not sp, so it ignores the user's font scale; 3 dp of extra line
            // spacing is added with a multiplier of 1.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(DisplayUtils.dip2px(context, 3), 1f);
            container.addView(textView);
            toast.setView(container);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Centred on screen with no offset, unlike showToast, which keeps the default
            // position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // 以下为调用方使用的别名：文字或字符串资源，在UI线程显示短Toast

    public static void show(Context context, String message) {
        showToastOnUiThread(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToastOnUiThread(context, message);
    }

    public static void showTextToast(Context context, String message) {
        showToastOnUiThread(context, message);
    }

    public static void showRes(Context context, int resId) {
        showToastResId(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showToastResId(context, resId);
    }

    public static void showResToast(Context context, int resId) {
        showToastResId(context, resId);
    }
}
