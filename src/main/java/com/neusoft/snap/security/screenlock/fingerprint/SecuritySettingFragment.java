/*
 * Security settings screen with a row for the gesture screen lock and, on devices with fingerprint
 * hardware, a row for fingerprint unlock. bindViews sets both switches from the stored per-user
 * flags, and row clicks toggle those flags through FingerprintUtil. The two locks are kept
 * exclusive: turning fingerprint on turns the screen lock off, and a ChangeScreenClockState UI
 * event turns the screen lock on and fingerprint off. Turning the screen lock on goes through
 * CreateScreenLockDialog instead of flipping the switch directly.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 用户安全Fragment
 *
 */
public class SecuritySettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 顶部标题栏
     */
    private SnapTitleBar titleBar;


    /*屏幕解锁*/
    private View screenLockRow;
    private SnapSwitchButton screenLockSwitch;

    /*指纹解锁*/
    private View fingerprintRow;
    private SnapSwitchButton fingerprintSwitch;

    /*指纹不可用时的提示*/
    private TextView fingerprintRemindText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_secure_layout, container, false);
        bindViews(view);
        initListener();
        return view;
    }

    private void bindViews(View view) {
        titleBar = (SnapTitleBar) view.findViewById(R.id.security_setting_page_title_bar);
        screenLockRow = view.findViewById(R.id.row_screen_lock_management);
        
        // The fingerprint row and switch are looked up only when hardware is present. Otherwise
        // fingerprintRow and fingerprintSwitch stay null, and initListener gives the row no click
        // listener.
        if (FingerprintUtil.hasFingerprintHardware()) {
            fingerprintRow = view.findViewById(R.id.row_finger_print_management);
            if (fingerprintRow != null) {
                fingerprintRow.setVisibility(View.VISIBLE);
            }
            fingerprintSwitch = (SnapSwitchButton) view.findViewById(R.id.finger_print_management_btn);
            if (fingerprintSwitch != null) {
                final boolean isFingerprintEnabled = FingerprintUtil.isFingerprintEnabled();
                // The switch shows on only when the stored flag is set and fingerprints are
                // enrolled. A stored true with nothing enrolled is cleared here, so later checks
                // match the device.
                if (isFingerprintEnabled && FingerprintUtil.hasEnrolledFingerprints2()) {
                    fingerprintSwitch.setSwitchOpen(true);
                } else if (!isFingerprintEnabled || !FingerprintUtil.hasEnrolledFingerprints2()) {
                    fingerprintSwitch.setSwitchOpen(false);
                    //如果pref设置时已打开指纹识别，而手机指纹不可用，需清除pref
                    if (!FingerprintUtil.hasEnrolledFingerprints2()) {
                        FingerprintUtil.setFingerprintEnabled(false);
                    }
                }
            }
        } else {
            // Without hardware, the reminder text is shown only when enrolled fingerprints are
            // still reported.
            if (FingerprintUtil.hasEnrolledFingerprints2()){
                fingerprintRemindText = (TextView) view.findViewById(R.id.user_secure_finger_print_remind);
                if (fingerprintRemindText != null )
                fingerprintRemindText.setVisibility(View.VISIBLE);
            }
        }

        screenLockSwitch = (SnapSwitchButton) view.findViewById(R.id.screen_lock_management_btn);
        // The same listener is set on this row again in initListener.
        screenLockRow.setOnClickListener(this);
        if (screenLockSwitch != null){
            if (FingerprintUtil.isScreenLockEnabled() ) {
                screenLockSwitch.setSwitchOpen(true);
            } else {
                screenLockSwitch.setSwitchOpen(false);
            }
        }
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        screenLockRow.setOnClickListener(this);

        if (fingerprintRow != null) {
            fingerprintRow.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the row has three outcomes. On goes to off. Off with enrolled fingerprints
            // goes to on and turns the gesture lock off. Off with nothing enrolled shows a toast
            // pointing to the system settings and leaves the flag unchanged.
            case R.id.row_finger_print_management:
                final boolean isFingerPrintEnabled = FingerprintUtil.isFingerprintEnabled();
                if (isFingerPrintEnabled) {
                    fingerprintSwitch.setSwitchOpen(false);
                    FingerprintUtil.setFingerprintEnabled(false);
                } else if( FingerprintUtil.hasEnrolledFingerprints2() && !isFingerPrintEnabled ){
                    //如果设置过指纹，而且没有打开过指纹（上面的if），则直接打开指纹
                    fingerprintSwitch.setSwitchOpen(true);
                    FingerprintUtil.setFingerprintEnabled(true);
                    // 如果同时开启了手势密码，则关闭
                    if(FingerprintUtil.isScreenLockEnabled()){
                        screenLockSwitch.setSwitchOpen(false);
                        FingerprintUtil.setScreenLockEnabled(false);
                    }
                } else if (!FingerprintUtil.hasEnrolledFingerprints2()){
                    //如果没有设置指纹
                    ToastUtils.showStyledToast(getActivity(),getString(R.string.finger_print_go_to_setting));
                }
                break;
            case R.id.row_screen_lock_management:
                //首先获取手势密码设置是否打开
                boolean isScreenLockEnabled = FingerprintUtil.isScreenLockEnabled();
                // Turning the lock on only opens the creation dialog; the switch flips on later,
                // when changeScreeenLockState runs. Turning it off takes effect at once.
                if(!isScreenLockEnabled) {
                    openCreateScreenLock();
                }else{
                    screenLockSwitch.setSwitchOpen(false);
                    FingerprintUtil.setScreenLockEnabled(false);
                }
                break;

            default:
                break;
        }
    }

    private void openCreateScreenLock() {
        CreateScreenLockDialog screenLockDialog = new CreateScreenLockDialog(getActivity(),-1);
        if(screenLockDialog!=null){
            screenLockDialog.show();
        }
    }

    /**
     * Handles the ChangeScreenClockState UI event. It turns the gesture lock on and, if
     * fingerprint was on, turns fingerprint off, so only one lock stays active. Each flag is
     * written only when its switch exists.
     */
    @UIEventHandler(UIEventType.ChangeScreenClockState)
    public void changeScreeenLockState(UIEvent event){

        //仅仅处理，改变状态，不进行解锁
        //如果指纹解锁
        if(fingerprintSwitch !=null && FingerprintUtil.isFingerprintEnabled()){
            fingerprintSwitch.setSwitchOpen(false);
            FingerprintUtil.setFingerprintEnabled(false);
        }
        if (screenLockSwitch != null){
            screenLockSwitch.setSwitchOpen(true);
            FingerprintUtil.setScreenLockEnabled(true);
        }
    }

}
