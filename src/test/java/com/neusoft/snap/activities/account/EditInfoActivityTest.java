/*
 * Walks from the "me" page to the profile and into the signature editor, saves a new signature,
 * and checks it in two places: the server's stored user record and the profile screen once the
 * editor's result has been handed back. One driver carries the flow from screen to screen, and
 * each wait ensures the previous step finished before the next check runs.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** An editable profile row opens the editor; the saved value reaches the server and the profile. */
@RunWith(AppTestRunner.class)
public class EditInfoActivityTest {

    @Test
    public void editedSignatureIsSavedAndShown() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        // CommonFragmentActivity shows the fragment whose class name is passed in the
        // fragmentClassFullName extra, here the "me" page.
        Activity mine = driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
        mine.findViewById(R.id.acount_manage).performClick();
        UserInfoActivity info = (UserInfoActivity) driver.followNext(2000);
        // The email appears only once the profile has loaded the user from the server, so the
        // signature row is clicked after that.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(info).contains("zhangsan@example.com"), 5000));
        info.findViewById(R.id.detail_info_sign_layout).performClick();

        EditInfoActivity edit = (EditInfoActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.describe(edit).contains("个人签名"));
        ((EditText) edit.findViewById(R.id.edit_info_et)).setText("热爱书法");
        ((SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        // Tapping the title bar's right button saves; the editor finishes only after the save
        // succeeds, which the "not saved" message reports otherwise.
        assertTrue("not saved", ScreenDriver.waitFor(edit::isFinishing, 5000));
        // The server keeps the signature in the user's introduce field.
        assertEquals("热爱书法", AppTestRunner.server().user("zhangsan").get("introduce").getAsString());

        // Robolectric does not deliver results by itself, so the editor's own result code and
        // intent are passed by hand to the profile's onActivityResult, which must then show the
        // new text.
        shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(ScreenDriver.describe(info).contains("热爱书法"));
    }
}
