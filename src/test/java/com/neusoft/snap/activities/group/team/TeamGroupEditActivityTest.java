/*
 * Covers the editor that the team creation screen opens for a field. Both tests start the creation
 * screen, tick the team option, and open the editor by tapping a field, and the shared driver
 * follows that start. One test writes an introduction and hands the result back. The other clears
 * the name and checks that the editor refuses to close.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The editor that team creation opens for the team's introduction and name. */
@RunWith(AppTestRunner.class)
public class TeamGroupEditActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver.
     */
    private final ScreenDriver driver = new ScreenDriver();

    /**
     * Taps the given field on the creation screen and returns the editor that the tap starts.
     */
    private TeamGroupEditActivity open(CreateGroupActivity create, int field) {
        create.findViewById(field).performClick();
        return (TeamGroupEditActivity) driver.followNext(2000);
    }

    @Test
    public void introductionIsWrittenWithACountdown() {
        CreateGroupActivity create = driver.start(CreateGroupActivity.class);
        create.findViewById(R.id.create_group_team_chk).performClick();
        TeamGroupEditActivity editor = open(create, R.id.create_group_team_introduce_et);
        // The editor's title shows which field it edits.
        assertTrue(ScreenDriver.describe(editor).contains("团队简介"));

        ((EditText) editor.findViewById(R.id.edit_text)).setText("以书会友，切磋技艺");
        // The countdown is the limit minus the typed length: the text has 9 characters and leaves
        // 191, so the limit is 200.
        assertTrue(ScreenDriver.describe(editor).contains("还可输入 191 个字"));
        editor.findViewById(R.id.right_layout).performClick();
        // editor.getIntent() serves as the request intent that routes the result back by hand.
        shadowOf(create).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The creation screen must show the returned introduction.
        assertTrue(ScreenDriver.describe(create).contains("以书会友，切磋技艺"));
    }

    @Test
    public void anEmptyNameIsRefused() {
        CreateGroupActivity create = driver.start(CreateGroupActivity.class);
        create.findViewById(R.id.create_group_team_chk).performClick();
        TeamGroupEditActivity editor = open(create, R.id.create_group_team_name_et);
        // Clearing first makes the name empty, whatever it held before.
        editor.findViewById(R.id.button_clear).performClick();
        editor.findViewById(R.id.right_layout).performClick();
        // The refusal is shown only as a toast.
        assertEquals("团队名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // No result was set, so the code stays RESULT_CANCELED, Android's default.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
