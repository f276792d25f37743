/*
 * Creates a folder through the UI. The disk is opened at the root via DiskScreens, the bottom-bar
 * create button opens CreateFolderActivity, a name is typed, finish is pressed and the confirm
 * dialog is accepted. The new name must then show in the disk's list and the create screen must be
 * finishing. PanRequests.names("0") must return exactly that name, which holds only if the root
 * held nothing before.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A new folder made from the disk's bottom bar shows in the folder it was made in. */
@RunWith(AppTestRunner.class)
public class CreateFolderActivityTest {

    @Test
    public void createsAFolderInTheOpenFolder() {
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        OnlineDiskActivity disk = DiskScreens.openDisk(driver);

        disk.findViewById(R.id.iv_file_create).performClick();
        CreateFolderActivity create = (CreateFolderActivity) driver.followNext(3000);
        ((EditText) create.findViewById(R.id.foldername)).setText("会议资料");
        ScreenDriver.settle(100);
        create.findViewById(R.id.finishbtn).performClick();
        ScreenDriver.settle(100);
        // The confirm dialog raised after finish must be accepted before the list is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();

        ListView list = disk.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(list).contains("会议资料"), 5000));
        assertTrue(create.isFinishing());
        assertEquals("会议资料", PanRequests.names("0"));
    }
}
