/*
 * Video view that ties one MediaPlayer to the lifecycle of its SurfaceView. openVideo builds a
 * player only once both a path and a ready surface exist, so setVideoPath called before the
 * surface is created leaves opening to surfaceCreated. Preparation is asynchronous: start() before
 * onPrepared only records startWhenPrepared, and onPrepared starts playback afterwards. Destroying
 * the surface releases the player, so the prepared flag and the player reference are the shared
 * state behind needsRestart, restart and isPlaying.
 */
package com.neusoft.libuicustom;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 基于MediaPlayer的视频播放控件。Surface销毁时释放播放器，之后needsRestart()为true，需restart()重新打开。
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    public interface OnPlayStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }

    /**
     * Null until the first open, and null again after every release.
     */
    private MediaPlayer mediaPlayer;
    private String videoPath;
    private boolean surfaceReady;
    /**
     * Set only by onPrepared and cleared by release and onError; start, isPlaying and restart
     * check it before touching the player, because MediaPlayer throws IllegalStateException for
     * those calls in other states.
     */
    private boolean prepared;
    /**
     * Records a play request made before preparation finished; pause clears it, so a pause during
     * preparation cancels the pending start.
     */
    private boolean startWhenPrepared;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private OnPlayStateListener onPlayStateListener;

    public SurfaceVideoView(Context context) {
        this(context, null);
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        openVideo();
    }

    private void openVideo() {
        if (videoPath == null || !surfaceReady) {
            return;
        }
        // Releasing first means a second setVideoPath replaces the existing player instead of
        // leaving the old one open.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // The display is attached before prepareAsync, so decoded frames render into this
            // view's surface.
            mediaPlayer.setDisplay(getHolder());
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Synchronous setup failures take the same path as asynchronous player errors:
            // prepared is cleared and the listeners are notified.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            notifyPlayState(true);
        } else {
            // The request is kept until onPrepared carries it out.
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            notifyPlayState(false);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * 播放器已释放或尚未准备好时，需要restart()重新开始
     */
    public boolean needsRestart() {
        // True both after surfaceDestroyed has released the player and while preparation is still
        // pending.
        return mediaPlayer == null || !prepared;
    }

    /**
     * 从头开始播放
     */
    public void restart() {
        // When the player is missing or still preparing, openVideo builds a fresh one, dropping
        // any pending preparation, and playback begins from onPrepared. Without a path or a
        // surface only the flag is set, and a later surfaceCreated opens and starts the video.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(0);
            start();
        } else {
            startWhenPrepared = true;
            openVideo();
        }
    }

    public void release() {
        // Cleared even when no player exists, so needsRestart stays true after any release.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Listeners are told playback stopped on every release of a live player, even one that
            // was not playing.
            notifyPlayState(false);
        }
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 媒体音量占最大音量的比例（0~1）
     */
    public static float getSystemVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max <= 0) {
            return 0f;
        }
        // Example: volume 5 of a maximum 15 gives about 0.33; a maximum of 0 returns 0 instead of
        // an infinite or NaN result.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    /**
     * 音量键调整媒体音量，播放器自身音量保持为最大，由系统媒体音量控制
     */
    public void handleVolumeKey(Activity activity, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Any key other than volume up lowers the volume, so only volume key events should be
        // passed in.
        int direction = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
        // The player's own gain is reset to full after each adjustment, so loudness follows the
        // system media stream alone.
        setVolume(1.0f);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.onPlayStateListener = listener;
    }

    private void notifyPlayState(boolean playing) {
        if (onPlayStateListener != null) {
            onPlayStateListener.onPlayStateChanged(playing);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // With a player still present, only the new surface is handed to it; otherwise any pending
        // path is opened now.
        if (mediaPlayer == null) {
            openVideo();
        } else {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The flag is copied and cleared before the external listener runs, so a start() made
        // inside that listener is not repeated; the isPlaying check guards the same case.
        boolean autoStart = startWhenPrepared;
        startWhenPrepared = false;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (autoStart && !isPlaying()) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyPlayState(false);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        notifyPlayState(false);
        if (onErrorListener != null) {
            // The external listener's return value becomes the result; without a listener, true
            // marks the error as handled, which stops MediaPlayer from going on to call
            // onCompletion.
            return onErrorListener.onError(mp, what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info events count as unhandled when no listener is set.
        return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
    }
}
