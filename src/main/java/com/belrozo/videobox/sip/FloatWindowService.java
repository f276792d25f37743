/*
 * Shows a small draggable overlay during a SIP call that displays the running call duration and
 * reopens SipInCallActivity when tapped. onCreate builds the window, wires the click and drag
 * listeners, registers a call listener and starts a once-per-second Handler tick if the current
 * call is already connected, accepted or on hold. Each tick reads the current call's duration from
 * SipCallManager and posts the next one. The service stops itself when tapped or when the last
 * call ends, and onDestroy removes the window, the listener and pending ticks.
 */
package com.belrozo.videobox.sip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.videobox.ZoomContext;
import com.belrozo.videobox.sip.server.CmmSIPCallItem;
import com.belrozo.videobox.sip.server.SIPCallEventListenerUI;
import com.belrozo.videobox.sip.server.SipCallManager;
import com.belrozo.videobox.view.sip.SipInCallActivity;

import us.zoom.androidlib.util.OsUtil;
import us.zoom.androidlib.util.TimeUtil;
import us.zoom.androidlib.util.UIUtil;
import us.zoom.resources.R;

public class FloatWindowService extends Service {
    /**
     * 自定义浮动窗口
     */
    RelativeLayout floatView;
    /**
     * 窗口布局的参数
     */
    WindowManager.LayoutParams layoutParams;
    /**
     * 用于创建自定义窗口
     */
    WindowManager windowManager;
    /**
     * 自定义窗口中的图片
     */
    ImageView iconView;
    /**
     * 自定义窗口中的文字
     */
    TextView timeView;

    /**
     * Stays -1 when the system dimension is not found, so drag positions then move one pixel down
     * instead of up by the status bar height.
     */
    int statusBarHeight = -1;
    /**
     * Window size in dp, converted to pixels with UIUtil.dip2px both for sizing the window and for
     * centring it under the finger.
     */
    private final float floatWidth = 55;
    private final float floatHeight = 80;
    private Handler mHandler;
    private SIPCallEventListenerUI.CallEventListener callListener = new SIPCallEventListenerUI.CallEventListenerAdapter() {
        @Override
        public void OnCallTerminate(String callID, int cause) {
            super.OnCallTerminate(callID, cause);

            // Only the end of the last call closes the overlay.
            if (SipCallManager.getInstance().getCallCount() <= 0) {
                stopSelf();
            }
        }

        @Override
        public void OnCallStatusUpdate(String callID, int status) {
            // 这些通话状态下重新开始计时
            if(status == 27 || status == 30
                    || status == 31 || status == 28
                    || status == 26) {
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    public FloatWindowService() {
        // The no-argument Handler binds to the Looper of the thread creating the service, the main
        // thread, so handleMessage can update timeView directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1) {
                    long dur = SipCallManager.getInstance().getCallDuration(SipCallManager.getInstance().getCurrentCallID());
                    if(dur > 0) {
                        String str = TimeUtil.formatDuration(dur);
                        timeView.setText(str);
                    } else {
                        timeView.setText("");
                    }
                    // Re-posting keeps the tick running until onDestroy removes message 1.
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatWindow();
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full call screen takes over from the overlay, so the service ends itself.
                SipInCallActivity.show(FloatWindowService.this);
                stopSelf();
            }
        });

        floatView.setOnTouchListener(new View.OnTouchListener() {
            int rawX, rawY;
            private boolean isMove = false;
            private long startTime = 0;
            private long endTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isMove = false;
                    startTime = System.currentTimeMillis();
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isMove = true;
                    // Subtracting half the window size centres it on the finger: at density 2 half
                    // of 55 dp is about 55 px, so a finger at raw x 300 puts the left edge near
                    // 245.
                    layoutParams.x = (int) event.getRawX() - UIUtil.dip2px(ZoomContext.getInstance(), floatWidth / 2);
                    // statusBarHeight is also subtracted because raw touch coordinates are
                    // measured from the top of the screen.
                    layoutParams.y = (int) event.getRawY() - UIUtil.dip2px(ZoomContext.getInstance(), floatHeight / 2) - statusBarHeight;
                    windowManager.updateViewLayout(floatView, layoutParams);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    endTime = System.currentTimeMillis();
                    // Presses longer than 100 ms count as drags and consume the event so no click
                    // fires; shorter ones return false and let the click listener open the call
                    // screen.
                    if ((endTime - startTime) > 100.0)
                        isMove = true;
                    else
                        isMove = false;
                }
                return isMove;
            }
        });
        SipCallManager.getInstance().addSIPCallEventListener(callListener);
        // Without this, a call already running when the overlay appears would show no duration
        // until a matching status update arrives.
        startTimerIfActive();
    }

    @Override
    public void onDestroy() {
        // iconView is assigned only after addView has returned, so a non-null value shows the
        // window is attached.
        if (iconView != null) {
            windowManager.removeView(floatView);
        }
        SipCallManager.getInstance().removeSIPCallEventListener(callListener);
        mHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * 创建自定义窗口
     */
    private void createFloatWindow() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (OsUtil.isAtLeastO()) {
            // Android O and later accept only the overlay type for app windows; older versions use
            // TYPE_PHONE.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the windows below the overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y offsets from the screen corner, which the drag arithmetic
        // relies on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = UIUtil.dip2px(ZoomContext.getInstance(), floatWidth);
        layoutParams.height = UIUtil.dip2px(ZoomContext.getInstance(), floatHeight);
        floatView = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.zm_sip_float_window, null);
        windowManager.addView(floatView, layoutParams);
        floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        iconView = (ImageView) floatView.findViewById(R.id.imageButton1);
        timeView = (TextView) floatView.findViewById(R.id.time);

        setMarquee(timeView);
    }

    public void setMarquee(TextView textView) {
        if(textView != null) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }
    }

    private void startTimerIfActive() {
        SipCallManager sipCallManager = SipCallManager.getInstance();
        CmmSIPCallItem currentCall = sipCallManager.getCallItemByCallID(sipCallManager.getCurrentCallID());
        if(currentCall == null) {
            return;
        }
        // Calls in other states leave the label empty until a matching status update posts a tick.
        if(sipCallManager.isCallConnected(currentCall) || sipCallManager.isCallAccepted(currentCall) || sipCallManager.isCallOnHold(currentCall)) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Not sticky: if the process is killed the system does not recreate the service on its
        // own.
        return Service.START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
