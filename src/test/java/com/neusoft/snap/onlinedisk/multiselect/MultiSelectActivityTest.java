/*
 * Prepares the online disk on the test server through PanRequests, creating a folder and uploading
 * text files, then drives delete and move through the disk screen and its multi-select screen.
 * Each result is checked both in the server listing and in the disk screen's list. The second test
 * removes the destination folder on the server between choosing it and confirming the move. It
 * then checks that the move fails, the file stays in the root and the folder screen stays open.
 */
package com.neusoft.snap.onlinedisk.multiselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.onlinedisk.DiskScreens;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.neusoft.snap.onlinedisk.move.MoveFileActivity;
import com.zalteto.cflac.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The disk's multi-select: delete the selected files, move the selected ones into a folder. */
@RunWith(AppTestRunner.class)
public class MultiSelectActivityTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so upload can create
     * files by name without clashes between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletesAndMovesTheSelectedFiles() throws Exception {
        ScreenDriver.logIn("zhangsan", "123456");
        // "0" serves as the parent for new folders and uploads, and the returned id is used later
        // to list the folder's contents.
        String project = PanRequests.createDir("0", "项目");
        upload("一.txt");
        upload("二.txt");
        ScreenDriver driver = new ScreenDriver();
        OnlineDiskActivity disk = DiskScreens.openDisk(driver);
        ListView diskList = disk.findViewById(R.id.mListView);
        // One folder plus two files gives three rows once the disk screen has loaded its list.
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(diskList).size() == 3, 5000));

        disk.findViewById(R.id.iv_file_multi).performClick();
        MultiSelectActivity multi = (MultiSelectActivity) driver.followNext(3000);
        ListView list = multi.findViewById(R.id.online_disk_file_list);
        DiskScreens.row(list, "一.txt").performClick();
        multi.findViewById(R.id.online_disk_multi_delete_tv).performClick();
        // Deletion goes through a confirm dialog, whose confirm button is pressed on the latest
        // dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        assertTrue(ScreenDriver.waitFor(() -> !PanRequests.names("0").contains("一.txt"), 5000));
        // The server listing and the disk screen's list are polled separately, since each updates
        // on its own.
        assertTrue(ScreenDriver.waitFor(() -> !DiskScreens.names(diskList).contains("一.txt"), 5000));

        // The multi-select screen may or may not close after a delete; if it has closed, it is
        // opened again and the list reference is refreshed so the second selection acts on a live
        // screen.
        if (multi.isFinishing()) {
            disk.findViewById(R.id.iv_file_multi).performClick();
            multi = (MultiSelectActivity) driver.followNext(3000);
            list = multi.findViewById(R.id.online_disk_file_list);
        }
        DiskScreens.row(list, "二.txt").performClick();
        multi.findViewById(R.id.online_disk_multi_move_tv).performClick();
        // The destination is picked by browsing: the top-level folder screen, then a second screen
        // for the inside of the tapped folder, whose move button confirms.
        MoveFileActivity top = (MoveFileActivity) driver.followNext(3000);
        DiskScreens.row(top.findViewById(R.id.online_disk_file_list), "项目").performClick();
        MoveFileActivity inner = (MoveFileActivity) driver.followNext(3000);
        inner.findViewById(R.id.online_disk_move_tv).performClick();

        assertTrue(ScreenDriver.waitFor(() -> PanRequests.names(project).equals("二.txt"), 5000));
        // The lambda needs an effectively final variable, and multi may have been reassigned
        // above, so its current value is copied.
        MultiSelectActivity shown = multi;
        assertTrue(ScreenDriver.waitFor(() -> shown.isFinishing() && inner.isFinishing(), 5000));
        // After the move, only the folder remains in the root list shown on the disk screen.
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(diskList).toString().equals("[项目]"), 5000));
    }

    @Test
    public void aMoveTheServerRefusesIsShownAsFailed() throws Exception {
        ScreenDriver.logIn("zhangsan", "123456");
        String archive = PanRequests.createDir("0", "归档");
        upload("三.txt");
        ScreenDriver driver = new ScreenDriver();
        OnlineDiskActivity disk = DiskScreens.openDisk(driver);
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(disk.findViewById(R.id.mListView)).contains("三.txt"), 5000));
        disk.findViewById(R.id.iv_file_multi).performClick();
        MultiSelectActivity multi = (MultiSelectActivity) driver.followNext(3000);
        DiskScreens.row(multi.findViewById(R.id.online_disk_file_list), "三.txt").performClick();
        multi.findViewById(R.id.online_disk_multi_move_tv).performClick();
        MoveFileActivity top = (MoveFileActivity) driver.followNext(3000);
        DiskScreens.row(top.findViewById(R.id.online_disk_file_list), "归档").performClick();
        MoveFileActivity inner = (MoveFileActivity) driver.followNext(3000);

        // the folder is deleted from another device before the move is confirmed
        PanRequests.personal("mdeletedir", "pathIds", archive);
        inner.findViewById(R.id.online_disk_move_tv).performClick();
        // The failure shows as a toast, after which the file is still in the root and the folder
        // screen is not closed.
        assertTrue(ScreenDriver.waitFor(() -> "移动失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(PanRequests.names("0").contains("三.txt"));
        assertFalse(inner.isFinishing());
    }

    /**
     * Creates a file in the temporary folder whose content is its own name in UTF-8, then uploads
     * it into "0"; tmp.newFile throws if the name already exists in this test.
     */
    private void upload(String name) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), name.getBytes("UTF-8"));
        PanRequests.upload("0", f);
    }
}
