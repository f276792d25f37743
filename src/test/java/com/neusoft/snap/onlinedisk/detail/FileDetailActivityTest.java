/*
 * Uploads a small text file to the personal disk root and opens it from the disk list. The test
 * checks that the detail screen shows the size and creator. It then downloads the file and
 * compares the saved bytes with what was uploaded. Free space is registered on the shadow file
 * system first.
 */
package com.neusoft.snap.onlinedisk.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.onlinedisk.DiskScreens;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.zalteto.cflac.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** A disk file's detail screen: what it shows, and the download that brings the same bytes. */
@RunWith(AppTestRunner.class)
public class FileDetailActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheFileAndDownloadsIt() throws Exception {
        ScreenDriver.grantPermissions();
        // the device has room for the download
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ScreenDriver.logIn("zhangsan", "123456");
        File f = tmp.newFile("年度总结.txt");
        // The text is five characters of UTF-8 at three bytes each, which gives the 15 bytes the
        // detail screen must report.
        Files.write(f.toPath(), "总结的内容".getBytes("UTF-8"));
        JSONObject uploaded = PanRequests.upload("0", f);
        ScreenDriver driver = new ScreenDriver();
        OnlineDiskActivity disk = DiskScreens.openDisk(driver);
        ListView list = disk.findViewById(R.id.mListView);

        DiskScreens.row(list, "年度总结.txt").performClick();
        FileDetailActivity detail = (FileDetailActivity) driver.followNext(3000);
        String shown = ScreenDriver.describe(detail);
        assertTrue(shown, shown.contains("文件大小：15bytes"));
        assertTrue(shown, shown.contains("创建者：张三"));

        detail.findViewById(R.id.file_detail_download_layout).performClick();
        View open = detail.findViewById(R.id.file_detail_open_layout);
        // The open entry becoming visible is taken as the sign that the download finished; this
        // may take up to ten seconds.
        assertTrue(ScreenDriver.waitFor(() -> open.getVisibility() == View.VISIBLE, 10000));
        // The local copy is looked for under the download directory for the uploaded entry's id,
        // with the original file name.
        File local = new File(FileIconUtils.getDownloadDirectory(uploaded.getString("id")), "年度总结.txt");
        assertEquals("总结的内容", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
    }
}
