/*
 * Fakes fingerprint hardware with one enrolled finger, then switches on fingerprint unlock through
 * the mine, settings and security screens. It simulates the screen going off and on by pausing and
 * resuming the security activity while the power shadow reports non-interactive, then interactive.
 * It then feeds the fingerprint shadow a failure, a timeout error through the pending callback,
 * and a success, checking the lock dialog and the prompt it shows. The lock is reached through the
 * static FingerprintUnlockDialog.getInstance(), which is null once the lock has closed.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.PowerManager;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;

/**
 * With fingerprint unlock switched on in the security settings, turning the screen off and on
 * asks for the finger: a wrong one counts the tries down, the right one closes the lock.
 */
@RunWith(AppTestRunner.class)
public class FingerprintUnlockDialogTest {

    @Test
    public void screenBackOnAsksForTheFingerUntilItMatches() throws Exception {
        // The fingerprint feature, the hardware and one enrolled finger are set before any screen
        // opens, so the fingerprint rows see them from the start.
        ShadowFingerprintManager finger = Shadow.extract(ScreenDriver.app().getSystemService(FingerprintManager.class));
        shadowOf(ScreenDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()))
                .findViewById(R.id.setting).performClick();
        driver.followNext(1000).findViewById(R.id.row_finger_print_setting).performClick();
        // The security screen is built with an ActivityController rather than followed, so the
        // test can pause and resume it by hand.
        ActivityController<CommonFragmentActivity> security = Robolectric.buildActivity(
                CommonFragmentActivity.class, driver.nextStarted()).setup();
        // Tapping the management row switches fingerprint unlock on, which the next assert checks
        // through FingerprintUtil.
        security.get().findViewById(R.id.row_finger_print_management).performClick();
        assertTrue(FingerprintUtil.isFingerprintEnabled());

        ShadowPowerManager power = shadowOf(ScreenDriver.app().getSystemService(PowerManager.class));
        // Pausing while not interactive and then resuming while interactive is what brings up the
        // lock, so the order of these four calls matters.
        power.setIsInteractive(false);
        security.pause();
        power.setIsInteractive(true);
        security.resume();
        ScreenDriver.settle(300);
        FingerprintUnlockDialog lock = FingerprintUnlockDialog.getInstance();
        assertTrue(lock.isShowing());

        finger.authenticationFails();
        ScreenDriver.settle(300);
        // The toast counts the tries left after one failure, and the lock stays up.
        assertEquals("验证失败，还可以再输入2次", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());
        // the sensor then times out: the lock asks whether to listen again instead of hanging
        Field pending = ShadowFingerprintManager.class.getDeclaredField("pendingCallback");
        pending.setAccessible(true);
        ((FingerprintManager.AuthenticationCallback) pending.get(null))
                .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "timeout");
        ScreenDriver.settle(300);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt must be a different dialog from the lock, and it must be showing.
        assertTrue(prompt != lock && prompt.isShowing());
        prompt.findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_cancel).performClick();
        ScreenDriver.settle(300);
        // After the prompt is cancelled, a successful match still closes the lock and clears the
        // static instance.
        finger.authenticationSucceeds();
        ScreenDriver.settle(300);
        assertFalse(lock.isShowing());
        assertNull(FingerprintUnlockDialog.getInstance());
    }
}
