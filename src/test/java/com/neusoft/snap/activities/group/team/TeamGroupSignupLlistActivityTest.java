/*
 * Opens a training team as its lecturer, has wangwu sign up through the server, and approves him
 * from the sign-up list. His row first shows 待审核. The approve button and the dialog's 通过 option
 * change it to 已通过. wangwu's identity for the group then reports student.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The training's sign-ups: wangwu signs up from his own app, the lecturer approves him. */
@RunWith(AppTestRunner.class)
public class TeamGroupSignupLlistActivityTest {

    @Test
    public void lecturerApprovesASignUp() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        TrainingTeam team = TrainingTeam.open(driver, "国画培训");
        OtherUser wangwu = OtherUser.logIn("wangwu", "123456");
        // The sign-up is on the server before the list opens, so the list's load includes it.
        wangwu.call("/co/train/signup/new", "groupId", team.groupId);

        team.info.findViewById(R.id.team_info_signup_layout).performClick();
        TeamGroupSignupLlistActivity signups = (TeamGroupSignupLlistActivity) driver.followNext(2000);
        ListView list = signups.findViewById(R.id.listView1);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(list, "王五") != null, 5000));
        assertTrue(ScreenDriver.visibleTexts(ScreenDriver.rowWithText(list, "王五")).contains("待审核"));

        ScreenDriver.rowWithText(list, "王五").findViewById(R.id.btn_approve).performClick();
        // The option is found by its text inside the dialog's window.
        ScreenDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通过");
        // The status is looked for anywhere in the list, polled until the approval shows.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(list, "已通过") != null, 5000));
        // approved, wangwu is now in the training
        assertTrue(wangwu.call("/co/train/identity", "groupId", team.groupId).contains("student"));
    }
}
