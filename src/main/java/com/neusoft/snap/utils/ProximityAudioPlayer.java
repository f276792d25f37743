/*
 * Plays a voice-message file and switches its output between earpiece and loudspeaker from
 * proximity sensor readings. A single lazily created instance registers itself for proximity
 * events when it is built. Callers set the message file, target id and callback, then call play.
 * play either plays the cached file or first downloads it with DownloadTask, playing it once the
 * download succeeds. The playing flag, localFilePath and the MediaPlayer are shared by play,
 * startPlayback, stopPlayback and onSensorChanged. release stops playback and unregisters the
 * sensor listener.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 距离传感器语音播放
 */

public class ProximityAudioPlayer implements SensorEventListener {

    /**
     * Created by the first getInstance call using that call's context; later contexts are ignored.
     */
    private static ProximityAudioPlayer instance;

    private SensorManager sensorManager;
    private AudioManager mAudioManager;
    private MediaPlayer mediaPlayer;

    private boolean playing;
    private PlayCallback listener;
    private ReceivedMessageFileBean currentMessageFile;
    private String localFilePath;

    /**
     * Used as a subfolder name under the download directory, so each target keeps its own cached
     * files.
     */
    private String targetId;

    public interface PlayCallback {
        void onPlayStart();
        void onPlayComplete();
        void onDownloadStart();
        void onDownloadSuccess();
    }

    public void setListener(PlayCallback listener) {
        this.listener = listener;
    }

    public void setMessageFile(ReceivedMessageFileBean messageFile) {
        this.currentMessageFile = messageFile;
    }

    public void setTargetId(String targetId){
        this.targetId = targetId;
    }

    public static ProximityAudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new ProximityAudioPlayer(context);
        }
        return instance;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(Context context) {
        if (currentMessageFile == null) return;
        // The file goes to downloadDir + targetId + separator + id + "." + ext. For id "abc" and
        // ext "amr" the name is "abc.amr".
        String targetPath = StoragePaths.getDownloadDir() + targetId + File.separator;
        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        String fileName = currentMessageFile.getId()+"."+currentMessageFile.getExt();
        localFilePath = targetPath + fileName;
        File localFile = new File(localFilePath);
        // The only cache check is whether that file exists.
        if (!localFile.exists()) { //需要先下载
            if (NetworkUtils.isNetworkAvailable()) {
                String fileDownloadUrl = UrlBuilder.getVoiceDownloadUrl(currentMessageFile.getId());
                // Argument order must match doInBackground: URL, directory, file name.
                new DownloadTask(context).execute(fileDownloadUrl, targetPath, fileName);
            } else {
                ToastUtils.showToast(context, context.getString(R.string.network_error));
            }
        } else { //已下载
            startPlayback();
        }
    }

    private void startPlayback() {
        try {
            if(!TextUtils.isEmpty(localFilePath)) {
                // Any current playback is stopped first, so the listener gets onPlayComplete for
                // the old clip before onPlayStart for the new one.
                stopPlayback();
                if (listener != null) {
                    listener.onPlayStart();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(localFilePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // playing becomes true only after start succeeds; the IOException path leaves it
                // false.
                playing = true;
                // When the clip ends naturally, stopPlayback releases the player, restores normal
                // mode and notifies the listener.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayback();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void stopPlayback() {

        // Does nothing unless playing is set, so repeated calls are harmless.
        if (isPlaying()) {

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            // Undoes the communication or in-call mode that switchToEarpiece may have set.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);//恢复正常模式
            playing = false;
            if (listener != null) {
                listener.onPlayComplete();
            }
        }
    }

    public void release() {
        stopPlayback();
        sensorManager.unregisterListener(this);
    }

    private ProximityAudioPlayer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registration happens once here; only release unregisters it.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 切换到听筒模式
     */
    private void switchToEarpiece() {
        // On API 21 and later, communication mode plus a reflective AudioSystem.setForceUse call
        // are used. Reflection errors are only logged, so the mode change stays in place. Older
        // versions use in-call mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }

            try{
                Class audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                setForceUse.invoke(null, 1, 0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            if (mAudioManager.getMode() != AudioManager.MODE_IN_CALL) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        // Max music volume is set only when the speakerphone was on before the switch.
        if (mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * 切换到扬声器模式
     */
    private void switchToSpeaker() {
        mAudioManager.setSpeakerphoneOn(true);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        // If the first setSpeakerphoneOn did not take effect, it is set again and music volume is
        // raised to max.
        if (!mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored while nothing plays, so the route changes only during playback.
        if (!isPlaying()) {
            return;
        }
        // Playback is stopped before rerouting and restarted afterwards, so the message starts
        // over from the beginning on the new route.
        stopPlayback();

        float[] its = event.values;
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

            // A reading of exactly 0 counts as near (earpiece); any other value counts as far
            // (speaker).
            if (its[0] == 0.0) { // 贴近手机
                switchToEarpiece();
            } else {
                switchToSpeaker();
            }
        }
        startPlayback();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    class DownloadTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        DownloadTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onDownloadStart();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            return FileDownloader.download(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Integer fileType) {
            // A null or -1 result counts as failure and only shows a toast. Any other value
            // reports success and plays localFilePath, which play set before the task started.
            if (fileType == null || fileType == -1) {
                ToastUtils.showToast(context, "语音下载失败");
            } else {
                if (listener != null) {
                    listener.onDownloadSuccess();
                }
                startPlayback();
            }
        }
    }
}
