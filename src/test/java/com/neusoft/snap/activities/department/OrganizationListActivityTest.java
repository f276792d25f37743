/*
 * Walks the organization tree from department d1: it waits for the sub-departments to be listed,
 * taps one, follows the screen that the tap starts, and waits for that department's member to
 * appear there.
 */
package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The organization tree: sub-departments, and a leaf department's members. */
@RunWith(AppTestRunner.class)
public class OrganizationListActivityTest {

    @Test
    public void walksDownToADepartmentsMembers() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity root = driver.follow(new Intent(ScreenDriver.app(), OrganizationListActivity.class).putExtra("deptId", "d1"));
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(root).contains("作家协会"), 5000));
        // The described screen text is the failure message, so a miss prints what the screen held
        // at that moment.
        assertTrue(ScreenDriver.describe(root), ScreenDriver.describe(root).contains("美术家协会"));

        ScreenDriver.clickText(root.getWindow().getDecorView(), "美术家协会");
        // The tapped department opens a new screen, and followNext returns it as an Activity for
        // the next wait.
        Activity dept = driver.followNext(3000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(dept).contains("王五"), 5000));
    }
}
