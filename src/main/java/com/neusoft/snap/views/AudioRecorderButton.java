package com.neusoft.snap.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zalteto.cflac.R;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.SecurityChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.pingan.activity.ExpertActivity;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.RecordingIndicator;
import com.neusoft.snap.utils.VoiceRecorder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AudioRecorderButton extends Button implements VoiceRecorder.RecordCallback {
    private boolean recordStarted;// 判断一开始是不是长按录音的
    /**
     * 1 = idle, 2 = recording, 3 = finger moved out (release cancels).
     */
    private int mCurState = 1;//当前录音的状态
    private boolean hasStartedRecording = false;//判断声音是否录制成功
    /**
     * Static, so every instance shares and overwrites it.
     */
    public static long startTime;//开始录音时记录手指按下的时间
    private String path = StoragePaths.getVoicePath();//音频的存储路径
    /**
     * Volatile because the timer thread writes it and the UI thread reads it.
     */
    private volatile double recordSeconds = 0.0;//记录录音的时间(单位：s)
    private DecimalFormat decimalFormat = new DecimalFormat("######0.0", new DecimalFormatSymbols(Locale.US));
    private String targetId = "";
    private String groupId = "";
    private boolean timerRunning = true;//标志计时器是否在运行
    private double audioDuration = 0.0;
    private MediaPlayer mediaPlayer;
    private int flag = 0;
    private VoiceRecorder recorder;//录音工具类
    private RecordingIndicator recordingIndicator;
    private int from = 0;//（0：从聊天界面；1：从专家咨询）

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent from onRecordStarted. The timer thread starts only once the recorder
                // reports it started.
                case 272:
                    recordingIndicator.showRecordingDialog();
                    hasStartedRecording = true;
                    new Thread(timerTask).start();
                    break;
                case 273://更新录音指示器的显示大小
                    recordingIndicator.updateVoiceLevel(recorder.getVolumeLevel(10));
                    break;
                case 274://隐藏正在录制声音的提示窗
                    recordingIndicator.dismissDialog();
                    break;
                case 275://超时处理
                    // The timer posts this from 50 s on, so 50–60 s shows a countdown and 60 s
                    // stops and delivers the recording automatically.
                    if (recordSeconds >= 60) {
                        recordingIndicator.dismissDialog();
                        //结束录制
                        recorder.release();
                        reset();

                        if (audioFinishListener != null) {
                            try {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(recorder.getOutputPath());
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.prepare();
                                // Duration in ms to seconds, e.g. 3450 → 3.45.
                                audioDuration = mediaPlayer.getDuration() / 1000.0;

                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            audioFinishListener.onAudioFinish(audioDuration, recorder.getOutputPath());//回调
                        }
                        setPressed(false);

                        // Clickable and idle state come back only after 1000 ms.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setClickable(true);
                                setRecordState(1);
                            }
                        }, 1000);
                    } else {
                        recordingIndicator.updateCountdown(recordSeconds);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    //定时器用以更新录音的显示状态
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Ends once reset() clears timerRunning. Each tick adds 0.1 s and refreshes the
            // volume.
            while (timerRunning == true) {
                try {
                    Thread.sleep(100);
                    // Float steps pile up rounding error, so the check below rounds to one decimal
                    // first.
                    recordSeconds = recordSeconds + 0.1f;

                    mHandler.sendEmptyMessage(273);

                    // Sends 275 on every tick from 50 s onward. The handler decides between
                    // countdown and stop.
                    if (Double.parseDouble(decimalFormat.format(recordSeconds)) >= 50) {
                        mHandler.sendEmptyMessage(275);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    private AudioFinishListener audioFinishListener;

    public interface AudioFinishListener {
        void onAudioFinish(double second, String filePath);
    }

    public void setAudioFinshRecoderListener(AudioFinishListener audioFinishListener1) {
        this.audioFinishListener = audioFinishListener1;
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        recordingIndicator = new RecordingIndicator(context);
        recorder = VoiceRecorder.getInstance(path);
        recorder.setCallback(this);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // flag 1 = single chat, 2 = group, 3 = private. The context must be the matching
                // activity, or the cast throws ClassCastException.
                switch (flag) {
                    case 1://单聊
                        if (from == 0) {
                            targetId = ((ChatActivity) context).targetId;
                        } else {
                            targetId = ((ExpertActivity) context).customerId;
                        }
                        // Only a long press sets recordStarted. A plain tap just resets on
                        // release.
                        recordStarted = true;
                        recorder.startRecording((Activity) context, targetId);
                        break;
                    case 2://群聊
                        if (from == 0) {
                            groupId = ((TalkGroupChatActivity) context).groupId;
                        } else {
                            targetId = ((ExpertActivity) context).customerId;
                        }
                        recordStarted = true;
                        recorder.startRecording((Activity) context, from == 0 ? groupId : targetId);
                        break;
                    case 3://私密聊天
                        targetId = ((SecurityChatActivity) context).targetUserId;
                        recordStarted = true;
                        recorder.startRecording((Activity) context, targetId);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same release handling as ACTION_UP, for when the host pauses mid-recording.
     */
    public void onPause() {
        if (!recordStarted) {
            reset();
            return;
        }
        if (mCurState == 3) {
            recordingIndicator.dismissDialog();
            recorder.cancel();
        } else {
            // Never started or shorter than 1 s: shows the failure, drops the audio, and hides the
            // dialog 500 ms later.
            if (!hasStartedRecording || recordSeconds < 1.0) {
                //出现录音失败弹窗
                recordingIndicator.showRecordFailed();
                recorder.cancel();
                mHandler.sendEmptyMessageDelayed(274, 500);
            } else if (mCurState == 2 && recordSeconds < 60) {
                recordingIndicator.dismissDialog();
                recorder.release();
                if (audioFinishListener != null) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(recorder.getOutputPath());
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepare();
                        audioDuration = mediaPlayer.getDuration() / 1000.0;

                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The decoded file must be longer than 1 s. Otherwise it is discarded like a
                    // too-short recording.
                    if (audioDuration > 1) {
                        audioFinishListener.onAudioFinish(audioDuration, recorder.getOutputPath());
                    } else {
                        recordingIndicator.showRecordFailed();
                        recorder.cancel();
                        mHandler.sendEmptyMessageDelayed(274, 500);
                    }
                }
            }
        }
        reset();
    }

    @Override
    public void onRecordStarted() {
        mHandler.sendEmptyMessage(272);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        //触摸点的坐标
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            //手指触摸屏幕
            case MotionEvent.ACTION_DOWN:
                //记录当前的时间
                startTime = System.currentTimeMillis();
                // Set before the timer thread exists, so the loop runs once 272 starts it.
                timerRunning = true;

                setRecordState(2);
                break;
            //手指相对于屏幕的移动
            case MotionEvent.ACTION_MOVE:
                // Cancel tracking begins only after recording actually starts.
                if (hasStartedRecording) {
                    //根据x,y坐标判断用户想要执行的动作
                    if (isOutsideBounds(x, y)) {
                        setRecordState(3);
                    } else {
                        setRecordState(2);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!recordStarted) {
                    reset();
                    return super.onTouchEvent(event);
                }

                // State 3 means release outside the bounds, so the recording is cancelled.
                if (mCurState == 3) {
                    recordingIndicator.dismissDialog();
                    //取消录制
                    recorder.cancel();
                } else {
                    if (!hasStartedRecording || recordSeconds < 1.0) {
                        //出现录音失败弹窗
                        recordingIndicator.showRecordFailed();
                        //取消录制
                        recorder.cancel();
                        mHandler.sendEmptyMessageDelayed(274, 500);
                    } else if (mCurState == 2 && recordSeconds < 60) {
                        recordingIndicator.dismissDialog();
                        //结束录制
                        recorder.release();

                        if (audioFinishListener != null) {
                            try {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(recorder.getOutputPath());
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.prepare();

                                audioDuration = mediaPlayer.getDuration() / 1000.0;

                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (audioDuration > 1) {
                                audioFinishListener.onAudioFinish(audioDuration, recorder.getOutputPath());
                            } else {
                                recordingIndicator.showRecordFailed();
                                recorder.cancel();
                                mHandler.sendEmptyMessageDelayed(274, 500);
                            }
                        }
                    }
                }

                // Runs after every release path. It stops the timer thread and zeroes the time.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (recordStarted) {
                    recordingIndicator.dismissDialog();
                    //取消录制
                    recorder.cancel();
                }
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    //恢复标志位
    private void reset() {
        hasStartedRecording = false;
        recordStarted = false;
        timerRunning = false;
        setRecordState(1);
        recordSeconds = 0.0;
    }

    //是否超出某个区域
    private boolean isOutsideBounds(int x, int y) {
        //触摸的位置是否超出View左右两边，或超出上下各50像素的范围
        if (x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50) {
            return true;
        }

        return false;
    }

    // 录音状态
    private void setRecordState(int state) {
        // Repeated ACTION_MOVE events with the same state do not redo the UI work.
        if (mCurState != state) {
            mCurState = state;

            switch (state) {
                case 1:
                    this.setBackgroundResource(R.drawable.btn_recoder_normal);
                    this.setText(R.string.str_recoder_normal);
                    break;
                case 2:
                    // Stops chat audio playback before recording.
                    if (ChatAudioPlayer.isPlaying) {
                        ChatAudioPlayer.activePlayer.stopVoice();
                    }
                    this.setBackgroundResource(R.drawable.btn_recoding);
                    this.setText(R.string.str_recoder_recoding);
                    recordingIndicator.showRecording();
                    break;
                case 3:
                    this.setBackgroundResource(R.drawable.btn_recoding);
                    this.setText(R.string.str_recoder_recoding);
                    recordingIndicator.showWantToCancel();
                    break;
            }

        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * 0:talk from chat
     * 1:consult from expert
     */
    public void setFrom(int from) {
        this.from = from;
    }

}
