/*
 * Static helpers around the support-library FingerprintManagerCompat and the per-user screen-lock
 * preferences. authenticate starts one fingerprint scan, forwards each system callback to a
 * FingerprintCallback, and stores the scan's CancellationSignal in a static field. cancel uses
 * that field to stop the scan, so only the most recent scan can be cancelled through it. The
 * hardware and enrollment checks turn any thrown error into false. The fingerprint and
 * gesture-lock flags are stored through ScreenLockPrefs, keyed by the current user id.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.security.screenlock.storage.ScreenLockPrefs;

public final class FingerprintUtil {

     /**
      * Mirrors FingerprintManagerCompat.AuthenticationCallback with the same four methods, so that
      * callers in this package implement a plain interface.
      */
     static interface FingerprintCallback{
        void onAuthenticationError(int errMsgId, CharSequence errString) ;

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString) ;

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) ;

        void onAuthenticationFailed() ;
    }

    /**
     * Replaced on every authenticate call. cancel sets it to null after cancelling.
     */
    public static CancellationSignal cancelSignal ;

    /**
     * validate if hardware support
     */
    public static boolean hasFingerprintHardware(){
        // Any Throwable while getting the manager or querying it is read as no hardware.
        try{
            FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(SnapApplication.context);
            return fpManager.isHardwareDetected();
        }catch(Throwable e){
            Log.d("FingerPrintUtil", "get fingerprintmanager error or exception occured!");
            return false;
        }
    }

    /**
     * validate if user enrolled fingerprints
     */
    public static boolean hasEnrolledFingerprints2(){
        try{
            FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(SnapApplication.context);
            return fpManager.hasEnrolledFingerprints();
        }catch(Throwable e){
            Log.d("FingerPrintUtil", "get fingerprintmanager error or exception occured!");
            return false;
        }
    }

    /**
     * start fingerprint authentication, results are passed to the callback
     *
     * @param callback
     */
    public static void authenticate(final FingerprintCallback callback ){
        FingerprintManagerCompat fpManager = null;
        try {
            // If the manager can't be obtained, the callback receives one failed-match event.
            fpManager = FingerprintManagerCompat.from(SnapApplication.context);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onAuthenticationFailed();
            }
        }

        // The crypto object is optional. If the provider or its object can't be made, the scan
        // runs with a null crypto object.
        FingerprintCryptoProvider provider = null;
        try {
            provider = new FingerprintCryptoProvider();
        } catch (Throwable e) {
            //如果生成证书错误，不处理
        }
        FingerprintManagerCompat.CryptoObject cryptoObject = null;
        try {
            cryptoObject = provider == null ? null : provider.createCryptoObject();
        } catch (Throwable e) {
            //如果取得证书错误的话，则证书对象为null
        }

        // A new signal for each scan. It is stored before authenticate, so cancel can reach it as
        // soon as the scan starts.
        cancelSignal = new CancellationSignal();
        // Anything thrown while starting the scan is swallowed, and the caller gets no callback
        // for it.
        try{
            //启动指纹验证处理
            fpManager.authenticate(cryptoObject, 0/* flags */, cancelSignal,
                    new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            if (callback != null) {
                                callback.onAuthenticationError(errMsgId, errString);
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            if (callback != null) {
                                callback.onAuthenticationHelp(helpMsgId, helpString);
                            }
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            if (callback != null) {
                                callback.onAuthenticationSucceeded(result);
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            if (callback != null) {
                                callback.onAuthenticationFailed();
                            }
                        }
                    },
                    null);
        }catch(Throwable e){
        }
    }

    /**
     * if fingerprint is enable for this app
     *
     * @return
     */
    public static boolean isFingerprintEnabled() {
        // Each flag is read and written under getUserId2, so every user has their own settings.
        return ScreenLockPrefs.getHasStartFingerPrint(UserProfileManager.getInstance().getUserId2());
    }

    /**
     * set if fingerprint is enable for this app
     */
    public static void setFingerprintEnabled(boolean enable) {
         ScreenLockPrefs.setHasStartFingerPrint(UserProfileManager.getInstance().getUserId2(), enable);
    }
    public static void setScreenLockEnabled(boolean enable){
        ScreenLockPrefs.setHasSetScreenLock(UserProfileManager.getInstance().getUserId2(), enable);
    }
    public static boolean isScreenLockEnabled() {
        return ScreenLockPrefs.getHasSetScreenLock(UserProfileManager.getInstance().getUserId2());
    }
    /**
     * The asked flag is stored through the first-set-screen-lock preference.
     */
    public static void setFingerprintAsked(boolean isAsked) {
        ScreenLockPrefs.setFirstSetScreenLock(UserProfileManager.getInstance().getUserId2(), isAsked);
    }
    /**
     * Cancels once and clears the field. A second call, or a call when no scan was started, does
     * nothing.
     */
    public static void cancel() {
        if (cancelSignal != null && !cancelSignal.isCanceled()) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }
}
