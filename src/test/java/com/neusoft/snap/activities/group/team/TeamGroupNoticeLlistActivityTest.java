/*
 * Walks a training team's notice list through its lecturer's full cycle. TrainingTeam.open
 * supplies the team's info screen and group id. The notice list opened from there is driven
 * through dialogs and row checkboxes. Each action applies to the rows ticked before it: the ticked
 * notice is edited, then published, then deleted. The server is queried as lisi to confirm the
 * published text.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The training group's notices, kept by its lecturer: add, edit, publish, delete. */
@RunWith(AppTestRunner.class)
public class TeamGroupNoticeLlistActivityTest {

    @Test
    public void lecturerAddsEditsPublishesAndDeletesANotice() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        TrainingTeam team = TrainingTeam.open(driver, "书法培训");
        team.info.findViewById(R.id.team_info_notice_layout).performClick();
        TeamGroupNoticeLlistActivity notices = (TeamGroupNoticeLlistActivity) driver.followNext(2000);
        ListView list = notices.findViewById(R.id.listView1);

        // The add button opens the notice dialog that write fills in.
        notices.findViewById(R.id.tv_add).performClick();
        write("请带毛笔");
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(list, "请带毛笔") != null, 5000));

        // Edit acts on the ticked notice, so the tick comes before the button.
        tick(list, "请带毛笔");
        notices.findViewById(R.id.tv_edit).performClick();
        write("请带毛笔和宣纸");
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(list, "请带毛笔和宣纸") != null, 5000));

        CheckBox ticked = tick(list, "请带毛笔和宣纸");
        notices.findViewById(R.id.tv_save).performClick();
        // the list reloads after publishing, which clears the ticks
        assertTrue(ScreenDriver.waitFor(() -> !ticked.isChecked(), 5000));
        // Read back through another user's session, so the notice is checked on the server and not
        // only in this list.
        assertTrue(OtherUser.logIn("lisi", "123456").call("/co/train/notice/obtain", "groupId", team.groupId)
                .contains("\"notice\":\"请带毛笔和宣纸\""));

        // Ticked again because publishing cleared the tick.
        tick(list, "请带毛笔和宣纸");
        notices.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // Empty means the adapter holds only its header and footer views, so every notice row is
        // gone.
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount()
                + list.getFooterViewsCount(), 5000));
    }

    /** Types the text into the notice dialog and confirms it. */
    private static void write(String text) {
        // The latest dialog is the one that the add or edit button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialot_edit)).setText(text);
        dialog.findViewById(R.id.okBtn).performClick();
    }

    /**
     * Ticks the checkbox on the row showing the text and returns it; if no row shows the text, the
     * lookup is null and this throws a NullPointerException.
     */
    private static CheckBox tick(ListView list, String text) {
        CheckBox box = ScreenDriver.rowWithText(list, text).findViewById(R.id.cb_notice);
        box.setChecked(true);
        return box;
    }
}
