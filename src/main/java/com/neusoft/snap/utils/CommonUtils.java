/*
 * Static helpers for the UI layer: byte counts as size text in 1024 steps, the current time as
 * text, rounding, a one-button confirmation dialog, the app's label and an activity window's
 * alpha. The methods keep no shared state. Several are thin wrappers: currentTimeString calls
 * formatCurrentTime, toInt calls roundHalfUp, and formatFileSize and formatSeconds pass straight
 * to formatBytesShort and formatDurationSeconds.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {


    /**
     * 格式化大小显示；单位b，K，M，G
     *
     * @param sizeInBytes
     * @return
     */
    public static String formatBytesShort(long sizeInBytes) {

        // Negative sizes are clamped to zero, so -5 formats as "0b".
        if (sizeInBytes < 0)
            sizeInBytes = 0;

        // One decimal place: 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.5K".
        DecimalFormat df = new DecimalFormat("####.0");

        if (sizeInBytes < 1024) {
            return sizeInBytes + "b";
        }

        if (sizeInBytes < 1024 * 1024) {
            float result = (float) sizeInBytes / 1024F;

            return df.format(result) + "K";
        }

        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int. So 5242880 bytes stays in
        // this branch and gives "5.0M".
        if (sizeInBytes < 1024 * 1024 * 1024) {
            float result = (float) sizeInBytes / 1024F / 1024F;

            return df.format(result) + "M";
        }

        // Anything from 1 GiB up is shown in G, e.g. 2147483648 gives "2.0G".
        return df.format(sizeInBytes / 1024F / 1024F / 1024F) + "G";
    }

    /**
     * 格式化大小显示；单位bytes，KB，MB，GB
     *
     * @param sizeInBytes
     * @return
     */
    public static String formatBytesLong(long sizeInBytes) {

        if (sizeInBytes < 0)
            sizeInBytes = 0;
        // Same thresholds as formatBytesShort but with two decimals, so 1536 gives "1.50KB".
        DecimalFormat df = new DecimalFormat("####.00");

        if (sizeInBytes < 1024) {
            return sizeInBytes + "bytes";
        }

        if (sizeInBytes < 1024 * 1024) {
            float result = (float) sizeInBytes / 1024F;

            return df.format(result) + "KB";
        }

        if (sizeInBytes < 1024 * 1024 * 1024) {
            float result = (float) sizeInBytes / 1024F / 1024F;

            return df.format(result) + "MB";
        }

        return df.format(sizeInBytes / 1024F / 1024F / 1024F) + "GB";
    }


    /**
     * formatCurrentTime.
     * return current time formatted with the given pattern.
     */
    public static String formatCurrentTime(String formatStr) {
        Date curDate = new Date();
        // A new formatter is built on each call, so callers share no formatter state. The pattern
        // is applied in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.getDefault());
        return format.format(curDate);
    }

    /**
     * currentTimeString.
     * return Current system time string.
     *
     * @return String Current system time string.
     */
    public static String currentTimeString() {
        // The pattern has two spaces between the date and the time.
        return formatCurrentTime("yyyy-MM-dd  HH:mm:ss");
    }

    public static void showConfirmDialog(Context context, String content) {
        // The OK button's listener dismisses this same dialog, so the caller needs no handle to
        // it.
        final Dialog dialog = new Dialog(context, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
        tv.setText(content);

        Button btn = (Button) dialog.findViewById(R.id.okBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static String formatDurationSeconds(int second) {
        StringBuilder sb = new StringBuilder();
        // Zero or negative values are shown as one second: 0 gives "1''" and 42 gives "42''".
        if (second <= 0) second = 1;
        sb.append(second).append("''");
        return sb.toString();
    }

    private static String getPackageName2(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // The label is looked up for the app's own package through the application context's
            // package manager.
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    getPackageName2(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The changed params must be written back with setAttributes before the window applies the
        // new alpha.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 四舍五入
     * @param val
     * @return
     */
    public static int roundHalfUp(double val) {
        // Negatives clamp to 0. Adding 0.5 and truncating rounds halves up: 2.5 gives 3 and 2.4
        // gives 2.
        if (val < 0)
            val = 0;
        return (int)(val + 0.5);
    }

    public static int toInt(Double val) {
        // A null value maps to 0 instead of being unboxed.
        return val == null ? 0 : roundHalfUp(val);
    }

    public static String formatFileSize(long sizeInBytes) {
        return formatBytesShort(sizeInBytes);
    }

    public static String formatSeconds(int second) {
        return formatDurationSeconds(second);
    }
}
