package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;

/** My departments: the user's organization, opened as a tree. */
@RunWith(AppTestRunner.class)
public class MyDeptListActivityTest {

    @Test
    public void listsMyOrganizationAndOpensIt() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        MyDeptListActivity screen = driver.start(MyDeptListActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(screen).contains("市文联"), 5000));

        ScreenDriver.clickText(screen.getWindow().getDecorView(), "市文联");
        Intent org = driver.nextStarted();
        assertEquals(OrganizationListActivity.class.getName(), org.getComponent().getClassName());
        assertEquals("d1", org.getStringExtra("deptId"));
    }
}
