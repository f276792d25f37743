/*
 * Works the personal disk end to end. Two files are uploaded through the picker, and then the list
 * order, the sort toggle and the search box are checked. pick presses the upload button, checks
 * that ImageSelectorActivity was requested, and answers it with the file's path, so no picker UI
 * runs. The names compared come from DiskScreens.names, which leaves out non-file rows.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zalteto.cflac.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The personal disk: upload picked files, list them, flip the time order and search. */
@RunWith(AppTestRunner.class)
public class OnlineDiskActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadsListsSortsAndSearches() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        OnlineDiskActivity disk = DiskScreens.openDisk(new ScreenDriver());

        // the upload button opens the picker; each pick becomes a queued upload into this folder
        ListView list = disk.findViewById(R.id.mListView);
        pick(disk, file("报告.txt", "first"));
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(list).size() == 1, 10000));
        // The pause between uploads gives the two files distinct times, so the newest-first order
        // checked below cannot be a tie.
        ScreenDriver.settle(1100);
        pick(disk, file("会议纪要.txt", "second"));
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(list).size() == 2, 10000));
        // The server's own upload record must hold the first name, not only the list.
        assertTrue(AppTestRunner.server().uploads().contains("报告.txt"));

        // newest first; the sort bar flips the order
        assertEquals("[会议纪要.txt, 报告.txt]", DiskScreens.names(list).toString());
        disk.findViewById(R.id.iv_file_sort).performClick();
        ScreenDriver.settle(300);
        // One tap on the sort icon reverses the order to oldest first.
        assertEquals("[报告.txt, 会议纪要.txt]", DiskScreens.names(list).toString());

        ((EditText) disk.findViewById(R.id.onlineDiskSearchEdt)).setText("纪要");
        // Typing "纪要" filters the list down to the one name containing it.
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(list).size() == 1, 5000));
        assertEquals("会议纪要.txt", DiskScreens.names(list).get(0));
    }

    private static void pick(OnlineDiskActivity disk, File file) {
        disk.findViewById(R.id.right_layout).performClick();
        Intent picker = shadowOf(disk).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(file.getPath());
        shadowOf(disk).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
    }

    private File file(String name, String text) throws Exception {
        // Writes into the temporary folder's root under the exact name, so the uploaded name
        // matches the one asserted.
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }
}
