/*
 * Static helpers for Activities and views: dp-to-pixel conversion, MIME lookup by file extension,
 * reading a vendor key from the manifest's application meta-data, short or long toasts, and hiding
 * the soft keyboard when a touch lands outside chosen views. The methods share no state, so each
 * can be called on its own from UI code.
 */
package com.neusoft.libuicustom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * 界面相关工具：尺寸换算、文件类型、提示、软键盘
 */
public class DisplayUtils {

    /**
     * 清单application下保存音视频服务vendor key的meta-data名
     */
    public static final String META_VENDOR_KEY = "VENDOR_KEY";

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 instead of 4.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 按文件扩展名取MIME类型，未知时返回通配类型
     */
    public static String getMIMEType(String fileName) {
        String type = null;
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            // Needs a dot followed by at least one character, so "archive." or a name without a
            // dot gets the wildcard type.
            if (dot >= 0 && dot < fileName.length() - 1) {
                // Locale.US keeps lowercasing independent of the device language, so "report.PDF"
                // always looks up "pdf".
                String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }

    /**
     * 读取清单中配置的vendor key，未配置时返回defaultKey
     */
    public static String getVendorKey(Activity activity, String defaultKey) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An empty string counts as unset and falls back to defaultKey.
            if (metaData != null && !TextUtils.isEmpty(metaData.getString(META_VENDOR_KEY))) {
                return metaData.getString(META_VENDOR_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultKey;
    }

    /**
     * 提示信息，longDuration为true时显示较长时间
     */
    public static void showMessage(Activity activity, String message, boolean longDuration) {
        Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 权限被拒绝时的说明提示
     */
    public static void showPermissionTip(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 按下位置不在exceptViews任一控件内时收起软键盘
     */
    public static void handleTouchOutside(Activity activity, MotionEvent event, List<View> exceptViews) {
        // Acts only when a touch begins, so moves and lifts of the same gesture are ignored.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        if (exceptViews != null) {
            Rect rect = new Rect();
            for (View view : exceptViews) {
                // Hidden views and views with no visible area on screen are skipped, so they never
                // protect a touch.
                if (view != null && view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(rect)
                        && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    return;
                }
            }
        }
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardOnOutsideTouch(Activity activity, MotionEvent event, List<View> exceptViews) {
        handleTouchOutside(activity, event, exceptViews);
    }
}
