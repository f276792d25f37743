/*
 * Opens a shared folder as its chat card would, then saves one of its files to the personal disk.
 * The folder, its file and a share to another user are made directly on the server through
 * PanRequests, and the returned shareId goes into the extras. On the share screen, the right
 * button enters selection, a row tap selects the file and the save button copies it. The root must
 * then hold the shared folder and the copied file, and a toast must confirm one file.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.zalteto.cflac.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A shared folder opened from its chat card: its files show, a selected one is saved to my disk. */
@RunWith(AppTestRunner.class)
public class ShareFolderActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensTheSharedFolderAndSavesAFile() throws Exception {
        ScreenDriver.logIn("zhangsan", "123456");
        String dir = PanRequests.createDir("0", "共享资料");
        File f = tmp.newFile("报名表.doc");
        Files.write(f.toPath(), "form".getBytes("UTF-8"));
        PanRequests.upload(dir, f);
        // The JSON reply's shareId is the value ShareFolderActivity is opened with below.
        String shareId = PanRequests.call(UrlBuilder.getFileRootUrl() + "fileDirShare/share",
                "dirId", dir, "id", "lisi", "shareType", "0").getString("shareId");

        // the extras the chat's folder card puts
        Intent open = new Intent(ScreenDriver.app(), ShareFolderActivity.class);
        open.putExtra("shareId", shareId);
        open.putExtra("dirId", dir);
        open.putExtra("dirName", "共享资料");
        open.putExtra("owner", "zhangsan");
        open.putExtra("ownerName", "张三");
        ShareFolderActivity share = (ShareFolderActivity) new ScreenDriver().follow(open);
        ListView list = share.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(list).contains("报名表.doc"), 5000));

        share.findViewById(R.id.right_layout).performClick();
        ScreenDriver.settle(100);
        DiskScreens.row(list, "报名表.doc").performClick();
        share.findViewById(R.id.share_folder_save_pan).performClick();
        // The root listing comes back comma-joined, with the folder first and the saved file after
        // it.
        assertTrue(ScreenDriver.waitFor(() -> PanRequests.names("0").equals("共享资料,报名表.doc"), 5000));
        assertEquals("转存成功1个文件!", ShadowToast.getTextOfLatestToast());
    }
}
