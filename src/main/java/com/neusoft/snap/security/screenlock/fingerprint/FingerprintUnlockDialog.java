/*
 * Full-screen dialog that holds the app until a fingerprint is accepted, and logs the user out if
 * they give up instead. startListening starts FingerprintUtil authentication and routes its
 * results. Success cancels listening and dismisses the dialog. Each failed match uses one of three
 * tries; the third failure or a system error stops listening and shows an error prompt. The
 * prompt's confirm button logs out; its cancel button resets the count and listens again. Logout
 * clears some preferences, the login state and the database, then opens the login screen and exits
 * the activity stack.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SingleButtonDialog;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 指纹解锁弹框
 */
public final class FingerprintUnlockDialog extends AlertDialog {
    private Context mContext;
    //loginId锁定计数
    private int failedAttempts = 0;

    private SingleButtonDialog noFingerDialog;
    private ConfirmDialog errorDialog;

    /**
     * Set by the constructor and cleared in dismiss, so getInstance returns null once the latest
     * dialog has been dismissed.
     */
    public static FingerprintUnlockDialog instance ;

    //总的错误次数
    private int errorRounds = 0 ;

    /**
     * 跳过指纹验证
     */
    private boolean skipRetry = false;


    public FingerprintUnlockDialog(Context mContext){
        super(mContext, R.style.dialog_style_full_screen);
        this.mContext = mContext;
        instance = this ;
    }

    public static FingerprintUnlockDialog getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_unlock);
    }

    private void showErrorDialog(){
        // Both prompts are created once and reused while the dialog lives. dismiss drops them, so
        // the next round builds fresh ones.
        if (errorDialog == null) {
            errorDialog = new ConfirmDialog(mContext);
        }
        errorDialog.setContent(mContext.getResources().getString(R.string.finger_print_check_failed_remind_text));
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setConfirmButtonText(R.string.screen_gesture_dialog_ok_button_text);
        errorDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogout();
                dismiss();
            }
        });
        // Cancel resets the try count. After a lockout, skipRetry is set, so this cancel only
        // clears the flag and does not listen again. Otherwise the current scan is cancelled
        // before a new authenticate call replaces its signal.
        errorDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                failedAttempts = 0;
                if(skipRetry){
                    skipRetry =false;
                    return;
                }
                FingerprintUtil.cancel();
                startListening();
            }
        });
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    @Override
    public void show() {
        super.show();

        // Stretches the window to fill the whole screen and removes the decor padding.
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity=Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);

        // Each show starts a fresh count of both failed tries and error rounds.
        failedAttempts = 0;

        errorRounds = 0;
    }

    public void startListening(){
        // Does not start listening while either prompt is up; the prompts' buttons decide what
        // happens next.
        if( errorDialog!=null && errorDialog.isShowing()){
            return;
        }

        if (noFingerDialog!=null &&noFingerDialog.isShowing()){
            return;
        }

        FingerprintUtil.authenticate( new FingerprintUtil.FingerprintCallback() {

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                Log.d("FingerPrintUnlockDialog", "onAuthenticationError");
                Log.d("test.user","errString  = "+errString.toString());
                if(errMsgId ==FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    //当由于系统事件关闭验证后，不需要立马进行错误提示，也不需要立即进行锁定
                    return;
                }

                // Every error code except cancellation ends in the error prompt through
                // onLockedOut.
                onLockedOut() ;

            }

            @Override
            public void onAuthenticationFailed() {
                Log.d("FingerPrintUnlockDialog", "onAuthenticationFailed()");
                onAuthFailed() ;
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help messages are only logged and do not count as failed tries.
                Log.d("FingerPrintUnlockDialog", "onAuthenticationHelp");

            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                Log.d("FingerPrintUnlockDialog", "onAuthenticationSucceeded");
                onAuthSucceeded() ;

            }

        });
    }

    private void onAuthSucceeded(){
        FingerprintUtil.cancel();
        dismiss();
    }

    private void onLockedOut(){
        // A lockout (no failures counted since the last reset, or 5 or more) warns and stops the
        // dialog's cancel from listening again. Any other error (a timeout after 3 failures, say)
        // has ended the listening too; either way the error dialog shows.
        if(errorRounds ==0 || errorRounds >=5) {
            if(mContext!=null) {
                ToastUtils.showToastOnUiThread(SnapApplication.context, mContext.getResources().getString(R.string.finger_print_error_remind_text));
            }
            Log.d("test.user","test.user +  = "+errorRounds);
            FingerprintUtil.cancel();
            skipRetry = true;
            errorRounds = 0 ;
        }
        showErrorDialog();
    }

    private void onAuthFailed(){
        failedAttempts ++;

        // errorRounds is not reset when the cancel button starts a new round. It therefore counts
        // failures across rounds and feeds the lockout check in onLockedOut.
        errorRounds ++ ;

        // Three tries per round. Failures 1 and 2 show a toast with 2 and then 1 tries left.
        // Failure 3 stops listening and shows the error prompt. Any later failure makes restTry
        // negative and is ignored.
        int restTry = 3 - failedAttempts;

        if(restTry< 0){
            //当剩余次数小于0时，不处理
            return;
        }

        if(restTry == 0){
            FingerprintUtil.cancel();
            showErrorDialog();
        }else{
            ToastUtils.showToastOnUiThread(SnapApplication.context,"验证失败，还可以再输入"+restTry+"次");
        }
    }

    /**
     * Replaces any open error prompt with a no-fingerprint prompt. Its only button logs out and
     * closes the lock dialog.
     */
    public void showNoFingerDialog(){
        //首先关闭错误对话框
        dismissErrorDialog();
        if (noFingerDialog == null) {
            noFingerDialog = new SingleButtonDialog(mContext);
        }
        noFingerDialog.setContent(mContext.getResources().getString(R.string.finger_print_check_no_finger_print_text));
        noFingerDialog.setCancelable(false);
        noFingerDialog.setCanceledOnTouchOutside(false);
        noFingerDialog.setButtonText(R.string.screen_gesture_dialog_ok_button_text);
        noFingerDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogout();
                dismiss();
            }
        });

        if (!noFingerDialog.isShowing()) {
            noFingerDialog.show();
        }
    }

    //指纹识别失败，退出登录状态
    private void requestLogout(){
        // Local cleanup runs on both the success and the error result of the server logout.
        ImLoginManager.getInstance().logout(new ImResultCallback() {
            @Override
            public void onSuccess(Object result) {
                //清空首页右上角配置
                clearUserData();
            }

            @Override
            public void onError(int errCode, String errMessage) {
                //清空首页右上角配置
                clearUserData();
            }
        });
    }

    /**
     * 清空用户的个人数据
     */
    private void clearUserData() {
        // 清空首页右上角配置
        Context context = mContext;
        // Sets the "group", "first" and "dept" flags in the "config" preferences to true. commit
        // writes them synchronously, before the app exits below.
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("group", true);
        editor.putBoolean("first", true);
        editor.putBoolean("dept", true);
        editor.commit();

        ImLoginManager.getInstance().clearLoginState();
        //关闭db
        SnapDBManager.getInstance(SnapApplication.getInstance()).close();

        // Opens the login screen before the activity stack is closed.
        ContactUtils.openLogin(context);
        ActivityCollector.getInstance().exitApp(context,true);
    }


    public void dismissErrorDialog(){
        if(this.errorDialog!=null && this.errorDialog.isShowing()){
            errorDialog.dismiss();
        }
    }

    /**
     * Returning true without calling super also stops the Back key from cancelling the dialog.
     * Only authentication or the prompts' buttons can close it.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent pEvent) {
        //拦截所有按键事件，弹框不能通过按键关闭
        boolean isHandle = true;

        return isHandle ;
    }

    @Override
    public void dismiss() {
        // Closing the lock dialog also closes and drops any prompt that is showing, and clears the
        // static instance.
        super.dismiss();
        if (noFingerDialog != null && noFingerDialog.isShowing()) {
            noFingerDialog.dismiss();
            noFingerDialog = null;
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        instance = null ;

    }

}
