/*
 * Shows a padded, clickable banner saying the network is unavailable. Tapping it opens the system
 * wireless settings when some app can handle that screen.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;

/**
 * 网络不可用提示条，点击打开系统网络设置
 */
public class NetworkStatusView extends TextView implements View.OnClickListener {

    public NetworkStatusView(Context context) {
        this(context, null);
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.network_status_unavailable);
        setTextColor(getResources().getColor(R.color.formrow_text));
        setBackgroundColor(getResources().getColor(R.color.network_status_bg));
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp of padding on every side, which is 24 px at density 2.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // The view's context may not be an Activity, and starting an activity from a non-Activity
        // context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no settings app handles the action, the tap does nothing, which avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
    }
}
