/*
 * Moves a file through the UI. The test makes a folder and uploads a file to the root through
 * PanRequests, then opens the disk. It chooses move from the file row's menu, steps from the top
 * MoveFolderOrFileActivity into the target folder's own one, and confirms. Both move screens must
 * finish, the file must leave the root list, and the server must show it alone in the target
 * folder.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.zalteto.cflac.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Moving a file from its row menu: pick the target folder, move there, the disk reloads. */
@RunWith(AppTestRunner.class)
public class MoveFolderOrFileActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void movesAFileIntoAFolder() throws Exception {
        ScreenDriver.logIn("zhangsan", "123456");
        // createDir returns the new folder's id, which is later used to list that folder on the
        // server.
        String archive = PanRequests.createDir("0", "归档");
        File f = tmp.newFile("通知.pdf");
        Files.write(f.toPath(), "notice".getBytes("UTF-8"));
        PanRequests.upload("0", f);
        ScreenDriver driver = new ScreenDriver();
        OnlineDiskActivity disk = DiskScreens.openDisk(driver);
        ListView list = disk.findViewById(R.id.mListView);

        DiskScreens.row(list, "通知.pdf").findViewById(R.id.iv_filemore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pan_operate_move).performClick();
        MoveFolderOrFileActivity top = (MoveFolderOrFileActivity) driver.followNext(3000);
        DiskScreens.row(top.findViewById(R.id.mListView), "归档").performClick();
        // Tapping a folder row opens another MoveFolderOrFileActivity for that folder, and its
        // move button picks it as the target.
        MoveFolderOrFileActivity inner = (MoveFolderOrFileActivity) driver.followNext(3000);
        inner.findViewById(R.id.tvMove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();

        assertTrue(ScreenDriver.waitFor(() -> inner.isFinishing() && top.isFinishing(), 5000));
        assertTrue(ScreenDriver.waitFor(() -> !DiskScreens.names(list).contains("通知.pdf"), 5000));
        assertEquals("通知.pdf", PanRequests.names(archive));
    }
}
