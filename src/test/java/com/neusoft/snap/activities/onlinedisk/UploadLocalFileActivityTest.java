/*
 * Checks the local file browser. A temporary folder is set as external storage, holding one folder
 * with a text file inside and one loose image. UploadLocalFileActivity is then opened for disk
 * folder "0". The list shows both entries with the folder first. Tapping the folder enters it and
 * updates the path label, and tapping the file inside uploads it to the disk root.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.zalteto.cflac.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Browsing the phone's storage: open a folder, tap a file, it is uploaded to the disk's root. */
@RunWith(AppTestRunner.class)
public class UploadLocalFileActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadsATappedLocalFile() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        File docs = tmp.newFolder("文档");
        Files.write(new File(docs, "说明.txt").toPath(), "readme".getBytes("UTF-8"));
        tmp.newFile("照片.jpg");
        // Pointing external storage at the temporary root makes the listing fully known: exactly
        // two entries.
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());

        // the extras the images screen's "上传文件" entry puts
        Intent open = new Intent(ScreenDriver.app(), UploadLocalFileActivity.class);
        open.putExtra("pathId", "0");
        UploadLocalFileActivity upload = (UploadLocalFileActivity) new ScreenDriver().follow(open);
        ListView list = upload.findViewById(R.id.upload_local_listview);
        assertEquals(2, list.getAdapter().getCount());
        // folders first
        assertEquals(docs, list.getAdapter().getItem(0));

        // Position 0 is the folder at first and, once inside, the only file; a null view and id 0
        // are enough for performItemClick here.
        list.performItemClick(null, 0, 0);
        assertEquals(docs.getAbsolutePath(), ((TextView) upload.findViewById(R.id.upload_local_path)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertTrue(ScreenDriver.waitFor(() -> PanRequests.names("0").equals("说明.txt"), 10000));
    }
}
