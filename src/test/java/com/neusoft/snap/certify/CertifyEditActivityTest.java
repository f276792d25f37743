/*
 * Checks that the edit screen for an ID number stays open with an error toast for malformed input,
 * and finishes with the value as its result once the value is well formed. A bare host activity is
 * started first so that CertifyEditActivity.start has a caller, and the screen it starts is then
 * followed.
 */
package com.neusoft.snap.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Editing one certification field; the ID number must be 15 digits, or 17 and a digit or X. */
@RunWith(AppTestRunner.class)
public class CertifyEditActivityTest {

    @Test
    public void idNumberIsCheckedBeforeItIsReturned() {
        ScreenDriver driver = new ScreenDriver();
        Activity form = driver.start(Activity.class);
        CertifyEditActivity.start(form, "身份证号", "", false, 103, 101);
        CertifyEditActivity edit = (CertifyEditActivity) driver.followNext(3000);
        EditText field = edit.findViewById(R.id.certify_edit_et);

        // Each wrong value breaks one rule: a lower-case x in the last place, 16 digits, and
        // letters where digits belong.
        for (String wrong : new String[] {"21010219900501123x", "2101021990050112", "abcdefghijklmno"}) {
            field.setText(wrong);
            edit.findViewById(R.id.right_layout).performClick();
            // A rejected value must leave the screen open, because finishing would hand the bad
            // value back to the caller.
            assertFalse(wrong, edit.isFinishing());
            assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        }
        // Seventeen digits followed by an upper-case X pass the check, and the value is returned
        // unchanged under RETURN_VALUE.
        field.setText("21010219900501123X");
        edit.findViewById(R.id.right_layout).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("21010219900501123X", shadowOf(edit).getResultIntent().getStringExtra("RETURN_VALUE"));
    }
}
