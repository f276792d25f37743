/*
 * Opens the colleague picker as zhangsan, checks that other users of the organization are listed
 * while the user is left out, then picks one and checks the result handed back. The activity
 * returns its choice through setResult, so the shadow's result code and intent are read.
 */
package com.neusoft.snap.activities.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Picking a colleague to mention: the organization's other users, the pick handed back. */
@RunWith(AppTestRunner.class)
public class ContactsActivityTest {

    @Test
    public void picksAColleague() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        ContactsActivity picker = driver.start(ContactsActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(picker).contains("赵六"), 5000));
        // The logged-in user's own name 张三 is not offered.
        assertFalse(ScreenDriver.describe(picker).contains("张三"));

        ScreenDriver.clickText(picker.getWindow().getDecorView(), "赵六");
        // Picking a name finishes the picker at once.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent carries the user id and the display name as the id and name extras.
        assertEquals("zhaoliu", shadowOf(picker).getResultIntent().getStringExtra("id"));
        assertEquals("赵六", shadowOf(picker).getResultIntent().getStringExtra("name"));
    }
}
