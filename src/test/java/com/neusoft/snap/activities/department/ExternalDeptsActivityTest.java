/*
 * Logs in as wangwu, opens the list of outer organizations and checks that choosing 省美术馆 starts
 * OrganizationListActivity for that department.
 */
package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The outer organizations the user also belongs to; one opens as an organization tree. */
@RunWith(AppTestRunner.class)
public class ExternalDeptsActivityTest {

    @Test
    public void listsTheOuterOrganizationsAndOpensOne() {
        ScreenDriver.grantPermissions();
        // wangwu belongs to outer organizations, so the list has an entry.
        ScreenDriver.logIn("wangwu", "123456");
        ScreenDriver driver = new ScreenDriver();
        ExternalDeptsActivity screen = driver.start(ExternalDeptsActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(screen).contains("省美术馆"), 5000));

        ScreenDriver.clickText(screen.getWindow().getDecorView(), "省美术馆");
        // Taps the organization by its visible name; the started intent carries its department id,
        // d5.
        Intent org = driver.nextStarted();
        assertEquals(OrganizationListActivity.class.getName(), org.getComponent().getClassName());
        assertEquals("d5", org.getStringExtra("deptId"));
    }
}
