/*
 * Logs in as wangwu, a user in two organizations, and goes from the main tabs' address list into
 * 组织 to reach MyDeptListActivity. The test checks that both organizations are listed and that
 * choosing one starts OrganizationListActivity for its department. The settle and the waits order
 * the tab switch, the screen's loading and the click.
 */
package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** My departments: a certified user in two organizations picks one from the contacts tab's 组织. */
@RunWith(AppTestRunner.class)
public class MyDeptListActivityTest {

    @Test
    public void listsBothOfMyOrganizationsAndOpensOne() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("wangwu", "123456");
        ScreenDriver driver = new ScreenDriver();
        MainTabActivity main = driver.start(MainTabActivity.class);
        // Switches to the address-list tab; the 1000 ms settle lets its page show before ll_dept
        // is looked up on the main screen.
        main.findViewById(R.id.btn_address_list).performClick();
        ScreenDriver.settle(1000);
        main.findViewById(R.id.ll_dept).performClick();
        // The 组织 entry opens MyDeptListActivity, checked by its exact class.
        Activity screen = driver.followNext(5000);
        assertEquals(MyDeptListActivity.class, screen.getClass());
        // Both organizations, 市文联 and 省美术馆, must appear before one is picked.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(screen).contains("市文联")
                && ScreenDriver.describe(screen).contains("省美术馆"), 5000));

        ScreenDriver.clickText(screen.getWindow().getDecorView(), "省美术馆");
        Intent org = driver.nextStarted();
        assertEquals(OrganizationListActivity.class.getName(), org.getComponent().getClassName());
        // Choosing 省美术馆 opens its tree with department id d5, the same id the outer-organizations
        // list uses.
        assertEquals("d5", org.getStringExtra("deptId"));
    }
}
