/*
 * Account flows of the pingan screens, each driven by typing into fields and tapping commit. In
 * the first flow, a company registers with an SMS code. In the second, a wrong code is first
 * refused and then a forgotten password is reset with the real one. In the third, a logged-in user
 * changes the password. SMS codes are read from the test server for each phone number, and each
 * test ends by logging in with the new credentials.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Registration, password reset by SMS code and password change; each ends with a login by the new password. */
@RunWith(AppTestRunner.class)
public class PinganAccountTest {

    /**
     * Each test gets a fresh driver, since JUnit creates a new instance for every test method.
     */
    private final ScreenDriver driver = new ScreenDriver();

    /**
     * Sets the field's text directly, without any key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aCompanyRegistersWithTheSmsCode() {
        ScreenDriver.grantPermissions();
        Activity register = driver.start(RegisterPinganActivity.class);
        type(register, R.id.pingan_act_register_company_name, "示例科技");
        type(register, R.id.pingan_act_register_company_num, "12345678-9");
        type(register, R.id.pingan_act_register_phone, "13900000009");
        register.findViewById(R.id.pingan_act_register_get_phone_test).performClick();
        // Waits until the server has a code for this number after the screen asked for one.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().smsCode("13900000009") != null, 5000));
        type(register, R.id.pingan_act_register_phone_test, AppTestRunner.server().smsCode("13900000009"));
        type(register, R.id.pingan_act_register_password, "abcd1234");
        type(register, R.id.pingan_act_register_re_password, "abcd1234");
        ((CheckBox) register.findViewById(R.id.pingan_act_register_check_box)).setChecked(true);
        register.findViewById(R.id.pingan_act_register_commit).performClick();
        assertTrue(ScreenDriver.waitFor(register::isFinishing, 5000));
        // Success is reported by a toast, and the screen closes itself.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        ScreenDriver.logOut();
        // The new account is used to log in, with the phone number and the new password.
        ScreenDriver.logIn("13900000009", "abcd1234");
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        ScreenDriver.grantPermissions();
        Activity find = driver.start(FindPsdActivity.class);
        type(find, R.id.pingan_act_find_psd_phone, "13800000004");
        find.findViewById(R.id.pingan_act_find_psd_get_phone_test).performClick();
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().smsCode("13800000004") != null, 5000));
        // Picks a code that always differs from the one the server sent, so this first commit is
        // refused.
        type(find, R.id.pingan_act_find_psd_phone_test, "000000".equals(AppTestRunner.server().smsCode("13800000004")) ? "111111" : "000000");
        type(find, R.id.pingan_act_find_psd_new_psd, "zhao2026ok");
        type(find, R.id.pingan_act_find_psd__re_new_psd, "zhao2026ok");
        find.findViewById(R.id.pingan_act_find_psd_commit).performClick();
        // The wait's result is not asserted; the assertion on the next line reports the toast
        // actually shown.
        ScreenDriver.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // Only the code is retyped, so the new passwords stay in place for the second commit.
        type(find, R.id.pingan_act_find_psd_phone_test, AppTestRunner.server().smsCode("13800000004"));
        find.findViewById(R.id.pingan_act_find_psd_commit).performClick();
        assertTrue(ScreenDriver.waitFor(find::isFinishing, 5000));
        ScreenDriver.logOut();
        // The reset is checked by logging in, with the new password, as the user that the phone
        // number belongs to.
        ScreenDriver.logIn("zhaoliu", "zhao2026ok");
    }

    @Test
    public void theLoggedInUserChangesThePassword() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("wangwu", "123456");
        Activity change = driver.start(ChangePsdActivity.class);
        type(change, R.id.pingan_act_change_psd_old, "123456");
        type(change, R.id.pingan_act_change_psd_new, "wang2026ok");
        type(change, R.id.pingan_act_change_psd_re_new, "wang2026ok");
        change.findViewById(R.id.pingan_act_change_psd_commit).performClick();
        // The screen closing within five seconds is taken as the change having succeeded; logging
        // in with the new password confirms it.
        assertTrue(ScreenDriver.waitFor(change::isFinishing, 5000));
        ScreenDriver.logOut();
        ScreenDriver.logIn("wangwu", "wang2026ok");
    }
}
