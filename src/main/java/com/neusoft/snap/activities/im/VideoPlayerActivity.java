/*
 * Plays one video at full screen width, first fetching it into a per-name cache folder when it is
 * not already on disk. onCreate sizes the view from a default 480x360 ratio, then initData checks
 * the name, builds the path, and either gives the local file to the view or starts a background
 * download whose result PlayerHandler receives on the main thread. Whichever way the file arrives,
 * the view height is recomputed from the file's metadata before the video path is set. Player
 * callbacks loop playback on completion, pause and resume around buffering, and close the screen
 * on error or on a tap.
 */
package com.neusoft.snap.activities.im;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SurfaceVideoView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoPlayerActivity extends NmafFragmentActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        SurfaceVideoView.OnPlayStateListener {
    private String mId;
    private String mName;
    private String mPath;
    private SurfaceVideoView videoView;
    private View playStatusView;
    private View loadingView;
    private String videoDir;
    /**
     * Gates resuming in onResume; it starts true, and the download handler sets it to false once
     * it has begun playback itself.
     */
    private boolean shouldPlay = true;

    /**
     * Default size used by initViews before metadata is read: 480/360 gives a ratio of about
     * 1.333, so a 1080-pixel-wide screen gets a view 810 pixels high. The locals of the same names
     * in initData and the handler shadow these, so they stay unchanged.
     */
    public static int videoHeight = 360;
    public static int videoWidth = 480;

    /**
     * Created with the activity on the main thread, so download results sent from the worker
     * thread are handled on the main thread.
     */
    PlayerHandler handler = new PlayerHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initViews();
        initData();
    }

    public void initData() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mName = getIntent().getStringExtra("video_name");
        mId = getIntent().getStringExtra("video_id");

        // Accepts only a name that splits into exactly two parts on '.' and contains no path
        // separator, such as "clip.mp4"; anything else closes the screen before a path is built,
        // so the built path stays one folder level under the cache directory.
        String[] arr = StringUtils2.split(mName, ".");
        if (arr == null || arr.length != 2 || !isPlainFileName(mName)) {
            finish();
            return;
        }
        // Each video gets its own folder named after the part before the dot, so "clip.mp4" is
        // stored as the cache dir + "clip/clip.mp4".
        videoDir = StoragePaths.getFileCacheDir() + arr[0] + "/";
        mPath = videoDir + mName;
        if (StringUtils2.isEmpty(mPath)) {
            finish();
            return;
        }
        // A missing file is downloaded and later played by PlayerHandler; an existing one is sized
        // and handed to the view here.
        if (!fileExists(mPath)) {
            downloadVideo(mId, mName);
        } else {
            try {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                int videoHeight = 0;
                int videoWidth = 0;
                int videoRotation = 0;
                if (Build.VERSION.SDK_INT >= 14) {
                    retr.setDataSource(mPath, new HashMap());
                } else {
                    retr.setDataSource(mPath);
                }
                videoHeight = Integer.parseInt(retr.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                videoWidth = Integer.parseInt(retr.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoRotation = Integer.parseInt(retr.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                // Height follows the screen width and the aspect ratio, with width and height
                // swapped when rotation is 90. A 1920x1080 file on a 1080-pixel-wide screen gives
                // 1080 / 1.778 = 607; rotated 90 it gives 1080 / 0.5625 = 1920. Any failure, such
                // as a missing metadata value, only skips resizing, and the path is still set.
                int viewHeight = 0;
                float screenWidth = getScreenWidth(this);
                if (90 == videoRotation) {
                    float videoRate = videoHeight * 1.0f / (videoWidth * 1.0f);
                    viewHeight = (int)(screenWidth / videoRate);
                } else {
                    float videoRate = videoWidth * 1.0f / (videoHeight * 1.0f);
                    viewHeight = (int)(screenWidth / videoRate);
                }
                videoView.getLayoutParams().height = viewHeight;
                videoView.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Playback then starts in onPrepared, once the player is ready.
            videoView.setVideoPath(mPath);
        }

    }

    /**
     * Sets a first height from the static default ratio so the view has a size before initData
     * reads the real one, and registers this activity for the player callbacks and for taps on the
     * view and the root.
     */
    public void initViews() {
        videoView = (SurfaceVideoView) findViewById(R.id.videoview);
        int viewHeight = 0;
        float screenWidth = getScreenWidth(this);
        float videoRate = videoWidth * 1.0f / (videoHeight * 1.0f);
        viewHeight = (int)(screenWidth / videoRate);
        videoView.getLayoutParams().height = viewHeight;
        videoView.requestLayout();
        playStatusView = findViewById(R.id.play_status);
        loadingView = findViewById(R.id.loading);
        videoView.setOnPreparedListener(this);
        videoView.setOnPlayStateListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        findViewById(R.id.root).setOnClickListener(this);
    }

    /**
     * Reads the current display width in pixels, which the height calculations divide by the
     * aspect ratio.
     */
    public int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; // 宽度
        return screenWidth;
    }

    public boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * Rejects null, "." and "..", and any name holding a forward slash, a backslash or the
     * platform separator.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0 && !name.equals("..") && !name.equals(".");
    }

    /**
     * The download runs on a new thread; its result code goes in msg.what and the target path in
     * msg.obj, and PlayerHandler acts on both.
     */
    public void downloadVideo(final String id, final String fileName) {
        final StringBuilder sb = new StringBuilder();
        sb.append(UrlBuilder.getFileDownloadUrl()).append("?fileId=").append(id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = FileDownloader.download(sb.toString(), videoDir, fileName);
                Message msg = new Message();
                msg.what = ret;
                msg.obj = videoDir + fileName;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only while shouldPlay is true; restart is used when the view reports it needs
        // one, otherwise start continues.
        if (videoView != null && shouldPlay) {
            shouldPlay = true;
            if (videoView.needsRestart()) {
                videoView.restart();
            } else {
                videoView.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when the video is currently playing.
        if (videoView != null && videoView.isPlaying()) {
            shouldPlay = true;
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the field lets PlayerHandler's null check skip a download result that arrives
        // after teardown.
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The player stays at full volume; the system media volume sets the level.
        videoView.setVolume(1.0f);
        // For a local file the loading view hides here; for a download the handler has already
        // hidden it.
        videoView.start();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys go to the view first and are still passed to super, so the system
                // keeps handling them too.
                videoView.handleVolumeKey(this, event);
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPlayStateChanged(boolean b) {
        // The status overlay shows while paused and hides while playing.
        playStatusView.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any player error closes the screen; returning false leaves the error unhandled, so the
        // player then calls onCompletion, which skips its restart because the activity is
        // finishing.
        isFinishing();
        finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tapping the video or anywhere on the root closes the player.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.root:
            case R.id.videoview:
                finish();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loops playback by restarting on completion, unless the screen is closing.
        if (!isFinishing()) {
            videoView.restart();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start pauses and buffering end starts again, except while finishing; the first
        // rendered frame clears the view's background. Returning false leaves each info event
        // marked as not handled.
        switch(what){
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isFinishing()) {
                    videoView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing()) {
                    videoView.start();
                }
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoView.setBackground(null);
                } else {
                    videoView.setBackgroundDrawable(null);
                }
                break;
        }
        return false;
    }

    /**
     * Holds the activity weakly so a pending download result does not keep it alive; if the
     * activity has been collected, the message is dropped.
     */
    static class PlayerHandler extends Handler {
        WeakReference<VideoPlayerActivity> activityRef;

        PlayerHandler(VideoPlayerActivity activity){
            this.activityRef = new WeakReference<VideoPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayerActivity activity = activityRef.get();
            if (activity == null) {
                return ;
            }
            // a result of 0 means the download succeeded
            if (msg.what == 0){
                // Hides the loading view. If the view still exists and shouldPlay is true, it
                // repeats initData's metadata sizing on the downloaded file, sets the path, clears
                // shouldPlay so later onResume calls skip their resume branch, and starts or
                // restarts playback.
                String path = (String) msg.obj;
                activity.loadingView.setVisibility(View.GONE);
                if (activity.videoView != null && activity.shouldPlay) {
                    try {
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        int videoHeight = 0;
                        int videoWidth = 0;
                        int videoRotation = 0;
                        if (Build.VERSION.SDK_INT >= 14) {
                            retr.setDataSource(activity.mPath, new HashMap());
                        } else {
                            retr.setDataSource(activity.mPath);
                        }
                        videoHeight = Integer.parseInt(retr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        videoWidth = Integer.parseInt(retr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        videoRotation = Integer.parseInt(retr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        int viewHeight = 0;
                        float screenWidth = activity.getScreenWidth(activity);
                        if (90 == videoRotation) {
                            float videoRate = videoHeight * 1.0f / (videoWidth * 1.0f);
                            viewHeight = (int)(screenWidth / videoRate);
                        } else {
                            float videoRate = videoWidth * 1.0f / (videoHeight * 1.0f);
                            viewHeight = (int)(screenWidth / videoRate);
                        }
                        activity.videoView.getLayoutParams().height = viewHeight;
                        activity.videoView.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.videoView.setVideoPath(path);
                    activity.shouldPlay = false;
                    if (activity.videoView.needsRestart()) {
                        activity.videoView.restart();
                    } else {
                        activity.videoView.start();
                    }
                }
            } else {
                // Any non-zero download result closes the screen.
                activity.loadingView.setVisibility(View.GONE);
                activity.finish();
            }
        }
    }
}
