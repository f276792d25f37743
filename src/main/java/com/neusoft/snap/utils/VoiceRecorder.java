/*
 * Records microphone audio into AMR files, one new file per startRecording call, under basePath
 * plus a target subfolder. The single instance comes from getInstance with the first basePath
 * passed; later basePath arguments are ignored. startRecording sets outputPath and the recording
 * flag, and getVolumeLevel reads the flag to scale amplitude. release resets the MediaRecorder,
 * and cancel also deletes the file at outputPath.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.media.MediaRecorder;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 录音工具类
 */
public class VoiceRecorder {

    private static VoiceRecorder instance;

    /**
     * 录音流
     */
    private MediaRecorder mMediaRecorder;
    /**
     * 录音文件的输出完整路径
     */
    private String outputPath;

    /**
     * 录音机录音的文件路径
     */
    private String basePath;

    private boolean recording;

    private VoiceRecorder(String basePath) {
        this.basePath = basePath;
    }

    public RecordCallback callback;

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public interface RecordCallback {

        void onRecordStarted();
    }

    public static VoiceRecorder getInstance(String basePath) {
        // Double-checked locking: only the first caller inside the lock creates the instance.
        if (instance == null) {
            synchronized (VoiceRecorder.class) {
                if (instance == null) {
                    instance = new VoiceRecorder(basePath);
                }
            }
        }
        return instance;
    }

    /**
     * 开始录音
     */
    public void startRecording(Activity activity, String target) {

        try {
            // Cleared first, so a failure below leaves it false and getVolumeLevel returns 1.
            recording = false;
            File dir = new File(basePath + target + "/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileName = generateFileName();

            File file = new File(dir, fileName);

            // Set before the recorder is prepared, so even a failed start leaves a path that
            // cancel can delete.
            outputPath = file.getAbsolutePath();

            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mMediaRecorder.prepare();
            mMediaRecorder.start();
            recording = true;

            if (callback != null) {
                callback.onRecordStarted();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, not only a permission problem, shows the voice permission
            // dialog.
            PermissionUtils.showVoicePermissionDialog(activity, null);
        }
    }

    private String generateFileName() {
        DateFormat dateFormat = new DateFormat();
        // The hour uses the 12-hour field, so 14:05:09 gives a name ending in "_020509.amr".
        CharSequence currentTime = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
        return currentTime + ".amr";
    }

    /**
     * 获取音量
     *
     * @return
     */
    public int getVolumeLevel(int maxLevel) {

        if (recording) {
            try {
                // Amplitude runs up to 32767, so the result lies in 1..maxLevel. With maxLevel 7
                // and amplitude 16384, 7 * 16384 / 32768 + 1 = 4.
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * 销毁
     */
    public void release() {

        if (mMediaRecorder != null) {
            // outputPath is kept here, so getOutputPath still returns the file after release.
            mMediaRecorder.reset();
            mMediaRecorder = null;
        }
    }

    public void cancel() {
        release();
        // Deletes the recorded file and clears the path, so a second cancel deletes nothing.
        if (outputPath != null) {
            File file = new File(outputPath);
            file.delete();
            outputPath = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

}
