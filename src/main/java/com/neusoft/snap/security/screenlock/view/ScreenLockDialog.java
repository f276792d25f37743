/*
 * Full-screen dialog that blocks the app until the saved lock gesture is drawn. Each finished
 * gesture goes to GesturePatternStore.verifyPattern. A match closes the dialog; a miss marks the
 * gesture wrong, lowers the remaining-tries hint and clears the grid after 100 ms. After five
 * misses, a confirm dialog offers either logout, which signs out and wipes local state, or five
 * more tries. Key events are swallowed, and the static instance lets other code find the showing
 * dialog until dismiss clears it.
 */
package com.neusoft.snap.security.screenlock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;

import java.util.List;

/**
 * 锁屏手势界面弹窗
 */
public final class ScreenLockDialog extends AlertDialog {

    private Context mContext;
    private ScreenLockPatternView patternView;
    private TextView unlockText;
    private GesturePatternStore patternStore;
    private TextView hintText;
    private ConfirmDialog failDialog;
    /**
     * Misses since creation or since the fail dialog was cancelled; 5 - failCount is the number
     * shown in the hint.
     */
    private int failCount = 0;
    /**
     * Set by the constructor and cleared by dismiss, so getInstance returns null once the dialog
     * is gone.
     */
    public static ScreenLockDialog instance;

    public ScreenLockDialog(Context context) {
        super(context, R.style.dialog_style_full_screen);
        instance = this;
        this.mContext = context;
    }


    public static ScreenLockDialog getInstance() {
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_screen_layout);
        patternView = (ScreenLockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        patternView.setOnPatternListener(patternListener);
        unlockText = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        // Built when the content is first created, so the key file is resolved for the user logged
        // in at that moment.
        patternStore = new GesturePatternStore(mContext);
        hintText = (TextView) findViewById(R.id.hint_text);
        // Starts the hint at five remaining tries, the same count that onPatternDetected counts
        // down from.
        String remindText = String.format(mContext.getResources().getString(R.string.screen_lock_remind_text2), 5);
        hintText.setText(remindText);
    }

    /**
     * 5 次输入机会用完，弹框提示是否登出
     */
    private void showFailDialog() {
        // Built once and reused; dismiss drops it only if it is showing, so a later lockout may
        // build a new one.
        if (failDialog == null) {
            failDialog = new ConfirmDialog(mContext);
            failDialog.setContent(mContext.getResources().getString(R.string.screen_gesture_unlock_failed_remind_text));
            failDialog.setCancelable(false);
            failDialog.setCanceledOnTouchOutside(false);
            failDialog.setOkButtonText(R.string.screen_gesture_dialog_ok_button_text);
            failDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls this dialog's dismiss, which also closes the fail dialog, before
                    // logout starts.
                    dismiss();
                    logout();
                }
            });
            failDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failDialog.dismiss();
                    // Cancelling grants a full new set of five tries and resets the hint to match.
                    failCount = 0;
                    updateHint(5);
                }
            });
        }
        if (!failDialog.isShowing()) {
            failDialog.show();
        }
    }

    /**
     * 登出：退出登录后清除本地数据
     */
    private void logout() {
        // Local data is cleared on both success and error, so a failed server logout still ends
        // the local session.
        ImLoginManager.getInstance().logout(new ImResultCallback() {
            @Override
            public void onSuccess(Object response) {
                clearLocalData();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                clearLocalData();
            }
        });
    }

    /**
     * 清除本地缓存数据
     */
    private void clearLocalData() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Resets these flags in the "config" preferences to true; commit writes synchronously
        // before the login state is cleared.
        editor.putBoolean("group", true);
        editor.putBoolean("first", true);
        editor.putBoolean("dept", true);
        editor.commit();
        ImLoginManager.getInstance().clearLoginState();
        // The database is closed before the login screen opens and the app's activities are
        // exited.
        SnapDBManager.getInstance(SnapApplication.getInstance()).close();
        ContactUtils.openLogin(mContext);
        ActivityCollector.getInstance().exitApp(mContext, true);
    }

    @Override
    public void show() {
        // Window attributes are applied after super.show, making the dialog fill the screen with
        // no decor padding.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
            failDialog = null;
        }
        // Clearing the static reference releases the dialog and tells getInstance callers it is
        // gone.
        instance = null;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Consumes every key event, including Back, so only a correct gesture or the logout path
        // closes the dialog.
        return true;
    }

    protected ScreenLockPatternView.PatternListener patternListener = new ScreenLockPatternView.PatternListener() {
        @Override
        public void onPatternStart() {
            // Drops a pending reset, so a new gesture started within 100 ms of a miss is not
            // wiped.
            patternView.removeCallbacks(resetRunnable);
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(resetRunnable);
        }

        @Override
        public void onPatternCellAdded(List<ScreenLockPatternView.PatternCell> pattern) {
        }

        @Override
        public void onPatternDetected(List<ScreenLockPatternView.PatternCell> pattern) {
            // A null pattern is ignored and does not count as a miss.
            if (pattern == null) {
                return;
            }
            if (patternStore.verifyPattern(pattern)) {
                patternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Correct);
                dismiss();
            } else {
                patternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
                failCount++;
                // After the fifth miss remindCount is 0 and the fail dialog shows; values below 0
                // neither update the hint nor show anything.
                int remindCount = 5 - failCount;
                if (remindCount == 0) {
                    showFailDialog();
                } else if (remindCount > 0) {
                    updateHint(remindCount);
                }
                // The wrong gesture stays visible for 100 ms before resetRunnable clears the grid.
                patternView.postDelayed(resetRunnable, 100);
            }
        }
    };

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.resetPattern();
        }
    };

    /**
     * 重置密码输入提示
     */
    private void updateHint(int remindCount) {
        String remindText = String.format(mContext.getResources().getString(R.string.screen_lock_remind_text2), remindCount);
        hintText.setText(remindText);
    }
}
