/*
 * Shows a ConfirmDialog on a plain Robolectric activity, finds it as the newest dialog, and checks
 * that it carries the given text and closes when its OK button is clicked.
 */
package com.neusoft.snap.utils.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.neusoft.snap.AppTestRunner;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void showsTheTipAndClosesOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog.show(activity, "网络连接失败");

        // The dialog is reached through the newest-dialog record, since show returns nothing to
        // the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接失败", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.okBtn).performClick();
        // Clicking OK must dismiss the dialog, not only hide its content.
        assertFalse(dialog.isShowing());
    }
}
