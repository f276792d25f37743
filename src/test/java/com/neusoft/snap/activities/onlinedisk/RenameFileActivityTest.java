/*
 * Runs the rename flow twice through one helper. A file is uploaded to a user's root, the disk is
 * opened, rename is chosen from the row's more menu, and RenameFileActivity is edited and
 * confirmed. The helper checks the name offered for editing, then the name held by the list and by
 * the server. The After method logs out so the next test can log in as another user.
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

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Renaming a file from its row menu keeps its extension and reloads the folder. */
@RunWith(AppTestRunner.class)
public class RenameFileActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void logOut() {
        ScreenDriver.logOut();
    }

    @Test
    public void renamesAFileKeepingItsExtension() throws Exception {
        File f = tmp.newFile("草稿.docx");
        Files.write(f.toPath(), "draft".getBytes("UTF-8"));
        // For "草稿.docx" the edit box offers "草稿", and typing "定稿" is stored as "定稿.docx", so the
        // extension is put back.
        rename("zhangsan", f, "草稿", "定稿", "定稿.docx");
    }

    @Test
    public void renamesAFileWithoutExtensionWholly() throws Exception {
        File f = tmp.newFile("readme");
        Files.write(f.toPath(), "notes".getBytes("UTF-8"));
        // another user, so the folder holds this file alone
        rename("lisi", f, "readme", "说明", "说明");
    }

    /**
     * Uploads the file to the user's disk, renames it from its row's "more" menu and checks the
     * name offered for editing and the name the list and the server then hold.
     */
    private static void rename(String user, File f, String offered, String newName, String stored) throws Exception {
        ScreenDriver.logIn(user, "123456");
        PanRequests.upload("0", f);
        ScreenDriver driver = new ScreenDriver();
        OnlineDiskActivity disk = DiskScreens.openDisk(driver);
        ListView list = disk.findViewById(R.id.mListView);

        DiskScreens.row(list, f.getName()).findViewById(R.id.iv_filemore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pan_operate_rename).performClick();
        RenameFileActivity rename = (RenameFileActivity) driver.followNext(3000);
        EditText name = rename.findViewById(R.id.foldername);
        // The offered text is the name without its extension when it has one, and the whole name
        // otherwise, as the two tests show.
        assertEquals(offered, name.getText().toString());
        name.setText(newName);
        ScreenDriver.settle(100);
        rename.findViewById(R.id.finishbtn).performClick();
        ScreenDriver.settle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();

        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(list).contains(stored), 5000));
        // names("0") must equal the stored name alone, which holds only if this user's root has no
        // other entry.
        assertEquals(stored, PanRequests.names("0"));
    }
}
