/*
 * Drives the department member list as a logged-in user: it is started for department d2 with the
 * department's id, name and member count as intent extras, its member rows are awaited, and
 * tapping one member is checked to start the contact card for that member's user id. Permissions
 * and login are set up before the screen is started.
 */
package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A department's members; a member opens the person card. */
@RunWith(AppTestRunner.class)
public class NewOrgMemberListActivityTest {

    @Test
    public void listsTheMembersAndOpensOne() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity members = driver.follow(new Intent(ScreenDriver.app(), NewOrgMemberListActivity.class)
                .putExtra("deptId", "d2").putExtra("deptName", "办公室").putExtra("memberCount", 3));
        // Members show up only after the screen is running, so the first check polls for up to
        // 5000 ms; the second check just reads what is shown by then.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(members).contains("李四"), 5000));
        assertTrue(ScreenDriver.describe(members).contains("小助手"));

        ScreenDriver.clickText(members.getWindow().getDecorView(), "李四");
        // nextStarted hands back the started intent itself, so only its target class and its
        // userId extra are checked.
        Intent card = driver.nextStarted();
        assertEquals(ContactDetailInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("lisi", card.getStringExtra("userId"));
    }
}
