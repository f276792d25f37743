/*
 * Records a short video as a series of press-and-hold clips using Android's Camera and
 * MediaRecorder, and shows progress in a horizontal strip of coloured views. When the user sends,
 * it joins the clip files into one MP4 with mp4parser, saves a JPEG frame beside it and returns
 * both paths as the activity result. onCreate builds the views, the listeners and the camcorder
 * profile. onStart or onResume open and configure the camera, and surfaceCreated starts the
 * preview. Each press calls startRecording, which writes a new file, and starts a
 * RecordCountDownTimer that widens the newest strip view. Each release runs stopRecording, which
 * appends the clip to list. list, totalTime, segmentTime, canSend, clickCount and the seekBar
 * children are shared state that the press, release, delete and send handlers must keep in step.
 */
package com.neusoft.snap.activities.smallvideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.vo.VideoVO;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class SmallVideoRecorderActivity extends NmafFragmentActivity implements SurfaceHolder.Callback {

    /**
     * Countdown made on each press with the remaining budget of 30000 - totalTime ms and 50 ms
     * ticks; its onTick is what updates segmentTime.
     */
    private RecordCountDownTimer timer;
    /**
     * Finished clips in recording order, each holding its file path, duration in ms and the camera
     * position used; merge, delete and discard all work from this list.
     */
    private ArrayList<VideoVO> list;

    /**
     * Sum in ms of the finished clips that were kept; segmentTime is the elapsed ms of the clip in
     * progress, recomputed on every timer tick.
     */
    private int totalTime;
    private int segmentTime;
    /**
     * True after the first delete tap has highlighted the last clip's block; the next press
     * restores that block's normal colour.
     */
    private boolean hasPendingSeparator = false;
    /**
     * Becomes true once totalTime reaches 1000 ms, and false again when a delete drops it below
     * that.
     */
    private boolean canSend = false;

    /**
     * Parity drives the two-tap delete: each press sets it to 1, so the next tap (odd) only
     * highlights, the tap after (even) deletes, and each tap increments it.
     */
    private int clickCount;
    /**
     * Screen width in px, used for the preview height and as the strip scale of width/6 px per
     * recorded second.
     */
    private int width;
    private String resultPath;
    private String currentPath;
    private VideoVO currentVideo;
    /**
     * 1 while the back camera is open and 0 while the front camera is open; it selects the
     * orientation hint and the focus setup.
     */
    private int cameraPosition = 1;
    private String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/snap_im/video/";
    private String key;
    private String recordDir;

    private MediaRecorder mMediaRecorder;
    private SurfaceHolder surfaceHolder;
    private CamcorderProfile camcorderProfile;
    private SharedPreferences preferences;

    private ImageView rightView;
    private TextView controllerText;
    private ImageView flashlightView;
    private SurfaceView previewSurface;
    private ImageView timeAtLastView;
    private ImageView timeStartView;
    private ImageView deleteView;
    private ImageButton startButton;
    private TextView enterView;
    private ImageView backView;
    private LinearLayout seekBar;

    private android.hardware.Camera mCamera;
    private Camera.Parameters cameraParameters;

    /**
     * Set once the record control has been held for 1 s; while it is true, the next press sends
     * instead of recording.
     */
    public boolean isReadyToSend = false;
    /**
     * Cleared on press and set on release, so the delayed 1 s check can tell whether the finger is
     * still down.
     */
    public boolean isTouchReleased = false;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_media_recorder);
        initView();
        setListeners();
        initData();
    }

    public void initView() {
        rightView = (ImageView) findViewById(R.id.video_new_img_right);
        flashlightView = (ImageView) findViewById(R.id.video_new_img_flashlight);
        previewSurface = (SurfaceView) findViewById(R.id.video_new_surfaceview);
        timeAtLastView = (ImageView) findViewById(R.id.video_new_img_time_atlast);
        timeStartView = (ImageView) findViewById(R.id.video_new_img_time_start);
        deleteView = (ImageView) findViewById(R.id.video_new_img_delete);
        startButton = (ImageButton) findViewById(R.id.video_new_img_start);
        controllerText = (TextView) findViewById(R.id.record_controller);
        enterView = (TextView) findViewById(R.id.video_new_img_enter);
        backView = (ImageView) findViewById(R.id.video_new_img_back);
        seekBar = (LinearLayout) findViewById(R.id.video_new_seekbar);
        width = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewSurface.getLayoutParams();
        // Sizes the preview to a 4:3 portrait ratio, e.g. width 1080 gives 360*4 = 1440 px; the
        // negative top margin pulls the surface up by the excess over width plus the 46 dp header,
        // e.g. -(1440-1080-138) = -222 if dip2px returns 138.
        lp.height = width / 3 * 4;
        lp.topMargin = -(lp.height - width - DisplayUtils.dip2px(getActivity(), 46));
        previewSurface.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) timeAtLastView.getLayoutParams();
        // Places this marker at width/6, the point the strip reaches after 1000 ms of recording at
        // the scale used in onTick.
        lp2.leftMargin = width / 6 * 1;
        timeAtLastView.setLayoutParams(lp2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private Handler handler = new Handler();
    /**
     * Blinks timeStartView by toggling it every 500 ms and reposting itself; initData starts the
     * loop and onDestroy removes it.
     */
    private Runnable r = new Runnable() {
        @Override
        public void run() {
            if (timeStartView.isShown()) {
                timeStartView.setVisibility(View.GONE);
            } else {
                timeStartView.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(r, 500);
        }
    };

    /**
     * Must run after initView because it uses previewSurface and the views that r touches;
     * configureProfile runs here so that camcorderProfile is set before onStart reads it in
     * configureCameraParameters.
     */
    public void initData() {
        handler.postDelayed(r, 0);
        clickCount = 0;
        totalTime = 0;
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        list = new ArrayList<VideoVO>();
        surfaceHolder = previewSurface.getHolder();
        surfaceHolder.addCallback(this);
        // Registering this activity as the callback ties preview start and camera release to the
        // surface's life.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        configureProfile();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The preview is not started here; surfaceCreated starts it once the surface exists, and
        // lock keeps the camera for this process until startRecording unlocks it.
        mCamera = openCamera();
        if(mCamera != null) {
            mCamera.setDisplayOrientation(90);
            mCamera.lock();
            configureCameraParameters();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaRecorder != null) {
            // A clip still being recorded is closed as if the button were released, so its file is
            // finalized and added to list before the camera goes.
            endSegment();
        }
        releaseCamera();
    }

    /**
     * Ends the segment being recorded, as releasing the record button does.
     */
    private void endSegment() {
        isTouchReleased = true;
        totalTime += segmentTime;
        if (totalTime >= 1 * 1000) {
            canSend = true;
        }
        if (timer != null) {
            timer.cancel();
        }
        addBlackDivider();
        stopRecording();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only when onPause released the camera; after onStart the camera is already open
        // and this block is skipped, so the preview here is started directly instead of waiting
        // for surfaceCreated.
        if (mCamera == null) {
            mCamera = openCamera();
            if (mCamera != null) {
                mCamera.setDisplayOrientation(90);
                mCamera.lock();
                configureCameraParameters();
                startPreview(surfaceHolder);
            }
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(r);
        super.onDestroy();
    }

    /**
     * Returns null when Camera.open throws, for example when the camera is busy or not permitted;
     * every caller checks for null.
     */
    private Camera openCamera(){
        Camera c = null;
        try{
            c = Camera.open();
        }catch (Exception e){

        }
        return c;
    }

    public void setListeners() {
        controllerText.setOnTouchListener(recordTouchListener);

        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Undoes the highlight set by a first delete tap; child count - 2 is the
                        // last clip's progress block, which sits just before its black divider.
                        if (hasPendingSeparator) {
                            seekBar.getChildAt(seekBar.getChildCount() - 2)
                                    .setBackgroundColor(
                                            getResources().getColor(R.color.ff1f8fe4));
                        }
                        // Resets the delete tap parity so the next delete tap only highlights.
                        clickCount = 1;
                        deleteView.setVisibility(View.VISIBLE);
                        enterView.setVisibility(View.VISIBLE);
                        rightView.setVisibility(View.GONE);
                        // 实现滑动条的分隔块
                        addWhiteDivider();
                        // The timer budget is what is left of 30 s, e.g. totalTime 12000 gives an
                        // 18000 ms countdown.
                        timer = new RecordCountDownTimer((30 * 1 * 1000
                                - totalTime), 50);
                        timer.start();
                        startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                        totalTime += segmentTime;
                        if (totalTime >= 1 * 1000) {
                            canSend = true;
                        }
                        timer.cancel();
                        addBlackDivider();
                        stopRecording();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the button's own handling.
                return false;
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hasPendingSeparator = false;
                // Even count means the last block is already highlighted, so this tap removes the
                // last clip: its progress block, its divider, its file and its time.
                if (clickCount % 2 == 0) {
                    // 将上一个分隔块去除
                    if (seekBar.getChildCount() > 1) {
                        seekBar.removeViewAt(seekBar.getChildCount() - 1);
                        seekBar.removeViewAt(seekBar.getChildCount() - 1);
                    }
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            File hdfsFile = null;
                            // Each pass targets the same last entry, the clip that is being
                            // removed.
                            hdfsFile = new File(list.get(list.size() - 1).getPath());
                            if (hdfsFile.exists()) {
                                hdfsFile.delete();
                            }
                        }
                        // Subtracts the removed clip's duration before dropping it, so canSend is
                        // recomputed against the clips that remain.
                        totalTime = totalTime - list.get(list.size() - 1).getTime();
                        list.remove(list.size() - 1);
                        if (totalTime < 1 * 1000) {
                            canSend = false;
                        }
                        // With no clips left, the controls go back to their initial state and
                        // camera switching is allowed again.
                        if (list.size() <= 0) {
                            deleteView.setVisibility(View.GONE);
                            enterView.setVisibility(View.GONE);
                            rightView.setVisibility(View.VISIBLE);

                        }
                    }
                } else {
                    // 标记上一个分隔块，再次点击时删除
                    if (seekBar.getChildCount() > 1) {
                        hasPendingSeparator = true;
                        seekBar.getChildAt(seekBar.getChildCount() - 2)
                                .setBackgroundColor(
                                        getResources().getColor(R.color.ff135689));
                    }
                }
                clickCount++;
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchCamera();
            }
        });

        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sending requires at least 1000 ms of kept clips; otherwise only a toast is
                // shown.
                if (canSend) {
                    int size = list.size();
                    String paths[] = new String[size];
                    // The merged result goes into a new directory named by a random UUID, as
                    // <videoDir><uuid>/<uuid>.mp4, with the JPEG frame saved beside it.
                    String key = UUID.randomUUID().toString();
                    String recordDir = StoragePaths.getVideoDir() + key;
                    File dir = new File(recordDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    resultPath = recordDir + File.separator + key + ".mp4";
                    for (int i = 0; i < size; i++) {
                        paths[i] = list.get(i).getPath();
                    }
                    try {
                        mergeVideos(paths, resultPath);
                        // Walks backward so that remove(i) never shifts an index still to be
                        // visited; it deletes each clip file only after the merge has written the
                        // result.
                        for (int i = size - 1; i >= 0; i--) {
                            File hdfsFile = new File(list.get(i).getPath());
                            if (hdfsFile.exists()) {
                                hdfsFile.delete();
                            }

                            list.remove(i);
                        }
                        // Saves a 480x360 frame of the merged video as <uuid>.jpg; both paths go
                        // back to the caller as the video_uri and video_screenshot extras.
                        Bitmap bm = ImageUtils.getVideoFrame(resultPath, 480, 360);
                        String fileName = key + ".jpg";
                        ImageUtils.saveJpegNamed(bm, recordDir, fileName);
                        Intent data = new Intent();
                        data.putExtra("video_uri", resultPath);
                        data.putExtra("video_screenshot", recordDir + File.separator + fileName);
                        setResult(RESULT_OK, data);
                        finish();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getActivity(), "视频最少必须录制5秒以上才能用！", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        // With clips present, discardAllClips deletes them and finishes; with none, the camera is
        // released and the activity finishes.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (list.size() > 0) {
                    discardAllClips();
                } else {
                    releaseCamera();
                    finish();
                }
            }
        });
        previewSurface.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap on the preview reapplies auto focus through the stored parameters; if the
                // camera rejects them, the exception is printed and nothing else happens.
                if(cameraParameters!=null && mCamera != null){
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    try {
                        mCamera.setParameters(cameraParameters);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Concatenates MP4 files in array order. It parses each file, then joins all tracks whose
     * handler is "soun" into one AppendTrack and all tracks whose handler is "vide" into another,
     * and writes the result as a new MP4. A kind of track with no inputs is left out of the
     * result.
     */
    public static void mergeVideos(String[] inFileURLs, String outFileURL) throws IOException {


        Movie[] inMovies = new Movie[inFileURLs.length];
        int index = 0;
        for (String f : inFileURLs ) {
            inMovies[index] = MovieCreator.build(f);
            index ++;
        }

        List<Track> videoTracks = new LinkedList<Track>();
        List<Track> audioTracks = new LinkedList<Track>();

        int length = inMovies.length;
        for (int i = 0; i < length; i ++) {
            Movie m = inMovies[i];

            for (Track t : m.getTracks()) {

                if (t.getHandler().equals("soun")) {

                    audioTracks.add(t);
                }
                if (t.getHandler().equals("vide")) {
                    videoTracks.add(t);
                }
            }

        }

        Movie result = new Movie();

        if (audioTracks.size() > 0) {
            result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }
        if (videoTracks.size() > 0) {
            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }
        Container out = new DefaultMp4Builder().build(result);

        // The channel is opened read-write at the output path, and the built container is streamed
        // straight into it.
        FileChannel fc = new RandomAccessFile(String.format(outFileURL), "rw").getChannel();
        out.writeContainer(fc);
        fc.close();
    }

    /**
     * 在按下或者放开返回键时
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up so that the default finish never runs; the
        // action happens only on the first, non-repeated down.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (list.size() > 0) {
                    discardAllClips();
                } else {
                    releaseCamera();
                    finish();
                }
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Deletes every recorded clip file and finishes without setting a result; finishing leads to
     * onPause, which releases the camera.
     */
    private void discardAllClips() {
        for (int i = 0; i < list.size(); i++) {
            File hdfsFile = null;
            hdfsFile = new File(list.get(i).getPath());
            if (hdfsFile.exists()) {
                hdfsFile.delete();
            }
        }
        finish();
    }

    @SuppressLint("NewApi")
    private void switchCamera() {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        int numCameras = android.hardware.Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (cameraPosition == 1) {
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (cameraParameters != null) {
                        if (cameraParameters.getFlashMode() != null
                                && cameraParameters.getFlashMode()
                                .equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            // 手电筒
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        if (mCamera != null) {
                            mCamera.setParameters(cameraParameters);
                        }
                    }

                    // Must come before open(i), since the old camera has to be released before
                    // another one can be opened.
                    releaseCamera();

                    try {
                        mCamera = android.hardware.Camera.open(i);
                        mCamera.setDisplayOrientation(90);
                        mCamera.lock();
                        // cameraPosition is updated only after the new camera opens, so it keeps
                        // matching the camera in use.
                        cameraPosition = 0;
                        startPreview(surfaceHolder);
                        break;
                    } catch (Exception e) {
                        PermissionUtils.showAudioVideoPermissionDialog(this, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                        return;
                    }
                }
            } else {
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    releaseCamera();
                    try {
                        mCamera = android.hardware.Camera.open(i);
                        mCamera.setDisplayOrientation(90);
                        mCamera.lock();
                        cameraPosition = 1;
                        startPreview(surfaceHolder);
                        break;
                    } catch (Exception e) {
                        PermissionUtils.showAudioVideoPermissionDialog(this, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                        return;
                    }
                }
            }
        }
    }


    /**
     * Preview size and frame rate match the recording profile so that preview and recorder agree.
     * White balance and colour effect come from the shared preferences and are applied only if the
     * device lists them as supported; the defaults are auto and none.
     */
    private void configureCameraParameters() {

        cameraParameters = mCamera.getParameters();

        // preview size and frame rate follow the recording profile
        cameraParameters.setPreviewSize(camcorderProfile.videoFrameWidth,
                camcorderProfile.videoFrameHeight);
        cameraParameters.setPreviewFrameRate(camcorderProfile.videoFrameRate);
        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        String whiteBalance = preferences.getString("pref_camera_whitebalance_key", "auto");
        if (isSupported(whiteBalance, cameraParameters.getSupportedWhiteBalance())) {
            cameraParameters.setWhiteBalance(whiteBalance);
        }
        String color_effect = preferences.getString("pref_camera_coloreffect_key", "none");
        if (isSupported(color_effect, cameraParameters.getSupportedColorEffects())) {
            cameraParameters.setColorEffect(color_effect);
        }
        try {
            // setParameters can throw when the device rejects a value; the exception is printed
            // and the camera keeps its previous settings.
            mCamera.setParameters(cameraParameters);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void startRecording() {
        try {
            controllerText.animate().scaleX(0.8f).scaleY(0.8f).setDuration(500).start();
            currentVideo = new VideoVO();
            key = UUID.randomUUID().toString();
            recordDir = StoragePaths.getVideoDir() + key;
            File dir = new File(recordDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            currentPath = recordDir + File.separator + key + ".mp4";
            currentVideo.setPath(currentPath);
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setProfile(camcorderProfile);
            // These calls after setProfile override its size and bit rate; 1 * 1024 * 1024 gives
            // 1048576 bps instead of the profile's 768000.
            mMediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            mMediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);

            mMediaRecorder.setMaxDuration(6000); // max duration 6 sec
            mMediaRecorder.setOutputFile(currentPath);
            mMediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // The orientation hint is 90 for the back camera and 270 for the front one, so a
                // portrait clip plays upright.
                if (cameraPosition == 1) {
                    mMediaRecorder.setOrientationHint(90);
                } else {
                    if (cameraPosition == 0) {
                        mMediaRecorder.setOrientationHint(270);
                    }
                }
            }
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder media, int what, int extra) {
                }
            });

            // A recorder error while recording is handled like a start failure: dialog first, then
            // finish.
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    PermissionUtils.showAudioVideoPermissionDialog(SmallVideoRecorderActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onDismiss() {
                            finish();
                        }
                    });
                }
            });
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            PermissionUtils.showAudioVideoPermissionDialog(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            PermissionUtils.showAudioVideoPermissionDialog(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            PermissionUtils.showAudioVideoPermissionDialog(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
    }

    /**
     * Appends currentVideo to list with the current segmentTime and camera, then stops and frees
     * the recorder. If totalTime is still under 1000 ms, for example after a single 600 ms first
     * clip, the clip just added is discarded. A failing stop(), which can happen when almost
     * nothing was recorded, also releases the recorder and discards the clip.
     */
    private void stopRecording() {
        controllerText.animate().scaleX(1f).scaleY(1f).setDuration(500).start();
        if (currentVideo != null) {
            if (list.size() > 0) {
                currentVideo.setTime(segmentTime);
            } else {
                currentVideo.setTime(segmentTime);
            }
            currentVideo.setCameraPosition(cameraPosition);
            list.add(currentVideo);
        }
        if (mMediaRecorder != null) {
            try {
                // Listeners are cleared first so that stopping does not fire the error dialog.
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                if (totalTime < 1 * 1000) {
                    discardLastSegment();
                }
            } catch (Exception e) {
                if (mMediaRecorder != null) {
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
                discardLastSegment();
            }
        }
    }

    /**
     * Shows a toast and removes the last clip: its progress block and divider from the strip, its
     * file, and its list entry. If this empties the list, it restores the initial controls, the
     * label and isReadyToSend.
     */
    private void discardLastSegment() {
        Toast.makeText(getActivity(), "录制视频最少1秒", Toast.LENGTH_SHORT).show();
        if (seekBar.getChildCount() > 1) {
            seekBar.removeViewAt(seekBar.getChildCount() - 1);
            seekBar.removeViewAt(seekBar.getChildCount() - 1);
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                File hdfsFile = null;
                hdfsFile = new File(list.get(list.size() - 1).getPath());
                if (hdfsFile.exists()) {
                    hdfsFile.delete();
                }
            }
            list.remove(list.size() - 1);
            if (list.size() <= 0) {
                deleteView.setVisibility(View.GONE);
                enterView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                controllerText.setText("按住拍");
                isReadyToSend = false;
            }
        }
    }

    /**
     * Returns false when the device gives no list; otherwise true only for an exact match in the
     * list.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * True only for "youtube" or "high", with case taken into account.
     */
    public static boolean isQualityAllowed(String quality) {
        return "youtube".equals(quality) || "high".equals(quality);
    }

    /**
     * Builds the recording profile from QUALITY_LOW with both frame dimensions doubled, e.g.
     * 176x144 becomes 352x288, and a bit rate of 768000. The audio codec is taken from
     * QUALITY_HIGH, the video codec is set to H264 and the container to MPEG_4.
     */
    private void configureProfile() {
        String quality = preferences.getString("pref_video_quality_key", "high");
        isQualityAllowed(quality);

        Intent intent = getIntent();
        if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        }

        camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        camcorderProfile.videoFrameWidth *= 2;
        camcorderProfile.videoFrameHeight *= 2;
        camcorderProfile.videoBitRate = 3 * 256 * 1000;
        CamcorderProfile backup_camcorder_profile = CamcorderProfile.get(
                CamcorderProfile.QUALITY_HIGH);
        camcorderProfile.videoCodec = backup_camcorder_profile.videoCodec;
        camcorderProfile.audioCodec = backup_camcorder_profile.audioCodec;

        camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
    }

    /**
     * This 1 dp block is the one that onTick widens while a clip records, so it must be the last
     * strip child during recording.
     */
    private void addWhiteDivider() {
        ImageView iv = new ImageView(getActivity());
        iv.setBackgroundColor(getResources().getColor(R.color.ff1f8fe4));
        iv.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(getActivity(), 1),
                LinearLayout.LayoutParams.MATCH_PARENT));
        seekBar.addView(iv);
    }

    /**
     * A 2 dp black gap marks the end of each clip; together with the block it forms the pair that
     * the delete and discard steps remove.
     */
    private void addBlackDivider() {
        ImageView iv = new ImageView(getActivity());
        iv.setBackgroundColor(Color.BLACK);
        iv.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(getActivity(), 2),
                LinearLayout.LayoutParams.MATCH_PARENT));
        seekBar.addView(iv);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int i1) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startPreview(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Releasing here stops the camera from drawing to a surface that no longer exists.
        releaseCamera();
    }

    /**
     * For the back camera it selects continuous-video focus if any supported mode contains that
     * name; the front camera keeps its default focus. An IOException from attaching the surface is
     * ignored, which leaves the preview not running.
     */
    private void startPreview(SurfaceHolder surfaceHolder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(surfaceHolder);
                if (cameraPosition == 1) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    List<String> FocusModes = parameters.getSupportedFocusModes();
                    if (FocusModes != null) {
                        for (String mode : FocusModes) {
                            if (mode.contains("continuous-video")) {
                                parameters.setFocusMode("continuous-video");
                            }
                        }
                    }
                    mCamera.setParameters(parameters);
                }
                mCamera.startPreview();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Nulling mCamera after release is what the null checks in onResume, startPreview and the
     * preview tap handler rely on.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private class RecordCountDownTimer extends CountDownTimer {

        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        /**
         * Nothing happens when the 30 s budget runs out, so recording stops only on release or on
         * pause.
         */
        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Elapsed ms of this clip: the timer was built with 30000 - totalTime, so this equals
            // that total minus what remains. For example, totalTime 5000 and 22000 ms remaining
            // give segmentTime 3000.
            segmentTime = (int) (1 * 30 * 1000 - millisUntilFinished - totalTime);
            // enterView is enabled once the kept clips exceed 1000 ms, or, with none kept, once
            // this first clip does.
            if ((totalTime > 0 && totalTime > 1 * 1000)
                    || (totalTime == 0 && segmentTime > 1 * 1000)) {
                enterView.setEnabled(true);
            }
            if (seekBar.getChildCount() > 0) {
                ImageView iv = (ImageView) seekBar.getChildAt(seekBar.getChildCount() - 1);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                // Sets the block width at width/6 px per second plus 1 px, e.g. width 1080 and
                // 3000 ms give 3 * 180 + 1 = 541 px.
                lp.width = (int) ((float) segmentTime / 1000 * (width / 6)) + 1;
                iv.setLayoutParams(lp);
            }

        }

    }

    /**
     * Handles hold-to-record on the controller text. Recording starts at once on press, and only a
     * hold of at least 1 s switches into send mode and starts the timer and progress block.
     * Returning true makes sure this view also receives ACTION_UP.
     */
    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchReleased = false;
                    // In send mode a press sends instead of recording. The result is the first
                    // clip's file as recorded, with no merge; list is cleared without deleting
                    // files, and the JPEG uses the key and recordDir of the most recent clip.
                    if (isReadyToSend) {
                        if (canSend) {
                            int size = list.size();
                            try {
                                resultPath = list.get(0).getPath();
                                for (int i = size - 1; i >= 0; i--) {
                                    list.remove(i);
                                }
                                Bitmap bm = ImageUtils.getVideoFrame(resultPath, 480, 360);
                                String fileName = key + ".jpg";
                                ImageUtils.saveJpegNamed(bm, recordDir, fileName);
                                Intent data = new Intent();
                                data.putExtra("video_uri", resultPath);
                                data.putExtra("video_screenshot", recordDir + File.separator + fileName);
                                setResult(RESULT_OK, data);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }

                    if (hasPendingSeparator) {
                        seekBar.getChildAt(seekBar.getChildCount() - 2)
                                .setBackgroundColor(
                                        getResources().getColor(R.color.ff1f8fe4));
                    }

                    // The check runs 1000 ms after the press and acts only if the finger is still
                    // down, so a short tap never enters send mode or adds a progress block.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isTouchReleased) {
                                clickCount = 1;
                                isReadyToSend = true;

                                controllerText.setText("发送");
                                rightView.setVisibility(View.GONE);

                                // 实现滑动条的分隔块
                                addWhiteDivider();
                                timer = new RecordCountDownTimer((30 * 1 * 1000
                                        - totalTime), 50);
                                timer.start();
                            }

                        }
                    }, 1000);
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    // Release is handled by endSegment, the same path that onPause uses.
                    endSegment();

                    break;
                default:
                    break;

            }

            return true;
        }
    };

}
