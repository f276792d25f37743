/*
 * Runs the forgot-password flow from the phone number through the SMS code to the new-password
 * screen, then checks the password rule and the login that follows the reset. The code is read
 * from the server's record of sent codes, and a digits-only password is tried first so that the
 * rule's toast is seen before a valid password is accepted.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password: the SMS code sent to the phone leads to the new password, which must be
 * letters and digits; the reset logs the user in with the new one.
 */
@RunWith(AppTestRunner.class)
public class SetPwdActivityTest {

    @Test
    public void resetPasswordByCodeThenLogsInWithIt() {
        ScreenDriver.grantPermissions();
        ScreenDriver driver = new ScreenDriver();
        // With IS_REGISTE set to false, the registration screen works in forgot-password mode.
        Activity forgot = driver.follow(new Intent(ScreenDriver.app(), WenLianRegisteActivity.class)
                .putExtra("IS_REGISTE", false));
        type(forgot, R.id.wenlian_registe_mobile_et, "13800000001");
        forgot.findViewById(R.id.wenlian_registe_next_btn).performClick();
        Activity verify = driver.followNext(5000);
        // Types in the code the server says it sent to this number.
        type(verify, R.id.verify_code_et, AppTestRunner.server().smsCode("13800000001"));
        verify.findViewById(R.id.verify_code_next_btn).performClick();
        Activity setPwd = driver.followNext(1000);

        type(setPwd, R.id.set_pwd_one_pwd_et, "654321");
        type(setPwd, R.id.set_pwd_two_pwd_et, "654321");
        setPwd.findViewById(R.id.set_pwd_finish_btn).performClick();
        // Gives the toast 300 ms to appear before its text is read.
        ScreenDriver.settle(300);
        // A password made only of digits is refused, and the toast states the 6 to 20
        // letters-and-digits rule.
        assertEquals("请输入字母和数字长度6-20位密码", ShadowToast.getTextOfLatestToast());

        // Nine characters mixing letters and digits fall inside the rule and are accepted.
        type(setPwd, R.id.set_pwd_one_pwd_et, "abc654321");
        type(setPwd, R.id.set_pwd_two_pwd_et, "abc654321");
        setPwd.findViewById(R.id.set_pwd_finish_btn).performClick();
        assertEquals(MainTabActivity.class, driver.followNext(10000).getClass());
        assertTrue(setPwd.isFinishing());
        // The reset logs the user in with the new password, so zhangsan shows as online on the
        // server.
        assertTrue(AppTestRunner.server().isOnline("zhangsan"));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
