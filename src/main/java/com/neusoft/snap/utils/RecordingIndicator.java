/*
 * Shows a non-cancelable dialog while the user holds to record. It switches between a recording
 * state with a level bar, a release-to-cancel state and a too-short failure state, and it can show
 * a countdown of the seconds left. The dialog and its three views are built once and reused. Calls
 * that only change the state do nothing until showRecordingDialog has built the dialog.
 */
package com.neusoft.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalteto.cflac.R;

/**
 * 按住说话时屏幕中间的提示框：录音中显示音量，上滑显示取消提示，时间太短时显示失败，
 * 最后10秒显示倒计时
 */
public class RecordingIndicator {

    /**
     * 单条语音的最长秒数，与AudioRecorderButton一致
     */
    private static final int MAX_SECONDS = 60;

    private final Context context;
    /**
     * Null until the first showRecordingDialog call. After that it and the three views below stay
     * set for the life of this object.
     */
    private Dialog dialog;
    private ImageView iconView;
    private ProgressBar levelView;
    private TextView hintView;

    public RecordingIndicator(Context context) {
        this.context = context;
    }

    public void showRecordingDialog() {
        // The layout is inflated only once, and later calls reuse the same dialog and views.
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = LayoutInflater.from(context).inflate(R.layout.snap_recording_indicator, null);
            dialog.setContentView(root);
            // Not cancelable, so the back key cannot dismiss it during a recording. Only
            // dismissDialog closes it.
            dialog.setCancelable(false);
            iconView = (ImageView) root.findViewById(R.id.recording_icon);
            levelView = (ProgressBar) root.findViewById(R.id.recording_level);
            hintView = (TextView) root.findViewById(R.id.recording_hint);
        }
        // Every show resets the dialog to the recording state, so text left over from a failure or
        // a cancel hint does not carry into the next recording.
        showRecording();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showRecording() {
        if (dialog == null) {
            return;
        }
        iconView.setImageResource(R.drawable.recording_mic);
        levelView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.recording_slide_up_cancel);
    }

    public void showWantToCancel() {
        if (dialog == null) {
            return;
        }
        iconView.setImageResource(R.drawable.recording_cancel);
        levelView.setVisibility(View.GONE);
        hintView.setText(R.string.recording_release_cancel);
    }

    /**
     * Builds and shows the dialog first if needed, then replaces the recording state with the
     * failure state.
     */
    public void showRecordFailed() {
        showRecordingDialog();
        iconView.setImageResource(R.drawable.recording_failed);
        levelView.setVisibility(View.GONE);
        hintView.setText(R.string.recording_too_short);
    }

    /**
     * level从1到10
     */
    public void updateVoiceLevel(int level) {
        // Level updates are dropped while the dialog is hidden. The value goes straight to the
        // progress bar, whose maximum comes from the layout.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        levelView.setProgress(level);
    }

    /**
     * 显示剩余秒数，seconds为已录制的秒数
     */
    public void updateCountdown(double seconds) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // The recorded seconds are truncated and subtracted from 60, and the result is floored at
        // 0. For example, 52.7 s gives 60 - 52 = 8, and 61 s gives 0.
        int left = Math.max(0, MAX_SECONDS - (int) seconds);
        hintView.setText(context.getString(R.string.recording_countdown, left));
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
